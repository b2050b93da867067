/*
 * Requests the day-sign submission list from DaySignSubmitFragmentModel and delivers the returned
 * bean or an error to the fragment. Each delivery is skipped when getIView returns null.
 */
package viva.reader.home.persenter;

import viva.reader.base.BasePresenter;
import viva.reader.base.IView;
import viva.reader.home.bean.DaySignSubmitBean;
import viva.reader.home.fragment.DaySignSubmitFragment;
import viva.reader.home.model.DaySignSubmitFragmentModel;

public class DaySignSubmitFragmentPresenter extends BasePresenter<DaySignSubmitFragment> {

    /**
     * Created once during construction, after the base constructor.
     */
    DaySignSubmitFragmentModel model = loadBaseModel();

    public DaySignSubmitFragmentPresenter(IView view) {
        super(view);
    }

    @Override
    public DaySignSubmitFragmentModel loadBaseModel() {
        return new DaySignSubmitFragmentModel(this);
    }

    public void getData(int taskid, long timestamp, long artTimestamp, int rank_type){
        // The task id, both timestamps and the rank type are all forwarded unchanged.
        model.getData(taskid, timestamp, artTimestamp, rank_type);
    }

    public void setData(DaySignSubmitBean dd){
        DaySignSubmitFragment iView = getIView();
        if(iView!=null){
            iView.setData(dd);
        }
    }

    public void showError() {
        // The view is looked up on each call, so a detached fragment receives nothing.
        DaySignSubmitFragment iView = getIView();
        if(iView!=null){
            iView.showError();
        }
    }
}
