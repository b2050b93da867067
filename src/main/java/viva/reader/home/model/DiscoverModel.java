/*
 * Backs a discover screen with three independent jobs that all report to DiscoverPresenter on the
 * main thread. The jobs read two pilot flags from shared preferences, pick a random search keyword
 * from a server list, and submit a comment. Each job does its blocking work inside map on an io
 * thread. Its subscription goes into the inherited disposable container, either through
 * subscribeWith or in onSubscribe. The jobs share only that container and the presenter, so they
 * can be called in any order.
 */
package viva.reader.home.model;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Random;

import viva.reader.app.VivaApplication;
import viva.reader.base.BaseModel;
import viva.reader.base.BasePresenter;
import viva.reader.comment.bean.CommitCommentBean;
import viva.reader.home.persenter.DiscoverPresenter;
import viva.reader.meta.search.SearchKeyModel;
import viva.reader.network.HttpHelper;
import viva.reader.network.Result;
import viva.reader.util.SharedPreferencesUtil;

public class DiscoverModel extends BaseModel {
    private DiscoverPresenter discoverPresenter;
    public DiscoverModel(BasePresenter basePresenter) {
        super(basePresenter);
        // The cast happens once at construction, so a presenter of another type fails here rather
        // than in a callback.
        discoverPresenter = (DiscoverPresenter)basePresenter;
    }

    public void getDiscoverPolitData(){
        if (disposable == null) { disposable = new CompositeDisposable(); }
        // Shared preferences are read inside map, so the reads happen on the io thread instead of
        // the main thread.
        disposable.add(Observable.just("")
                .map(new Function<String, Boolean[]>() {
                    @Override
                    public Boolean[] apply(String s) throws Exception {
                        // A stored value of zero or less turns a flag on. For example, 0 gives
                        // true and 1 gives false; the leader flag follows the same rule.
                        boolean showLangugage = SharedPreferencesUtil.getDiscoverLanguagePolitData(VivaApplication.getAppContext())<=0;
                        boolean showLeader = SharedPreferencesUtil.getDiscoverLeaderPolitData(VivaApplication.getAppContext())<=0;
                        return new Boolean[]{showLangugage,showLeader};
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Boolean[]>() {
                    @Override
                    public void onNext(Boolean[] booleen) {
                        // Index 0 is the language flag and index 1 the leader flag, matching the
                        // array built above. The length check guards those indexes. onError is
                        // empty, so a failed read leaves the presenter untouched.
                        if(booleen!=null&&booleen.length>=2){
                            discoverPresenter.setShowLanguagePoliData(booleen[0]);
                            discoverPresenter.setShowLeaderPoliData(booleen[1]);
                        }
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                }));

    }

    public void loadSearchKeyData(){
        if (disposable == null) { disposable = new CompositeDisposable(); }
        Observable.just("")
                .map(new Function<String, Result<ArrayList<SearchKeyModel>>>() {
                    @Override
                    public Result<ArrayList<SearchKeyModel>> apply(@NonNull String s) throws Exception {
                        return new HttpHelper().getSearchKey();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result<ArrayList<SearchKeyModel>>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        // The container was created just above if it was missing, and this
                        // callback runs during subscribe, so the handle is always registered.
                        disposable.add(d);
                    }

                    @Override
                    public void onNext(@NonNull Result<ArrayList<SearchKeyModel>> result) {
                        // A null result or null data leads to loadDataError. An empty list leaves
                        // searchKeyModel null, and so does a null entry picked at random; both
                        // also lead to loadDataError.
                        if(result!=null&&result.getData()!=null){
                            ArrayList<SearchKeyModel> list = result.getData();
                            SearchKeyModel searchKeyModel = null;
                            if(list.size()>0){
                                // nextInt(size) returns 0 through size-1, so each keyword is
                                // equally likely; with 3 keywords the index is 0, 1 or 2.
                                int random = new Random().nextInt(list.size());
                                searchKeyModel = list.get(random);
                            }
                            if(searchKeyModel!=null){
                                discoverPresenter.loadDataSuccess(searchKeyModel);
                            }
                            else{
                                discoverPresenter.loadDataError();
                            }
                        }
                        else{
                            discoverPresenter.loadDataError();
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        discoverPresenter.loadDataError();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }



    public void submitComment(final CommitCommentBean commentBean){
        if (disposable == null) { disposable = new CompositeDisposable(); }
        // RxJava's just rejects null, so a null commentBean throws at once in the caller instead
        // of reaching onError.
        Observable.just(commentBean)
                .map(new Function< CommitCommentBean,Result<String>>() {
                    @Override
                    public Result<String> apply(CommitCommentBean o) throws Exception {
                        // The bean's fields are passed by position. type and tagId are converted
                        // to strings, and the literal "" and 0 fill the positions this screen
                        // leaves empty.
                        return new HttpHelper().commitComment(o.id,
                                String.valueOf(o.type),
                                o.nickname,
                                o.content,
                                o.title,
                                "",
                                "",
                                o.sName,
                                o.grade,
                                String.valueOf(o.tagId),
                                0,
                                "",
                                "",
                                o.content_meta);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result<String>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable disposable) {
                        // The outer class is named explicitly because the parameter disposable
                        // shadows the inherited field.
                        DiscoverModel.this.disposable.add(disposable);
                    }

                    @Override
                    public void onNext(Result<String> stringResult) {
                        // stopLoading runs first in both onNext and onError, so the loading state
                        // ends on every outcome.
                        discoverPresenter.stopLoading();
                        // Code 0 calls commentSuccess with the id of the submitted bean, -1605
                        // calls commentBanned and -1611 calls commentReview. Any other code, or a
                        // null result, calls commentFail.
                        if(stringResult!=null&&stringResult.getCode()==0){
                            discoverPresenter.commentSuccess(commentBean.id);
                        }
                        else if(stringResult!=null&&stringResult.getCode()==-1605){
                            discoverPresenter.commentBanned();
                        }
                        else if(stringResult!=null&&stringResult.getCode()==-1611){
                            discoverPresenter.commentReview();
                        }
                        else{
                            discoverPresenter.commentFail();
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        discoverPresenter.stopLoading();
                        discoverPresenter.commentFail();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
