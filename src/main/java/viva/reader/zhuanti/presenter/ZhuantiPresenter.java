/*
 * Connects ZhuantiActivity to ZhuantiModel, forwarding the fetched day navigation titles to
 * initData or any failure to errorView.
 */
package viva.reader.zhuanti.presenter;

import java.util.ArrayList;

import viva.reader.base.BasePresenter;
import viva.reader.base.IView;
import viva.reader.zhuanti.ZhuantiActivity;
import viva.reader.zhuanti.bean.ZhuantiDayTopTitleBean;
import viva.reader.zhuanti.model.ZhuantiModel;

public class ZhuantiPresenter extends BasePresenter<ZhuantiActivity>{

    private ZhuantiActivity activity;
    private ZhuantiModel model;

    public ZhuantiPresenter(IView iView) {
        super(iView);
        model = loadBaseModel();
        activity = getIView();
    }

    @Override
    public ZhuantiModel loadBaseModel() {
        return new ZhuantiModel(this);
    }

    public void getData(String resultCode){
        model.getData(resultCode);
    }

    public void setData(ArrayList<ZhuantiDayTopTitleBean> zhuantiDayTopTitleBeans){
        // The list is not null-checked here; the model only calls this with a non-empty list, so
        // the size check is a second guard that leads to the error view.
        if(zhuantiDayTopTitleBeans.size()>0){
            activity.initData(zhuantiDayTopTitleBeans);
        }else {
            errorData();
        }
    }

    public void errorData() {
        activity.errorView();
    }

    @Override
    public void clearData() {
        if(model != null){
            model.clearNetWork();
        }
        super.clearData();
    }


}
