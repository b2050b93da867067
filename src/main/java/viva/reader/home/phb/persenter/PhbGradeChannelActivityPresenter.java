/*
 * Passes the pass-count statistics from PhbGradeChannelActivityModel to the activity through
 * setData, skipping the call when no activity is attached. clearData clears the model's network
 * work before the base cleanup.
 */
package viva.reader.home.phb.persenter;

import viva.reader.base.BasePresenter;
import viva.reader.base.IView;
import viva.reader.home.bean.ScoreStatBean;
import viva.reader.home.phb.activity.PhbGradeChannelActivity;
import viva.reader.home.phb.model.PhbGradeChannelActivityModel;

public class PhbGradeChannelActivityPresenter extends BasePresenter<PhbGradeChannelActivity>{
    private PhbGradeChannelActivity activity;
    private PhbGradeChannelActivityModel model;
    public PhbGradeChannelActivityPresenter(IView iView) {
        super(iView);
        activity = getIView();
        // loadBaseModel is overridden to return the concrete model type, so no cast is needed
        // here.
        model = loadBaseModel();
    }

    @Override
    public PhbGradeChannelActivityModel loadBaseModel() {
        return new PhbGradeChannelActivityModel(this);
    }

    /**
     * 设置数据
     * @param data
     */
    public void setData(ScoreStatBean data){
        if (activity != null) {
            activity.setXgzPassNum(data);
        }
    }

    public void getData(int type){


    }

    @Override
    public void clearData() {
        if (model != null){
            model.clearNetWork();
        }
        super.clearData();
    }
}
