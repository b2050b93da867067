/*
 * Runs three variants of one assistant-settings request through
 * HttpClassApi.setTeacherAssisTantMsg, each selected by setting exactly one of its three boolean
 * flags: a fetch, a bind with name and phone, and an unbind by id. Each call is built as a
 * one-item Observable whose map performs the blocking request on an io thread, and whose observer
 * handles the result on the Android main thread. Results are handed to the presenter cast in the
 * constructor. Every subscription is added to the inherited disposable, so disposing it cancels
 * any request still in flight.
 */
package viva.reader.classlive.model;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONException;
import org.json.JSONObject;

import viva.reader.base.BaseModel;
import viva.reader.base.BasePresenter;
import viva.reader.classlive.api.HttpClassApi;
import viva.reader.classlive.bean.ClassAssisTantBean;
import viva.reader.classlive.presenter.ClassAssisTantSettingActivtyPresenter;
import viva.reader.network.Result;
import viva.reader.widget.ToastUtils;

public class ClassAssisTantSettingActivtyModel extends BaseModel {
    private ClassAssisTantSettingActivtyPresenter presenter;

    /**
     * The cast fails with ClassCastException unless the caller passes a
     * ClassAssisTantSettingActivtyPresenter, because the callbacks below call its specific
     * methods.
     */
    public ClassAssisTantSettingActivtyModel(BasePresenter presenter) {
        super(presenter);
        this.presenter = (ClassAssisTantSettingActivtyPresenter) presenter;
    }

    public void getData() {
        // Created lazily and reused, so the fetch, bind and unbind subscriptions all land in one
        // composite that can be disposed together.
        if (disposable == null) {
            disposable = new CompositeDisposable();
        }
        // The empty string only starts the chain; map ignores it and makes the request, so the
        // network call runs on the io scheduler rather than the caller's thread.
        disposable.add(Observable.just("")
                .map(new Function<String, Result<ClassAssisTantBean>>() {
                    @Override
                    public Result<ClassAssisTantBean> apply(String s) throws Exception {
                        // Only the first flag is set, with null name and phone and id 0, so this
                        // variant reads the current settings instead of changing them.
                        return HttpClassApi.ins().setTeacherAssisTantMsg(true, false,
                                false, null, null, 0);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Result<ClassAssisTantBean>>() {
                    @Override
                    public void onNext(Result<ClassAssisTantBean> result) {
                        // Only a code of 0 with non-null data reaches the presenter; any other
                        // outcome leaves the screen as it was.
                        if (result != null && result.getCode() == 0) {
                            if (result.getData() != null) {
                                presenter.setData(result.getData());
                            }
                        }
                    }

                    // Request failures are dropped here with no message, unlike a non-zero code in
                    // bindMessage.
                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                }));
    }

    public void bindMessage(String name, String tel) {
        if (disposable == null) {
            disposable = new CompositeDisposable();
        }
        disposable.add(Observable.just("")
                .map(new Function<String, Result<ClassAssisTantBean>>() {
                    @Override
                    public Result<ClassAssisTantBean> apply(String s) throws Exception {
                        // The second flag selects binding, and name and tel come from the method
                        // parameters captured by this anonymous class.
                        return HttpClassApi.ins().setTeacherAssisTantMsg(false, true,
                                false, name, tel, 0);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Result<ClassAssisTantBean>>() {
                    @Override
                    public void onNext(Result<ClassAssisTantBean> result) {
                        if (result != null && result.getCode() == 0) {
                            // The id stays -1 when msg is null or is not valid JSON; optLong
                            // yields 0 when msg parses but has no "id" key.
                            long id = -1;
                            if (result.getMsg() != null) {
                                try {
                                    JSONObject object = new JSONObject(result.getMsg());
                                    id = object.optLong("id");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // The bind is reported as successful even when the id could not be
                            // read, so the presenter may receive -1 or 0.
                            presenter.setBindStatus(true, id, name, tel);
                        } else {
                            // The failure toast covers a null result or a non-zero code; an
                            // exception goes to onError and shows nothing.
                            ToastUtils.instance().showTextToast("绑定失败");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                }));
    }

    public void unBindMessage(long id) {
        if (disposable == null) {
            disposable = new CompositeDisposable();
        }
        // The id is emitted as the item, so map receives it as aLong.
        disposable.add(Observable.just(id)
                .map(new Function<Long, Result<ClassAssisTantBean>>() {
                    @Override
                    public Result<ClassAssisTantBean> apply(Long aLong) throws Exception {
                        // The third flag selects unbinding; name and phone are sent as empty
                        // strings rather than null.
                        return HttpClassApi.ins().setTeacherAssisTantMsg(false, false,
                                true, "", "", aLong);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Result<ClassAssisTantBean>>() {
                    @Override
                    public void onNext(Result<ClassAssisTantBean> result) {
                        if (result != null && result.getCode() == 0) {
                            // The captured id is the same value the request sent, so the presenter
                            // learns which binding was removed.
                            presenter.setBindStatus(false, id, null, null);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                }));
    }
}
