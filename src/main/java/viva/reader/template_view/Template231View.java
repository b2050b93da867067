/*
 * Renders one article-type item of the discover feed from a TopicItem and handles taps on it.
 * getData must run first: it stores the item in mItem, wires the click listeners, loads the avatar
 * and cover at density-scaled sizes, and sets which of the reward, follow, periodical and pay
 * icons are visible. Taps on like, share, avatar, comment and reward go through onClick to
 * TemplateUtils helpers or the reward dialog, and setZan and setCommentCount redraw counts and
 * rerun showHitImg. Inside DiscoverActivity, the view and the activity share which item, matched
 * by its time value, carries the leader or language hint badge, and performClick clears that
 * badge.
 */
package viva.reader.template_view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnorix.model.AdData;

import viva.reader.R;
import viva.reader.activity.BaseFragmentActivity;
import viva.reader.app.VivaApplication;
import viva.reader.glideutil.GlideUtil;
import viva.reader.home.activity.DiscoverActivity;
import viva.reader.meta.Login;
import viva.reader.meta.topic.TopicItem;
import viva.reader.mine.activity.UserLoginActivityNew;
import viva.reader.pay.bean.GoodsBean;
import viva.reader.pay.fragment.RoundCornerDialog;
import viva.reader.util.DateUtil;
import viva.reader.util.LoginUtil;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.widget.ToastUtils;

/**
 * 发现页文章类型模板
 */
public class Template231View extends BaseTemplateView {
    private ImageView mIvHeadImg;//发表人头像

    private TextView mTvName;//发表人名

    private TextView mTvType;//发表人描述

    private TextView mTvDate;//发表时间

    private ImageView mIvShang;//打赏按钮

    private ImageView mIvShareImg;//转发的资讯的图片

    private ImageView mIvPayImg;//付费阅读图标

    private TextView mTvZanNum;//点赞的数量

    private ImageView mIvShare;//分享图标

    private TextView mTvTitle;//转发的资讯的标题

    private TextView mTvSubTitle;//描述

    private ImageView mIvFllow; //加关注的图标

    private ImageView mIvIcon;//转发的期刊类型的icon图标

    private TextView mTvComment;//评论数

    /**
     * Like button; its selected state mirrors the item's isFollowed flag, set in setZan.
     */
    private ImageView mIvZan;

    /**
     * Hot-item badge, shown or hidden by showHitImg and hidden again by performClick once tapped.
     */
    private ImageView hintImg;

    /**
     * Passed with the like and comment counts to TemplateUtils.setDiscoverHintImageShow on every
     * showHitImg run.
     */
    private ImageView mUserSign;


    /**
     * Read once when the view is built and used to turn dp sizes into pixel sizes for image
     * loading.
     */
    float density = VivaApplication.config.getDensity();


    private boolean setLanguagePoliData;
    private boolean setLeaderPoliData;

    /**
     * Kept from getData so the share action can pass it to TemplateUtils.shareState.
     */
    private String mTopicInfoId = "";

    /**
     * Item bound by getData; null until then, which is why onClick returns early when it is unset.
     */
    private TopicItem mItem;

    public Template231View(Context context) {
        super(context);
    }

