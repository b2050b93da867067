/*
 * Sends two user actions to the server through HttpHelper: a bet on a topic and a comment on it.
 * Each request runs the blocking HTTP call on the RxJava io scheduler and delivers the result on
 * the Android main thread. The TopicDetailPresenter is then notified according to the server's
 * result code, where 0 means success. Both methods register their subscription in the disposable
 * container inherited from BaseModel, and create that container lazily if no earlier call has done
 * so.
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

import java.util.List;

import viva.reader.base.BaseModel;
import viva.reader.base.BasePresenter;
import viva.reader.bean.ContactsInfo;
import viva.reader.home.persenter.TopicDetailPresenter;
import viva.reader.meta.CommentModel;
import viva.reader.network.HttpHelper;
import viva.reader.network.Result;
import viva.reader.util.DataTools;

public class TopicDetailModel extends BaseModel {
    /**
     * Set once in the constructor by casting the given presenter. Any BasePresenter that is not a
     * TopicDetailPresenter makes construction throw ClassCastException.
     */
    private TopicDetailPresenter topicDetailPresenter;
    public TopicDetailModel(BasePresenter basePresenter) {
        super(basePresenter);
        topicDetailPresenter = ((TopicDetailPresenter) (basePresenter));
    }

    public void betOn(final int topicId, final int blueNum, final int redNum) {
        // Must exist before subscribing, because onSubscribe below adds to it synchronously during
        // subscribe().
        if (disposable == null) {
            disposable = new CompositeDisposable();
        }
        // The emitted value only triggers the chain; apply ignores it and makes the HTTP call on
        // the io thread chosen by subscribeOn.
        Observable.just("").map(new Function<String, Result>() {
            @Override
            public Result apply(@NonNull String s) throws Exception {
                return new HttpHelper().getTopicBetOnResult(topicId, blueNum, redNum);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Result>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
                // Adding the subscription to the shared container lets it be disposed together
                // with the model's other requests.
                disposable.add(d);
            }

            @Override
            public void onNext(@NonNull Result result) {
                // A null result calls the message-less betOnError(). A non-zero code passes the
                // server's message to betOnError(msg), so the presenter can show it.
                if (result != null) {
                    String msg = result.getMsg();
                    if (result.getCode() == 0) {
                        topicDetailPresenter.betOnSuccess(msg);
                    } else {
                        topicDetailPresenter.betOnError(msg);
                    }
                } else {
                    topicDetailPresenter.betOnError();
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                // A thrown exception, such as a network failure, is reported the same way as a
                // null result.
                topicDetailPresenter.betOnError();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    public void submitComment(final String content, final List<ContactsInfo> atContactsList,
                              final int mArticleType, final String nickName, final CommentModel comdel,
                              final String title, final String source, final String tagid, final String topicId) {
        if (disposable == null) {
            disposable = new CompositeDisposable();
        }
        // Filled inside the mapper on the io thread and read in onNext on the main thread. It
        // stays empty when no contact list is given.
        final StringBuilder content_meta = new StringBuilder();

        disposable.add(Observable.just(content).map(new Function<String, Result<String>>() {
            @Override
            public Result<String> apply(String s) throws Exception {
                // The article type is sent as a string, and type 6 is sent as type 1. For example,
                // mArticleType 6 sends "1" and mArticleType 3 sends "3".
                int i = mArticleType;
                if (mArticleType == 6) {
                    i = 1;
                }
                if (atContactsList != null)
                    content_meta.append(DataTools.getContentMeta(atContactsList, s));
                // When replying to a comment whose lvl is not 1, the request goes under
                // comdel.fsid and carries that comment's level, uid, name and id. Otherwise it
                // posts at level 1 under topicId with uid 0 and empty name and id.
                if (comdel != null && comdel.lvl != 1) {
                    return new HttpHelper().commitComment(comdel.fsid, String.valueOf(i), nickName, s, title, "", "", source, comdel.lvl, tagid,
                            comdel.uid, comdel.name, comdel.id, content_meta.toString());
                } else {
                    return new HttpHelper().commitComment(topicId, String.valueOf(i), nickName, s, title, "", "", source, 1, tagid, 0, "", "", content_meta.toString());
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Result<String>>() {

                    @Override
                    public void onNext(Result<String> result) {
                        // The loading indicator is stopped before any outcome is dispatched, so
                        // every result branch clears it.
                        topicDetailPresenter.stopLoading();
                        // Outcomes by code: 0 passes the returned data, the original content and
                        // the built metadata; -1605 calls commentBanned; -1611 calls
                        // commentReview; any other code, or a null result, calls commentFail.
                        if (result != null && result.getCode() == 0) {
                            topicDetailPresenter.commentSuccess(result.getData(),content,content_meta.toString());
                        } else if (result != null && result.getCode() == -1605) {
                            topicDetailPresenter.commentBanned();
                        }else if (result != null && result.getCode() == -1611) {
                            topicDetailPresenter.commentReview();
                        } else {
                            topicDetailPresenter.commentFail();
                        }
                        // The presenter already received content_meta.toString(), an immutable
                        // copy, so emptying the builder does not affect what was delivered.
                        content_meta.setLength(0);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A thrown error also stops loading, but it always reports a plain
                        // failure, never banned or under review.
                        topicDetailPresenter.stopLoading();
                        topicDetailPresenter.commentFail();
                    }

                    @Override
                    public void onComplete() {

                    }
                }));

    }

}
