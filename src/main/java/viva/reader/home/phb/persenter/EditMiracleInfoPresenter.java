/*
 * Connects the miracle-info edit fragment to EditMiracleInfoModel. Load, upload and avatar
 * requests are forwarded unchanged to the model. The model reports back through
 * changeHeaderIconSuccess, loadSuccess and upLoadSignUpMessageSuccess, which pass results on to
 * the fragment. Both references are resolved once in the constructor, and clearData clears the
 * model's network work before the base cleanup.
 */
package viva.reader.home.phb.persenter;

import viva.reader.base.BasePresenter;
import viva.reader.base.IModel;
import viva.reader.base.IView;
import viva.reader.home.phb.bean.MiracleUserInfoBean;
import viva.reader.home.phb.fragment.EditMiracleInfoFragment;
import viva.reader.home.phb.model.EditMiracleInfoModel;

public class EditMiracleInfoPresenter extends BasePresenter<EditMiracleInfoFragment>{

    private EditMiracleInfoModel editMiracleInfoModel;
    private EditMiracleInfoFragment editMiracleInfoFragment;

    public EditMiracleInfoPresenter(IView iView) {
        super(iView);
        // The model comes from loadBaseModel and is cast, so loadBaseModel must keep returning an
        // EditMiracleInfoModel or construction throws ClassCastException.
        editMiracleInfoModel = (EditMiracleInfoModel) loadBaseModel();
        // The callbacks below skip the fragment when this reference is null, so results arriving
        // without a view are dropped.
        editMiracleInfoFragment = getIView();
    }

    @Override
    public IModel loadBaseModel() {
        return new EditMiracleInfoModel(this);
    }


    @Override
    public void clearData() {
        // Network work is cleared through the model before the base presenter's own cleanup runs.
        if (editMiracleInfoModel != null){
            editMiracleInfoModel.clearNetWork();
        }
        super.clearData();
    }

    public void initData(int competitionType,boolean isFirstInit){
        // The forwarders call the model without a null check, so they rely on the constructor
        // having assigned it.
        editMiracleInfoModel.initData(competitionType,isFirstInit);
    }

    public void upLoadSignUpPosterMessage(int competitionType,String cardUrl){
        editMiracleInfoModel.upLoadSignUpPosterMessage(competitionType,cardUrl);
    }

    public void upLoadSignUpMessage(int competitionType,int homeRecommendId, MiracleUserInfoBean miracleUserInfoBean){
        editMiracleInfoModel.upLoadSignUpMessage(competitionType,homeRecommendId,miracleUserInfoBean);
    }

    public void upLoadSignUpPosterRoomType(int competitionType,int roomType){
        editMiracleInfoModel.upLoadSignUpPosterRoomType(competitionType,roomType);
    }

    public void upLoadSignUpPosterTicketType(int competitionType,int ticketType){
        editMiracleInfoModel.upLoadSignUpPosterTicketType(competitionType,ticketType);
    }

    public void upLoadSignUpPosterTicketNum(int competitionType,int ticketNum){
        editMiracleInfoModel.upLoadSignUpPosterTicketNum(competitionType,ticketNum);
    }

    public void upLoadSignUpPosterDevicetype(int competitionType,int deviceType){
        editMiracleInfoModel.upLoadSignUpPosterDevicetype(competitionType,deviceType);
    }

    public void uploadHeaderIconUrl(int competitionType,int with,String filePath){
        editMiracleInfoModel.uploadHeaderIconUrl(competitionType,with,filePath);
    }

    public void changeHeaderIconSuccess(String url){
        if (editMiracleInfoFragment != null){
            editMiracleInfoFragment.changeHeaderIconSuccess(url);
        }
    }


    public void loadSuccess(MiracleUserInfoBean miracleUserInfoBean){
        if(editMiracleInfoFragment != null){
            editMiracleInfoFragment.loadSuccess(miracleUserInfoBean);
        }
    }

    public void upLoadSignUpMessageSuccess(){
        if(editMiracleInfoFragment != null){
            editMiracleInfoFragment.upLoadSignUpMessageSuccess();
        }
    }
}
