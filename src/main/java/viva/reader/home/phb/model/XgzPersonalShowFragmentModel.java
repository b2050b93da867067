/*
 * Loads the channel tabs for a competition type and prepares them for the personal show page.
 * getData fetches the list on an IO thread. On the main thread it tags each channel with the
 * competition flag, the type and the logged-in user id, puts an entry with id 0 at the front, and
 * passes the list to setData. A null result, a non-zero code, null data or a thrown error each go
 * to the presenter's onError instead.
 */
package viva.reader.home.phb.model;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import viva.reader.app.VivaApplication;
import viva.reader.base.BaseModel;
import viva.reader.base.BasePresenter;
import viva.reader.home.api.HttpApiMyMiracle;
import viva.reader.home.phb.persenter.XgzPersonalShowFragmentPresenter;
import viva.reader.meta.Login;
import viva.reader.meta.guidance.Subscription;
import viva.reader.network.Result;

public class XgzPersonalShowFragmentModel extends BaseModel {
    private XgzPersonalShowFragmentPresenter presenter;
    public XgzPersonalShowFragmentModel(BasePresenter basePresenter) {
        super(basePresenter);
        this.presenter = (XgzPersonalShowFragmentPresenter) basePresenter;
    }

    /**
     * 获取频道的数据
     * @param competeType
     */
    public void getData(final int competeType) {
        if (disposable == null) {
            disposable = new CompositeDisposable();
        }
        // competeType is final so the main-thread callback can stamp it onto each channel; the
        // seed copy only feeds the request.
        disposable.add(Observable.just(competeType)
                .map(new Function<Integer, Result<ArrayList<Subscription>>>() {
                    @Override
                    public Result<ArrayList<Subscription>> apply(Integer integer) throws Exception {
                        return HttpApiMyMiracle.ins().getXgzChannelData(integer);
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Result<ArrayList<Subscription>>>(){

                    @Override
                    public void onNext(Result<ArrayList<Subscription>> subscriptionResult) {
                        if (subscriptionResult != null && subscriptionResult.getCode() == 0 && subscriptionResult.getData() != null) {
                            ArrayList<Subscription> subscriptions = subscriptionResult.getData();
                            // The user id is read once per response, after the request finishes,
                            // so every entry in this list carries the same id.
                            int uid = Login.getLoginId(VivaApplication.getAppContext());
                            //给每个频道设置比赛类型和用户
                            for (Subscription sub : subscriptions) {
                                // Null entries are skipped rather than removed, so they stay in
                                // the list handed to the presenter.
                                if (sub != null) {
                                    sub.isCompetition = true;
                                    sub.setType(competeType);
                                    sub.setUid(uid);
                                }
                            }
                            //将推荐加入到第一个
                            Subscription recommend = new Subscription();
                            recommend.isCompetition = true;
                            recommend.setId(0);
                            recommend.setName("推荐");
                            recommend.setType(competeType);
                            recommend.setUid(uid);
                            // Inserting at index 0 shifts the server channels right. For example,
                            // a response of three channels yields four entries with the id-0 entry
                            // first, and an empty response still yields one.
                            subscriptions.add(0, recommend);

                            presenter.setData(subscriptions);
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
}
