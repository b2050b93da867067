/*
 * Model for the search-key fragment; it only passes its presenter to BaseModel and adds no
 * behaviour of its own.
 */
package viva.reader.serch.activity.model;

import viva.reader.base.BaseModel;
import viva.reader.base.BasePresenter;

public class SearchFragmentModel extends BaseModel {
    public SearchFragmentModel(BasePresenter presenter) {
        super(presenter);
    }


}
