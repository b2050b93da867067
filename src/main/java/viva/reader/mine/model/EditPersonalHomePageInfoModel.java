/*
 * Sends one personal-info request through HttpHelper on an io thread and passes the returned
 * PersonalInfo to the presenter on the main thread. The isGet flag decides whether the same call
 * reads the info or submits it. birthday, phone and area are forwarded, while the other fields are
 * fixed values. Null results and errors are dropped without telling the presenter, and no loading
 * state is reported.
 */
package viva.reader.mine.model;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import viva.reader.base.BaseModel;
import viva.reader.base.BasePresenter;
import viva.reader.mine.bean.PersonalInfo;
import viva.reader.mine.presenter.EditPersonalHomePageInfoPresenter;
import viva.reader.network.HttpHelper;
import viva.reader.network.Result;

public class EditPersonalHomePageInfoModel extends BaseModel {
    private EditPersonalHomePageInfoPresenter editPersonalHomePageInfoPresenter;

    public EditPersonalHomePageInfoModel(BasePresenter basePresenter) {
        super(basePresenter);
        this.editPersonalHomePageInfoPresenter = (EditPersonalHomePageInfoPresenter) basePresenter;
    }

    /**
     * isGet is the value emitted into the chain and reaches the request through apply; birthday,
     * phone and area are captured as finals for the background call.
     */
    public void getOrSetPersonalInfo(boolean isGet, final String birthday, final String phone, final String area) {
        if (disposable == null) {
            disposable = new CompositeDisposable();
        }
        Observable.just(isGet).map(new Function<Boolean, Result<PersonalInfo>>() {
                    @Override
                    public Result apply(@NonNull Boolean isGet) throws Exception {
                        // The second, third and fourth arguments are the same constants ("", -1,
                        // "") on every call, whether reading or submitting.
                        return new HttpHelper().getOrSetPersonalEditInfo(isGet, "", -1, "",birthday,phone,area);
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result<PersonalInfo>>() {
                               @Override
                               public void onSubscribe(@NonNull Disposable d) {
                                   disposable.add(d);
                               }

                               @Override
                               public void onNext(@NonNull Result<PersonalInfo> result) {
                                   // Only a non-null payload reaches the presenter; a null result
                                   // or null data changes nothing.
                                   if (result != null && result.getData() != null) {
                                       PersonalInfo personalInfo = result.getData();
                                       editPersonalHomePageInfoPresenter.updatePersonalInfo(personalInfo);
                                   }
                               }

                               @Override
                               public void onError(@NonNull Throwable t) {
                               }

                               @Override
                               public void onComplete() {
                               }
                           }
                );
    }
}
