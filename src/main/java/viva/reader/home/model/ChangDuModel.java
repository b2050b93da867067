/*
 * Model that adds nothing beyond BaseModel's constructor wiring to its presenter.
 */
package viva.reader.home.model;

import viva.reader.base.BaseModel;
import viva.reader.base.BasePresenter;

public class ChangDuModel extends BaseModel {

    public ChangDuModel(BasePresenter basePresenter) {
        super(basePresenter);
    }

}
