/*
 * Builds the header of a user's home page from an inflated layout. The layout holds a background
 * image sized from the screen width, a round avatar, a name, a description and counters for
 * follows, fans, votes and posters. The constructors only inflate the layout with placeholder
 * values; setHeadData later fills it from a MiracleUserInfoBean and attaches the click handlers.
 * The view depends on its Context being an AcappellaHomeActivity and reads and writes that
 * activity's mUid and isSub fields. The follow button reads isSub when clicked, and setSubView
 * redraws the button and can adjust the fan count by one. The competition type passed to
 * setHeadData decides whether the poster counter and a local ID line appear.
 */
package viva.reader.home.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import viva.reader.R;
import viva.reader.activity.BaseFragmentActivity;
import viva.reader.app.VivaApplication;
import viva.reader.glideutil.GlideUtil;
import viva.reader.home.activity.AcappellaHomeActivity;
import viva.reader.home.phb.CompeteConfig;
import viva.reader.home.phb.activity.MyMiracleContainerActivity;
import viva.reader.home.phb.activity.PhbPosterActivity;
import viva.reader.home.phb.bean.MiracleUserInfoBean;
import viva.reader.meta.Login;
import viva.reader.network.NetworkUtil;
import viva.reader.template_view.TemplateUtils;
import viva.reader.util.AndroidUtil;
import viva.reader.util.StringUtil;
import viva.reader.widget.ToastUtils;

/**
 * 投票主页头布局
 */
public class AcappellaHomeHeadView extends LinearLayout {

    private LinearLayout llUserInfo ;
    private FrameLayout.LayoutParams llUserInfoParams ;
    private ImageView acappella_home_image ;
    private  ImageView acappella_home_user_head_icon ;
    private  TextView acappella_home_user_name ;
    private  TextView acappella_home_user_desc ;
    private  TextView acappella_home_user_desc_more ;
    private  TextView acappella_home_user_follow ;
    private  TextView acappella_home_user_fans ;
    private  TextView acappella_home_user_support ;
    private  TextView acappella_home_user_haibao ;
    private  TextView acappella_home_user_name_localid ;//英语擂台赛 学号
    private  RelativeLayout followView , fansView ,posterView, descLayout;

    /**
     * Kept for image loading and for the casts to AcappellaHomeActivity in the click handlers.
     */
    private Context context ;
    private ImageView userSub;
    /**
     * Stored so that click handlers created earlier read the latest value through
     * AcappellaHomeHeadView.this.
     */
    private int competitionType = 0;
    public AcappellaHomeHeadView(Context context) {
        super(context);
        this.context = context;
        initView(context);
    }

