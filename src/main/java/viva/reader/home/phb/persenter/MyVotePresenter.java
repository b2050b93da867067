/*
 * Relays vote data between MyVoteModel and MyVoteFragment. initData asks the model to load for a
 * type. The model answers through loadSuccess, which reaches the fragment only when it is
 * non-null. clearData stops the model's network work first.
 */
package viva.reader.home.phb.persenter;

import viva.reader.base.BasePresenter;
import viva.reader.base.IModel;
import viva.reader.base.IView;
import viva.reader.home.bean.MyVoteBean;
import viva.reader.home.phb.fragment.MyVoteFragment;
import viva.reader.home.phb.model.MyVoteModel;

public class MyVotePresenter extends BasePresenter<MyVoteFragment>{


    private MyVoteModel myVoteModel;
    private MyVoteFragment myVoteFragment;

    public MyVotePresenter(IView iView) {
        super(iView);
        // The cast assumes loadBaseModel returns a MyVoteModel.
        myVoteModel = (MyVoteModel) loadBaseModel();
        myVoteFragment = getIView();
    }

    @Override
    public IModel loadBaseModel() {
        return new MyVoteModel(this);
    }

    @Override
    public void clearData() {
        if (myVoteModel != null){
            myVoteModel.clearNetWork();
        }
        super.clearData();
    }

    public void initData(int type){
        myVoteModel.initData(type);
    }

    public void loadSuccess(MyVoteBean myVoteBean){
        if (myVoteFragment != null){
            myVoteFragment.loadSuccess(myVoteBean);
        }
    }
}
