/*
 * Adds nothing to BaseModel beyond its constructor, which passes the presenter through.
 */
package viva.reader.pay.model;

import viva.reader.base.BaseModel;
import viva.reader.base.BasePresenter;

public class MagVipMemberBenefitsModel extends BaseModel {

	public MagVipMemberBenefitsModel(BasePresenter basePresenter) {
		super(basePresenter);
	}

}