    public Template231View(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Template231View(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initView() {
        mIvHeadImg = (ImageView) findViewById(R.id.temp_iv_head_img);

        mIvFllow = (ImageView) findViewById(R.id.temp_iv_head_follow);

        mUserSign = (ImageView) findViewById(R.id.temp_iv_head_sign);

        mTvName = (TextView) findViewById(R.id.temp_tv_user_name);

        mTvType = (TextView) findViewById(R.id.temp_tv_pl_type);

        mTvDate = (TextView) findViewById(R.id.temp_tv_pl_time);

        mIvShang = (ImageView) findViewById(R.id.temp_iv_shang);

        mIvShareImg = (ImageView) findViewById(R.id.temp_iv_share_img);

        mIvPayImg = (ImageView) findViewById(R.id.temp_iv_pay_img);

        mTvZanNum = (TextView) findViewById(R.id.temp_tv_pl_zan_num);

        mIvShare = (ImageView) findViewById(R.id.temp_iv_pl_share);

        mTvTitle = (TextView) findViewById(R.id.temp_tv_qikan_title);

        mIvIcon = (ImageView) findViewById(R.id.temp_ic_qikan_icon);

        mTvComment = (TextView) findViewById(R.id.temp_tv_comment);

        hintImg = (ImageView) findViewById(R.id.temp_231_view_hint_img);

        mIvZan = (ImageView) findViewById(R.id.temp_iv_pl_zan);

        mTvSubTitle = (TextView)findViewById(R.id.temp_tv_qikan_subtitle);

        TemplateUtils.setTextSpan(mTvName);

    }

    @Override
    public void onCreateAd() {

    }


    @Override
    public void getData(Object item, Bundle extras, LayoutInflater mInflater, String topicInfoId) {
        if (!(item instanceof TopicItem)) {
            return;
        }
        // The listeners below are set on every bind, so a reused view always points its taps at
        // the current mItem.
        mTopicInfoId = topicInfoId;

        mIvZan.setOnClickListener(this);
        mIvShare.setOnClickListener(this);
        mIvHeadImg.setOnClickListener(this);
        mTvName.setOnClickListener(this);
        mTvComment.setOnClickListener(this);
        mIvShang.setOnClickListener(this);

        mItem = ((TopicItem) item);

        // The cast to int happens after the multiply, so a density of 1.5 gives 51 px. The
        // 107 x 142 cover size below is scaled the same way.
        int showImgWidth = (int) (density * 34);
        int showImgHeight = (int) (density * 34);
        // The target size reaches GlideUtil through the caller's extras bundle under the keys
        // width and height.
        extras.putInt("width", showImgWidth);
        extras.putInt("height", showImgHeight);

        //获取显示的头像
        GlideUtil.loadCircleImage(getContext(), mItem.getPortrait(), mIvHeadImg, extras);
        // Cleared after each load so the bundle is empty between the avatar and cover loads and
        // when getData returns.
        extras.clear();

        //获取显示的用户名
        TemplateUtils.getName(getContext(), mItem, mTvName, mItem.getStypeid());

        // The reward button shows only when getSubCount() returns 8; any other value hides it.
        mIvShang.setVisibility(mItem.getSubCount() == 8 ? View.VISIBLE :View.GONE);

        //获取显示的时间
        mTvDate.setText(DateUtil.formatDiscoverTime(mItem.getTime()));

        int showCoTouverWidth = (int) (density * 107);
        int showCovertHeight = (int) (density * 142);
        extras.putInt("width", showCoTouverWidth);
        extras.putInt("height", showCovertHeight);
        //获取显示的图片
        GlideUtil.loadRoundImage(getContext(),mItem.getImg(), mIvShareImg, extras);
        extras.clear();

        //点赞
        setZan();

        //评论数
        mTvComment.setText(String.valueOf(mItem.getCommentCount()));

        // A subscribed value of 0 hides the follow icon; any other value shows it.
        if (mItem.getSubscribed() == 0) {
            //加关注
            mIvFllow.setVisibility(View.GONE);
        } else {
            //已关注
            mIvFllow.setVisibility(View.VISIBLE);
        }

        //显示的标题
        mTvTitle.setText(mItem.getTitle().isEmpty() ? "": mItem.getTitle());
        //显示的副标题
        mTvSubTitle.setText(mItem.getDesc());

        // The periodical icon shows only when the stype id is 2.
        if (mItem.getStypeid() == 2) {
            //是期刊
            mIvIcon.setVisibility(View.VISIBLE);

        } else {
            mIvIcon.setVisibility(View.GONE);
        }

        //显示付费图标
        if (mItem.getPrice() <= 0){
            // Zero and negative prices both hide the pay icon; only a positive price shows it.
            mIvPayImg.setVisibility(View.GONE);
        }else {
            mIvPayImg.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDetached() {
        // Removes the listeners getData set on the like, share, avatar, comment and reward views,
        // each behind a null check in case initView never ran.
        if (null != mIvZan){
            mIvZan.setOnClickListener(null);
        }
        if (null != mIvShare){
            mIvShare.setOnClickListener(null);
        }
        if (null != mIvHeadImg){
            mIvHeadImg.setOnClickListener(null);
        }
        if (null != mTvComment){
            mTvComment.setOnClickListener(null);
        }
        if (null != mIvShang){
            mIvShang.setOnClickListener(null);
        }
        if (null != hintImg){
            hintImg.setBackgroundResource(0);
        }
        if (null != mUserSign){
            mUserSign.setBackgroundResource(0);
        }
        setOnClickListener(null);
        // Clears the context field inherited from the base view once the view leaves.
        mContext = null;
    }

    @Override
    public boolean performClick() {
        //如果在发现页，则去掉热卖的提示图片
        if (getContext() instanceof DiscoverActivity) {
            //显示有热卖图标  则点击item时去掉热卖图标
            if (hintImg.getVisibility() == View.VISIBLE) {
                // The activity remembers the badged item by its getTime() value; the match picks
                // which badge to retire, writes the current time to the matching preference and
                // resets that slot to -1, so no item matches it again.
                if (((DiscoverActivity)getContext()).getIsShowLanguagePoliDataIndex() == mItem.getTime()) {
                    SharedPreferencesUtil.setDiscoverLanguagePolitData(getContext(), System.currentTimeMillis());
                    ((DiscoverActivity)getContext()).setIsShowLanguagePoliDataIndex(-1);
                }else if (((DiscoverActivity)getContext()).getIsShowLeaderPoliDataInex() == mItem.getTime()) {
                    SharedPreferencesUtil.setDiscoverLeaderPolitData(getContext(),System.currentTimeMillis());
                    ((DiscoverActivity)getContext()).setIsShowLeaderPoliDataInex(-1);
                }
                //给界面刷新数据
                ((DiscoverActivity)getContext()).getDiscoverPolitData();
                hintImg.setVisibility(View.GONE);
                // Returning false without calling super skips the normal click action, so the
                // first tap on a badged item only removes the badge.
                return false;
            }
        }
        // Outside DiscoverActivity, or when no badge shows, the click goes through as usual.
        return super.performClick();
    }

    @Override
    public void onClick(View v) {
        if (null == mItem) {
            return;
        }
        switch (v.getId()) {
            case R.id.temp_iv_pl_zan:
                //点赞
                if (mItem.getIsFollowed() == 0) {
                    // Liking is allowed only while isFollowed is 0; the request goes through
                    // TemplateUtils.topicLike with the item's ext and uid.
                    TemplateUtils.topicLike(getContext(), mItem.getExt(), 22, false, mItem.getUid(), new TemplateUtils.OnCustomListener() {
                        @Override
                        public void onSuccess(Object obj) {
                            // The callback may fire after the view has been rebound or detached,
                            // so mItem is checked again.
                            if (null == mItem) {
                                return;
                            }

                            if (mItem.getUserInfo() != null) {
                                // Raises the stored like count by one locally, e.g. 4 becomes 5,
                                // which setZan then shows and may let showHitImg mark the item for
                                // the leader badge.
                                mItem.getUserInfo().setUserCount(mItem.getUserInfo().getUserCount() + 1);
                            }

                            // Marks the item liked so a second tap shows the already-liked toast
                            // instead of sending another request.
                            mItem.setIsFollowed(1);
                            setZan();
                        }
                    });
                } else {
                    ToastUtils.instance().showTextToast(getContext(), R.string.personal_dynamic_like);
                }
                break;

            case R.id.temp_iv_pl_share:
                //分享
                TemplateUtils.shareState(getContext(), mItem, mTopicInfoId);

                break;

            case R.id.temp_iv_head_img:
                //查看个人信息
                TemplateUtils.invoke(getContext(), mItem.getUid(), mItem.getUserType());
                break;
            case R.id.temp_tv_comment:
                //评论
                TemplateUtils.comment(getContext(), mItem);
                break;

            case R.id.temp_iv_shang:
                // A user who is not logged in is sent to the login screen, when the context is a
                // FragmentActivity, and no reward dialog opens.
                if (!LoginUtil.isLogin(getContext())){
                    if (getContext() instanceof FragmentActivity){
                        UserLoginActivityNew.invoke((Activity) getContext());
                    }
                    return;
                }
                // Comparing the content owner's uid with the logged-in id stops users rewarding
                // their own content.
                if (mItem.getObjectOwnerUid() == Login.getLoginId(getContext())){
                    ToastUtils.instance().showTextToast(R.string.do_not_reward_yourself);
                    return;
                }
                mItem.setCurrencyType(3);
                if (mItem.getCurrencyType() == 3){
                    GoodsBean goodsBean = new GoodsBean(mItem.getUrl(),mItem.getStypeid(),0,18,mItem.getObjectOwnerUid(),mItem.getCurrencyType());
                    // The reward dialog needs a fragment manager, so it opens only when the
                    // context is a BaseFragmentActivity.
                    if (getContext() instanceof BaseFragmentActivity){
                        RoundCornerDialog.newInstance().showView(((BaseFragmentActivity) getContext())
                                .getSupportFragmentManager(),0,-1,goodsBean,null);
                    }
                }else {
                    ToastUtils.instance().showTextToast(R.string.update_new_version_str);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 显示热卖标志*/
    private void showHitImg (int likeCount,int commentCount) {
        // Badge logic only runs inside DiscoverActivity, whose flags decide which single item gets
        // each badge.
        if (getContext() instanceof DiscoverActivity) {
            // Likes take precedence: 6 likes and 4 comments only try the leader badge, while 2
            // likes and 3 comments try the language badge.
            if (likeCount >= 5) {
                //赞数不少于5个 标记为领导人热卖提示
                if (((DiscoverActivity)getContext()).isShowLeaderPoliData()) {
                    ((DiscoverActivity)getContext()).setIsShowLeaderPoliDataInex(mItem.getTime());
                    ((DiscoverActivity)getContext()).setShowLeaderPoliData(false);
                }
            }else if (commentCount >= 3){
                //评论数不少于3个 标记为言论热卖提示
                if (((DiscoverActivity)getContext()).isShowLanguagePoliData()) {
                    ((DiscoverActivity)getContext()).setIsShowLanguagePoliDataIndex(mItem.getTime());
                    ((DiscoverActivity)getContext()).setShowLanguagePoliData(false);
                }
            }
            TemplateUtils.setDiscoverHintImageShow(mUserSign, likeCount, commentCount);
            //还原状态 避免重用
            //首先筛选出是哪个item 如果是该item则显示热卖图片
            if (((DiscoverActivity)getContext()).getIsShowLeaderPoliDataInex() == mItem.getTime()) {
                hintImg.setBackgroundResource(R.drawable.discover_user_leader_hint_img);
                hintImg.setVisibility(View.VISIBLE);
            }else if (((DiscoverActivity)getContext()).getIsShowLanguagePoliDataIndex() == mItem.getTime()){
                hintImg.setBackgroundResource(R.drawable.discover_user_language_hint_img);
                hintImg.setVisibility(View.VISIBLE);
            }else {
                hintImg.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 设置现在点赞的状态
     */
    void setZan() {
        // A selected like button means isFollowed is non-zero.
        if (mItem.getIsFollowed() == 0) {
            mIvZan.setSelected(false);
        } else {
            mIvZan.setSelected(true);
        }

        // Without user info the like count text is left unchanged and the badge check uses 0
        // likes, so such an item can only reach the comment-based badge.
        if (mItem.getUserInfo() == null) {
            showHitImg(0,mItem.getCommentCount());
        } else {
            mTvZanNum.setText(String.valueOf(mItem.getUserInfo().getUserCount()));
            showHitImg(mItem.getUserInfo().getUserCount(),mItem.getCommentCount());

        }

    }

    /**
     * Called from outside to update the comment count; mItem is read without a null check, so
     * getData must have run first.
     */
    public void setCommentCount(int commentCount) {
        if (mTvComment != null) {
            mTvComment.setText(String.valueOf(commentCount));
        }
        if (mItem.getUserInfo() == null) {
            // With no user info, the passed count drives the badge check with 0 likes.
            showHitImg(0,commentCount);
        } else {
            showHitImg(mItem.getUserInfo().getUserCount(),mItem.getCommentCount());

        }
    }

    @Override
    public AdData getAData() {
        // This template shows no ad data.
        return null;
    }

    @Override
    public int getTemplateType() {
        // Fixed type id for this template, matching the 231 in the class name.
        return 231;
    }


}
