/*
 * A model with no requests of its own; it only passes its presenter to BaseModel.
 */
package viva.reader.pay.model;

import viva.reader.base.BaseModel;
import viva.reader.base.BasePresenter;

public class MagVipReNewFragmentModel extends BaseModel {
    public MagVipReNewFragmentModel(BasePresenter presenter) {
        super(presenter);
    }
}
