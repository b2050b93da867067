/*
 * Bare model for the class video screen; it only hands its presenter to BaseModel.
 */
package viva.reader.home.model;

import viva.reader.base.BaseModel;
import viva.reader.base.BasePresenter;

public class ClassVideoActivityModel extends BaseModel{

    public ClassVideoActivityModel(BasePresenter basePresenter) {
        super(basePresenter);
    }
}
