/*
 * Sits between the video-editing activity and VideoEditerModel. Output-path lookups and starting
 * the preview screen go to the activity, and building a thumbnail file from an edit result goes to
 * the model. The activity is taken once from getIView() in the constructor, and every method uses
 * it or the model without a null check. The view therefore has to be supplied at construction.
 */
package viva.reader.shortvideo.presenter;

import com.tencent.ugc.TXVideoEditConstants;

import viva.reader.base.BasePresenter;
import viva.reader.base.IModel;
import viva.reader.base.IView;
import viva.reader.shortvideo.activity.VideoEditerActivity;
import viva.reader.shortvideo.model.VideoEditerModel;

public class VideoEditerPresenter extends BasePresenter<VideoEditerActivity> {
    private VideoEditerActivity activity;
    private VideoEditerModel model;

    public VideoEditerPresenter(IView iView) {
        super(iView);
        activity = getIView();
        // The cast depends on loadBaseModel returning a VideoEditerModel, which the override below
        // does.
        model = (VideoEditerModel) loadBaseModel();
    }

    @Override
    public IModel loadBaseModel() {
        return new VideoEditerModel(this);
    }

    public String getmVideoOutputPath() {
        return activity.getmVideoOutputPath();
    }

    public String mRecordProcessedPath() {
        return activity.getmRecordProcessedPath();
    }

    public void createThumbFile(TXVideoEditConstants.TXGenerateResult result, int textPos) {
        model.createThumbFile(result, textPos);
    }

    public void startPreviewActivity(TXVideoEditConstants.TXGenerateResult result, String coverPath) {
        activity.startPreviewActivity(result, coverPath);
    }
}
