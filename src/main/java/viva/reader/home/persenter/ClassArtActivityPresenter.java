/*
 * Passes ClassArtActivity's data requests to ClassArtActivityModel and hands the returned object
 * back to the activity through setData.
 */
package viva.reader.home.persenter;

import viva.reader.base.BasePresenter;
import viva.reader.base.IView;
import viva.reader.home.activity.ClassArtActivity;
import viva.reader.home.model.ClassArtActivityModel;

public class ClassArtActivityPresenter extends BasePresenter<ClassArtActivity> {

    /**
     * loadBaseModel declares the concrete model as its return type, so no cast is needed here.
     */
    private ClassArtActivityModel model = loadBaseModel();

    public ClassArtActivityPresenter(IView view) {
        super(view);
    }

    @Override
    public ClassArtActivityModel loadBaseModel() {
        return new ClassArtActivityModel(this);
    }

    public void getData(boolean b){
        // The boolean is passed to the model unchanged.
        model.getData(b);
    }

    public void setData(Object data){
        getIView().setData(data);
    }

}
