/*
 * Presenter bound to RankingActivity whose constructor only calls the base class; loadBaseModel
 * returns null and the rankingModel field is never assigned.
 */
package viva.reader.home.persenter;

import viva.reader.base.BasePresenter;
import viva.reader.base.IModel;
import viva.reader.base.IView;
import viva.reader.home.activity.RankingActivity;
import viva.reader.home.model.RankingModel;

public class RankingPresenter extends BasePresenter<RankingActivity> {

	private RankingModel rankingModel;
	public RankingPresenter(IView t) {
		super(t);
	}

	@Override
	public IModel loadBaseModel() {
		return null;
	}
}
