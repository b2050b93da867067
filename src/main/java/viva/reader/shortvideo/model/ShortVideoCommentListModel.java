/*
 * Loads pages of comments for one short video and submits new comments, reporting every outcome to
 * ShortVideoCommentListPresenter. Each operation wraps one blocking HttpHelper call in an RxJava
 * Observable. The call runs on the io scheduler, and its result is handled on the Android main
 * thread. There it is turned into presenter calls: loading on and off, refreshed data, empty or
 * failure views, or a locally built comment bean after a successful submit. The disposable
 * container inherited from BaseModel is created lazily by whichever method runs first.
 */
package viva.reader.shortvideo.model;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.base.BaseModel;
import viva.reader.base.BasePresenter;
import viva.reader.db.DAOFactory;
import viva.reader.home.phb.bean.MiracleUserInfoBean;
import viva.reader.meta.Login;
import viva.reader.meta.me.UserInfoModel;
import viva.reader.network.HttpHelper;
import viva.reader.network.Result;
import viva.reader.shortvideo.bean.ShortVideoCommentBean;
import viva.reader.shortvideo.bean.ShortVideoCommentListBean;
import viva.reader.shortvideo.presenter.ShortVideoCommentListPresenter;
import viva.reader.shortvideo.utils.ShortVideoCommentBeanUitl;
import viva.reader.widget.ToastUtils;

public class ShortVideoCommentListModel extends BaseModel {

    private ShortVideoCommentListPresenter shortVideoCommentListPresenter;

    /**
     * The presenter must be a ShortVideoCommentListPresenter, or the cast throws
     * ClassCastException; every callback below relies on this typed reference.
     */
    public ShortVideoCommentListModel(BasePresenter presenter) {
        super(presenter);
        shortVideoCommentListPresenter = (ShortVideoCommentListPresenter) presenter;
    }

