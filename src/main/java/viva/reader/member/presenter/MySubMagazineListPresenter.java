/*
 * Presenter for the subscribed-magazine list. getData passes the network flag to
 * MySubMagazineListModel, and the model's loading, success, fail and error callbacks are forwarded
 * to the MySubMagazineListActivity captured at construction. clearData cancels the model's network
 * requests before the base presenter clears its own state.
 */
package viva.reader.member.presenter;

import java.util.ArrayList;

import viva.reader.base.BasePresenter;
import viva.reader.base.IModel;
import viva.reader.base.IView;
import viva.reader.member.activity.MySubMagazineListActivity;
import viva.reader.member.model.MySubMagazineListModel;
import viva.reader.meta.topic.TopicBlock;

public class MySubMagazineListPresenter extends BasePresenter {
	
	private MySubMagazineListModel mySubMagazineListModel = (MySubMagazineListModel) loadBaseModel();
	
	/**
	 * Fetched once, after super(iview) has run; if it is null, each forwarding method below skips
	 * its call.
	 */
	private MySubMagazineListActivity mySubMagazineListActivity = (MySubMagazineListActivity) getIView();
	
	public MySubMagazineListPresenter(IView iview) {
		super(iview);
	}

	@Override
	public IModel loadBaseModel() {
		return new MySubMagazineListModel(MySubMagazineListPresenter.this);
	}
	
	
	public void getData(boolean isNet){
		mySubMagazineListModel.getData(isNet);
	}
	
	@Override
	public void clearData() {
		if (mySubMagazineListModel != null) {
			mySubMagazineListModel.clearNetWork();
		}
		super.clearData();
	}


	public void startLoading()
	{
	    if(null != mySubMagazineListActivity){
			mySubMagazineListActivity.startLoading();
		}
	}
	public void stopLoading()
	{
		if(null != mySubMagazineListActivity){
			mySubMagazineListActivity.stopLoading();
		}
	}
	
	/**
	 * The list reference is passed straight through, and this presenter keeps no copy of it.
	 */
	public void loadSuccess(ArrayList<TopicBlock> list)
	{
		if(null != mySubMagazineListActivity){
			mySubMagazineListActivity.loadSuccess(list);
		}
	}
	public void loadFail()
	{
		if(null != mySubMagazineListActivity){
			mySubMagazineListActivity.loadFail();
		}
	}
	public void loadError()
	{
		if(null != mySubMagazineListActivity){
			mySubMagazineListActivity.loadError();
		}
	}
	
	
	
}
