/*
 * Loads and posts comments for one item through HttpHelper on the io scheduler, and reports the
 * results to a CommentPersenter on the main thread. Paging state lives in start and end, which
 * every request shares: end is the page size, and start moves forward by end after each successful
 * first-page or new-comments load. getData or getCommentData should run first, because only they
 * create the disposable that getLoadMoreCommentData and commitComment add to. A hot-comments load
 * always chains a new-comments load from the same start.
 */
package viva.reader.comment.model;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import viva.reader.base.BaseModel;
import viva.reader.base.BasePresenter;
import viva.reader.comment.bean.CommentActivityBean;
import viva.reader.comment.bean.CommentBean;
import viva.reader.comment.bean.CommentData;
import viva.reader.comment.bean.CommitCommentBean;
import viva.reader.comment.persenter.CommentPersenter;
import viva.reader.meta.topic.TopicBlock;
import viva.reader.network.HttpHelper;
import viva.reader.network.Result;
import viva.reader.util.AppUtil;
import viva.reader.util.StringUtil;

public class CommentActivityModel extends BaseModel {

    /**
     * Offset of the next page. No method here sets it back to 0.
     */
    private int start = 0;

    /**
     * Page size sent with each request. getCommentData lowers it to 3 for a hot fetch and restores
     * 20 before the new-comments fetch that follows.
     */
    private int end = 20;

    public CommentActivityModel(BasePresenter basePresenter) {
        super(basePresenter);
    }


