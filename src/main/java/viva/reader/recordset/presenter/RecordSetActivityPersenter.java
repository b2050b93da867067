/*
 * Relays between the record-set activity and RecordSetActivityModel. Loads, commits, shares,
 * article additions and dialog handling go to the model, while results, errors and UI actions go
 * to the activity. The activity is captured once in the constructor. Most view calls are skipped
 * when it is null, and the getters then return a fixed fallback. clearData stops the model's
 * network work and clears the model before the base cleanup.
 */
package viva.reader.recordset.presenter;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import viva.reader.base.BasePresenter;
import viva.reader.base.IModel;
import viva.reader.base.IView;
import viva.reader.bean.ContactsInfo;
import viva.reader.meta.CommentModel;
import viva.reader.meta.topic.TopicItem;
import viva.reader.recordset.activity.RecordSetActivity;
import viva.reader.recordset.bean.Article;
import viva.reader.recordset.bean.RecordSeMenuBean;
import viva.reader.recordset.bean.RecordSetBean;
import viva.reader.recordset.model.RecordSetActivityModel;

public class RecordSetActivityPersenter extends BasePresenter<RecordSetActivity> {
    private RecordSetActivityModel mModel;
    /**
     * Captured once from getIView() at construction and used by every forwarding method here.
     */
    private RecordSetActivity activity;

    public RecordSetActivityPersenter(IView view) {
        super(view);
        // The cast matches the concrete model that loadBaseModel below creates.
        mModel = (RecordSetActivityModel) loadBaseModel();
        activity = getIView();
    }

    @Override
    public IModel loadBaseModel() {
        return new RecordSetActivityModel(this);
    }

    public void getData(boolean hasPermission, String createId, int dataType[]) {
        mModel.getData(hasPermission, createId,dataType);
    }

    /**
     * The model's local load is posted to the UI thread through the activity; without an activity
     * nothing is loaded.
     */
    public void getLocalData(final String myId, final String createId) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mModel.getLocalData(myId, createId);
                }
            });
        }
    }

    /**
     * Unlike the other getters, this one reads the activity without a null check.
     */
    public String getArticleId() {
        return activity.getArticleId();
    }

    public void setData(ArrayList<RecordSetBean> recordSetBeanArrayList, boolean first, int dataType[]) {
        if (activity != null) {
            activity.setData(recordSetBeanArrayList, first,dataType);
        }
    }

    public void clickCommit(Context mContext, String content, List<ContactsInfo> contactsInfos, RecordSetBean lastRecordSetBean, CommentModel commentModel, int visibleStatus) {
        mModel.clickCommit(mContext, content, contactsInfos, lastRecordSetBean, commentModel, visibleStatus);
    }

    public void shareArticle(boolean hasPermission, int type, RecordSetBean recordSetBean, String reason, String imgPath, String songName, Context context) {
        mModel.shareArticle(hasPermission, type, recordSetBean, reason, imgPath, songName, context);
    }

    public void loadAppToH5(String title, String content, String imgUrl) {
        if (activity != null) {
            activity.loadAppToH5(title, content, imgUrl);
        }
    }

    public void comStateData(List<ContactsInfo> contactsInfos) {
        if (activity != null) {
            activity.comStateData(contactsInfos);
        }
    }

    public void onError() {
        if (activity != null) {
            activity.onErrorM();
        }
    }

    /**
     * Returns null only when no model exists.
     */
    public ArrayList<RecordSeMenuBean> getRecordSeMenuBeans() {
        if (mModel != null) {
            return mModel.getArrayList();
        }
        return null;
    }

    public void addAricle(Context mContext, Article recordSetBean) {
        // The id comes from this presenter's getId, which is null when no activity is held.
        mModel.addAricle(mContext, getId(), recordSetBean);
    }

    public void dialogBack(int type) {
        if(activity !=null){
            // The model gets the activity's fragment manager and the activity itself for the
            // dialog it handles.
            mModel.dialogBack(type,activity.getSupportFragmentManager(),activity);
        }
    }

    public void refresh() {
        if(activity !=null){
            activity.refresh();
        }
    }

    public void saveRecordSet() {
        if(activity !=null){
            activity.saveRecordSet();
        }
    }

    public void deleteRecordSet() {
        if(activity !=null){
            activity.deleteRecordSet();
        }
    }

    /**
     * Returns 20 when no activity is held.
     */
    public int getType() {
        if(activity !=null){
            return activity.getType();
        }
        return 20;
    }

    public String getId() {
        if(activity !=null){
            return activity.getId();
        }
        return null;
    }

    public boolean isShowPayView() {
        if(activity !=null){
            return activity.isShowPayView();
        }
        return false;
    }
    /**
     * Returns "-404" when no activity is held.
     */
    public String getTagId(String attach) {
        if(activity !=null){
            return activity.getTagId(attach);
        }
        return "-404";
    }

    public TopicItem getItem() {
        if(activity !=null){
            return activity.getItem();
        }
        return null;
    }

    @Override
    public void clearData() {
        // Network work is stopped first, then the model's data is cleared, then the base presenter
        // cleans up.
        mModel.clearNetWork();
        mModel.clear();
        super.clearData();
    }
}
