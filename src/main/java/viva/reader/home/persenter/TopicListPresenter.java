/*
 * Loads topic blocks for TopicListActivity. initData asks TopicListModel to fetch, and the model,
 * built with this presenter, can report back through the loading, success, error and empty-data
 * methods, each of which passes straight to the view. clearData clears the model's network work
 * before the base cleanup.
 */
package viva.reader.home.persenter;

import java.util.ArrayList;

import viva.reader.base.BasePresenter;
import viva.reader.base.IModel;
import viva.reader.base.IView;
import viva.reader.home.activity.TopicListActivity;
import viva.reader.home.model.TopicListModel;
import viva.reader.meta.topic.TopicBlock;

public class TopicListPresenter extends BasePresenter<TopicListActivity> {
    private TopicListModel topicListModel;

    public TopicListPresenter(IView iView) {
        super(iView);
        topicListModel = (TopicListModel) loadBaseModel();
    }

    @Override
    public IModel loadBaseModel() {
        return new TopicListModel(this);
    }

    public void initData(){
        topicListModel.loadTopicData();
    }

    public void startLoading(){
        getIView().startLoading();
    }

    public void stopLoading(){
        getIView().stopLoading();
    }

    public void loadTopicListSuccess(ArrayList<TopicBlock> modelList){

        getIView().loadTopicListSuccess(modelList);
    }

    public void loadError() {
        getIView().loadError();
    }

    /**
     * An empty result reaches the view through its own callback, separate from loadError.
     */
    public void loadDataForNull(){
        getIView().loadDataForNull();
    }

    @Override
    public void clearData() {
        if(topicListModel != null){
            topicListModel.clearNetWork();
        }
        super.clearData();
    }
}