    public AcappellaHomeHeadView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView(context);
    }

    public AcappellaHomeHeadView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView(context);
    }


    private void initView(Context context){
        // Inflated without a parent, so the layout root's own layout_ attributes are not applied;
        // addView at the end attaches it with this LinearLayout's default params.
        View view = LayoutInflater.from(context).inflate(R.layout.activity_acappella_home_head,null,false);
        acappella_home_user_name = (TextView)view.findViewById(R.id.acappella_home_user_name);
        acappella_home_user_name_localid = (TextView)view.findViewById(R.id.acappella_home_user_name_xgz_localid);
        userSub = (ImageView) view.findViewById(R.id.acappella_home_sub_btn);
        // By default the button shows the unfollowed image; it is hidden when the logged-in id
        // equals the page's mUid. That check casts to AcappellaHomeActivity, so any
        // BaseFragmentActivity context must be that class.
        userSub.setVisibility(VISIBLE);
        userSub.setImageResource(R.drawable.temp_changduhao_guanzhu_false);
        if (context instanceof BaseFragmentActivity && Login.getLoginId((BaseFragmentActivity) context) == ((AcappellaHomeActivity) context).mUid)//自己的主页不用显示关注按钮
            userSub.setVisibility(GONE);

        //背景图片
        acappella_home_image = (ImageView)view.findViewById(R.id.acappella_home_image);
        //背景高度
        int backgroundHeight = VivaApplication.config.getWidth()*183/360;
        // Height follows a 360:183 ratio with the screen width, and the multiplication runs first
        // in integer math: a width of 1080 gives 1080*183/360 = 549.
        FrameLayout.LayoutParams backgroundParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, backgroundHeight);
        acappella_home_image.setLayoutParams(backgroundParams);
        if (context instanceof BaseFragmentActivity){
            GlideUtil.loadBGImage((BaseFragmentActivity)context,"", R.drawable.me_default_img_login, acappella_home_image, true);
        }
        acappella_home_image.setVisibility(VISIBLE);

        acappella_home_user_head_icon = (ImageView)view.findViewById(R.id.acappella_home_user_head_icon);
        GlideUtil.loadCircleImage(context,"",1,R.drawable.me_default_img_login,acappella_home_user_head_icon,null);
        acappella_home_user_name = (TextView)view.findViewById(R.id.acappella_home_user_name);
        acappella_home_user_desc = (TextView)view.findViewById(R.id.acappella_home_user_desc);
        acappella_home_user_desc_more = (TextView)view.findViewById(R.id.acappella_home_user_desc_more);
        acappella_home_user_follow = (TextView)view.findViewById(R.id.acappella_home_user_follow);
        acappella_home_user_fans = (TextView)view.findViewById(R.id.acappella_home_user_fans);
        acappella_home_user_support = (TextView)view.findViewById(R.id.acappella_home_user_support);
        acappella_home_user_haibao = (TextView)view.findViewById(R.id.acappella_home_user_haibao);

        posterView = (RelativeLayout)view.findViewById(R.id.acappella_home_user_haibao_RelativeLayout);
        followView = (RelativeLayout)view.findViewById(R.id.acappella_home_user_follow_RelativeLayout);
        fansView = (RelativeLayout)view.findViewById(R.id.acappella_home_user_fans_RelativeLayout);
        descLayout = (RelativeLayout)view.findViewById(R.id.user_desc_RelativeLayout);

        // Placeholder text stays until setHeadData receives a non-null bean.
        acappella_home_user_name.setText("");
        acappella_home_user_desc.setText(R.string.acappella_home_desc);
        acappella_home_user_follow.setText("0");
        acappella_home_user_fans.setText("0");
        acappella_home_user_support.setText("0");


        llUserInfo = (LinearLayout)view.findViewById(R.id.acappella_home_ll_user_info);
        // The params are cast to FrameLayout.LayoutParams, so the info block must sit in a
        // FrameLayout; its top margin places it below the background, for example 549 plus the
        // dimen spacing.
        llUserInfoParams = (FrameLayout.LayoutParams)llUserInfo.getLayoutParams();
        int space = getResources().getDimensionPixelSize(R.dimen.ll_user_info_to_background_image);
        llUserInfoParams.topMargin = backgroundHeight + space;
        addView(view);

    }
    public void setHeadData(MiracleUserInfoBean bean  , int competitionType){
        try {
            this.competitionType = competitionType;
            // Runs before the null check, so the poster counter shows 0 and becomes visible for
            // every type that is neither an Akbl type nor XGZ_TYPE, even when bean is null.
            if(!CompeteConfig.isAkblCompeteType(this.competitionType) && this.competitionType != CompeteConfig.XGZ_TYPE){
                acappella_home_user_haibao.setText("0");
                posterView.setVisibility(VISIBLE);
            }

            // With a null bean the placeholders stay and no click handlers are attached.
            if (bean == null){
                return;
            }
            // The avatar is always reloaded; the background is replaced only when the portrait is
            // non-empty and the context is a BaseFragmentActivity.
            GlideUtil.loadCircleImage(context,bean.getPortrait(),1, R.drawable.me_default_img_login,acappella_home_user_head_icon,null);
            if (!StringUtil.isEmpty(bean.getPortrait()) && context instanceof BaseFragmentActivity){
                GlideUtil.loadBGImage((BaseFragmentActivity)context,bean.getPortrait(),R.drawable.me_default_img_login,acappella_home_image, true);

            }
            acappella_home_user_name.setText(bean.getName());
            // A null description or a null count string below throws here; the exception is caught
            // at the end of the method, so the remaining fields and handlers are left unset.
            if (bean.getDesc().isEmpty()){
                acappella_home_user_desc.setText(R.string.acappella_home_desc);
            }else{
                // Characters per line are estimated as 166dp in pixels divided by the text size,
                // and the "more" toggle shows when the length divided by that is above 2. For
                // example, at 498px and a 42px text size a line fits 11 characters, so 30
                // characters (30/11 = 2) hide the toggle and 36 characters (36/11 = 3) show it.
                int maxEms = 2;
                //desc字符数大于显示字符数时，显示展开全文键
                if (bean.getDesc().length()/ ((int)(AndroidUtil.dip2px(context,166)/acappella_home_user_desc.getTextSize())) > maxEms){
                    acappella_home_user_desc_more.setVisibility(VISIBLE);
                }else {
                    acappella_home_user_desc_more.setVisibility(GONE);
                }
                acappella_home_user_desc.setText(bean.getDesc());
                // Each call attaches a new listener whose showMoreLine starts false, so the first
                // click always expands the text.
                acappella_home_user_desc_more.setOnClickListener(new OnClickListener() {
                    boolean showMoreLine;
                    @Override
                    public void onClick(View view) {
                        // Collapses back to two lines, or expands with a 100-line cap, swapping
                        // the label and the arrow icon each time.
                        if (showMoreLine){
                            acappella_home_user_desc.setMaxLines(2);
                            acappella_home_user_desc_more.setText("展开");
                            acappella_home_user_desc_more.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.acappella_home_user_desc_more,0);
                            showMoreLine = false;
                        }else {
                            //显示全部，设置最大行数
                            acappella_home_user_desc.setMaxLines(100);
                            acappella_home_user_desc_more.setText("收起");
                            acappella_home_user_desc_more.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.acappella_home_user_desc_more_,0);
                            showMoreLine = true;
                        }
                    }
                });

            }
            // Counts arrive as strings; an empty string shows "0".
            if (!bean.getSubCount().isEmpty()){
                acappella_home_user_follow.setText(bean.getSubCount());
            }else {
                acappella_home_user_follow.setText("0");
            }
            if (!bean.getFansCount().isEmpty()){
                acappella_home_user_fans.setText(bean.getFansCount());
            }else {
                acappella_home_user_fans.setText("0");
            }
            if (!bean.getVoteCount().isEmpty()){
                acappella_home_user_support.setText(bean.getVoteCount());
            }else {
                acappella_home_user_support.setText("0");
            }
            // The poster count is the size of the posters list, and a null list shows 0.
            if(bean.getPosters() != null)
                acappella_home_user_haibao.setText(String.valueOf(bean.getPosters().size()));
            else
                acappella_home_user_haibao.setText("0");

            // Only for XGZ_TYPE with a non-empty localIdcard: the ID line appears, the name's top
            // margin is set to 48 raw pixels and the description block is indented by 72dp, both
            // changed on the existing params objects.
            if(competitionType == CompeteConfig.XGZ_TYPE && !StringUtil.isEmpty(bean.localIdcard)) {
                acappella_home_user_name_localid.setText(bean.localIdcard);
                acappella_home_user_name_localid.setVisibility(VISIBLE);
                ((LayoutParams) acappella_home_user_name.getLayoutParams()).setMargins(0,48,0,0);
                ((LayoutParams) descLayout.getLayoutParams()).setMargins(AndroidUtil.dip2px(context,72),0,0,0);
            }

            //关注状态
            if (!bean.getIsSubscribe().isEmpty()){
                // isSubscribe is parsed into the activity's isSub and the button image is redrawn
                // without changing the fan count; a non-numeric value only prints a stack trace
                // and leaves isSub and the image unchanged.
                try {
                    ((AcappellaHomeActivity)context).isSub = Integer.parseInt(bean.getIsSubscribe());//是否订阅 1:订阅
                    setSubView(bean,false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // With no network a toast is shown and nothing else happens; otherwise isSub 0
            // requests a follow and any other value requests a cancel for the page's mUid. The
            // click itself changes neither isSub nor the button image.
            userSub.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!NetworkUtil.isNetConnected(context)) {
                        ToastUtils.instance().showTextToast(R.string.network_not_available);
                        return;
                    }
                    if (((AcappellaHomeActivity) context).isSub == 0) {//如果未关注，则进行关注
                        long uid = ((AcappellaHomeActivity) context).mUid;
                        TemplateUtils.followOrCancel(context, true, uid, null, AcappellaHomeHeadView.this.competitionType);
                    }else {//已关注则取消关注
                        long uid = ((AcappellaHomeActivity) context).mUid;
                        TemplateUtils.followOrCancel(context, false, uid, null, AcappellaHomeHeadView.this.competitionType);
                    }
                }
            });

            //关注跳转
            followView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the page's mUid as a string together with the current competition
                    // type.
                    MyMiracleContainerActivity.invoke(context, 2, String.valueOf(((AcappellaHomeActivity)context).mUid), AcappellaHomeHeadView.this.competitionType);
                }
            });

            //粉丝跳转
            fansView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    MyMiracleContainerActivity.invoke(context, 3, String.valueOf(((AcappellaHomeActivity)context).mUid), AcappellaHomeHeadView.this.competitionType);
                }
            });
            //海报跳转
            posterView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the poster page for the current competition type and the page's mUid
                    // as a long.
                    PhbPosterActivity.invoke(context,AcappellaHomeHeadView.this.competitionType ,((AcappellaHomeActivity)context).mUid);
                }
            });
        } catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * 更新关注按钮图片
     * @param updateCount 是否更新粉丝数
     */
    public void setSubView(MiracleUserInfoBean bean, boolean updateCount){
        // Only isSub == 1 shows the followed image, and every other value shows the unfollowed
        // one. With updateCount true and a non-null bean, the fan count is changed by one and
        // written back into the bean, for example "12" becomes "13" on a follow. Later calls
        // therefore start from the updated count.
        if(((AcappellaHomeActivity)context).isSub == 1){
            userSub.setImageResource(R.drawable.temp_changduhao_guanzhu_true);
            if (bean != null && updateCount){
                bean.setFansCount(String.valueOf(AndroidUtil.parseInt(bean.getFansCount()) + 1));
                acappella_home_user_fans.setText(bean.getFansCount());
            }
        }
        else {
            userSub.setImageResource(R.drawable.temp_changduhao_guanzhu_false);
            if (bean != null && updateCount){//是否更新粉丝数
                bean.setFansCount(String.valueOf(AndroidUtil.parseInt(bean.getFansCount()) - 1));
                acappella_home_user_fans.setText(bean.getFansCount());
            }
        }
    }
}
