/*
 * Fetches the server domain table on an io thread at start-up. If the table contains a "product"
 * object, it is saved to preferences and applied to HttpAddressUtil. Then, back on the main
 * thread, the presenter continues the start whether the fetch succeeded, returned nothing useful
 * or threw. The request is held in the inherited disposable container, which is created lazily.
 */
package viva.reader.home.model;

import org.json.JSONObject;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import viva.reader.app.VivaApplication;
import viva.reader.base.BaseModel;
import viva.reader.base.BasePresenter;
import viva.reader.home.persenter.GuidanceExPersenter;
import viva.reader.network.HttpAddressUtil;
import viva.reader.network.HttpUtil;
import viva.reader.util.SharedPreferencesUtil;

public class GuidanceExModel extends BaseModel {
	public GuidanceExModel(BasePresenter basePresenter) {
		super(basePresenter);
	}

	/**
	 * Fetches the server domain table; a table holding "product" is stored and applied to
	 * HttpAddressUtil. The start continues in any case, with the domains stored last time when the
	 * request fails.
	 */
	public void getServerDomainName() {
		if (disposable == null) {
			disposable = new CompositeDisposable();
		}
		disposable.add(Observable.just("")
				.map(new Function<String, Boolean>() {
					@Override
					public Boolean apply(String s) throws Exception {
						// A blocking request, made on the io thread that subscribeOn selects.
						JSONObject json = HttpUtil.getGetData1(VivaApplication.getAppContext(), HttpAddressUtil.SERVER_DOMAIN_NAME_URL, null, false);
						// The raw JSON is saved first and then applied. Any other answer, null
						// included, leaves both the saved and the applied domains as they were.
						if (json != null && json.optJSONObject("product") != null) {
							SharedPreferencesUtil.setDomainNameData(json.toString());
							HttpAddressUtil.setData(json);
							return true;
						}
						return false;
					}
				})
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribeWith(new DisposableObserver<Boolean>() {
					// The saved flag is not read; the start continues in either case.
					@Override
					public void onNext(Boolean saved) {
						((GuidanceExPersenter) basePresenter).startActive();
					}

					@Override
					public void onError(Throwable e) {
						((GuidanceExPersenter) basePresenter).startActive();
					}

					@Override
					public void onComplete() {
					}
				}));
	}
}
