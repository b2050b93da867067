/*
 * Pages through a student's online course list. getData forwards the init flag to the model, and
 * the page counter stays in the model, where getCurrentPage reads it. setData decides between the
 * empty state and showing the records. onError and onEmpty forward directly to the fragment.
 */
package viva.reader.mine.presenter;

import viva.reader.base.BasePresenter;
import viva.reader.base.IView;
import viva.reader.classlive.bean.ClassStudentCourseListBean;
import viva.reader.mine.fragment.PuserchaseClassOnlineCourseFragment;
import viva.reader.mine.model.PuserchaseClassOnlineCourseFragmentModel;

public class PuserchaseClassOnlineCourseFragmentPresenter extends BasePresenter<PuserchaseClassOnlineCourseFragment>{

    private PuserchaseClassOnlineCourseFragmentModel model;
    private PuserchaseClassOnlineCourseFragment fragment;

    public PuserchaseClassOnlineCourseFragmentPresenter(IView iView) {
        super(iView);
        // The return type is narrowed to the model class, so no cast is needed.
        model = loadBaseModel();
        fragment = getIView();
    }

    @Override
    public PuserchaseClassOnlineCourseFragmentModel loadBaseModel() {
        return new PuserchaseClassOnlineCourseFragmentModel(this);
    }

    public void getData(boolean init){
        model.getData( init );
    }

    public void setData( ClassStudentCourseListBean data){
        // A null or zero-length records list both lead to onEmpty. The fragment then keeps
        // whatever it showed before, and data itself must be non-null.
        if( data.records == null || data.records.isEmpty() ){
            fragment.onEmpty();
            return;
        }
        // Data is set before onSuccess, so the success handler already sees the new records.
        fragment.setData( data );
        fragment.onSuccess();
    }

    public void onError(){
        fragment.onError();
    }

    public void onEmpty(){
        fragment.onEmpty();
    }

    public int getCurrentPage(){
        // The presenter keeps no paging state of its own, so the page number always comes from the
        // model.
        return model.getCurrentPage();
    }

    @Override
    public void clearData() {
        if( model != null ){
            model.clearNetWork();
        }
        super.clearData();
    }
}
