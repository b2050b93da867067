/*
 * Checks the state of a finished payment order on an io thread and shows a success or error page
 * through MagVipPayResultFragmentPresenter. A progress dialog is shown on subscription and
 * dismissed when the reply or an error arrives.
 */
package viva.reader.pay.model;

import android.app.Activity;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import viva.reader.app.VivaApplication;
import viva.reader.base.BaseModel;
import viva.reader.base.BasePresenter;
import viva.reader.network.HttpHelper;
import viva.reader.network.Result;
import viva.reader.pay.bean.OrderBean;
import viva.reader.pay.presenter.MagVipPayResultFragmentPresenter;

public class MagVipPayResultFragmentModel extends BaseModel {

	private MagVipPayResultFragmentPresenter presenter;

	public MagVipPayResultFragmentModel(BasePresenter basePresenter) {
		super(basePresenter);
		presenter = (MagVipPayResultFragmentPresenter)basePresenter;
	}

	/**
	 * The activity is used only to host the progress dialog.
	 */
	public void getOrder(String orderId, final Activity activity){

		if (disposable == null){
			disposable = new CompositeDisposable();
		}


		disposable.add(Observable.just(orderId)
				.map(new Function<String, Result<OrderBean>>() {
					@Override
					public Result<OrderBean> apply(@NonNull String s) {
						HttpHelper httpHelper = new HttpHelper();
						return httpHelper.getOrder(s);
					}
				})
				.subscribeOn(Schedulers.io())
				.doOnSubscribe(new Consumer<Disposable>() {
					@Override
					public void accept(Disposable disposable) throws Exception {
						// The subscribeOn(mainThread) placed after this operator makes
						// subscription, and so this dialog, happen on the main thread, while the
						// earlier subscribeOn(io) still moves the getOrder call to an io thread.
						VivaApplication.config.showDialogP("支付确认中",activity);
					}
				})
				.subscribeOn(AndroidSchedulers.mainThread())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribeWith(new DisposableObserver<Result<OrderBean>>() {
					@Override
					public void onNext(@NonNull Result<OrderBean> result) {
						// The dialog is dismissed first, here and in onError alike.
						VivaApplication.config.dismissDialogP();
						// Only code 0 with an order whose status is 1 leads to the success page. A
						// null result, another code, missing data or any other status shows error
						// page two.
						if (result != null){
							if (result.getCode() == 0){
								OrderBean orderBean = result.getData();
								if (orderBean != null){
									if (orderBean.getOrderStatus() == 1){//支付成功
										presenter.setSuccessPage();
									}else {
										presenter.setErrorPageTwo();
									}
								}else {
									presenter.setErrorPageTwo();
								}
							}else {
								presenter.setErrorPageTwo();
							}
						}else {
							presenter.setErrorPageTwo();
						}
					}

					@Override
					public void onError(@NonNull Throwable e) {
						VivaApplication.config.dismissDialogP();
						presenter.setErrorPageTwo();
					}

					@Override
					public void onComplete() {

					}
				}));
	}

	@Override
	public void clearNetWork() {
		if (disposable != null){
			// clear disposes a pending order check but keeps the container usable for another
			// getOrder.
			disposable.clear();
		}
		super.clearNetWork();
	}
}
