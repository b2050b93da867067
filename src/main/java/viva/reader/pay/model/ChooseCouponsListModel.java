/*
 * Loads one page of coupons for a goods item on an io thread and reports the outcome to
 * ChooseCouponsListPresenter on the main thread. The page fields carry over between calls. A
 * refresh asks for page 1 with 20 items, and a load-more steps past what was already loaded. Each
 * successful reply overwrites both fields with the server's values, and the next call builds on
 * those.
 */
package viva.reader.pay.model;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import viva.reader.base.BaseModel;
import viva.reader.base.BasePresenter;
import viva.reader.mine.bean.CouponListBean;
import viva.reader.mine.bean.CouponsParamBean;
import viva.reader.network.Result;
import viva.reader.pay.api.HttpApiCoupons;
import viva.reader.pay.bean.CouponsBean;
import viva.reader.pay.bean.GoodsBean;
import viva.reader.pay.presenter.ChooseCouponsListPresenter;

public class ChooseCouponsListModel extends BaseModel {

	private ChooseCouponsListPresenter chooseCouponsListPresenter;

	/**
	 * The request reads these fields when it runs on the io thread, not when getCouponsList is
	 * called.
	 */
	private int currentPage = 0;
	private int pageSize = 10;

	public ChooseCouponsListModel(BasePresenter basePresenter) {
		super(basePresenter);
		chooseCouponsListPresenter = (ChooseCouponsListPresenter)basePresenter;
	}

	public void getCouponsList(final GoodsBean goodsBean, boolean isRefresh, boolean isBest){

		if (disposable == null){
			disposable = new CompositeDisposable();
		}
		// Example: a refresh gives page 1 with size 20, covering items 1–20. The next load-more
		// jumps to page 3 with size 10, covering items 21–30, since 20 items fill two pages of 10.
		// The load-more after that asks for page 4.
		if (isRefresh) {
			currentPage = 1;
			pageSize = 20;
		} else {
			if (pageSize == 20){
				currentPage += 2;
			}else {
				currentPage ++;
			}
			pageSize = 10;
		}

		Observable.just("")
				.map(new Function<String, Result<CouponListBean>>() {
					@Override
					public Result<CouponListBean> apply(@NonNull String s) {

						// RxJava 2 does not accept null from map, so a missing goods item becomes
						// a NullPointerException delivered to onError, which calls loadError.
						if (goodsBean == null)
							return null;
						CouponsParamBean couponsParamBean = new CouponsParamBean();
						couponsParamBean.objId = goodsBean.getGoodsid();
						couponsParamBean.objType = goodsBean.getGoodstype();
						couponsParamBean.currentPage = currentPage;
						couponsParamBean.pageSize = pageSize;
						couponsParamBean.objCurrencyType = 1;
						couponsParamBean.objAmount = goodsBean.getPaymentamount();
						return HttpApiCoupons.ins().getCouponsList(couponsParamBean, isBest);
					}
				})
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer<Result<CouponListBean>>() {
					@Override
					public void onSubscribe(@NonNull Disposable d) {
						// Adding the subscription lets a later clear of the container cancel this
						// request; stopLoading is then called on both the onNext and the onError
						// path.
						disposable.add(d);
						chooseCouponsListPresenter.startLoading();
					}

					@Override
					public void onNext(@NonNull Result<CouponListBean> result) {
						chooseCouponsListPresenter.stopLoading();
						if (result != null){
							int code = result.getCode();
							result.getMsg();
							// A non-zero code is reported as loadError, while a successful reply
							// that lacks the list object or its records is reported as loadFail.
							if (code == 0){
								CouponListBean couponListBean = result.getData();
								if (couponListBean != null) {
									// If the server sends back a size of 20 here, the next
									// load-more again advances by two pages.
									currentPage = couponListBean.getCurrentPage();
									pageSize = couponListBean.getPageSize();
									ArrayList<CouponsBean> couponsBeanArrayList = couponListBean.getRecords();
									if (couponsBeanArrayList != null) {
										chooseCouponsListPresenter.loadSuccess(couponsBeanArrayList);
									}else {
										chooseCouponsListPresenter.loadFail();
									}
								}else {
									chooseCouponsListPresenter.loadFail();
								}
							}else {
								chooseCouponsListPresenter.loadError();
							}
						}else {
							chooseCouponsListPresenter.loadError();
						}
					}

					@Override
					public void onError(@NonNull Throwable e) {
						chooseCouponsListPresenter.stopLoading();
						chooseCouponsListPresenter.loadError();
					}

					@Override
					public void onComplete() {

					}
				});
	}

	
}