    /**
     * Loads the item's topic block and, only when the block has topic items, the first page of
     * comments. Both reach setData together in one CommentData.
     */
    public void getData(final String id, final int stypeId, final int commentType){

        if (disposable == null){
            disposable = new CompositeDisposable();
        }

        disposable.add(Observable.just(id)
                .map(new Function<String, Result<TopicBlock>>() {
                    @Override
                    public Result<TopicBlock> apply(String s) throws Exception {
                        return new HttpHelper().getDynamicDesc(s);
                    }
                })
                .subscribeOn(Schedulers.io())
                .map(new Function<Result<TopicBlock>, CommentData>() {
                    @Override
                    public CommentData apply(Result<TopicBlock> blockResult) throws Exception {
                        if (blockResult != null && blockResult.getCode() == 0){
                            TopicBlock blockBean = blockResult.getData();
                               // When the topic list is missing or empty, no comment request is
                               // made.
                               if (blockBean != null && blockBean.getTopicItems() != null && blockBean.getTopicItems().size() > 0){
                                 // Example: on the first call start=0 and end=20 request 20
                                 // comments from offset 0. On success start becomes 20.
                                 Result<ArrayList<CommentBean>> commentBeanResult  = new HttpHelper().getCommentData(String.valueOf(id),String.valueOf(stypeId),String.valueOf(start),String.valueOf(end),commentType);
                                    if (commentBeanResult != null && commentBeanResult.getCode() == 0 && commentBeanResult.getData() != null){
                                        CommentData commentData = new CommentData();
                                        commentData.blockBean = blockBean;
                                        commentData.commentBean = commentBeanResult.getData();
                                        return commentData;
                                    }
                            }else {
                                return null;
                            }
                        }
                        // Under RxJava 2 a null returned from map is signaled as a
                        // NullPointerException to onError, not to onNext, so each of these failure
                        // cases reaches dataError through onError.
                        return null;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<CommentData>() {
                    @Override
                    public void onNext(CommentData value) {
                        if (value != null){
                            // Only a successful load moves start, so a failed load can be repeated
                            // from the same offset.
                            start += end;
                            ((CommentPersenter)basePresenter).setData(value ,commentType);
                        }else {
                            ((CommentPersenter)basePresenter).dataError();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ((CommentPersenter)basePresenter).dataError();
                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }




    /**
     * Loads one page of comments of commentType. Whether a COMMENT_HOT_TYPE load succeeds or
     * fails, a COMMENT_NEW_TYPE load follows with end back at 20. Only the new load advances
     * start.
     */
    public void  getCommentData(final String id, final int stypeId,final int commentType){
        if (disposable == null){
            disposable = new CompositeDisposable();
        }

        disposable.add(Observable.just(id)
                .map(new Function<String, ArrayList<CommentBean>>() {
                    @Override
                    public ArrayList<CommentBean> apply(String s) throws Exception {
                        // hot comments are fetched as a short page of 3
                        if (commentType == CommentActivityBean.COMMENT_HOT_TYPE){
                            end = 3;
                        }
                        // getData() is called directly on the Result, so a null Result or null
                        // data ends in onError, which for hot comments still starts the
                        // new-comments load.
                        return new HttpHelper().getCommentData(s,String.valueOf(stypeId),
                                String.valueOf(start),String.valueOf(end),commentType).getData();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<ArrayList<CommentBean>>() {
                    @Override
                    public void onNext(ArrayList<CommentBean> value) {
                        if (value != null ){
                            if (commentType == CommentActivityBean.COMMENT_NEW_TYPE){
                                // Example: with start=0, the hot request asks for offset 0 and
                                // size 3, the new request asks for offset 0 and size 20, and start
                                // then becomes 20.
                                start += end;
                            }else if (commentType == CommentActivityBean.COMMENT_HOT_TYPE){
                                end = 20;
                                // The new load starts before the hot page is delivered. Its result
                                // arrives in a later main-thread callback, so the presenter
                                // receives the hot data first.
                                getCommentData(id, stypeId,CommentActivityBean.COMMENT_NEW_TYPE);
                            }

                            CommentData data = new CommentData();
                            data.commentBean = value;
                            ((CommentPersenter)basePresenter).setData(data ,commentType);
                        }else {
                            if (commentType == CommentActivityBean.COMMENT_HOT_TYPE){
                                end = 20;
                                getCommentData(id, stypeId,CommentActivityBean.COMMENT_NEW_TYPE);
                            }else {
                                ((CommentPersenter) basePresenter).dataError();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Hot failures are not reported. The new-comments load runs instead, and
                        // only its failure reaches dataError.
                        if (commentType == CommentActivityBean.COMMENT_HOT_TYPE){
                            end = 20;
                            getCommentData(id, stypeId,CommentActivityBean.COMMENT_NEW_TYPE);
                        }else {
                            ((CommentPersenter) basePresenter).dataError();
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }



    /**
     * Fetches the page at start with size end and hands it to addCommentData. After a first page
     * that left start=20, it requests offset 20 and size 20, then start becomes 40. disposable is
     * not created here.
     */
    public void getLoadMoreCommentData(final String id, final int stypeId,final int commentType){
        disposable.add(Observable.just(id)
                .map(new Function<String, ArrayList<CommentBean>>() {
                    @Override
                    public ArrayList<CommentBean> apply(String s) throws Exception {
                        return new HttpHelper().getCommentData(s,String.valueOf(stypeId),
                                String.valueOf(start),String.valueOf(end),commentType).getData();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<ArrayList<CommentBean>>() {
                    @Override
                    public void onNext(ArrayList<CommentBean> value) {
                        if (value != null ){
                            start += end;
                            ((CommentPersenter)basePresenter).addCommentData(value);
                        }else {
                            ((CommentPersenter) basePresenter).dataError();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ((CommentPersenter) basePresenter).dataError();
                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }


    /**
     * Shows a loading dialog, posts the bean's fields, and reports the outcome through
     * commentStatus.
     */
    public void commitComment( CommitCommentBean bean, final FragmentManager fragmentManager){

        // The dialog is dismissed on every terminal path below. On success both onNext and
        // onComplete dismiss it.
        final DialogFragment dialogFragment = AppUtil.showLoadingDialog(fragmentManager);
        disposable.add(Observable.just(bean)
                .map(new Function<CommitCommentBean, Result>() {
                    @Override
                    public Result apply(CommitCommentBean s) throws Exception {
                        if (s != null){
                           Result result =  new HttpHelper().commitComment(s.id,String.valueOf( s.type),
                                    s.nickname,s.content,
                                    s.title,s.magId,String.valueOf( s.pageNo)
                                    ,s.sName,s.grade,String.valueOf(s.tagId)
                                    ,s.replyUid,s.replyName,s.reply_id,s.content_meta);
                           // A String payload is taken as the new comment id. When it is non-empty
                           // it replaces the bean's id and the bean becomes the result data; an
                           // empty one sets the data to null. Payloads of other types pass through
                           // unchanged.
                           if (result != null && result.getData() instanceof  String){
                               String commentId = (String) result.getData();
                               if (!StringUtil.isEmpty(commentId)){
                                   s.id = commentId;
                                   result.setData(s);
                               }else {
                                   result.setData(null);
                               }
                           }
                           return  result;
                        }else {
                            // A null bean gives null, which RxJava 2 turns into onError, so
                            // commentStatus then receives null.
                            return null;
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Result>() {
                    @Override
                    public void onNext(Result value) {
                       ((CommentPersenter)basePresenter).commentStatus(value);
                       if (dialogFragment != null){
                           dialogFragment.dismiss();
                       }


                    }

                    @Override
                    public void onError(Throwable e) {
                        ((CommentPersenter)basePresenter).commentStatus(null);

                        if (dialogFragment != null){
                            dialogFragment.dismiss();
                        }
                    }

                    @Override
                    public void onComplete() {
                        if (dialogFragment != null){
                            dialogFragment.dismiss();
                        }
                    }
                }));
    }


}
