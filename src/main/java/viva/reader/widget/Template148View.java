/*
 * Binds one topic item into a list card with a thumbnail, a title, either a hot count or
 * live-broadcast details, and a strip of users who recommended the item. onFinishInflate looks up
 * the child views, and the four-argument getData fills them afterwards; it must not run earlier,
 * because it uses those fields without null checks. Items with stype id 18 are treated as live:
 * the hot count is hidden, and status 1, 2 or 3 chooses between a participant count or start time
 * and sets a corner badge. Any other item shows the hot count and hides the live views. The two
 * remaining getData overloads are empty.
 */
package viva.reader.widget;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import viva.reader.R;
import viva.reader.activity.UserListActivity;
import viva.reader.app.VivaApplication;
import viva.reader.bean.LikeUserImg;
import viva.reader.bean.UserInfo;
import viva.reader.glideutil.GlideUtil;
import viva.reader.interface_viva.TopicFragmentData;
import viva.reader.meta.topic.TopicItem;
import viva.reader.util.DataTools;
import viva.reader.util.DateUtil;

public class Template148View extends LinearLayout implements TopicFragmentData {

    /**
     * Set by every constructor; getData does nothing while it is null.
     */
    Context mContext;
    ImageView image;
    TopicTitleTextView title;
    TextView hot;
    TextView time;
    TextView makeTop;

    ImageView hotString;
    /**
     * Corner badge for live items; its drawable follows the live status.
     */
    ImageView liveState;
    ViewGroup relaUser;
    CircularImage img1, img2, img3, img4;
    TextView tvNum, tv;

