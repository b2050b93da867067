/*
 * Declares storage operations for the visitor and logged-in user records. They store or refresh a
 * UserInfoModel and look users up by uid or id. They update single values such as gold,
 * subscription, VIP, share id, protocol read status, nickname, avatar and article collect state.
 * Several void methods take a MeUserInfo or GoldExpBean argument instead of returning data.
 */
package viva.reader.db;

import java.util.ArrayList;

import viva.reader.fragment.me.data.MeUserInfo;
import viva.reader.meta.me.UserInfoModel;
import viva.reader.mine.bean.GoldExpBean;

public interface UserDAO {

	public boolean addOrUpdateUser(UserInfoModel mUserInfoModel);

	public UserInfoModel getVistor();

	public UserInfoModel getUser(int mUserUid);

	public void updateUserGold(GoldExpBean accountBalanceInfo);

	public void updateUserSub(int uId, int isSub);

	public void getDbUserInfo(MeUserInfo meUserInfo);

	public void updataVipData(int vipid);

	public void updateGold(int status);

    public void updateDocsProtocolReadStatus(int openid, int status);
	
	public void updateLoginShareId(int uId, String shareId);

	public void updateUserInfo(MeUserInfo meInfo);
	
	public int updateUserInfo(int uid, String nickname, String avatar_url);
	
	public String getNickName(String userID);
	
	public ArrayList<Integer> getAllUserId();

	public void getPersonInfo(MeUserInfo meUserInfo);

	public void getUpperPropertyItem(MeUserInfo userInfo);

	public MeUserInfo getUserPropertyInfo();

	public GoldExpBean getAccountBalanceInfo();

    public boolean updateUserCollect(boolean isCollect, int article_id);
}
