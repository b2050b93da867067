/*
 * Loads the article list for a personal page. getData hands the user id and init flag to the
 * model. The model reports through loadSucceed, loadError, loadNoData, startLoading and
 * stopLoading. Each callback checks the cached fragment for null before forwarding.
 */
package viva.reader.mine.presenter;

import java.util.ArrayList;

import viva.reader.base.BasePresenter;
import viva.reader.base.IView;
import viva.reader.meta.topic.TopicBlock;
import viva.reader.mine.fragment.PersonalArticleFragment;
import viva.reader.mine.model.PersonalArticleModel;

public class PersonalArticlePresenter extends BasePresenter<PersonalArticleFragment>{

	private PersonalArticleModel model;
	private PersonalArticleFragment fragment;
	
	public PersonalArticlePresenter(IView iView) {
		super(iView);
		// The return type is narrowed to PersonalArticleModel, so no cast is needed.
		model = loadBaseModel();
		fragment = getIView();
	}
	@Override
	public PersonalArticleModel loadBaseModel() {
		return new PersonalArticleModel(this);
	}
	
	@Override
	public void clearData() {
		// The null check keeps base cleanup reachable without a model.
		if (model != null) {
			model.clearNetWork();
		}
		super.clearData();
	}
	
	public void getData(long userId, boolean init) {
		// The arguments are passed through in the same order the model's getData takes them.
		model.getData(userId, init);
	}
	
	public void loadSucceed(ArrayList<TopicBlock> datas){
		if (fragment != null) {
			// The loaded blocks are handed to the fragment as received.
			fragment.loadSucceed(datas);
		}
	}
	
	public void loadError(){
		if (fragment != null) {
			fragment.loadError();
		}
	}
	
	public void loadNoData(){
		if (fragment != null) {
			fragment.loadNoData();
		}
	}
	
	public void startLoading() {
		if (fragment != null) {
			fragment.startLoading();
		}
	}
	
	public void stopLoading() {
		if (fragment != null) {
			fragment.stopLoading();
		}
	}
}
