/*
 * Fetches class statistics for the logged-in user and passes the data to the presenter on the main
 * thread. A flag chooses between the teacher and the student endpoint. The request runs on the IO
 * scheduler, and its subscription joins the inherited CompositeDisposable, which is created on
 * first use. Only a code-0 result with non-null data reaches setData; every other outcome leaves
 * the presenter untouched.
 */
package viva.reader.home.model;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import viva.reader.base.BaseModel;
import viva.reader.base.BasePresenter;
import viva.reader.classlive.api.HttpClassApi;
import viva.reader.home.persenter.ClassArtActivityPresenter;
import viva.reader.network.Result;
import viva.reader.util.LoginUtil;

public class ClassArtActivityModel extends BaseModel {

    private ClassArtActivityPresenter presenter;

    public ClassArtActivityModel(BasePresenter presenter) {
        super(presenter);
        this.presenter = (ClassArtActivityPresenter) presenter;
    }

    public void getData(boolean isTeacher) {

        if (disposable == null)
            disposable = new CompositeDisposable();

        // The flag is emitted as the chain's value, so apply reads it from its parameter. True
        // calls getTeacherStatMsg and false calls getStudentStatMsg, both with
        // LoginUtil.getLoginId().
        disposable.add(Observable.just(isTeacher).map(new Function<Boolean, Result>() {
                    @Override
                    public Result apply(Boolean isTeacher) throws Exception {

                        if (isTeacher) {
                            return HttpClassApi.ins().getTeacherStatMsg(LoginUtil.getLoginId());
                        } else {
                            return HttpClassApi.ins().getStudentStatMsg(LoginUtil.getLoginId());
                        }

                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Result>() {
                    @Override
                    public void onNext(Result value) {
                        if (value != null && value.getCode() == 0) {
                            // Null data returns early, so setData is never given null.
                            if (value.getData() == null) {
                                return;
                            }
                            presenter.setData(value.getData());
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
