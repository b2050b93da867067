/*
 * Declares storage operations keyed by an integer uid: reading and updating a user's works count
 * and nickname, and saving or loading user info.
 */
package viva.reader.db;

import viva.reader.home.phb.bean.MiracleUserInfoBean;

public interface MiracleUserDAO {

    int getPhbUserWorksInfo(int uid);

    int updatePhbUserInfo(String nickName, int uid, int worksNum);

    /****************************奇迹派的数据库操作***********************************/

    String[] getMiracleUserNameAndCateory(int uid);

    boolean addOrUpdateMiracleUser(MiracleUserInfoBean bean);

    MiracleUserInfoBean getMiracleUserInfo(int uid);

}
