/*
 * Connects OrigZhuantiFragment to OrigZhuantiFragmentModel: the fragment asks for data through
 * getData, and the model calls back setData or errorData on the main thread, which this class
 * forwards to the fragment's list, footer or error view.
 */
package viva.reader.zhuanti.presenter;

import java.util.ArrayList;

import viva.reader.base.BasePresenter;
import viva.reader.base.IView;
import viva.reader.meta.topic.SubTime;
import viva.reader.meta.topic.TopicBlock;
import viva.reader.zhuanti.fragment.OrigZhuantiFragment;
import viva.reader.zhuanti.model.OrigZhuantiFragmentModel;

public class OrigZhuantiFragmentPresenter extends BasePresenter<OrigZhuantiFragment> {

    private OrigZhuantiFragmentModel model;
    private OrigZhuantiFragment fragment;

    public OrigZhuantiFragmentPresenter(IView iView) {
        super(iView);
        model = loadBaseModel();
        fragment = getIView();
    }

    @Override
    public OrigZhuantiFragmentModel loadBaseModel() {
        return new OrigZhuantiFragmentModel(this);
    }

    public void getData(String requestCode,int type,boolean isLoadmore) {
        model.getData(requestCode,type,isLoadmore);
    }

    public void setData(ArrayList<TopicBlock> topicBlockArrayList, boolean isLoadmore, String shareUrl) {
        // A non-empty list is shown; a null or empty list from either a refresh or a load-more
        // shows the no-more-data footer rather than an error.
        if(topicBlockArrayList != null && topicBlockArrayList.size()>0){
            fragment.setData(topicBlockArrayList,isLoadmore,shareUrl);
        }else {
            fragment.setFootViewNoMoreData();//初始化的时候topicBlockArrayList是null，然后却走这里
        }
    }

    public void errorData() {
        fragment.errorDataView();
    }

    public SubTime getmSubTime() {
        return model.getmSubTime();
    }

    @Override
    public void clearData() {
        // Calls the model's clearNetWork before the base cleanup; the null check guards a model
        // that was never loaded.
        if(model != null){
            model.clearNetWork();
        }
        super.clearData();
    }
}
