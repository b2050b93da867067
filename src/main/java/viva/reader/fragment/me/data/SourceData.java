/*
 * Supplies the rows of a profile menu and routes a tap on a row to the matching screen. getData
 * tags each default name with its index as id and takes its description from a shared static array
 * that setItemDes can fill. ItemClickedRep then switches on that id. Several branches first check
 * login, network or the stored user type, and send the user to the login screen or show a toast
 * instead.
 */
package viva.reader.fragment.me.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import viva.reader.R;
import viva.reader.activity.FeedbackActivity;
import viva.reader.activity.MeHandleFragmentActivity;
import viva.reader.activity.TaskAcitvity;
import viva.reader.activity.VShoppingActivity;
import viva.reader.activity.YouzanActivity;
import viva.reader.app.VivaApplication;
import viva.reader.db.DAOFactory;
import viva.reader.home.activity.ClassArtActivity;
import viva.reader.meta.Login;
import viva.reader.meta.me.UserInfoModel;
import viva.reader.mine.activity.AccountActivity;
import viva.reader.mine.activity.LuckyguyActicity;
import viva.reader.mine.activity.MeActivityMe;
import viva.reader.mine.activity.UserLoginActivityNew;
import viva.reader.network.NetworkUtil;
import viva.reader.pay.activity.MagVipActivity;
import viva.reader.util.LoginUtil;
import viva.reader.widget.ToastUtils;

public class SourceData {
    /**
     * Each name's index is its id, and ItemClickedRep's case numbers depend on these positions;
     * inserting or reordering names shifts every id.
     */
    public static final String[] DEFAULT_ITEM_NAME_NEW = { "账户" ,"尊享会员" ,"艺术学院","成就" ,"道具商店" ,
        "幸运转盘" ,"V币商城" ,"免流量专区" ,"畅购", "意见反馈"};
    /**
     * Static, so shared by every instance; getData reads it at the same index as the names, so it
     * needs as many entries.
     */
    public static final String[] DEFAULT_ITEM_DES = {"", "", "", "", "", "", "", "", "",""};

    private int[] ids;
    String[] nameArr ;

    /**
     * Example: i = 3 gives name 成就, id 3 and whatever setItemDes stored in slot 3.
     */
    public List<SourceDataBean> getData() {
        List<SourceDataBean> list = new ArrayList<SourceDataBean>();
        for (int i = 0; i < getCount();i++){
            SourceDataBean sourceDataBean = new SourceDataBean();
            sourceDataBean.name = nameArr[i];
            sourceDataBean.id = getId(nameArr[i]);
            sourceDataBean.des = DEFAULT_ITEM_DES[i];
            list.add(sourceDataBean);
        }

        return list ;
    }

    /**
     * A name not in the table returns 0, the first entry's id.
     */
    private int getId(String s) {
        for (int i = 0; i < DEFAULT_ITEM_NAME_NEW.length; i++){
            if (DEFAULT_ITEM_NAME_NEW[i].equals(s)){
                return i ;
            }
        }
        return 0;
    }

    /**
     * listData runs first because nameArr is null until set there.
     */
    public int getCount() {
        listData();

        if (nameArr.length> 0){
            return nameArr.length;
        }else {
            return 0;
        }
    }


    public void listData() {
        if (ids == null || ids.length == 0) {
            nameArr = DEFAULT_ITEM_NAME_NEW;
        }
    }

    /**
     * context must be an Activity in any branch that opens the login screen, since it is cast for
     * UserLoginActivityNew.invoke; ids with no case, such as 7, do nothing.
     */
    public void ItemClickedRep(Context context, SourceDataBean item) {
        switch (item.id) {
        case 8:
            if (!VivaApplication.config.isLogin()) {
                UserLoginActivityNew.invoke((Activity) context);
                return;
            } else {
                YouzanActivity.invoke(context);
            }
            break;
        
        case 0:// 账户
            if (!VivaApplication.config.isLogin()) {
                UserLoginActivityNew.invoke((Activity)context);
                return;
            }
            AccountActivity.invoke(context);
            break;
        case 1:// VIP会员
            MagVipActivity.invoke(context);
            break;
            
        // Needs a login and then a teacher or assistant, student or parent role; anyone else gets
        // a toast.
        case 2:
            if (!VivaApplication.config.isLogin()) {
                UserLoginActivityNew.invoke((Activity)context);
                return;
            }
            if(!LoginUtil.getUserTeahcerOrAssistant() && !LoginUtil.getUserIsStudent() && !LoginUtil.getUserIsParents()){
                ToastUtils.instance().showTextToast("您还未购买直播课程");
                return;
            }
            ClassArtActivity.invoke(context);
            break;
        case 3:
            if (NetworkUtil.isNetConnected(context)) {
                // count is set before the user-type check, so it is set whichever screen opens;
                // case 6 sets it only on the login path.
                VivaApplication.config.count = 1;

                UserInfoModel model = DAOFactory.getUserDAO().getUser(Login.getLoginId(context));

                // Stored user types 1, -1 and 0 go to login instead of the target; case 6 uses the
                // same test.
                if(model.getUser_type() == 1 || model.getUser_type() == -1 || model.getUser_type() == 0) {
                    UserLoginActivityNew.invoke((Activity) context);
                    return;
                }else {
                    TaskAcitvity.invoke(context);
                }
            } else {
                ToastUtils.instance().showTextToast(R.string.network_not_available);
            }
            break;
        case 4:
            if (NetworkUtil.isNetConnected(context)) {
                MeActivityMe.isGetUserInfo = true;
                MeHandleFragmentActivity.invoke(context, 3);
            } else {
                ToastUtils.instance().showTextToast(R.string.network_not_available);
            }
            break;
        
        case 5:
        	if (NetworkUtil.isNetConnected(context)) {
        		Intent intent = new Intent(context,LuckyguyActicity.class);
        		context.startActivity(intent);
            } else {
                ToastUtils.instance().showTextToast(R.string.network_not_available);
            }
        	
            break;
        
        case 6:
            if (NetworkUtil.isNetConnected(context)) {
                MeActivityMe.isGetUserInfo = true;
                UserInfoModel model = DAOFactory.getUserDAO().getUser(Login.getLoginId(context));
                if(model.getUser_type() == 1 || model.getUser_type() == -1 || model.getUser_type() == 0) {
                    VivaApplication.config.count = 1;
                    UserLoginActivityNew.invoke((Activity) context);
                    return;
                }else {
                    Intent it = new Intent(context, VShoppingActivity.class);
                    context.startActivity(it);
                }
            } else {
                ToastUtils.instance().showTextToast(R.string.network_not_available);
            }
            break;

        case 9:// 意见反馈
            FeedbackActivity.invoke(context);
            break;
        }
    }
    
    /**
     * Fills slots 0, 1, 3 and 7 of the static array, so only beans built by getData afterwards, in
     * any instance, show the text.
     */
    public void setItemDes(String accountDes, String vipDes, String achievementDes, String freeFlowDes){
        DEFAULT_ITEM_DES[0]=accountDes;
        DEFAULT_ITEM_DES[1]=vipDes;
        DEFAULT_ITEM_DES[3]=achievementDes;
        DEFAULT_ITEM_DES[7]=freeFlowDes;
    }

}
