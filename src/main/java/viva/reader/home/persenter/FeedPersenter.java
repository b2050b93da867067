/*
 * Connects a FeedFragment to a FeedModel. Requests from the fragment go straight to the model:
 * loading, indexing, ad insertion, writing topics to file, network cancellation, and follow or
 * comment-count updates. Results come back through methods that forward them to the fragment. Both
 * references are captured once in the constructor, and every fragment-bound call checks the
 * fragment for null first. Only initLocalDataSuccess and notifyData post their work through
 * runOnUiThreadFunction instead of calling the fragment directly.
 */
package viva.reader.home.persenter;

import java.util.ArrayList;

import viva.reader.adapter.TopicInfoListAdapter;
import viva.reader.base.BasePresenter;
import viva.reader.base.IModel;
import viva.reader.base.IView;
import viva.reader.home.fragment.FeedFragment;
import viva.reader.home.model.FeedModel;
import viva.reader.meta.guidance.Subscription;
import viva.reader.meta.topic.SubTime;
import viva.reader.meta.topic.TopicBlock;
import viva.reader.meta.topic.TopicInfo;

public class FeedPersenter  extends BasePresenter<FeedFragment>{

	private FeedModel model;
	/**
	 * Cached from getIView at construction and never reassigned, so every callback reaches this
	 * same fragment object.
	 */
	private FeedFragment feedFragment;
	
	public FeedPersenter(IView t) {
		super(t);
		// The downcast holds only while loadBaseModel returns a FeedModel; the model gets this
		// presenter so it can call back into it.
		model = (FeedModel) loadBaseModel();
		feedFragment = getIView();
	}

	@Override
	public IModel loadBaseModel() {
		return new FeedModel(this);
	}

	public void initData(Subscription headBean,boolean bl,boolean z,boolean player)
	{
		model.initData(headBean,bl,z,player);
	}

	public void initDataFail()
	{
		if(feedFragment !=null)
		{
			feedFragment.initDataFail();
		}
	}

	public SubTime getSubTime()
	{
		return model.getmSubTime();
	}

	public void getLocalData(String location)
	{
		model.getLocalData(location);
	}

	public void initDataSuccess(TopicInfo topicInfo,boolean textSize)
	{
		if(feedFragment !=null)
		{
			feedFragment.initDataSuccess(topicInfo,textSize);
		}
	}

	/**
	 * The parameter is final so the anonymous Runnable can capture it; the fragment receives the
	 * same list object, not a copy.
	 */
	public void initLocalDataSuccess(final ArrayList<TopicBlock> topicBlockList)
	{
		if(feedFragment !=null)
		{
			feedFragment.runOnUiThreadFunction(new Runnable() {
				@Override
				public void run() {
					feedFragment.initLocalDataSuccess(topicBlockList);
				}
			});
		}

	}

	public void showTopText(int topicNum)
	{
		if(feedFragment !=null)
		{
			feedFragment.showTopText(topicNum);
		}
	}

	public void setDisCoverBottomButtonShow(boolean isPolicy)
	{
		if(feedFragment !=null)
		{
			feedFragment.setDisCoverBottomButtonShow(isPolicy);
		}
	}

	public void setDataIndex(ArrayList<TopicBlock> topicBlockList, TopicInfo topicInfo, TopicInfoListAdapter listAdapter, boolean isByUser)
	{
		model.setDataIndex(topicBlockList,topicInfo,listAdapter,isByUser);
	}

	/**
	 * The null check happens when the task is posted, and the Runnable later reads the cached
	 * feedFragment field.
	 */
	public void notifyData()
	{
		if(feedFragment !=null)
		{
			feedFragment.runOnUiThreadFunction(new Runnable() {
				@Override
				public void run() {
					feedFragment.notifyData();
				}
			});
		}
	}

	public void addLocalAdData(TopicBlock topicBlock)
	{
		model.addLocalAdData(topicBlock);
	}

	public void writeTopicFile(String location,ArrayList<TopicBlock> topicBlockList)
	{
		model.writeTopicFile(location,topicBlockList);
	}

	public void cancleNetWork()
	{
		model.cancleNetWork();
	}

	public void changeGuanZhuStatus(long cardId,TopicInfoListAdapter listAdapter,boolean isFollow)
	{
		model.changeGuanZhuStatus(cardId,listAdapter,isFollow);
	}

	public void changeCommentNum(String cardId,TopicInfoListAdapter listAdapter)
	{
		model.changeCommentNum(cardId,listAdapter);
	}

	public void changeAkblCommentNum(long articleId,int commentNum,TopicInfoListAdapter listAdapter)
	{
		model.changeAkblCommentNum(articleId,commentNum,listAdapter);
	}

	public void setFootViewStatus(boolean isVisible)
	{
		if(feedFragment !=null)
		{
			feedFragment.setFootViewStatus(isVisible);
		}
	}

	public void setNtAndOt(long nt,long ot)
	{
		model.setNtAndOt(nt,ot);
	}

	/**
	 * Of the calls into the model, only this one checks it for null.
	 */
	public void notify272TemplateData(TopicInfoListAdapter listAdapter, String aid)
	{
		if(model !=null)
		{
			model.notify272TemplateData(listAdapter,aid);
		}
	}

	/**
	 * Network work is cancelled and the model's list cleared before the base class clears its own
	 * state. A null model skips both steps.
	 */
	@Override
	public void clearData() {
		if (model != null) {
			model.clearNetWork();
			model.clearList();
		}
		super.clearData();
	}


}
