/*
 * Forwards ranking-list requests, with their timestamps and rank flag, to
 * AcappellaRankFragmentModel. The model reports back through setData or initDataFail, and each of
 * these hands the outcome to the fragment only while getIView returns a view.
 */
package viva.reader.home.persenter;

import viva.reader.base.BasePresenter;
import viva.reader.base.IModel;
import viva.reader.base.IView;
import viva.reader.home.fragment.AcappellaRankFragment;
import viva.reader.home.model.AcappellaRankFragmentModel;
import viva.reader.meta.topic.TopicInfo;

public class AcappellaRankFragmentPresenter extends BasePresenter<AcappellaRankFragment> {

    /**
     * Created once during construction, when the field initializer runs after the base
     * constructor.
     */
    AcappellaRankFragmentModel acappellaRankFragmentModel = (AcappellaRankFragmentModel) loadBaseModel();

    public AcappellaRankFragmentPresenter(IView view) {
        super(view);
    }

    @Override
    public IModel loadBaseModel() {
        return new AcappellaRankFragmentModel(this);
    }


    /**
     * All three values are passed to the model unchanged; this presenter keeps no paging state of
     * its own.
     */
    public void getData(long oldestTimestamp, long newsttimestamp, int is_rank){
        acappellaRankFragmentModel.getData(oldestTimestamp, newsttimestamp, is_rank);
    }

    public void setData(TopicInfo data){
        AcappellaRankFragment iView = getIView();
        // The view is fetched on each call and not cached, and the call is skipped when it is
        // null.
        if(iView!=null){
            iView.setData(data);
        }
    }

    public void initDataFail(){
        AcappellaRankFragment iView = getIView();
        if(iView!=null){
            iView.initDataFail();
        }
    }

    @Override
    public void clearData() {
        if (acappellaRankFragmentModel != null) {
            acappellaRankFragmentModel.clearNetWork();
        }
        // The model's requests are cleared before the base presenter does its own cleanup.
        super.clearData();
    }
}
