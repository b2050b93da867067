/*
 * Mediates between the free-test selector fragment and its model. getData asks the model for the
 * selector list, which comes back through setData(ArrayList) to the fragment. sendData forwards a
 * chosen message bean to the model. The int overload of setData instead asks the fragment's host
 * activity to open the message fragment at that index.
 */
package viva.reader.classlive.presenter;

import java.util.ArrayList;

import viva.reader.base.BasePresenter;
import viva.reader.base.IView;
import viva.reader.classlive.bean.FreeTestMessageBean;
import viva.reader.classlive.bean.FreeTestSelectorBean;
import viva.reader.classlive.fragment.FreetestSelectorFragment;
import viva.reader.classlive.model.FreetestSelectorFragmentModel;

public class FreetestSelectorFragmentPresenter extends BasePresenter<FreetestSelectorFragment>
{

    private FreetestSelectorFragmentModel model;

    private FreetestSelectorFragment freetestSelectorFragment;

    public FreetestSelectorFragmentPresenter(IView view)
    {
        super(view);
        model = loadBaseModel();
        freetestSelectorFragment = getIView();
    }

    @Override public FreetestSelectorFragmentModel loadBaseModel()
    {
        return new FreetestSelectorFragmentModel(this);
    }

    public void getData()
    {
        model.getData();
    }

    public void setData(ArrayList<FreeTestSelectorBean> freeTestSelectorBeans)
    {
        freetestSelectorFragment.setData(freeTestSelectorBeans);
    }

    public void sendData(FreeTestMessageBean freeTestSelectorBean)
    {
        model.sendData(freeTestSelectorBean);
    }

    /**
     * Overload on int, separate from the list version: this one navigates rather than filling the
     * list.
     */
    public void setData(int index)
    {
        // Goes through the fragment's activity field, which must be non-null at this point.
        freetestSelectorFragment.activity.invokeFreetestMessageFragment(index);
    }

    public void onError()
    {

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
