/*
 * Presenter for the course sort list screen. getAllSortData asks the CourseSortListModel for every
 * sort entry, and the model answers through loadSuccess, loadError and the loading hooks, which
 * this class passes on to the CourseSortListActivity. The model and the activity are cached when
 * the presenter is constructed.
 */
package viva.reader.member.presenter;

import java.util.List;

import viva.reader.base.BasePresenter;
import viva.reader.base.IModel;
import viva.reader.base.IView;
import viva.reader.member.activity.CourseSortListActivity;
import viva.reader.member.bean.SortAndTagBean;
import viva.reader.member.model.CourseSortListModel;

public class CourseSortListPresenter extends BasePresenter {

	private CourseSortListModel courseSortListModel = (CourseSortListModel) loadBaseModel();
	
	/**
	 * If this cast gives null, every callback below becomes a silent no-op.
	 */
	private CourseSortListActivity courseSortListActivity = (CourseSortListActivity) getIView();
	
	public CourseSortListPresenter(IView iview) {
		super(iview);
	}

	@Override
	public IModel loadBaseModel() {
		return new CourseSortListModel(CourseSortListPresenter.this);
	}
	
	public void getAllSortData(){
		courseSortListModel.getAllSortData();
	}
	
	public void loadSuccess(List<SortAndTagBean> getAb){
		if(null != courseSortListActivity){
			courseSortListActivity.loadSuccess(getAb);
		}
	}
	
	public void loadError(){
		if(null != courseSortListActivity){
			courseSortListActivity.loadError();
		}
	}
	
	public void startLoading()
	{
		if(null != courseSortListActivity){
			courseSortListActivity.startLoading();
		}
	}
	
	public void stopLoading()
	{
		if(null != courseSortListActivity){
			courseSortListActivity.stopLoading();
		}
	}

	@Override
	public void clearData() {
		
		// Pending network work is cancelled before the base cleanup runs.
		if (courseSortListModel != null) {
			courseSortListModel.clearNetWork();
		}
		super.clearData();
	}
}