    public Template148View(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    public Template148View(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public Template148View(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * The tem146_* ids match the ones the other templates look up for their user strip.
     */
    void loadTemplate148ViewId() {

        image = (ImageView) findViewById(R.id.template148_imageview);
        title = (TopicTitleTextView) findViewById(R.id.template148_title);
        hot = (TextView) findViewById(R.id.template_hot_count_textView);
        time = (TextView) findViewById(R.id.template_update_time_textView);
        makeTop = (TextView) findViewById(R.id.template_make_top);
        liveState = (ImageView) findViewById(R.id.template_jiaobiao_icon);//直播状态
        hotString = (ImageView) findViewById(R.id.template_hot_count_textViewString);//hot
        relaUser = (ViewGroup) findViewById(R.id.template148_user_rela);
        img1 = (CircularImage) findViewById(R.id.tem146_user_img1);
        img2 = (CircularImage) findViewById(R.id.tem146_user_img2);
        img3 = (CircularImage) findViewById(R.id.tem146_user_img3);
        img4 = (CircularImage) findViewById(R.id.tem146_user_img4);
        tvNum = (TextView) findViewById(R.id.tem146_user_num);
        tv = (TextView) findViewById(R.id.tem146_user_text);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clears only the card's own handlers on detach; the user-strip handler set in getData
        // stays on relaUser.
        setOnClickListener(null);
        setOnLongClickListener(null);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // In a layout preview the lookups are skipped, and every view field stays null.
        if (isInEditMode()) {
            return;
        }
        loadTemplate148ViewId();
    }

    @SuppressWarnings("static-access")
    @Override
    public void getData(Object obj, Bundle imageBundle, LayoutInflater mInfalert, String url) {
        // There is no fallback to getContext() here; a null context simply ends binding.
        if(mContext == null){
            return;
        }

        // Null or non-TopicItem input leaves the card as it was.
        if (obj != null && obj instanceof TopicItem) {
            final TopicItem object = (TopicItem) obj;
            // density keeps its fraction when scaling: 2.75 gives 291x184, 3.0 gives 318x201.
            int width = (int) (VivaApplication.config.getDensity() * 106);
            int height = (int) (VivaApplication.config.getDensity() * 67);

            // imageBundle must be non-null; it carries the target size to GlideUtil under the keys
            // width and height.
            imageBundle.putInt("width", width);
            imageBundle.putInt("height", height);

            GlideUtil.loadImage(mContext, object.getImg(), 0.1f, 0, image, imageBundle);
            // Emptied right after the load so the size keys do not stay in the caller's bundle.
            imageBundle.clear();

            if (object.isIsread()) {
                title.setRead(true);
            } else {
                title.setRead(false);
            }

            // A null or empty title hides the title view instead of leaving a blank line.
            if (TextUtils.isEmpty(object.getTitle())) {
                title.setVisibility(View.GONE);
            } else {
                title.setVisibility(View.VISIBLE);
                title.setText(object.getTitle());
            }

            // Live items hide the hot count entirely and use the time view for either a
            // participant count or a start time.
            if (object.getStypeid() == 18) {   //直播
                hot.setVisibility(View.GONE);
                hotString.setVisibility(View.GONE);
                // A status other than 1, 2 or 3 matches no case, leaving time and liveState as an
                // earlier bind left them.
                switch (object.getStatus()) {
                    case 1:   //直播中状态
                        time.setVisibility(View.VISIBLE);
                        // Participants: 0 or less hides the line, 2500 shows 2500 followed by the
                        // participant suffix, and any count above 999999 shows the fixed
                        // million-plus text.
                        if (object.getSubCount() <= 0) {
                            time.setVisibility(View.GONE);
                        } else if (object.getSubCount() > 999999) {
                            time.setText("100万+人参与");
                        } else {
                            time.setText(("" + object.getSubCount()) + "人参与");
                        }
                        liveState.setVisibility(View.VISIBLE);
                        liveState.setImageResource(R.drawable.template_live_state_liveing);
                        break;
                    case 2:   //预告
                        // A start time of 0 or less hides the line; otherwise DateUtil formats it.
                        if (object.getTime() > 0) {
                            time.setVisibility(View.VISIBLE);
                            time.setText(DateUtil.getLiveTime(object.getTime()) + "");
                        } else {
                            time.setVisibility(View.GONE);
                        }

                        liveState.setVisibility(View.VISIBLE);
                        liveState.setImageResource(R.drawable.template_live_state_trailer);
                        break;
                    // Review uses the same participant-count rules as status 1, with the review
                    // badge instead.
                    case 3:    //回顾
                        time.setVisibility(View.VISIBLE);
                        if (object.getSubCount() <= 0) {
                            time.setVisibility(View.GONE);
                        } else if (object.getSubCount() > 999999) {
                            time.setText("100万+人参与");
                        } else {
                            time.setText(("" + object.getSubCount()) + "人参与");
                        }
                        liveState.setVisibility(View.VISIBLE);
                        liveState.setImageResource(R.drawable.template_live_state_review);
                        break;
                }
            } else {//不是直播
                int hotnum = object.getHot();//获取HOT值
                // Non-live items pass the hot value to DataTools together with both hot views and
                // the resources.
                DataTools.getHotNum(hot, hotString, hotnum, mContext.getResources());
                liveState.setVisibility(View.GONE);
                time.setVisibility(View.GONE);
            }


            //好友推荐
            final UserInfo userInfo = object.getUserInfo();
            // The strip shows only for a non-null UserInfo with a positive user count; otherwise
            // it is hidden.
            if (object.getUserInfo() != null && object.getUserInfo().getUserCount() > 0) {
                relaUser.setVisibility(View.VISIBLE);
                ArrayList<LikeUserImg> likeUserList = userInfo.getLikeUserList();
                if (likeUserList != null && likeUserList.size() > 0) {
                    int count = likeUserList.size();
                    if (count > 0) {
                        img1.setVisibility(View.GONE);
                        img2.setVisibility(View.GONE);
                        img3.setVisibility(View.GONE);
                    }
                    // Avatars fill img1 to img3 in list order; entries past index 2 are ignored.
                    for (int i = 0; i < count; i++) {
                        if (i == 0) {
                            img1.setVisibility(View.VISIBLE);
                            GlideUtil.loadUserImg(mContext, likeUserList.get(i).getHeadIcon(), 1, img1, likeUserList.get(i).getStatus());
                        } else if (i == 1) {
                            img2.setVisibility(View.VISIBLE);
                            GlideUtil.loadUserImg(mContext, likeUserList.get(i).getHeadIcon(), 1, img2, likeUserList.get(i).getStatus());
                        } else if (i == 2) {
                            img3.setVisibility(View.VISIBLE);
                            GlideUtil.loadUserImg(mContext, likeUserList.get(i).getHeadIcon(), 1, img3, likeUserList.get(i).getStatus());
                        }
                    }
                }
                int userCount = userInfo.getUserCount();
                // The shown count caps at 99+: 100 or more becomes "99+", while 57 stays "57".
                if (userCount > 99) {
                    tvNum.setText("99+");
                } else {
                    tvNum.setText(String.valueOf(userCount));
                }

                // img4 shows for more than three users, whatever the list length.
                if (userCount > 3) {
                    img4.setVisibility(View.VISIBLE);
                } else {
                    img4.setVisibility(View.GONE);
                }

                if (object.getUserInfo().getType() == 1) {
                    tv.setText("位好友向您推荐这篇文章");
                } else {
                    tv.setText("位同兴趣用户向您推荐这篇文章");
                }
                // User type 1 maps to list type 3, and any other type to 4.
                final int userlistType = object.getUserInfo().getType() == 1 ? 3 : 4;
                relaUser.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener captures this call's object, and each bind that shows the
                        // strip sets a new listener in its place.
                        UserListActivity.invoke(mContext, userlistType, "" + object.getUrl());
                    }
                });
            } else {
                relaUser.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void getData(Object mobj, int position, int offset) {
    }

    @Override
    public void getData(Object mTitle, ArticleCommentBar mbar, XListView mList, int mPosition,
                        int mTmp, boolean mFlag, int mOffsetY, int mHeightY) {


    }

}
