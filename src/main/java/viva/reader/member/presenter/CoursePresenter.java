/*
 * Forwards course-list requests from the view to a CourseModel and passes the model's loading,
 * success, fail and error callbacks back to the CourseFragment. Both objects are cached in fields
 * when the presenter is built, and clearData stops the model's network work before the base
 * cleanup runs.
 */
package viva.reader.member.presenter;

import java.util.List;

import viva.reader.base.BasePresenter;
import viva.reader.base.IModel;
import viva.reader.base.IView;
import viva.reader.member.bean.SortAndTagBean;
import viva.reader.member.fragment.CourseFragment;
import viva.reader.member.model.CourseModel;
import viva.reader.meta.topic.TopicBlock;

public class CoursePresenter extends BasePresenter {

	/**
	 * Java runs field initialisers after super(iview) returns, so the model and the view are each
	 * looked up once and kept for the presenter's lifetime.
	 */
	private CourseModel courseModel = (CourseModel) loadBaseModel();
	
	private CourseFragment courseFragment = (CourseFragment) getIView();
	
	public CoursePresenter(IView iview) {
		super(iview);
	}

	@Override
	public IModel loadBaseModel() {
		return new CourseModel(CoursePresenter.this);
	}
	
	public void getData(SortAndTagBean bean,boolean isNet,int loadType){
		courseModel.getData(bean,isNet,loadType);
	}
	
	public void startLoading(){
		// If the cast view is null, this callback and each of the others do nothing.
		if(null != courseFragment){
			courseFragment.startLoading();
		}
	}
	
	public void stopLoading(){
		if(null != courseFragment){
			courseFragment.stopLoading();
		}
	}
	
	public void loadSuccess(List<TopicBlock> courseList){
		if(null != courseFragment){
			courseFragment.loadSuccess(courseList);
		}
	}
	
	public void loadFail(){
		if(null != courseFragment){
			courseFragment.loadFail();
		}
	}
	
	public void loadError(){
		if(null != courseFragment){
			courseFragment.loadError();
		}
	}

	@Override
	public void clearData() {
		if(courseModel != null){
			courseModel.clearNetWork();
		}
		super.clearData();
	}
}
