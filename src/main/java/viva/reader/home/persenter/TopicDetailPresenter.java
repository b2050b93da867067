/*
 * Forwards topic-page actions to a TopicDetailModel and relays outcome callbacks to the
 * TopicDetailActivity view from getIView(). The actions are betting a score on an option and
 * submitting a comment with contacts, media and a type. The model is built once in the constructor
 * and handed this presenter, so it can report back through the public callback methods here.
 * clearData stops the model's network work before running the base cleanup.
 */
package viva.reader.home.persenter;

import java.util.List;

import viva.reader.base.BasePresenter;
import viva.reader.base.IModel;
import viva.reader.base.IView;
import viva.reader.bean.ContactsInfo;
import viva.reader.home.activity.TopicDetailActivity;
import viva.reader.home.model.TopicDetailModel;
import viva.reader.meta.CommentModel;

public class TopicDetailPresenter extends BasePresenter<TopicDetailActivity> {

    private TopicDetailModel topicDetailModel;

    public TopicDetailPresenter(IView iView) {
        super(iView);
        // The constructor is the only place this field is set, and loadBaseModel here returns a
        // TopicDetailModel, so the cast holds.
        topicDetailModel = (TopicDetailModel) loadBaseModel();
    }

    @Override
    public IModel loadBaseModel() {
        return new TopicDetailModel(this);
    }

    public void betOn(int topicId, int option, int score){
        topicDetailModel.betOn(topicId,option,score);
    }

    public void submitComment(String commentContent,List<ContactsInfo> list ,int articleIs,String aid
            ,CommentModel getComment,String url,String audio,String video,String type){

        topicDetailModel.submitComment(commentContent, list, articleIs, aid, getComment, url, audio, video, type);
    }

    public void commentSuccess(String aid,String errcode,String errmsg){
        getIView().commentSuccess(aid,errcode,errmsg);
    }

    public void commentBanned(){
        getIView().commentBanned();
    }

    public void commentReview(){
        getIView().commentReview();
    }

    public void commentFail(){
        getIView().commentFail();
    }

    public void startLoading(){
        getIView().startLoading();
    }

    public void stopLoading(){
        getIView().stopLoading();
    }

    public void betOnError(String errMsg){
        getIView().betOnResult(false,errMsg);
    }

    /**
     * With no message supplied, the failed bet result carries the view's own getErrorToast text
     * instead.
     */
    public void betOnError(){
        getIView().betOnResult(false,getIView().getErrorToast());
    }

    public void betOnSuccess(String errMsg){
        getIView().betOnResult(true,errMsg);
    }

    @Override
    public void clearData() {
        //清空数据
        if(topicDetailModel != null){
            // The model's network work is cleared first, then super.clearData runs the base
            // cleanup.
            topicDetailModel.clearNetWork();
        }
        super.clearData();
    }
}
