/*
 * Model for the search screen that adds nothing to BaseModel beyond being bound to its presenter.
 */
package viva.reader.serch.activity.model;

import viva.reader.base.BaseModel;
import viva.reader.base.BasePresenter;

public class SearchActivityModel extends BaseModel {
    public SearchActivityModel(BasePresenter presenter) {
        super(presenter);
    }
}
