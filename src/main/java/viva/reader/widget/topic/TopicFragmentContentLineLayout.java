/*
 * Binds one topic feed row: author name, a title with the search keyword shown in red, relative
 * time, description, an image area chosen by the model's template, and a bottom bar with comment
 * and follow counts plus a follow button or a status icon. getData(Object,int,int) does the
 * binding and expects onFinishInflate to have already cached the child views. A follow tap sends
 * the HTTP request on a worker thread; the result code comes back through mHandler, which updates
 * the model, redraws the bar only if this row still shows that model, and passes the model to
 * TopicActivity. The isFollowing and isFollow fields are shared between the click path and
 * mHandler, so only one follow request runs per row at a time.
 */
package viva.reader.widget.topic;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import viva.reader.R;
import viva.reader.activity.CreateTopicActivity;
import viva.reader.activity.TopicContentActivity;
import viva.reader.app.VivaApplication;
import viva.reader.glideutil.GlideUtil;
import viva.reader.home.TopicActivity;
import viva.reader.interface_viva.TopicFragmentData;
import viva.reader.meta.Login;
import viva.reader.meta.topicfeed.TopicContentModel;
import viva.reader.mine.activity.PersonalHomePageActivity;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.util.AndroidUtil;
import viva.reader.util.CommonUtils;
import viva.reader.util.DateUtil;
import viva.reader.widget.ArticleCommentBar;
import viva.reader.widget.ToastUtils;
import viva.reader.widget.TopicTitleTextView;
import viva.reader.widget.XListView;

/**
 * Implements TopicFragmentData so an adapter can push data through the three getData overloads;
 * only the (Object,int,int) one binds the row, and the Bundle one only records the tag id that
 * getMine_feed_more_img checks.
 */
public class TopicFragmentContentLineLayout extends LinearLayout implements View.OnClickListener,TopicFragmentData {
    private FrameLayout topic_bottom_img;
    private FrameLayout topic_bottom_layout;
    private TextView topic_name;
    private TextView topic_time;
    private TopicTitleTextView topic_title;
    private TextView topic_content;
    private ImageView fragment_topic_guanzhu_img;
    private ImageView mine_feed_more_img;
    PicutureAdapter mPicutureAdapter;
    /**
     * Side length in pixels of each thumbnail in the three-image grid; onFinishInflate replaces
     * the default of 75 with a third of the screen width left after 46dp.
     */
    int img_w=75;
    private TextView gaunzhuButtonText;
    private TopicContentModel mData;
    /**
     * Taken from the model on each bind; it is sent to the detail screen and is the text that
     * setKeyRed highlights.
     */
    private String title="";
    /**
     * Stays -1 until getData binds the row, and mHandler treats -1 as "never bound"; type 3 turns
     * the bottom bar into status-icon mode.
     */
    private int mType = -1;
    /**
     * Direction of the pending follow request, true for follow and false for unfollow; mHandler
     * reads it when the result arrives.
     */
    private boolean isFollow = false;
    /**
     * True from a follow tap until mHandler handles the result, so repeated taps start no second
     * request.
     */
    private boolean isFollowing = false;
    /**
     * These bottom-bar fields are looked up again each time setGuanzhu inflates a new bar, so they
     * always point at the latest bar; they are null before the first bind, which is why upDate
     * checks them.
     */
    private TextView commentCountText;
    private TextView guanzhuCounText;
    private LinearLayout guanzhuButtonLayout;
    private ImageView fragment_topic_status_img;

