/*
 * Links the free-test message fragment to its model. putData hands a message bean to the model.
 * setData opens the video recording screen with the fragment's context and device type. The
 * fragment is captured once, in the constructor.
 */
package viva.reader.classlive.presenter;

import viva.reader.base.BasePresenter;
import viva.reader.base.IView;
import viva.reader.classlive.bean.FreeTestMessageBean;
import viva.reader.classlive.fragment.FreetestMessageFragment;
import viva.reader.classlive.model.FreetestMessageFragmentModel;
import viva.reader.shortvideo.activity.VideoRecordActivity;

public class FreetestMessageFragmentPresenter extends BasePresenter<FreetestMessageFragment>
{

    private FreetestMessageFragmentModel model;

    private FreetestMessageFragment fragment;

    public FreetestMessageFragmentPresenter(IView view)
    {
        super(view);
        model = loadBaseModel();
        fragment = getIView();
    }

    @Override public FreetestMessageFragmentModel loadBaseModel()
    {
        return new FreetestMessageFragmentModel(this);
    }

    public void putData(FreeTestMessageBean freeTestSelectorBean)
    {
        model.putData(freeTestSelectorBean);
    }

    public void setData()
    {
        // The constant 7 is passed unchanged to VideoRecordActivity.invoke; the fragment must
        // still have a context when this runs.
        VideoRecordActivity.invoke(fragment.getContext(), 7, fragment.getDevicetype());
    }

    @Override public void clearData()
    {
        if (model != null)
        {
            model.clearNetWork();
        }
        super.clearData();
    }

}
