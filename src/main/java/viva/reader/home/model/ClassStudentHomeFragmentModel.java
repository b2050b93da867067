/*
 * Loads the competition list and the classification tabs for the student home screen. Each request
 * runs on the IO scheduler with its result handled on the main thread, and both subscriptions are
 * held in the inherited CompositeDisposable. getClassCompetetionData always follows with
 * getClassifyData, whether its own request succeeds, returns unusable data or throws. Callers that
 * start with the competitions therefore get both loads in that order. Classification items are
 * turned into Subscription objects, kept in a field and handed to the presenter.
 */
package viva.reader.home.model;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import viva.reader.base.BaseModel;
import viva.reader.base.BasePresenter;
import viva.reader.home.api.HttpHomeClassApi;
import viva.reader.home.bean.ClassStudentCompetetionBean;
import viva.reader.home.bean.ClassStudentHomeClassifyBean;
import viva.reader.home.persenter.ClassStudentHomeFragmentPresenter;
import viva.reader.meta.guidance.Subscription;
import viva.reader.network.Result;

public class ClassStudentHomeFragmentModel extends BaseModel {

    /**
     * List handed to the presenter. After the first call it is cleared and refilled rather than
     * replaced, so the presenter receives the same instance each time.
     */
    private ArrayList<Subscription> subscriptions;
    private ClassStudentHomeFragmentPresenter presenter;

    public ClassStudentHomeFragmentModel(BasePresenter basePresenter) {
        super(basePresenter);
        this.presenter = (ClassStudentHomeFragmentPresenter) basePresenter;
    }

    public void getClassifyData()
    {

        if (disposable == null)
            disposable = new CompositeDisposable();
        disposable.add(Observable.just("").map(new Function<String, Result<ArrayList<ClassStudentHomeClassifyBean>>>() {
                    @Override
                    public Result<ArrayList<ClassStudentHomeClassifyBean>> apply(String s) throws Exception {
                        return HttpHomeClassApi.ins().getClassifyData();
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Result<ArrayList<ClassStudentHomeClassifyBean>>>() {
                    @Override
                    public void onNext(Result<ArrayList<ClassStudentHomeClassifyBean>> value) {
                        if (value != null && value.getCode() == 0) {
                            ArrayList<ClassStudentHomeClassifyBean> classStudentHomeClassifyBeans = value.getData();
                            // A null or empty list counts as an error, the same as a non-zero code
                            // or a thrown error.
                            if (classStudentHomeClassifyBeans != null && classStudentHomeClassifyBeans.size() > 0) {
                                if (presenter != null) {
                                    if (subscriptions == null) {
                                        subscriptions = new ArrayList<>();
                                    } else {
                                        // Clearing instead of allocating drops the earlier entries
                                        // before the new ones are added.
                                        subscriptions.clear();
                                    }

                                    for (ClassStudentHomeClassifyBean homeClassifyBean : classStudentHomeClassifyBeans) {
                                        // Null entries are skipped. Each remaining item becomes a
                                        // Subscription built from its feedId, name and id, in that
                                        // argument order.
                                        if (homeClassifyBean != null) {
                                            Subscription subscription = new Subscription(homeClassifyBean.feedId, homeClassifyBean.name, homeClassifyBean.id);
                                            subscriptions.add(subscription);
                                        }
                                    }
                                    presenter.setClassStudentHomeClassifyBean(subscriptions);
                                }
                            } else {
                                presenter.onError();
                            }
                        } else {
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

    public void getClassCompetetionData() {

        if (disposable == null)
            disposable = new CompositeDisposable();


        disposable.add(Observable.just("").map(new Function<String, Result<ArrayList<ClassStudentCompetetionBean>>>() {
                    @Override
                    public Result<ArrayList<ClassStudentCompetetionBean>> apply(String s) throws Exception {
                        return HttpHomeClassApi.ins().getCompetetionListData();
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Result<ArrayList<ClassStudentCompetetionBean>>>() {
            @Override
            public void onNext(Result<ArrayList<ClassStudentCompetetionBean>> value) {
                if (value != null && value.getCode() == 0) {
                   // Competition data goes to the presenter only for code 0 with non-null data.
                   // Any other outcome is dropped before the classify load starts.
                   if (value.getData() != null) {
                       presenter.setClassCompetetionData(value.getData());
                   }
                }

                // Starting the classify load here, after the competition reply is handled, runs
                // the two requests one after the other rather than at the same time.
                getClassifyData();

            }

            @Override
            public void onError(Throwable e) {
                // An error still triggers the classify load, so a failed competition request does
                // not block the tabs.
                getClassifyData();
            }

            @Override
            public void onComplete() {
            }
        }));
    }
}
