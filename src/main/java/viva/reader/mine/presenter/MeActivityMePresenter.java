/*
 * Sits between the "me" activity and its model. Requests for user info, experience and gold,
 * nickname submission and head portrait upload callbacks go to the model. The re*, load* and show
 * methods push results back to the activity. The activity reference is read once in the
 * constructor into meActivityMe and reused by all the forwarding methods. clearData stops the
 * model's network work before the base cleanup.
 */
package viva.reader.mine.presenter;

import android.content.Context;

import viva.reader.base.BasePresenter;
import viva.reader.base.IModel;
import viva.reader.base.IView;
import viva.reader.fragment.me.data.MeUserInfo;
import viva.reader.meta.me.UserInfoModel;
import viva.reader.mine.activity.MeActivityMe;
import viva.reader.mine.model.MeActivityMeModel;
import viva.reader.util.PicChooseUtil;

public class MeActivityMePresenter extends BasePresenter<MeActivityMe> {
	/**
	 * Cached from getIView() at construction. Only resetUserInfo checks it for null, and the other
	 * forwarding methods call it directly.
	 */
	MeActivityMe meActivityMe;
	MeActivityMeModel meActivityMeModel;
	public MeActivityMePresenter(IView iView) {
		super(iView);
		meActivityMe = getIView();
		meActivityMeModel = (MeActivityMeModel) loadBaseModel();
	}

	@Override
	public IModel loadBaseModel() {
		return new MeActivityMeModel(this);
	}
	/**
	 * Returns the callback the model builds around the given image bytes. This presenter does not
	 * store it.
	 */
	public PicChooseUtil.UpLoadFileCallBack getHeadPortraitUpLoadFileCallBack(
			Context context,  byte[] headPortraitByteDatas){
		return meActivityMeModel.getHeadPortraitUpLoadFileCallBack(context, headPortraitByteDatas);
		}
	public void getUserInfo(Context context){
		meActivityMeModel.getUserInfo(context);
	}
	public void getExpGold(MeUserInfo userInfo){
		// A null user returns early, so the model is never called without user data.
		if (userInfo==null) {
			return ;
		}
		meActivityMeModel.getExpGold(userInfo);
	}
	
	public void resetUserInfo(){
		// Guarded, so a reset is skipped when no activity was cached.
		if(meActivityMe !=null){
			meActivityMe.resetUserInfo();
		}
	}
	public void resetMeUserInfo(MeUserInfo userInfo){
		meActivityMe.resetMeUserInfo(userInfo);
	}
	public void reUserInfoModel(UserInfoModel userInfoModel){
		meActivityMe.reUserInfoModel(userInfoModel);
	}
	
	
	public void reDiaLogMessage(int what){
		meActivityMe.showDiaLog(what);
	}
	
	public void submitNickName(Context context,String nickName){
		// The nickname text is passed to the model unchanged, together with the caller's Context.
		meActivityMeModel.submitNickname(context, nickName);
	}

	
	public void loadHeadIcon(String imgUrl){
		meActivityMe.loadHeadIcon(imgUrl);
	}
	public void reMeInfoNickName(String nickName){
		meActivityMe.reMeInfoNickName(nickName);
	}
	
	public void reMeInfoImgUrl(String imgUrl){
		meActivityMe.reMeInfoImgUrl(imgUrl);
	}
	public void reNickName(String name){
		// The name goes to the activity's setName, not to a re*-named method.
		meActivityMe.setName(name);	
	}
	
	public void reTipMessage(int what){
		meActivityMe.showTipMessage(what);
	}

	@Override
	public void clearData() {
		if (meActivityMeModel != null) {
			meActivityMeModel.clearNetWork();
		}
		super.clearData();
	}
}
