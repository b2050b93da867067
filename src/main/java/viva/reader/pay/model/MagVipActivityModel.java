/*
 * Loads the logged-in user's info on an io thread through HttpHelper.getUserInfo and passes it to
 * MagVipActivityPresenter on the main thread. Each request joins the shared container, which
 * clearNetWork empties.
 */
package viva.reader.pay.model;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import viva.reader.app.VivaApplication;
import viva.reader.base.BaseModel;
import viva.reader.base.BasePresenter;
import viva.reader.fragment.me.data.MeUserInfo;
import viva.reader.meta.Login;
import viva.reader.network.HttpHelper;
import viva.reader.network.Result;
import viva.reader.pay.presenter.MagVipActivityPresenter;

public class MagVipActivityModel extends BaseModel {

	private MagVipActivityPresenter activityPresenter;

	public MagVipActivityModel(BasePresenter basePresenter) {
		super(basePresenter);
		activityPresenter = (MagVipActivityPresenter) basePresenter;
	}

	/**
	 * When isShowError is false, a failed or non-zero reply makes no presenter call at all.
	 */
	public void getData(final boolean isShowError){
		if (disposable == null){
			disposable = new CompositeDisposable();
		}

		disposable.add(Observable.just("")
				.map(new Function<String, Result<MeUserInfo>>() {
					@Override
					public Result<MeUserInfo> apply(String s) throws Exception {
						return new HttpHelper().getUserInfo(true,Login.getLoginId(VivaApplication.getAppContext()),"",0);
					}
				})
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribeWith(new DisposableObserver<Result<MeUserInfo>>() {
					@Override
					public void onNext(Result<MeUserInfo> result) {
						// Only code 0 counts as success, and its data is passed on even when it is
						// null.
						if (result != null && result.getCode() == 0){
							activityPresenter.setData(result.getData());
						}else {
							if (isShowError) {
								activityPresenter.onError();
							}
						}
					}

					@Override
					public void onError(Throwable e) {

						if (isShowError) {
							activityPresenter.onError();
						}
					}

					@Override
					public void onComplete() {

					}
				}));
	}

	@Override
	public void clearNetWork() {
		if (disposable != null){
			// clear disposes pending requests so their callbacks no longer reach the presenter,
			// yet it leaves the container usable for a later getData.
			disposable.clear();
		}
		super.clearNetWork();
	}
}