    public TopicFragmentContentLineLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // In the layout editor preview, stop before looking up children and reading
        // VivaApplication.config.
        if (this.isInEditMode()) return;
        autoLoad_fragment_contentlinelayout();
        topic_name.setOnClickListener(this);
        this.setOnClickListener(this);
        // Example: on a 1080px-wide screen where 46dp is 138px, (1080 - 138) / 3 gives img_w =
        // 314.
        img_w = (int) (((float) VivaApplication.config.getWidth()-AndroidUtil.dip2px(getContext(), 46))/3);
    }


    /**
     * getData and the setters use these views without null checks, so this lookup must run before
     * any bind.
     */
    public void autoLoad_fragment_contentlinelayout() {
        topic_name = (TextView) findViewById(R.id.topic_name);
        topic_time = (TextView) findViewById(R.id.topic_time);
        topic_title = (TopicTitleTextView) findViewById(R.id.topic_title);
        topic_content = (TextView) findViewById(R.id.topic_content);
        topic_bottom_img = (FrameLayout) findViewById(R.id.topic_bottom_img);
        topic_bottom_layout = (FrameLayout) findViewById(R.id.topic_bottom_layout);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clears follow results still queued on mHandler, so none of them updates the model or the
        // widgets after the row leaves the window.
        mHandler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    @Override
    public void onClick(View v) {
        // The row root and topic_name both send their clicks here, and so does the follow button
        // once setGuanzhu has attached this listener; the case is chosen by view id.
        switch (v.getId()) {
            case R.id.topic_fragment_contentlinelayout:
                // Status 3 makes a row tap do nothing, status 2 opens the create-topic screen for
                // this url, status 0 shows a toast, and any other status opens the detail screen.
                if(mData.getStatus()==3)
                {
                    return;
                }
                if(mData.getStatus()==2)
                {
                    CreateTopicActivity.invoke(getContext(), mData.getUrl()+"", null);
                }
                else {
                    if(mData.getStatus()==0)
                    {
                        ToastUtils.instance().showTextToast(R.string.topic_pass_loading);
                        return ;
                    }
                    // Builds the extras for the detail screen; setClick(true) marks the model as
                    // read, so the next bind draws the title through topic_title.setRead(true).
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isComment", true);
                    bundle.putInt("type", mData.getStypeid());
                    bundle.putString("title", title);
                    mData.setClick(true);
                    bundle.putInt("clickItemPosition", mData.getClickItemPosition());

                    bundle.putString("topicId", mData.getUrl());
                    bundle.putString("topicArticleUrl", mData.getFileurl());
                    bundle.putInt("fromPosition", mType);
                    // The cast requires the row's Context to be an Activity, because the detail
                    // screen is started for a result.
                    TopicContentActivity.startForResult((Activity) getContext(), bundle);
                }
                break;
            case R.id.topic_name:
                // An author tap is blocked for status 0 in the same way as a row tap.
                if(mData.getStatus()==0)
                {
                    ToastUtils.instance().showTextToast(R.string.topic_pass_loading);
                    return ;
                }
                if (getContext() == null)
                    return;
                PersonalHomePageActivity.invoke(getContext(), mData.getUid(), 20);
                break;
            case R.id.fragment_topic_guanzhu_button_linearlayout:

                // The network check comes first, so no thread starts and isFollowing stays false
                // when offline.
                if (!NetworkUtil.isNetConnected(getContext())){
                    ToastUtils.instance().showTextToast(getResources().getString(R.string.network_not_available));
                    return;
                }
                if (isFollowing)
                    return;
                // A null model shows the failure toast instead of starting a request.
                if (mData != null) {
                    isFollowing = true;
                    // The model is captured here so the worker thread and the result message keep
                    // the model that was tapped, even if the row is bound to another model before
                    // the reply arrives.
                    final TopicContentModel data = mData;
                    // The current isFollowed value picks the request: 0 sends topicFollow(url, 1)
                    // to follow, and 1 sends topicFollow(url, 0) to unfollow.
                    if (mData.getIsFollowed() == 0) {
                        isFollow = true;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // topicFollow runs off the UI thread; the Result code becomes
                                // msg.what and the model becomes msg.obj, and the Handler's looper
                                // runs the message on the thread that created the view.
                                Result<Void> re = new HttpHelper().topicFollow(data.getUrl(), 1);
                                mHandler.sendMessage(mHandler.obtainMessage(re.getCode(), data));
                            }
                        }).start();
                        // The model goes to TopicActivity keyed by its url right away, before the
                        // server replies; getData reads the same map back when rows are bound
                        // again.
                        if(getContext()!=null&&getContext() instanceof  TopicActivity) {
                            ((TopicActivity) getContext()).setTopicFollowHashMap(mData.getUrl(), mData);
                        }

                    } else if (mData.getIsFollowed() == 1) {
                        isFollow = false;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Result<Void> re = new HttpHelper().topicFollow(data.getUrl(), 0);
                                mHandler.sendMessage(mHandler.obtainMessage(re.getCode(), data));
                            }
                        }).start();
                        if(getContext()!=null&&getContext() instanceof  TopicActivity) {
                            ((TopicActivity) getContext()).setTopicFollowHashMap(mData.getUrl(), mData);
                        }

                    }
                }
                else
                {
                    ToastUtils.instance().showTextToast(getResources().getString(R.string.topic_follow_fail));
                }
                break;
        }
    }
    /**
     * Handles follow results by their server code in msg.what; every path except the early return
     * in case 0 ends by re-enabling follow taps.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The model the request was sent for. The row may since have been bound to another.
            TopicContentModel mData = (TopicContentModel) msg.obj;
            switch (msg.what) {
                // Code 0: the request went through, and isFollow decides which way to change the
                // model.
                case 0:
                    // With no model or an unbound row nothing changes, and the failure toast shows
                    // only when the request was an unfollow.
                    if (mData == null||mType==-1) {
                        if (!isFollow)
                            ToastUtils.instance().showTextToast(getResources().getString(R.string.topic_follow_fail));
                        return;
                    }
                    if (isFollow) {
                        mData.setIsFollowed(1);
                        mData.setFollowCount(mData.getFollowCount() + 1);
                        // The model is always updated, but the bar is redrawn only when this row
                        // still shows the same model object; otherwise a later bind shows the new
                        // state.
                        if (mData == TopicFragmentContentLineLayout.this.mData)
                            upDate(mType, mData.getIsFollowed(), mData.getFollowCount(), mData.getCommentCount());
                        if(getContext()!=null&&getContext() instanceof  TopicActivity) {
                            ((TopicActivity) getContext()).setTopicFollowHashMap(mData.getUrl(), mData);
                        }
                    } else {
                        mData.setIsFollowed(0);
                        // The count is clamped at zero, so unfollowing with followCount 0 leaves 0
                        // instead of -1.
                        if(mData.getFollowCount()-1<0)
                        {
                            mData.setFollowCount(0);
                        }
                        else
                        {
                            mData.setFollowCount(mData.getFollowCount() - 1);
                        }
                        if (mData == TopicFragmentContentLineLayout.this.mData)
                            upDate(mType, mData.getIsFollowed(), mData.getFollowCount(), mData.getCommentCount());
                        if(getContext()!=null&&getContext() instanceof  TopicActivity) {
                            ((TopicActivity) getContext()).setTopicFollowHashMap(mData.getUrl(), mData);
                        }
                    }
                    break;
                // For -41204 the model moves to followed with one more follower, but only if it
                // still reads as unfollowed, so a repeated result does not add twice.
                case -41204:
                    if (mData.getIsFollowed() == 0) {
                        mData.setIsFollowed(1);
                        mData.setFollowCount(mData.getFollowCount() + 1);
                        if (mData == TopicFragmentContentLineLayout.this.mData)
                            upDate(mType, mData.getIsFollowed(), mData.getFollowCount(), mData.getCommentCount());
                        if(getContext()!=null&&getContext() instanceof  TopicActivity) {
                            ((TopicActivity) getContext()).setTopicFollowHashMap(mData.getUrl(), mData);
                        }
                    }
                    break;
                case -41206:
                    // For -41206 the model moves to unfollowed with one fewer follower, but only
                    // if it still reads as followed.
                    if (mData.getIsFollowed() == 1) {
                        mData.setIsFollowed(0);
                        mData.setFollowCount(mData.getFollowCount() - 1);
                        if (mData == TopicFragmentContentLineLayout.this.mData)
                            upDate(mType, mData.getIsFollowed(), mData.getFollowCount(), mData.getCommentCount());
                        if(getContext()!=null&&getContext() instanceof  TopicActivity) {
                            ((TopicActivity) getContext()).setTopicFollowHashMap(mData.getUrl(), mData);
                        }
                    }
                    break;
                // -41207 changes nothing and shows no toast.
                case -41207:
                    break;
                // Any other code leaves the model as it was and shows the failure toast.
                default:
                    ToastUtils.instance().showTextToast(getResources().getString(R.string.topic_follow_fail));
                    break;
            }
            isFollowing = false;
            guanzhuButtonLayout.setEnabled(true);
        super.handleMessage(msg);
        }
    };
    @Override
    public void getData(Object object,int type,int position) {
        if (object != null && object instanceof TopicContentModel) {
            mData = (TopicContentModel) object;
        }
        if(mData==null||getContext()==null)return;
        // A coner value of 102 gives the row a grey background, and any other value gives it a
        // white one.
        if(mData.getConer()==102)
        {
            this.setBackgroundColor(getResources().getColor(R.color.color_f3f3f3));
        }
        else
        {
            this.setBackgroundColor(getResources().getColor(R.color.color_white));
        }
        mType = type;
        // The list position is stored on the model so a row tap can send it to the detail screen
        // as clickItemPosition.
        mData.setClickItemPosition(position);
        topic_name.setOnClickListener(this);
        title = mData.getTitle();

        // Stypeid 17 shows ext, and an anonymous topic with any other stypeid shows a fixed label;
        // both disable the name and grey it. A non-anonymous topic enables the name and shows ext.
        // Any other isAnonymous value keeps the name state from the previous bind.
        if (mData.getIsAnonymous()==1||mData.getStypeid()==17) {

            if(mData.getStypeid()!=17)
            {
                StringBuilder sb=new StringBuilder();
                sb.append("匿名用户");
                topic_name.setText(sb.toString());
                topic_name.setEnabled(false);
            }
            else
            {
                topic_name.setText(mData.getExt());
                topic_name.setEnabled(false);
            }
            topic_name.setTextColor(Color.parseColor("#aaaaaa"));
        }
        else if(mData.getIsAnonymous()==0)
        {
            topic_name.setEnabled(true);
            topic_name.setText(mData.getExt());
            topic_name.setTextColor(getContext().getResources().getColor(R.color.topic_article_comment_title_day));
        }
        if (mData.isClick()) {
            topic_title.setRead(true);

        } else {
            topic_title.setRead(false);
        }
        // While a search keyword is set in the app config, each occurrence of it in the title is
        // shown in red; otherwise the plain title is used.
        if(!TextUtils.isEmpty(VivaApplication.config.mSearchKeyWord))
        {
            topic_title.setText(setKeyRed(title,VivaApplication.config.mSearchKeyWord));
        }
        else
        {
            topic_title.setText(title);
        }
        topic_time.setText(DateUtil.getDistanceTime(mData.getTime()));
        topic_time.setTextColor(getContext().getResources().getColor(R.color.color_0));
        if (!TextUtils.isEmpty(mData.getDesc())) {
            topic_content.setVisibility(View.VISIBLE);
            topic_content.setText(mData.getDesc());
        } else {
            topic_content.setVisibility(View.GONE);
        }
        // Type 3 rows take their colours from status: status 3 greys name, title and description,
        // and otherwise the anonymous flag chooses the name colour.
        if (mType == 3) {
            if(mData.getStatus()==3)
            {
                topic_name.setEnabled(false);
                topic_name.setTextColor(Color.parseColor("#aaaaaa"));
                topic_title.setTextColor(Color.parseColor("#999999"));
                topic_content.setTextColor(Color.parseColor("#999999"));
            }
           else if (mData.getIsAnonymous() == 0) {
                topic_name.setTextColor(getContext().getResources().getColor(R.color.topic_article_comment_title_day));
                topic_title.setTextColor(getContext().getResources().getColor(R.color.topic_item_title_selector));
                topic_content.setTextColor(getContext().getResources().getColor(R.color.topic_item_title_selector));
            } else if (mData.getIsAnonymous() == 1)
            {
                topic_name.setTextColor(Color.parseColor("#aaaaaa"));
                topic_name.setEnabled(false);

            }
        }
        // Template picks the image area: 143 hides it, 144 shows up to three images from img,
        // image02 and image03 with empty ones skipped, 145 shows one large image, and 146 shows a
        // thumbnail beside the subtitle. Any other template keeps the area from the previous bind.
        if (mData.getTemplate() == 143) {
            topic_bottom_img.setVisibility(View.GONE);
        } else if (mData.getTemplate() == 144) {
            topic_bottom_img.setVisibility(View.VISIBLE);
            ArrayList<String> imgUrls = new ArrayList<String>();
            if (!TextUtils.isEmpty(mData.getImg())) {
                imgUrls.add(mData.getImg());
            }
            if (!TextUtils.isEmpty(mData.getImage02())) {
                imgUrls.add(mData.getImage02());
            }
            if (!TextUtils.isEmpty(mData.getImage03())) {
                imgUrls.add(mData.getImage03());
            }
            setThreeImg(imgUrls);
        } else if (mData.getTemplate() == 145) {
            topic_bottom_img.setVisibility(View.VISIBLE);
            topic_bottom_img.setPadding(0, 0, 0, 0);
            setBigImg(mData.getImg());
        } else if (mData.getTemplate() == 146) {
            topic_bottom_img.setVisibility(View.VISIBLE);
            setLeftImgRightText(mData.getBigimg(), mData.getSubtitle());
        }
        // If TopicActivity holds an entry for this url, its follow count and flag overwrite the
        // model's, so a follow change made on another row of the same topic shows up here too.
        if(getContext()!=null&&(getContext()) instanceof TopicActivity)
        {
            TopicContentModel topicContentModel=(TopicContentModel)((TopicActivity)(getContext())).getTopicFollowHasMap().get(mData.getUrl());
            if(topicContentModel!=null)
            {
                mData.setFollowCount(topicContentModel.getFollowCount());
                mData.setIsFollowed(topicContentModel.getIsFollowed());
            }
        }
        // The bottom bar is rebuilt from scratch on every bind.
        setGuanzhu(mType, mData.getIsFollowed(), mData.getFollowCount(), mData.getCommentCount(), mData.getStatus());
    }

    /**
     * Updates the text of the bar that already exists, without inflating it again; it returns if
     * no bar has been built yet.
     */
    private void upDate(int type, int isFollowed, int followCount, int commentCount) {
        if (guanzhuButtonLayout == null)
            return;
        if (commentCountText == null)
            return;
        if (guanzhuCounText == null)
            return;
        String commentConut = "";
        // Counts of 1,000,000 or more go through CommonUtils.getCount with 万 appended, and smaller
        // counts are shown as the plain integer, e.g. 999999 gives "999999"; the two branches
        // cover every int, so the text is never left empty.
        if (commentCount >= 1000000) {
            commentConut = CommonUtils.getCount(commentCount) + "万";
        } else if (commentCount < 1000000) {
            commentConut = commentCount + "";
        }
        commentCountText.setText(commentConut);

        String followCountText = "";
        if (followCount >= 1000000) {
            followCountText = CommonUtils.getCount(followCount) + "万";
        } else if (followCount < 1000000) {
            followCountText = followCount + "";
        }
        guanzhuCounText.setText(followCountText);
            // Type 3 rows have no follow button, so only the counts are updated for them.
            if (type != 3) {
                if (isFollowed == 1) {
                    gaunzhuButtonText.setText("已关注");
                    gaunzhuButtonText.setTextColor(Color.parseColor("#cccccc"));
                    fragment_topic_guanzhu_img.setVisibility(View.GONE);
                } else {
                    gaunzhuButtonText.setText("关注");
                    gaunzhuButtonText.setTextColor(Color.parseColor("#cbad5f"));
                    fragment_topic_guanzhu_img.setVisibility(View.VISIBLE);
                }
            }

    }

    /**
     * Inflates a new bar into topic_bottom_layout, replacing the old one, and points the bar
     * fields and the follow-button listener at it before filling in counts and state.
     */
    private void setGuanzhu(int type, int isFollowed, int followCount, int commentCount, int status) {
        topic_bottom_layout.removeAllViews();
        View v = LayoutInflater.from(getContext()).inflate(R.layout.fragment_topic_guanzhu, null);
        topic_bottom_layout.addView(v);
        commentCountText = (TextView) v.findViewById(R.id.fragment_topic_guanzhu_comment);
        guanzhuCounText = (TextView) v.findViewById(R.id.fragment_topic_guanzhu_count);

        gaunzhuButtonText = (TextView) v.findViewById(R.id.fragment_topic_guanzhu_button);
        guanzhuButtonLayout = (LinearLayout) v.findViewById(R.id.fragment_topic_guanzhu_button_linearlayout);
        fragment_topic_guanzhu_img = (ImageView) v.findViewById(R.id.fragment_topic_guanzhu_img);
        fragment_topic_status_img = (ImageView) v.findViewById(R.id.fragment_topic_status_img);
        mine_feed_more_img = (ImageView) v.findViewById(R.id.mine_feed_more_img);
        guanzhuButtonLayout.setOnClickListener(this);
        guanzhuButtonLayout.setEnabled(true);
        String commentConut = "";
        if (commentCount >= 1000000) {
            commentConut = CommonUtils.getCount(commentCount) + "万";
        } else if (commentCount < 1000000) {
            commentConut = commentCount + "";
        }
        commentCountText.setText(commentConut);
        String followCountText = "";
        if (followCount >= 1000000) {
            followCountText = CommonUtils.getCount(followCount) + "万";
        } else if (followCount < 1000000) {
            followCountText = followCount + "";
        }
        guanzhuCounText.setText(followCountText);
        // The follow button is hidden on the user's own topics; because each bind inflates a fresh
        // bar, a button hidden for one row does not stay hidden when the view is reused for
        // another.
        if (mData.getUid() == Login.getLoginId(getContext())) {
            if (guanzhuButtonLayout != null) {
                guanzhuButtonLayout.setVisibility(View.GONE);
            }
        }
        // Type 3 hides the follow button and shows a status icon for statuses 0 to 3; any other
        // status leaves the icon visible with the layout's default background.
        if (type == 3) {
            if (guanzhuButtonLayout != null) {
                guanzhuButtonLayout.setVisibility(View.GONE);
            }
            fragment_topic_status_img.setVisibility(View.VISIBLE);

            switch (status) {
                case 0:
                    fragment_topic_status_img.setBackgroundResource(R.drawable.topic_ing_day);
                    break;
                case 1:

                    fragment_topic_status_img.setBackgroundResource(R.drawable.topic_pass_day);
                    break;
                case 2:

                    fragment_topic_status_img.setBackgroundResource(R.drawable.topic_unpass_day);
                    break;
                case 3:

                    fragment_topic_status_img.setBackgroundResource(R.drawable.topic_outline_day);

                    break;
                default:
                    break;
            }
        } else {
            if (isFollowed == 1) {
                gaunzhuButtonText.setText("已关注");
                gaunzhuButtonText.setTextColor(Color.parseColor("#cccccc"));
                fragment_topic_guanzhu_img.setVisibility(View.GONE);
            } else {
                gaunzhuButtonText.setText("关注");
                gaunzhuButtonText.setTextColor(Color.parseColor("#cbad5f"));
                fragment_topic_guanzhu_img.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Fills the image area with a grid of at most three thumbnails; with an empty list no adapter
     * is set, so the grid stays empty.
     */
    private void setThreeImg(ArrayList<String> imgUrl) {
        topic_bottom_img.removeAllViews();
        View v = LayoutInflater.from(getContext()).inflate(R.layout.fragment_topic_threeimg, null);
        topic_bottom_img.addView(v);
        TopicGridView gridView = (TopicGridView) v.findViewById(R.id.fragment_topic_threegridview);
        TextView countText = (TextView) v.findViewById(R.id.fragment_topic_count_icon);

        // A picture count badge appears only above three, e.g. piccount 5 shows "5 图".
        if(mData.getPiccount()>3)
        {
            countText.setVisibility(View.VISIBLE);
            countText.setText(mData.getPiccount()+" 图");
        }
        if (imgUrl != null && imgUrl.size() > 0) {
            // getData passes at most three urls, but the list is still cut to its first three
            // before it reaches the adapter.
            if (imgUrl.size() > 3) {
                List<String> url = imgUrl.subList(0, 3);
                mPicutureAdapter = new PicutureAdapter(url);
            } else {
                mPicutureAdapter = new PicutureAdapter(imgUrl);
            }
            gridView.setAdapter(mPicutureAdapter);
            // The grid is set to disabled, not clickable and not pressed.
            gridView.setEnabled(false);
            gridView.setPressed(false);
            gridView.setClickable(false);
        }
    }

    /**
     * Serves the thumbnail urls to the three-image grid, one square ImageView per url.
     */
    private class PicutureAdapter extends BaseAdapter {

        List<String> imgurl;

        public PicutureAdapter(List<String> url) {
            this.imgurl = url;
        }

        @Override
        public int getCount() {
            if (imgurl == null)
                return 0;
            return imgurl.size();
        }

        @Override
        public Object getItem(int position) {
            // position + 1 <= size is the same as position < size, so an index past the end
            // returns null.
            if (imgurl != null && position + 1 <= imgurl.size())
                return imgurl.get(position);
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // New cells are img_w-square ImageViews with centre crop; a recycled cell keeps the
            // size and scale type it was given when it was created.
            if (convertView == null) {

                convertView = new ImageView(parent.getContext());
                ImageView iv = ((ImageView) convertView);
                convertView.setLayoutParams(new AbsListView.LayoutParams(img_w, img_w));
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            // The target size passed to GlideUtil equals the cell size, img_w by img_w.
            Bundle bundle = new Bundle();
            bundle.putInt("width", img_w);
            bundle.putInt("height", img_w);
            GlideUtil.loadImage(getContext(), getItem(position).toString(), 0.1f, 0, (ImageView) convertView, bundle);
            return convertView;
        }

    }

    /**
     * Shows one centre-cropped image and asks GlideUtil for the full screen width by 130dp.
     */
    private void setBigImg(String imgUrl) {
        topic_bottom_img.removeAllViews();
        View v = LayoutInflater.from(getContext()).inflate(R.layout.fragment_topic_bigimg, null);
        topic_bottom_img.addView(v);
        ImageView bigImageView = (ImageView) v.findViewById(R.id.fragment_topic_bigimg_one);
        bigImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Bundle bundle = new Bundle();
        bundle.putInt("width", VivaApplication.config.getWidth());
        bundle.putInt("height", AndroidUtil.dip2px(getContext(), 130));
        GlideUtil.loadImage(getContext(), imgUrl, 0.1f, 0, bigImageView, bundle);


    }

    /**
     * Sets the inflated container to 62dp high and sizes the thumbnail to 66.5dp by 53dp; the same
     * pixel sizes go to GlideUtil, and the text goes beside the image.
     */
    private void setLeftImgRightText(String imgUrl, String rightTextStr) {
        topic_bottom_img.removeAllViews();
        View v = LayoutInflater.from(getContext()).inflate(R.layout.fragment_topic_leftimg_righttext, null);
        topic_bottom_img.addView(v);
        int imageHeigth=AndroidUtil.dip2px(getContext(), 62);
        v.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, imageHeigth));
        ImageView leftImg = (ImageView) v.findViewById(R.id.fragment_topic_leftimg);
        TextView rightText = (TextView) v.findViewById(R.id.fragment_topic_righttext);
        int h = AndroidUtil.dip2px(getContext(), 53);
        int w = AndroidUtil.dip2px(getContext(), (float)66.5);
        leftImg.setLayoutParams(new LinearLayout.LayoutParams(w, h));
        Bundle bundle = new Bundle();
        bundle.putInt("width", w);
        bundle.putInt("height", h);
        GlideUtil.loadImage(getContext(), imgUrl, 0.1f, 0, leftImg, bundle);
        rightText.setText(rightTextStr);
    }



    /**
     * Returns the "more" image only when the tag id recorded by getData(Object, Bundle,
     * LayoutInflater, String) is 143; otherwise it returns null, so callers must check for null.
     */
    public ImageView getMine_feed_more_img() {
        if(tagId ==143) {
            return mine_feed_more_img;
        }
        else
        {
            return null;
        }
    }

    @Override
    public void getData(Object object, ArticleCommentBar articleCommentBar, XListView xListView, int selectedCount, int moveTopY, boolean isUping, int comentCount, int clickComPosition) {

    }
    /**
     * Stays 0 until a numeric tag id is given.
     */
    int tagId=0;
    @Override
    public void getData(Object object, Bundle bundle, LayoutInflater mInflater, String tagid) {

        // A null or non-numeric tagid throws NumberFormatException, which is caught, so tagId
        // keeps its previous value.
        try {
            tagId=Integer.parseInt(tagid);
        }catch (Exception e)
        {

        }
    }
    /**
     * Colours every match of findKey in content red, case-sensitively; e.g. content "abcab" with
     * key "ab" gets spans over 0-2 and 3-5.
     */
    private SpannableString setKeyRed(String content, String findKey){
        SpannableString style=new SpannableString(content);
        // the search keyword is plain text, not a regular expression
        Pattern pattern = Pattern.compile(Pattern.quote(findKey));
        Matcher matcher = pattern.matcher(style);
        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            style.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return style;
    }
}
