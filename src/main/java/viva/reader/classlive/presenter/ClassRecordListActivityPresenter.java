/*
 * Links the recorded-lesson list screen to its model. It can fetch one page of the list, the
 * product list of an item by id, and comments of a given type. Each result bean is handed straight
 * to the matching activity setter. The model and view come from field initializers that run after
 * super(iView).
 */
package viva.reader.classlive.presenter;

import viva.reader.base.BasePresenter;
import viva.reader.base.IView;
import viva.reader.classlive.activity.ClassRecordListActivity;
import viva.reader.classlive.bean.ClassCommentBean;
import viva.reader.classlive.bean.ClassRecordListBean;
import viva.reader.classlive.bean.ClassRecordListProductlistBean;
import viva.reader.classlive.model.ClassRecordListActivityModel;

public class ClassRecordListActivityPresenter extends BasePresenter<ClassRecordListActivity> {
    private ClassRecordListActivityModel model = loadBaseModel();
    private ClassRecordListActivity activity = getIView();

    public ClassRecordListActivityPresenter(IView iView){
        super(iView);
    }

    @Override
    public ClassRecordListActivityModel loadBaseModel() {
        return new ClassRecordListActivityModel(this);
    }

    /**
     * The page number is passed unchanged to the model.
     */
    public void getData(int page){
        model.getData(page);
    }

    public void getProductData(long id){
        model.getProductListData(id);
    }

    /**
     * Both type and id are passed unchanged to the model's comment request.
     */
    public void getCommentContent(int type,long id){
        model.getCommentData(type,id);
    }


    public void setData(ClassRecordListBean bean){
        activity.setData(bean);
    }

    public void setProductData(ClassRecordListProductlistBean bean){
        activity.setProductData(bean);
    }

    public void setCommentContent(ClassCommentBean bean){
        activity.setCommentContent(bean);
    }
}
