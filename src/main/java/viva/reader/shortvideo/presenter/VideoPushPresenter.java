/*
 * Drives video publishing between VideoPushActivity and VideoPushModel. The activity requests an
 * upload signature through getSign, and the signature reaches it again through setSign. After the
 * upload, the publish result goes to one of four model methods, one for each kind of upload.
 * uploadVideMsgSuccess reports completion to the activity, and uploadFail only dismisses the
 * activity's dialog.
 */
package viva.reader.shortvideo.presenter;

import viva.reader.base.BasePresenter;
import viva.reader.base.IView;
import viva.reader.shortvideo.activity.VideoPushActivity;
import viva.reader.shortvideo.model.VideoPushModel;
import viva.reader.shortvideo.utils.TXUGCPublishTypeDef;

public class VideoPushPresenter extends BasePresenter<VideoPushActivity> {

    private VideoPushActivity activity;
    private VideoPushModel model;

    public VideoPushPresenter(IView iView) {
        super(iView);
        activity = getIView();
        // Assigned after activity, so the model is built once the view reference is already
        // stored.
        model = loadBaseModel();
    }

    @Override
    public VideoPushModel loadBaseModel() {
        return new VideoPushModel(this);
    }

    public void getSign() {
        model.getSign();
    }


    public void uploadFail() {
        activity.dialogDismiss();
    }

    public void setSign(String sign) {
        activity.setSign(sign);
    }

    /**
     * Only this path carries a separate file id along with the publish result.
     */
    public void uploadVideoMsgServer(TXUGCPublishTypeDef.TXPublishResult result, String fileid) {
        model.uploadVideoMsgServer(result, fileid);
    }

    public void uploadTestingVideoData(TXUGCPublishTypeDef.TXPublishResult result) {
        model.uploadTestingVideoData(result);
    }

    public void upLoadClassOnlineVideo(TXUGCPublishTypeDef.TXPublishResult result){
        model.upLoadClassOnlineVideo(result);
    }

    public void upLoadClassRecordVideo(TXUGCPublishTypeDef.TXPublishResult result) {
        model.upLoadClassRecordVideo(result);
    }

    public void uploadVideMsgSuccess() {
        activity.uploadVideMsgSuccess();
    }
}
