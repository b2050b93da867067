/*
 * Holds no behaviour of its own; it only passes its presenter to BaseModel.
 */
package viva.reader.home.model;

import viva.reader.base.BaseModel;
import viva.reader.base.BasePresenter;

public class VipModel extends BaseModel {

    public VipModel(BasePresenter presenter) {
        super(presenter);
    }
}