    /**
     *
     * @param isRefresh 是否刷新加载还是加载更多
     */
    public void getShortVideoList(final boolean isRefresh, final long shortVideoId, final int pageNo, final int pageSize, final int diffDays) {
        // Lazily created here and in commitComment, because either may be the first call on the
        // model.
        if (disposable == null) {
            disposable = new CompositeDisposable();
        }

        // The empty string only starts the chain; the map step makes the network request, so it
        // runs on the io thread chosen by subscribeOn.
        Observable.just("").map(new Function<String, Result<ShortVideoCommentListBean>>() {
            @Override
            public Result<ShortVideoCommentListBean> apply(@NonNull String s) throws Exception {
                return new HttpHelper().getShortVideoCommentList(shortVideoId, pageSize, pageNo, diffDays);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result<ShortVideoCommentListBean>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        // Only a full refresh shows the loading indicator; load-more keeps the
                        // list visible while the request runs.
                        if (isRefresh)
                        shortVideoCommentListPresenter.startLoading();
                    }

                    @Override
                    public void onNext(@NonNull Result<ShortVideoCommentListBean> shortVideoCommentListBeanResult) {
                        if (isRefresh)
                        shortVideoCommentListPresenter.stopLoading();
                        // A code of 0 means the server accepted the request; a null result and any
                        // other code both take the failure branch below.
                        if (shortVideoCommentListBeanResult != null && shortVideoCommentListBeanResult.getCode() == 0) {
                            ShortVideoCommentListBean shortVideoCommentListBean = shortVideoCommentListBeanResult.getData();
                            // A successful response with no data means an empty list on refresh,
                            // and the end of the list on load-more.
                            if (shortVideoCommentListBean != null) {
                                shortVideoCommentListPresenter.refreshCommentListData(shortVideoCommentListBean);
                            } else {
                                if (isRefresh) {
                                    shortVideoCommentListPresenter.loadNoData();
                                } else {
                                    shortVideoCommentListPresenter.setNoLoadMore();
                                }
                            }
                        } else {
                            // Refresh failures replace the screen with the connection-failed view,
                            // while load-more failures only flag the footer.
                            if (isRefresh) {
                                shortVideoCommentListPresenter.showConnectionFailedView();
                            } else {
                                shortVideoCommentListPresenter.loadMoreFail();
                            }
                        }
                        // Refresh state is cleared after every delivered result, success or not,
                        // but not on onError.
                        shortVideoCommentListPresenter.setRefreshState(false);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        if (isRefresh)
                        shortVideoCommentListPresenter.stopLoading();
                        // Unlike onNext, errors show the connection-failed view even for load-more
                        // requests.
                        shortVideoCommentListPresenter.showConnectionFailedView();
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    /**
     * Submits a comment or reply described by beanUitl; on success it builds the displayed comment
     * locally from the returned id instead of reloading the list.
     */
    public void commitComment(final ShortVideoCommentBeanUitl beanUitl) {
        if (disposable == null) {
            disposable = new CompositeDisposable();
        }

        Observable.just(beanUitl).map(new Function<ShortVideoCommentBeanUitl, Result<Long>>() {
            @Override
            public Result<Long> apply(@NonNull ShortVideoCommentBeanUitl bean) throws Exception {
                return new HttpHelper().submitShortVideoComment(bean);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result<Long>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        // Added to the container so that disposing the model cancels a pending
                        // submit.
                        disposable.add(d);
                        if (shortVideoCommentListPresenter != null){
                            shortVideoCommentListPresenter.startLoading();
                        }
                    }

                    @Override
                    public void onNext(@NonNull Result<Long> longResult) {
                        if (shortVideoCommentListPresenter != null) {
                            shortVideoCommentListPresenter.stopLoading();
                            if (longResult != null) {
                                int code = longResult.getCode();
                                if (code == 0) {
                                    // Missing data is treated as id 0, which then falls into the
                                    // failure toast below, like any non-positive id.
                                    long commentId = longResult.getData() != null ? longResult.getData() : 0;
                                    if (commentId > 0) {
                                        ShortVideoCommentBean commentBean = new ShortVideoCommentBean();
                                        // Type 31 posts as the locally stored miracle user record
                                        // with key 1; its name and portrait are set only if that
                                        // record exists. Other types use the logged-in user's
                                        // profile.
                                        if (beanUitl.type == 31) {
                                            MiracleUserInfoBean miracleUserInfoBean = DAOFactory.getMiracleUserDAO().getMiracleUserInfo(1);
                                            if (miracleUserInfoBean != null){
                                                commentBean.setNickname(miracleUserInfoBean.getName());
                                                commentBean.setPortrait(miracleUserInfoBean.getPortrait());
                                            }
                                        } else {
                                            UserInfoModel userInfo = VivaApplication.getUser(VivaApplication.getAppContext()).getmUserInfo();
                                            commentBean.setNickname(userInfo.getNickName());
                                            commentBean.setPortrait(userInfo.getUser_image());
                                        }
                                        commentBean.setUid(Login.getLoginId(VivaApplication.getAppContext()));
                                        commentBean.setId(commentId);
                                        commentBean.setContent(beanUitl.content);
                                        // A fresh comment starts with no likes and is stamped with
                                        // the device's current time, because the server returns
                                        // only the new id.
                                        commentBean.setLike(0);
                                        commentBean.setLikeCount(0);
                                        commentBean.setTime(System.currentTimeMillis());
                                        commentBean.setUserType(20);//默认是用户20
                                        // The reply flag and the replied comment's id let the
                                        // presenter place the new comment as a reply or as a
                                        // top-level entry.
                                        shortVideoCommentListPresenter.submitSuccess(commentBean, beanUitl.isRePlay, beanUitl.replierCommentID);
                                    }else{
                                        ToastUtils.instance().showTextToast(R.string.commentfail);
                                    }
                                } else if (code == -1605){
                                    shortVideoCommentListPresenter.submitFail();//禁言
                                    ToastUtils.instance().showTextToast(R.string.commentbanned);
                                } else if (code == -1611){
                                    shortVideoCommentListPresenter.submitFail();//无法评论
                                    ToastUtils.instance().showTextToast(R.string.commentcannot);
                                } else {
                                    ToastUtils.instance().showTextToast(R.string.commentfail);
                                }
                            }else {
                                ToastUtils.instance().showTextToast(R.string.commentfail);
                            }
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // A thrown exception, such as a network failure inside the map step, ends
                        // the loading state and shows the generic failure toast.
                        if (shortVideoCommentListPresenter != null) {
                            shortVideoCommentListPresenter.stopLoading();
                            ToastUtils.instance().showTextToast(R.string.commentfail);
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
