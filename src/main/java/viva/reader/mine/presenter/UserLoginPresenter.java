/*
 * Drives the login screen. The login switch, gift receipt, URL requests and user info fetch go to
 * the model. The model's results come back through methods that forward to the cached login
 * activity. Only fail posts its work to the UI thread. The other forwarding methods call the
 * activity on whatever thread invoked them. clearData stops the model's network work before the
 * base cleanup.
 */
package viva.reader.mine.presenter;

import org.json.JSONObject;

import viva.reader.base.BasePresenter;
import viva.reader.base.IModel;
import viva.reader.base.IView;
import viva.reader.meta.me.AuthorizeModel;
import viva.reader.meta.me.UserInfoModel;
import viva.reader.mine.activity.UserLoginActivityNew;
import viva.reader.mine.model.UserLoginModel;

public class UserLoginPresenter extends BasePresenter<UserLoginActivityNew> {
	private UserLoginModel model;
	private UserLoginActivityNew loginActivityNew;
	public UserLoginPresenter(IView iView) {
		super(iView);
		// The cast holds because loadBaseModel always returns a UserLoginModel.
		model = (UserLoginModel) loadBaseModel();
		// The activity is cached once and used without null checks by the forwarding methods.
		loginActivityNew = getIView();
	}

	@Override
	public IModel loadBaseModel() {

		return new UserLoginModel(this);
	}
	public void changeLogin(AuthorizeModel authorizeModel, int type) {
		// Besides the authorization data and type, the model also receives the activity itself.
		model.changeLogin( authorizeModel, loginActivityNew,type);
	}

	public void showLoading() {
		loginActivityNew.showLoginLoading();
	}
	
	public void fail(){
		// runOnUiThread lets fail be called from a background thread while the activity's fail
		// still runs on the UI thread.
		loginActivityNew.runOnUiThread(new Runnable() {
			public void run() {
				loginActivityNew.fail( loginActivityNew);
			}
		});
	}
	public void setQQImage( AuthorizeModel authorizeModel){
		loginActivityNew.setQQImage( authorizeModel);
	}
	public void setSinaImage( AuthorizeModel authorizeModel){
		loginActivityNew.setSinaImage( authorizeModel);
	}
	public void setPhoneImage(UserInfoModel userInfoModel){
		loginActivityNew.setPhoneImage( userInfoModel);
	}
	public void setChangedLogin(){
		loginActivityNew.setChangedLogin();
	}
	
	public void receiveGift(String uid, String nick){
		// The user id and nickname go to the model unchanged.
		model.receiveGift(uid, nick);
	}
	
	public void delayFinish(){
		loginActivityNew.delayFinish();
	}
	
	public void openInLink(){
		loginActivityNew.openInLink();
	}
	public void request(String strUrl){
		// The URL string is handed to the model as is.
		model.request(strUrl);
	}
	public void phoneSccuess(JSONObject object){
		// The model passes the JSON object here, and the activity gets it unchanged.
		loginActivityNew.phoneSccuess(object);
	}
	public void getUserInfo(){
		model.getUserInfo();
	}
	public void showTipMessage(int what){
		loginActivityNew.showTipMessage(what);
	}
	public void outAnim(){
		loginActivityNew.outAnim();
	}
	
	public void getSinaImage(AuthorizeModel authorizeModel){
		// Despite the get prefix, this hands the authorization data to the model's setSinaImage.
		model.setSinaImage(authorizeModel);
	}
	@Override
	public void clearData() {
		// The null check keeps base cleanup reachable without a model.
		if (model != null) {
			model.clearNetWork();
		}
		super.clearData();
	}
}
