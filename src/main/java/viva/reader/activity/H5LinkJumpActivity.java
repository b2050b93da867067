/*
 * Turns an incoming deep link into a screen of the app by reading query parameters from the
 * intent's data URI. The parameters are action, id, type, duration, assembleId, vvideoId, activity
 * and title. getH5OpenAppData validates them in a fixed order: any missing required parameter
 * sends the user to the home tab through TabHome.invokeFromHTML. Otherwise a switch on action
 * opens the matching article, gallery, profile, interest, live, record-set, short-video, VIP or
 * a-cappella screen. VivaApplication.config.isFromH5Link is raised before dispatch and lowered
 * again on the branches that only open the home tab. The activity finishes itself on every path,
 * and finish clears the remembered id.
 */
package viva.reader.activity;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.home.TabHome;
import viva.reader.home.activity.AcappellaHomeActivity;
import viva.reader.liveroom.activity.LiveDetailActivity;
import viva.reader.meta.Login;
import viva.reader.meta.article.ArticleModel;
import viva.reader.mine.activity.PersonalHomePageActivity;
import viva.reader.network.NetworkUtil;
import viva.reader.pay.activity.MagVipActivity;
import viva.reader.recordset.activity.RecordSetActivity;
import viva.reader.recordset.bean.RecordInovkeBean;
import viva.reader.shortvideo.activity.VideoListActivity;
import viva.reader.util.AndroidUtil;
import viva.reader.util.StringUtil;
import viva.reader.widget.ToastUtils;

public class H5LinkJumpActivity extends FragmentActivity {
    public static final String TAG = "H5LinkJumpActivity";
    /**
     * Id taken from the last link handled by this instance; finish resets it to null.
     */
    private String mH5OpenAppDataId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_h5_link_jump);

        // All routing runs once, from onCreate; the layout is only shown until finish is called.
        getH5OpenAppData(this);
    }

    /**
     * 跳转到指定的页面
     *
     * @param context
     */
    private void getH5OpenAppData(Context context) {

        Uri uri = getIntent().getData();
        // When the link's id equals the id remembered from an earlier pass, the target is not
        // opened again and the user lands on the home tab.
        if (mH5OpenAppDataId != null && mH5OpenAppDataId.equals(uri.getQueryParameter("id"))) {
            TabHome.invokeFromHTML(context);
            finish();
            return;
        }

        if(uri!=null){

            if(StringUtil.isEmpty(uri.getQueryParameter("action") )){
                TabHome.invokeFromHTML(context);
                finish();
                return;
            }
            // The literal "false" is read as action 0, which no case matches, so such a link ends
            // in the default branch and opens the home tab.
            int action = !"false".equals(uri.getQueryParameter("action")) ? AndroidUtil.parseInt(uri.getQueryParameter("action")) : 0;  //120 recordSet

            mH5OpenAppDataId = uri.getQueryParameter("id");
            // Only action 120 (record set) and 133 (VIP) may omit id; any other action without an
            // id goes to the home tab.
            if (StringUtil.isEmpty(mH5OpenAppDataId) && action != 120 && action != 133) {
                TabHome.invokeFromHTML(context);
                finish();
                return;
            }
            // A missing or "false" id becomes 0. For example ?action=120&type=2&assembleId=abc
            // reaches RecordSetActivity with id "0", type 2 and assembleId "abc".
            long id = StringUtil.isEmpty(mH5OpenAppDataId) || mH5OpenAppDataId.equals("false") ? 0 : AndroidUtil.parseLong(mH5OpenAppDataId);
            //如果没有type
            if(StringUtil.isEmpty(uri.getQueryParameter("type")) && action != 133){
                TabHome.invokeFromHTML(context);
                finish();
                return;
            }
            int type = !"false".equals(uri.getQueryParameter("type")) ? AndroidUtil.parseInt(uri.getQueryParameter("type")) : 0;

            // duration and assembleId treat both an empty value and "false" as absent, giving 0
            // and null respectively.
            long duration = !StringUtil.isEmpty(uri.getQueryParameter("duration")) && !"false".equals(uri.getQueryParameter("duration")) ? AndroidUtil.parseLong(uri.getQueryParameter("duration")) : 0;
            String assembleId = !StringUtil.isEmpty(uri.getQueryParameter("assembleId")) && !"false".equals(uri.getQueryParameter("assembleId")) ? uri.getQueryParameter("assembleId") : null; //为空的时候传null
            if (TextUtils.isEmpty(uri.getQueryParameter("vvideoId")) && type == 4) {//type=4 需要videoid
                TabHome.invokeFromHTML(context);
                finish();
                return;
            }
            // -1 is passed as the fallback for a missing activity parameter; case -21 tests for
            // it.
            int activityId = AndroidUtil.parseInt(uri.getQueryParameter("activity"), -1);
            String pushTitle = uri.getQueryParameter("title");
            // Set before dispatch so the opened screen can tell it came from a web link; the
            // branches that fall back to the home tab clear it again.
            VivaApplication.config.isFromH5Link = true;
            switch (action) {
                //跳转文章
                case 101:
                case 103:
                case 124:
                    ArticleActivity.invoke(context, ArticleModel.normalArticle(String.valueOf(id), type, "", "", "", ""), null);
                    break;
                //跳转组图
                case 102:
                    PictureActivity.invoke(context, "" + id, String.valueOf(type), true, "", null, false);
                    break;
                //跳转偶像
                case 106:
                    PersonalHomePageActivity.invoke(context, (int) id, 2);
                    break;
                //跳转用户
                case 107:
                    PersonalHomePageActivity.invoke(context, (int) id, 20);
                    break;
                //跳转兴趣超话
                case 108:
                    InterestActivity.invoke(context, (int) id, 1, Login.getLoginId(context), 108, "");
                    break;
                //跳转直播
                case 115:
                    // Live rooms open only with a network connection; without one a toast is shown
                    // and the home tab opens instead.
                    if (NetworkUtil.isNetConnected(context)){
                        LiveDetailActivity.invoke(context, id + "", type, "18", "163", null);
                    }else {
                        ToastUtils.instance().showTextToast(R.string.network_not_available);
                        TabHome.invokeFromHTML(context);
                        finish();
                    }
                    break;
                //记录集合
                case 120:
                    RecordSetActivity.invoke(context, new RecordInovkeBean(assembleId, type, String.valueOf(id), true));
                    break;
                //跳转短视频
                case 129:
                    VideoListActivity.invoke(context, true,String.valueOf(id));
                    break;
                //跳转短视频评论
                case 130:
                    VideoListActivity.invoke(context, true,String.valueOf(id),new boolean[]{true});
                    break;
                //开通会员
                case 133:
                    MagVipActivity.invoke(context);
                    break;
                //跳转清唱
                case -21:
                    // Without an activity parameter the a-cappella page cannot open, so the home
                    // tab is used and the link flag is cleared.
                    if (activityId == -1) {
                        TabHome.invokeFromHTML(context);
                        VivaApplication.config.isFromH5Link = false;
                    } else {
                        AcappellaHomeActivity.invoke(context, id, activityId);
                    }
                    break;
                default:
                    TabHome.invokeFromHTML(context);
                    VivaApplication.config.isFromH5Link = false;
                    break;
            }
        } else {
            TabHome.invokeFromHTML(context);
        }
        // Every branch that did not return earlier ends here, so the activity never stays on
        // screen.
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        mH5OpenAppDataId = null;
    }
}
