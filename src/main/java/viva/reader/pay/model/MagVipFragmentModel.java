/*
 * Loads the member-center data from HttpApiMagVipPay.getMagVipData on an io thread and hands it to
 * MagVipFragmentPresenter on the main thread.
 */
package viva.reader.pay.model;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import viva.reader.base.BaseModel;
import viva.reader.base.BasePresenter;
import viva.reader.network.Result;
import viva.reader.pay.bean.MagVipBean;
import viva.reader.pay.httputil.HttpApiMagVipPay;
import viva.reader.pay.presenter.MagVipFragmentPresenter;

public class MagVipFragmentModel extends BaseModel{

	private MagVipFragmentPresenter presenter;

	public MagVipFragmentModel(BasePresenter basePresenter) {
		super(basePresenter);
		presenter = (MagVipFragmentPresenter)basePresenter;
	}

	/**
	 * A reply counts only with code 0 and non-null data. A null result, any other code, missing
	 * data or a thrown error all end in presenter.onError.
	 */
	public void getData(){
		if (disposable == null){
			disposable = new CompositeDisposable();
		}

		disposable.add(Observable.just("")
				.map(new Function<String, Result<MagVipBean>>() {
					@Override
					public Result<MagVipBean> apply(String s) throws Exception {
						// getMagVipData returns null when no JSON arrives, and RxJava 2 rejects a
						// null from map, so that case also reaches onError.
						return HttpApiMagVipPay.ins().getMagVipData();
					}
				})
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribeWith(new DisposableObserver<Result<MagVipBean>>() {
					@Override
					public void onNext(Result<MagVipBean> result) {
						if (result != null && result.getCode() == 0){
							MagVipBean bean = result.getData();
							if (bean != null){
								presenter.setData(bean);
							}else {
								presenter.onError();
							}
						}else {
							presenter.onError();
						}
					}

					@Override
					public void onError(Throwable e) {
						presenter.onError();
					}

					@Override
					public void onComplete() {

					}
				}));
	}

	@Override
	public void clearNetWork() {
		if (disposable != null){
			// Clearing rather than disposing keeps the container usable, so getData can be called
			// again after clearNetWork.
			disposable.clear();
		}
		super.clearNetWork();
	}
}
