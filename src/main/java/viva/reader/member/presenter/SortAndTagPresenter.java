/*
 * Loads the sort and tag lists through SortAndTagModel and hands each result to the matching
 * success method on the SortAndTagFragment. initSortData and initTagData are separate requests,
 * each answered by its own callback. clearData stops the model's network work before the base
 * cleanup.
 */
package viva.reader.member.presenter;

import java.util.List;

import viva.reader.base.BasePresenter;
import viva.reader.base.IModel;
import viva.reader.base.IView;
import viva.reader.member.bean.SortAndTagBean;
import viva.reader.member.fragment.SortAndTagFragment;
import viva.reader.member.model.SortAndTagModel;

public class SortAndTagPresenter extends BasePresenter {

	private SortAndTagModel sortAndTagModel = (SortAndTagModel) loadBaseModel();
	
	/**
	 * Cached once; a null fragment turns both success callbacks into no-ops.
	 */
	private SortAndTagFragment sortAndTagFragment = (SortAndTagFragment) getIView();
	
	public SortAndTagPresenter(IView iview) {
		super(iview);
	}

	@Override
	public IModel loadBaseModel() {
		return new SortAndTagModel(SortAndTagPresenter.this);
	}
	
	public void initSortData(){
		sortAndTagModel.initSortData();
	}
	
	public void initTagData(){
		sortAndTagModel.initTagData();
	}
	
	public void loadSortSuccess(List<SortAndTagBean> getAb){
		if(null != sortAndTagFragment){
			sortAndTagFragment.loadSortSuccess(getAb);
		}
	}
	
	public void loadTagSuccess(List<SortAndTagBean> getAb){
		if(null != sortAndTagFragment){
			sortAndTagFragment.loadTagSuccess(getAb);
		}
	}
	
	@Override
	public void clearData() {
		if(sortAndTagModel != null){
			sortAndTagModel.clearNetWork();
		}
		super.clearData();
	}
}
