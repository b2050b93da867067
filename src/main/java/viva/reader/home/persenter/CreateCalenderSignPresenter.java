/*
 * Sends a calendar sign post, made of a picture URL, text content and release time, through
 * CreateCalenderSignModel. The model reports back through submitSuccess, submitFail or
 * submitError. Each of these becomes a single submitResult(boolean, message) call on the activity.
 */
package viva.reader.home.persenter;

import viva.reader.base.BasePresenter;
import viva.reader.base.IModel;
import viva.reader.base.IView;
import viva.reader.home.activity.CreateCalenderSignActivity;
import viva.reader.home.model.CreateCalenderSignModel;

public class CreateCalenderSignPresenter extends BasePresenter<CreateCalenderSignActivity> {

    /**
     * Created during construction through the overridden loadBaseModel.
     */
    private CreateCalenderSignModel createCalenderSignModel = (CreateCalenderSignModel) loadBaseModel();

    public CreateCalenderSignPresenter(IView view) {
        super(view);
    }

    @Override
    public IModel loadBaseModel() {
        return new CreateCalenderSignModel(this);
    }

    @Override
    public void clearData() {
        // Cancels a pending submission before the base cleanup.
        if (createCalenderSignModel != null) {
            createCalenderSignModel.clearNetWork();
        }
        super.clearData();
    }


    public void submit(String picUrlPost, String content, int releaseTime) {
        // The values are forwarded unchanged, and the outcome arrives through the three callbacks
        // below.
        createCalenderSignModel.submit(picUrlPost, content, releaseTime);
    }

    public void submitSuccess(String s) {
        getIView().submitResult(true, s);
    }

    public void submitFail(String s) {
        getIView().submitResult(false, s);
    }

    public void submitError() {
        // An error has no server message, so only the failure flag is meaningful here.
        getIView().submitResult(false, "");

    }
}
