/*
 * Links the lesson detail screen to its model. It loads the lesson, free-test and recorded-lesson
 * data and the comments of a given type, and it opens the next class. sendData turns a comment or
 * reply into the fields the model expects. Each result is forwarded to the matching activity
 * setter without an onSuccess call. Error, empty and footer-paging states are forwarded too.
 */
package viva.reader.classlive.presenter;

import viva.reader.base.BasePresenter;
import viva.reader.base.IView;
import viva.reader.classlive.activity.ClassProductListDescActivity;
import viva.reader.classlive.bean.ClassCommentBean;
import viva.reader.classlive.bean.ClassProductListDescBean;
import viva.reader.classlive.bean.ClassProductListDescCommentReplyBean;
import viva.reader.classlive.bean.ClassRecordLessonBean;
import viva.reader.classlive.bean.FreeTestClassBean;
import viva.reader.classlive.model.ClassProductListDescActivityModel;
import viva.reader.util.StringUtil;
import viva.reader.widget.ToastUtils;

public class ClassProductListDescActivityPresenter extends BasePresenter<ClassProductListDescActivity> {
    private ClassProductListDescActivityModel model = loadBaseModel();
    private ClassProductListDescActivity activity = getIView();

    public ClassProductListDescActivityPresenter(IView iView){
        super(iView);
    }

    @Override
    public ClassProductListDescActivityModel loadBaseModel() {
        return new ClassProductListDescActivityModel(this);
    }


    public void getData(long classId,long lessonId){
        model.getData(classId,lessonId);
    }

    public void getFreeTestData(long classId){
        model.getFreeTestData(classId);
    }

    public void getClassRecordLessonData(long lessonId){
        model.getClassRecordLessonBeanData(lessonId);
    }

    /**
     * type selects the comment kind and is passed unchanged to the model.
     */
    public void getCommentData(int type,long classId){
        model.getCommentData(type,classId);
    }

    public void openNexClass(long lessonId,long classId){
        model.openNextClass(lessonId,classId);
    }

    public void setData(ClassProductListDescBean bean){
        activity.setData(bean);
    }

    public void setFreeTestData(FreeTestClassBean bean){
        activity.setFreeTestData(bean);
    }

    public void setClassRecordLessonData(ClassRecordLessonBean bean){
        activity.setClassRecordLessonData(bean);
    }

    public void setCommentData(ClassCommentBean bean){
        activity.setCommentData(bean);
    }

    /**
     * operation decides which text fields are sent and whether parentId is kept. Only operation 1
     * checks its text first. For example, operation 3 with parentId 42 and replyContent "ok" sends
     * (type, fromId, 3, null, "ok", 42, commentSource).
     */
    public void sendData(int type,long fromId,int operation,String commentContent,String replyContent,int parentId,int commentSource){
        String repylComment;
        String finCommentContent;
        // A new comment. Empty text shows a toast saying the comment cannot be empty, and nothing
        // is sent. Otherwise only the comment text goes out, and parentId is reset to 0.
        if(operation == 1){
            if(StringUtil.isEmpty(commentContent)){
                ToastUtils.instance().showTextToast("评论内容不能为空");
                return;
            }
            finCommentContent = commentContent;
            repylComment = null;
            parentId = 0;
        }else if(operation == 2){
            repylComment = replyContent;
            finCommentContent = null;
            parentId =0 ;
        }else if(operation == 3){
            repylComment = replyContent;
            finCommentContent = null;
        }else{
            finCommentContent = commentContent;
            repylComment = replyContent;
        }
        model.sendData(type,fromId,operation,finCommentContent,repylComment,parentId,commentSource);
    }

    public void setReplyCommentData(ClassProductListDescCommentReplyBean bean){
        activity.setReplyCommentData(bean);
    }

    /**
     * Tells the activity the next class was opened; no data is passed.
     */
    public void setOpenNexClassData(){
        activity.setOpenNexClassData();
    }

    public void onError(){
        activity.onError();
    }

    public void onEmpty(){
        activity.onEmpty();
    }

    /**
     * Passes both paging flags through for the activity's footer.
     */
    public void setFootViewStatus(boolean isHasMore , boolean isLoadMore){
        activity.setFootViewStatus(isHasMore,isLoadMore);
    }


    @Override
    public void clearData() {
        if (null != model) {
            model.clearNetWork();
        }
        super.clearData();
    }
}
