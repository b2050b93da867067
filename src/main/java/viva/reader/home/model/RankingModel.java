package viva.reader.home.model;

import viva.reader.base.BaseModel;
import viva.reader.base.BasePresenter;

/**
 * Model type of the ranking screen; RankingPresenter declares it but loads no data through it.
 */
public class RankingModel extends BaseModel {
    /**
     * Only hands the presenter to the base model; this model starts no requests.
     */
    public RankingModel(BasePresenter basePresenter) {
        super(basePresenter);
    }
}
