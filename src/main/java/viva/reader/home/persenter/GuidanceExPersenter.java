/*
 * Connects a GuidanceExActivity to a GuidanceExModel: the domain-name request goes to the model,
 * and startActive passes back to the activity.
 */
package viva.reader.home.persenter;

import viva.reader.base.BasePresenter;
import viva.reader.base.IView;
import viva.reader.home.activity.GuidanceExActivity;
import viva.reader.home.model.GuidanceExModel;

public class GuidanceExPersenter extends BasePresenter<GuidanceExActivity>{

	/**
	 * Field initializers run after super(iView) returns, so both fields are set before the empty
	 * constructor body.
	 */
	private GuidanceExModel model  = loadBaseModel();
	private GuidanceExActivity activity = getIView();

	public GuidanceExPersenter(IView iView) {
		super(iView);
	}

	@Override
	public GuidanceExModel loadBaseModel() {
		return new GuidanceExModel(this);
	}

	public void getServerDomainName(){
		model.getServerDomainName();
	}
	public void startActive(){
		activity.startActive();
	}
	@Override
	public void clearData() {
		super.clearData();
	}
}
