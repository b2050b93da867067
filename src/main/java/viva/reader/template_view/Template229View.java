/*
 * Binds a TopicItem as a feed card showing the author portrait and name, the time, optional text,
 * a compact attached thumbnail with a shortened title, like and comment counts and a follow badge.
 * getData attaches this view as the click listener for the like, share, comment and portrait
 * views, and onDetached removes them again. Like state and counts drive showHitImg. Inside a
 * DiscoverActivity, showHitImg lets one item per hint kind claim a hint image once it passes a
 * like or comment threshold, and the activity stores the claiming item's time. A click while that
 * hint is visible only dismisses it and records the time in shared preferences.
 */
package viva.reader.template_view;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnorix.model.AdData;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.glideutil.GlideUtil;
import viva.reader.home.activity.DiscoverActivity;
import viva.reader.meta.topic.TopicItem;
import viva.reader.util.DateUtil;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.util.StringUtil;
import viva.reader.widget.ToastUtils;

public class Template229View extends BaseTemplateView {

    private ImageView mIvHeadImg, mIvFllow, mUserSign;
    private TextView mTvName, mTvType, mTvDate, mTvContent;
    private RelativeLayout mNoImgLayout;
    private ImageView mNoImgWzImg;
    private TextView mNoImgTitle;
    private ImageView mWzImgOne, mWzImgTwo, mWzImgThree;
    private TextView mTvWzTitle, mTvZanNum;
    private ImageView mIvZan, mIvShare, hintImg;
    private TextView mTvComment;
    /**
     * Item last bound by getData; the click handlers, setZan and showHitImg all read it, and
     * onClick ignores taps until it is set.
     */
    private TopicItem mItem;
    float density = VivaApplication.config.getDensity();
    private String mTopicInfoId = "";

    public Template229View(Context context) {
        super(context);
    }

