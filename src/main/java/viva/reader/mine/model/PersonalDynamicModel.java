/*
 * Fetches one page of a user's dynamic feed for the given uid and oldest timestamp on io, then
 * passes the raw Result to the PersonalDynamicPresenter on the main thread. Thrown failures go to
 * onFile instead. Paging state is left to the caller.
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
import viva.reader.mine.bean.PersonalDynamicListBean;
import viva.reader.mine.presenter.PersonalDynamicPresenter;
import viva.reader.network.HttpHelper;
import viva.reader.network.Result;

public class PersonalDynamicModel extends BaseModel {
    /**
     * Same object as basePresenter, cast in the constructor.
     */
    private PersonalDynamicPresenter personalDynamicPresenter;

    public PersonalDynamicModel(BasePresenter basePresenter) {
        super(basePresenter);
        personalDynamicPresenter = (PersonalDynamicPresenter) basePresenter;
    }

    public void getData(final long mCommunityuid, final long ot) {
        if (disposable == null) {
            disposable = new CompositeDisposable();
        }
        Observable.just("").map(new Function<String, Result<PersonalDynamicListBean>>() {
            @Override
            public Result<PersonalDynamicListBean> apply(@NonNull String s) throws Exception {
                // The third argument is always 0, so only ot selects the page.
                return new HttpHelper().getNewDynamic(mCommunityuid, ot, 0);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Result<PersonalDynamicListBean>>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
                disposable.add(d);
            }

            @Override
            public void onNext(@NonNull Result<PersonalDynamicListBean> result) {
                // The result is forwarded without any check of its code or data. The presenter
                // must handle a non-zero code and null data itself.
                personalDynamicPresenter.onSuccess(result);
            }

            @Override
            public void onError(@NonNull Throwable e) {
                personalDynamicPresenter.onFile();
            }

            @Override
            public void onComplete() {

            }
        });

    }
}
