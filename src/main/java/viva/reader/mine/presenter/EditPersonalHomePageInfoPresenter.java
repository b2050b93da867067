/*
 * Reads and writes the personal home page info through a single model method,
 * getOrSetPersonalInfo. Its first flag picks a read (true) or a write (false). Loaded info comes
 * back through updatePersonalInfo to the activity, and clearData stops network work first.
 */
package viva.reader.mine.presenter;

import viva.reader.base.BasePresenter;
import viva.reader.base.IModel;
import viva.reader.base.IView;
import viva.reader.mine.activity.EditPersonalHomePageInfoActivity;
import viva.reader.mine.bean.PersonalInfo;
import viva.reader.mine.model.EditPersonalHomePageInfoModel;

public class EditPersonalHomePageInfoPresenter extends BasePresenter<EditPersonalHomePageInfoActivity>{

    private EditPersonalHomePageInfoModel editPersonalHomePageInfoModel;

    public EditPersonalHomePageInfoPresenter(IView iView) {
        super(iView);
        editPersonalHomePageInfoModel = (EditPersonalHomePageInfoModel) loadBaseModel();
    }

    @Override
    public IModel loadBaseModel() {
        return new EditPersonalHomePageInfoModel( this);
    }

    public void getPersonalInfo(){
        // With the flag true, the three string slots are filled with empty strings.
        editPersonalHomePageInfoModel.getOrSetPersonalInfo( true, "" , "" , "" );
    }

    public void setPersonalInfo( String headIconPath , String name , String ddesc ){
        // With the flag false, the model receives the head icon path, name and description exactly
        // as given.
        editPersonalHomePageInfoModel.getOrSetPersonalInfo( false, headIconPath , name , ddesc );
    }

    public void updatePersonalInfo(PersonalInfo personalInfo){
        // The model calls this with the info it got back, and the activity is left to display it.
        getIView().updatePersonalInfo( personalInfo );
    }


    @Override
    public void clearData() {
        // The null check keeps the base cleanup reachable when no model is set.
        if( editPersonalHomePageInfoModel != null ){
            editPersonalHomePageInfoModel.clearNetWork();
        }
        super.clearData();
    }
}
