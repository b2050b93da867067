/*
 * Loads the album sets shown on a personal page. Paging parameters go to the model, and its
 * outcomes come back through one method per case: first load, further load, no more items, empty,
 * further-load failure, connection failure and stop spinning. Each of these forwards to the
 * fragment. The model and fragment are both stored at construction.
 */
package viva.reader.mine.presenter;

import viva.reader.base.BasePresenter;
import viva.reader.base.IView;
import viva.reader.meta.topic.TopicInfo;
import viva.reader.mine.fragment.PersonalAlbumSetFragment;
import viva.reader.mine.model.PersonalAlbumSetModel;

public class PersonalAlbumSetPresenter extends BasePresenter<PersonalAlbumSetFragment>{
	
	private PersonalAlbumSetModel model;
	private PersonalAlbumSetFragment fragment;
	
	public PersonalAlbumSetPresenter(IView iView) {
		super(iView);
		// No cast is needed because loadBaseModel narrows its return type to
		// PersonalAlbumSetModel.
		model = loadBaseModel();
		// The fragment is cached once, and the callbacks below call it without a null check.
		fragment = getIView();
	}
	@Override
	public PersonalAlbumSetModel loadBaseModel() {
		return new PersonalAlbumSetModel(this);
	}
	
	@Override
	public void clearData() {
		if (model != null) {
			model.clearNetWork();
		}
		super.clearData();
	}
	
	/**
	 * All four values reach the model unchanged. The model alone uses init, lastItemId and
	 * totalCount to decide how to page.
	 */
	public void getData(boolean init, long userId, long lastItemId,
			long totalCount) {
		model.getData(init, userId, lastItemId,totalCount);
	}
	
	public void loadMoreSucceed(TopicInfo info) {
		fragment.loadMoreSucceed(info);
	}
	
	public void loadSucceed(TopicInfo info) {
		fragment.loadSucceed(info);
	}
	
	public void cannotLoadMore() {
		fragment.cannotLoadMore();
	}
	
	public void showEmptyView() {
		fragment.showEmptyView();
	}
	
	public void loadMoreFail() {
		fragment.loadMoreFail();
	}
	
	public void showConnectionFailedView() {
		fragment.showConnectionFailedView();
	}
	
	public void stopSpinning() {
		fragment.stopSpinning();
	}

}
