/*
 * Answers login and role questions about the current user from three places: the user database,
 * the in-memory user on the application, and shared preferences. isLogin and the agreement checks
 * look the user up by Login.getLoginId. The role and profile getters go through getUserInfoModel,
 * which prefers the in-memory user and falls back to the database. loginMethod opens the login
 * screen only when the network is connected.
 */
package viva.reader.util;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.db.DAOFactory;
import viva.reader.meta.Login;
import viva.reader.meta.me.UserInfoModel;
import viva.reader.mine.activity.UserLoginActivityNew;
import viva.reader.network.NetworkUtil;
import viva.reader.widget.ToastUtils;

public class LoginUtil {

    public static final int ERROR_UID = -12138;
    private static final int TEACHER = 1;
    private static final int STUDENT = 2;
    private static final int PARENTS = 3;
    private static final int ASSISTANT =5 ;
    
    public static boolean isLogin(Context context) {
       
    	UserInfoModel mUserInfoModel = DAOFactory.getUserDAO().getUser(Login.getLoginId(context));
    	if(mUserInfoModel==null){
			return false;
		}else {
			int flag = mUserInfoModel.getUser_type();
	    	boolean isLogin = false;
	    	// Only user types 2 to 5 count as logged in; any other type, like a missing user,
	    	// gives false.
	    	if(flag == 2 || flag ==3 || flag == 4 || flag ==5){
	    		isLogin = true;
	    	}
	    	return isLogin;
		}
    }

    // 版权检测
    public static boolean isAuthorizedRecordSet(Context context){
    	UserInfoModel userInfo = DAOFactory.getUserDAO().getUser(Login.getLoginId(context));
    	int flag = userInfo.getDoc();
    	return flag == 1;
    }

    // 判断用户是否展示过服务协议
    public static boolean isShowUserAgreement(Context context) {
    	UserInfoModel userInfo = DAOFactory.getUserDAO().getUser(Login.getLoginId(context));
    	int flag1 = userInfo.getDocsProtocolRead();
        int flag2 = userInfo.getDoc();
        // The agreement is shown only to users with doc flag 1 who have not read it yet (read flag
        // 0). noShowUserAgreement sets the read flag to 1, which turns this off.
        return flag2 == 1 && flag1 == 0;
    }

    //用户同意后修改为已读状态
    public static void noShowUserAgreement(Context context) {
        DAOFactory.getUserDAO().updateDocsProtocolReadStatus(1,Login.getLoginId(context));
    }

    public static void loginMethod(Context context){
        boolean network = NetworkUtil.isNetConnected(context);
        if(network){
            // invoke takes an Activity, so the context passed in must be one; offline callers only
            // get a toast.
            UserLoginActivityNew.invoke((Activity)context);
        }else{
            ToastUtils.instance().showTextToast(R.string.network_not_available);
        }
    }

    //查找最后一个登陆id
    public static int getLoginId(){
        // Reads the "lastId" preference directly, defaulting to 0, instead of going through
        // Login.getLoginId like the methods above.
        return PreferenceManager.getDefaultSharedPreferences(VivaApplication.getAppContext()).getInt("lastId", 0);
    }

    /**
     * 获取当前登陆用户是不是老师
     */
    public static boolean getUserIsTeacher(){
        return getUserRoleType() == TEACHER;
    }
    
    /**
     * 获取当前登陆用户是不是学生
     */
    public static boolean getUserIsStudent(){
    	return getUserRoleType() == STUDENT;
    }
    
    /**
     * 获取当前登陆用户是不是家长
     */
    public static boolean getUserIsParents(){
    	return getUserRoleType() == PARENTS;
    }
    /**
     * 获取当前登录用户是否是助理
     */
    public static boolean getUserIsAssistant(){
    	return getUserRoleType() == ASSISTANT;
    }
    /**
     * 获取当前登录用户类型
     */
    public static int getUserRoleType(){
    	 // Every role check calls this, so each check fetches the user model again.
    	 return getUserInfoModel().getRoleType();
    }
    
    /**
     * 获取用户的特征码 
     */
    public static String getTK(Context context){
    	return getUserInfoModel().getTk();
    }
    
    /**
     * 获取用户名
     */
    public static String getUserName(){
    	 return getUserInfoModel().getNickName();
    }
    
    /**
     * 获取用户头像Img
     */
    public static String getUserImg(){
    	return getUserInfoModel().getUser_image();
    }
    
    /**
     * 获取用户信息model
     */
    private static UserInfoModel getUserInfoModel(){
    	 // The in-memory user takes priority; the database lookup by login id runs only when it is
    	 // null.
    	 UserInfoModel model = VivaApplication.getUser(VivaApplication.getAppContext()).getmUserInfo();
         if(model == null){
             model = DAOFactory.getUserDAO().getUser(Login.getLoginId(VivaApplication.getAppContext()));
         }
         return model;
    }

    public static boolean getUserTeahcerOrAssistant() {
    	// Calls getUserRoleType up to twice, and each call looks up the user model again.
    	return (getUserRoleType() == TEACHER || getUserRoleType() == ASSISTANT);
	}
}