    public Template229View(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Template229View(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initView() {
        mIvHeadImg = findViewById(R.id.temp_iv_head_img);
        mIvFllow = findViewById(R.id.temp_iv_head_follow);
        mUserSign = findViewById(R.id.temp_iv_head_sign);
        mTvName = findViewById(R.id.temp_tv_user_name);
        mTvType = findViewById(R.id.temp_tv_pl_type);
        mTvDate = findViewById(R.id.temp_tv_pl_time);
        mTvContent = findViewById(R.id.temp_tv_pl_content);
        mNoImgLayout = findViewById(R.id.temp_no_img_layout);
        mNoImgWzImg = findViewById(R.id.temp_iv_pl_img);
        mNoImgTitle = findViewById(R.id.temp_tv_pl_title);
        mWzImgOne = findViewById(R.id.temp_dongtai_img_one);
        mWzImgTwo = findViewById(R.id.temp_dongtai_img_two);
        mWzImgThree = findViewById(R.id.temp_dongtai_img_three);
        mTvWzTitle = findViewById(R.id.temp_tv_dongtai_title);
        mTvZanNum = findViewById(R.id.temp_tv_pl_zan_num);
        mIvZan = findViewById(R.id.temp_iv_pl_zan);
        mIvShare = findViewById(R.id.temp_iv_pl_share);
        hintImg = findViewById(R.id.temp_229_view_hint_img);
        mTvComment = findViewById(R.id.temp_tv_comment);
        TemplateUtils.setTextSpan(mTvName);
    }

    @Override
    public void onDetached() {
        // Removes the listeners that getData attaches and clears the backgrounds set by the hint
        // logic.
        if (mIvZan != null) {
            mIvZan.setOnClickListener(null);
        }
        if (mIvShare != null) {
            mIvShare.setOnClickListener(null);
        }
        if (mIvHeadImg != null) {
            mIvHeadImg.setOnClickListener(null);
        }
        if (mTvComment != null) {
            mTvComment.setOnClickListener(null);
        }
        if (hintImg != null) {
            hintImg.setBackgroundResource(0);
        }
        if (mUserSign != null) {
            mUserSign.setBackgroundResource(0);
        }
        // Later binding goes through getContext(), which this does not affect.
        mContext = null;
    }

    @Override
    public void getData(Object data, Bundle bundle, LayoutInflater inflater, String topicInfoId) {
        // instanceof is false for null, so null data is ignored too.
        if (!(data instanceof TopicItem)) {
            return;
        }
        mTopicInfoId = topicInfoId;
        // Attached on every bind because onDetached removes them; each click goes to onClick
        // below.
        mIvZan.setOnClickListener(this);
        mIvShare.setOnClickListener(this);
        mIvHeadImg.setOnClickListener(this);
        mTvComment.setOnClickListener(this);
        mItem = (TopicItem) data;
        // The cast applies to the product, so density keeps its fraction: at density 2.75 the
        // size is 93.
        int width = (int) (density * 34);
        int height = (int) (density * 34);
        bundle.putInt("width", width);
        bundle.putInt("height", height);
        // The bundle carries the target size to the loader and is cleared right after, so the next
        // load starts empty.
        GlideUtil.loadCircleImage(getContext(), mItem.getPortrait(), mIvHeadImg, bundle);
        bundle.clear();
        TemplateUtils.getName(getContext(), mItem, mTvName);
        mTvDate.setText(DateUtil.formatDiscoverTime(mItem.getTime()));

        // A description made only of whitespace counts as empty and hides the text.
        if (StringUtil.isEmpty(mItem.getDesc().trim())) {
            mTvContent.setVisibility(GONE);
        } else {
            mTvContent.setVisibility(VISIBLE);
            mTvContent.setText(mItem.getDesc());
        }
        setZan();
        mTvComment.setText(String.valueOf(mItem.getCommentCount()));
        // The badge appears for any subscribed value other than 0.
        if (mItem.getSubscribed() == 0) {
            mIvFllow.setVisibility(GONE);
        } else {
            mIvFllow.setVisibility(VISIBLE);
        }
        // Only the compact layout is used here; the three-image strip and its title are always
        // hidden.
        mNoImgLayout.setVisibility(VISIBLE);
        mWzImgOne.setVisibility(GONE);
        mWzImgTwo.setVisibility(GONE);
        mWzImgThree.setVisibility(GONE);
        mTvWzTitle.setVisibility(GONE);
        // Same truncation as above; at density 2 the thumbnail is 82 pixels square.
        width = (int) (density * 41);
        height = (int) (density * 41);
        bundle.putInt("width", width);
        bundle.putInt("height", height);
        GlideUtil.loadImage(getContext(), mItem.getImg(), 0.1f, 0, mNoImgWzImg, bundle);
        bundle.clear();
        // Titles longer than 12 characters keep their first 12 plus an ellipsis; a 15-character
        // title shows 12 characters and "...", and a 12-character one is shown whole.
        if (!mItem.getTitle().isEmpty() && mItem.getTitle().length() > 12) {
            mNoImgTitle.setText(String.format("%s...", mItem.getTitle().substring(0, 12)));
        } else {
            mNoImgTitle.setText(mItem.getTitle());
        }
        bundle.clear();
    }

    @Override
    public boolean performClick() {
        // While the hint is showing, a click only dismisses it and returns false without
        // performing the normal click.
        if (getContext() instanceof DiscoverActivity && hintImg.getVisibility() == VISIBLE) {
            // The hint's kind is found by matching this item's time against the index the activity
            // saved; that kind gets the current time stored and its index reset to -1.
            if (((DiscoverActivity) getContext()).getIsShowLanguagePoliDataIndex() == mItem.getTime()) {
                SharedPreferencesUtil.setDiscoverLanguagePolitData(getContext(), System.currentTimeMillis());
                ((DiscoverActivity) getContext()).setIsShowLanguagePoliDataIndex(-1L);

            } else if (((DiscoverActivity) getContext()).getIsShowLeaderPoliDataInex() == mItem.getTime()) {
                SharedPreferencesUtil.setDiscoverLeaderPolitData(getContext(), System.currentTimeMillis());
                ((DiscoverActivity) getContext()).setIsShowLeaderPoliDataInex(-1L);
            }

            ((DiscoverActivity) getContext()).getDiscoverPolitData();
            hintImg.setVisibility(GONE);
            return false;
        }
        return super.performClick();
    }

    @Override
    public void onClick(View v) {
        if (mItem == null)
            return;
        switch (v.getId()) {
            case R.id.temp_iv_pl_zan:
                // getIsFollowed serves as the liked flag here: 0 sends the like, and anything else
                // only shows a toast.
                if (mItem.getIsFollowed() == 0) {
                    TemplateUtils.topicLike(getContext(), mItem.getExt(), 22, false,
                            mItem.getUid(), new TemplateUtils.OnCustomListener() {
                                @Override
                                public void onSuccess(Object result) {
                                    if (mItem == null)
                                        return;
                                    if (mItem.getUserInfo() != null) {
                                        // On success the like count and flag are updated locally
                                        // and setZan redraws, without reloading the item.
                                        mItem.getUserInfo().setUserCount(mItem.getUserInfo().getUserCount() + 1);
                                    }
                                    mItem.setIsFollowed(1);
                                    setZan();
                                }
                            });
                } else {
                    ToastUtils.instance().showTextToast(getContext(), R.string.personal_dynamic_like);
                }
                break;
            case R.id.temp_iv_pl_share:
                TemplateUtils.shareState(getContext(), mItem, mTopicInfoId);
                break;
            case R.id.temp_tv_comment:// 评论
                TemplateUtils.comment(getContext(), mItem);
                break;
            case R.id.temp_iv_head_img:
                TemplateUtils.invoke(getContext(), mItem.getUid(), mItem.getUserType());
                break;
        }
    }


    /**
     * At most one hint kind is claimed per call. Five or more likes try the leader hint, and only
     * otherwise do three or more comments try the language hint, so 6 likes and 4 comments claim
     * only the leader hint. Claiming stores this item's time and turns the activity flag off, so
     * later items cannot claim the same kind.
     */
    private void showHitImg(int userCount, int commentCount) {
        if (getContext() instanceof DiscoverActivity) {
            if (userCount >= 5) {
                if (((DiscoverActivity) getContext()).isShowLeaderPoliData()) {
                    ((DiscoverActivity) getContext()).setIsShowLeaderPoliDataInex(mItem.getTime());
                    ((DiscoverActivity) getContext()).setShowLeaderPoliData(false);
                }

            } else if (commentCount >= 3) {
                if (((DiscoverActivity) getContext()).isShowLanguagePoliData()) {
                    ((DiscoverActivity) getContext()).setIsShowLanguagePoliDataIndex(mItem.getTime());
                    ((DiscoverActivity) getContext()).setShowLanguagePoliData(false);
                }
            }

            // The hint image is then chosen by which saved index matches this item's time, with
            // leader checked first; with no match it is hidden.
            TemplateUtils.setDiscoverHintImageShow(mUserSign, userCount, commentCount);
            if (((DiscoverActivity) getContext()).getIsShowLeaderPoliDataInex() == mItem.getTime()) {
                hintImg.setBackgroundResource(R.drawable.discover_user_leader_hint_img);
                hintImg.setVisibility(VISIBLE);
            } else if (((DiscoverActivity) getContext()).getIsShowLanguagePoliDataIndex() == mItem.getTime()) {
                hintImg.setBackgroundResource(R.drawable.discover_user_language_hint_img);
                hintImg.setVisibility(VISIBLE);
            } else {
                hintImg.setVisibility(GONE);
            }
        }
    }

    /**
     * Redraws the like state and re-runs the hint check; without user info, the count text is left
     * as it was and 0 likes are assumed.
     */
    void setZan() {
        mIvZan.setSelected(mItem.getIsFollowed() != 0);
        if (mItem.getUserInfo() != null) {
            mTvZanNum.setText(String.valueOf(mItem.getUserInfo().getUserCount()));
            showHitImg(mItem.getUserInfo().getUserCount(), mItem.getCommentCount());
        } else {
            showHitImg(0, mItem.getCommentCount());
        }
    }

    /**
     * mItem is read without a null check, so call this only after getData has bound an item.
     */
    public void setCommentCount(int commentCount) {
        if (mTvComment != null) {
            mTvComment.setText(String.valueOf(commentCount));
        }

        if (mItem.getUserInfo() != null) {
            showHitImg(mItem.getUserInfo().getUserCount(), mItem.getCommentCount());
        } else {
            showHitImg(0, commentCount);
        }
    }

    @Override
    public AdData getAData() {
        return null;
    }

    @Override
    public int getTemplateType() {
        return 229;
    }

    @Override
    public void onCreateAd() {

    }
}
