/*
 * Renders one question-and-answer comment row in a topic article's comment list: the asker's
 * header, content with tappable user ranges, a like bar, an optional answer block and nested
 * replies. After inflation, onFinishInflate binds every child view. The host then calls the
 * eight-argument getData for each item, which fills all parts from a CommentListNewModelItem. Taps
 * either open profile or liker activities directly or go to the host through
 * onCommentButtonListener. A like tap sends a request on a worker thread. The reply comes back
 * through mHanlder to setLikeImg, which updates the shared LikeInfo and redraws the like bar with
 * initAskZan.
 */
package viva.reader.widget.topic;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import viva.reader.R;
import viva.reader.activity.TopicContentActivity;
import viva.reader.activity.UserListActivity;
import viva.reader.app.VivaApplication;
import viva.reader.db.DAOFactory;
import viva.reader.glideutil.GlideUtil;
import viva.reader.indexLib.SpannableTextView;
import viva.reader.interface_viva.TopicFragmentData;
import viva.reader.meta.Login;
import viva.reader.meta.article.CommentListNewModel;
import viva.reader.meta.community.CommentList;
import viva.reader.meta.community.CommentReplyCommentVo;
import viva.reader.meta.community.CommunityUserModel;
import viva.reader.meta.community.LikeInfo;
import viva.reader.meta.community.LikeUser;
import viva.reader.meta.me.UserInfoModel;
import viva.reader.mine.activity.PersonalHomePageActivity;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.util.AndroidUtil;
import viva.reader.util.CommonUtils;
import viva.reader.util.DateUtil;
import viva.reader.util.VivaLog;
import viva.reader.widget.ArticleCommentBar;
import viva.reader.widget.CircleProgressBar;
import viva.reader.widget.CircularImage;
import viva.reader.widget.MasterTextView;
import viva.reader.widget.ToastUtils;
import viva.reader.widget.XListView;

/**
 * 圈子文章问答页评论LinearLayout
 */
public class TopicArticleAskCommentFragmentLinearLayout extends LinearLayout implements android.view.View.OnClickListener, TopicFragmentData {

    private RelativeLayout fragment_topic_article_ask_comment_head_layout;//问答头部

    private CircularImage fragment_topic_article_ask_comment_icon;//头像
    private MasterTextView fragment_topic_article_ask_comment_mastertextview;
    private TextView fragment_topic_article_radiobutton_nicknameone;
    private FrameLayout fragment_topic_article_ask_comment_framelayout_gooods;
    private ImageView fragment_topic_article_ask_comment_upper_miter;
    private ImageView fragment_topic_article_ask_comment_middle_milter;
    private RelativeLayout fragment_topic_article_ask_comment_relativelayout;
    private TextView fragment_topic_article_ask_comment_time;//问答的时间

    private TextView fragment_topic_article_ask_comment_title;//标题
    private ImageView fragment_topic_article_ask_comment_hint;//提示图标

    private ImageView fragment_topic_article_ask_comment_img;//印章
    private TextView fragment_topic_article_ask_comment_content;//问答内容
    private CircleProgressBar fragment_topic_article_ask_comment_experience;//等级图片

    private LinearLayout fragment_topic_article_ask_comment_linearlayout_da;// 将回答放至LinearLayout里
    private RelativeLayout fragment_topic_article_ask_comment_relativelayout_da;
    private TextView fragment_topic_article_ask_comment_title_da;//回答标题
    private ImageView fragment_topic_article_ask_comment_hint_da;//回答提示图标

    private TextView fragment_topic_article_ask_comment_time_da;//回答的时间
    private CircularImage fragment_topic_article_ask_comment_icon_da;//回答者头像
    private TextView fragment_topic_article_ask_comment_content_da;//回答内容

    private LinearLayout fragment_topic_article_ask_comment_radiogroup;//评论
    private RelativeLayout community_square_tacomment_layout;//评论父容器布局
    private FrameLayout fragment_topic_aticle_ask_comment_zan;//内部放置 赞

    private ImageView fragment_topic_ask_wenda_imgview_line;//分割线
    private ImageView fragment_topic_article_ask_linestyle;//分割线

    private View fragment_topic_article_ask_linestyle_view;
    private View fragment_topic_article_ask_linestyle_view_gone;
    /**
     * Receives every comment-related tap and the like-success notice. It is set through
     * setonAskCommentButtonListener, and each forwarding site checks it for null, so the row still
     * binds and draws without a listener.
     */
    private TopicArticleCommentFragmentLinerLayout.onCommentButtonListener onCommentButton;

    public TopicArticleAskCommentFragmentLinearLayout(Context context) {
        super(context);
    }

    public TopicArticleAskCommentFragmentLinearLayout(Context context, AttributeSet atb) {
        super(context, atb);
    }

    //初始化控件
    public void autoLoad_fragment_topic_article_ask_comment() {
        // Every lookup searches this view's own inflated children, so this must run after
        // inflation; onFinishInflate calls it. Later methods use these fields without null checks,
        // so each of these ids has to exist in the inflated layout.
        fragment_topic_article_ask_comment_head_layout = (RelativeLayout) findViewById(R.id.fragment_topic_article_ask_comment_head_layout);
        fragment_topic_article_ask_comment_experience = (CircleProgressBar) findViewById(R.id.fragment_topic_article_ask_comment_experience);


        fragment_topic_article_ask_comment_icon = (CircularImage) findViewById(R.id.fragment_topic_article_ask_comment_icon);

        fragment_topic_article_ask_comment_mastertextview = (MasterTextView) findViewById(R.id.fragment_topic_article_ask_comment_mastertextview);

        fragment_topic_article_ask_comment_framelayout_gooods = (FrameLayout) findViewById(R.id.fragment_topic_article_ask_comment_framelayout_gooods);
        fragment_topic_article_ask_comment_upper_miter = (ImageView) findViewById(R.id.fragment_topic_article_ask_comment_upper_miter);
        fragment_topic_article_ask_comment_middle_milter = (ImageView) findViewById(R.id.fragment_topic_article_ask_comment_middle_milter);

        fragment_topic_article_ask_comment_relativelayout = (RelativeLayout) findViewById(R.id.fragment_topic_article_ask_comment_relativelayout);
        fragment_topic_article_ask_comment_title = (TextView) findViewById(R.id.fragment_topic_article_ask_comment_title);

        fragment_topic_article_ask_comment_hint = (ImageView) findViewById(R.id.fragment_topic_article_ask_comment_hint);
        fragment_topic_article_ask_comment_time = (TextView) findViewById(R.id.fragment_topic_article_ask_comment_time);
        fragment_topic_article_ask_comment_img = (ImageView) findViewById(R.id.fragment_topic_article_ask_comment_img);
        fragment_topic_article_ask_comment_content = (TextView) findViewById(R.id.fragment_topic_article_ask_comment_content);
        fragment_topic_article_ask_comment_linearlayout_da = (LinearLayout) findViewById(R.id.fragment_topic_article_ask_comment_linearlayout_da);

        fragment_topic_article_ask_comment_icon_da = (CircularImage) findViewById(R.id.fragment_topic_article_ask_comment_icon_da);

        fragment_topic_article_ask_comment_relativelayout_da = (RelativeLayout) findViewById(R.id.fragment_topic_article_ask_comment_relativelayout_da);
        fragment_topic_article_ask_comment_title_da = (TextView) findViewById(R.id.fragment_topic_article_ask_comment_title_da);
        fragment_topic_article_ask_comment_hint_da = (ImageView) findViewById(R.id.fragment_topic_article_ask_comment_hint_da);
        fragment_topic_article_ask_comment_time_da = (TextView) findViewById(R.id.fragment_topic_article_ask_comment_time_da);

        fragment_topic_article_ask_comment_content_da = (TextView) findViewById(R.id.fragment_topic_article_ask_comment_content_da);
        fragment_topic_aticle_ask_comment_zan = (FrameLayout) findViewById(R.id.fragment_topic_aticle_ask_comment_zan);

        fragment_topic_ask_wenda_imgview_line = (ImageView) findViewById(R.id.fragment_topic_ask_wenda_imgview_line);

        fragment_topic_article_ask_linestyle = (ImageView) findViewById(R.id.fragment_topic_article_ask_linestyle);
        fragment_topic_article_ask_linestyle_view = (View) findViewById(R.id.fragment_topic_article_ask_linestyle_view);
        fragment_topic_article_ask_linestyle_view_gone = (View) findViewById(R.id.fragment_topic_article_ask_linestyle_view_gone);

        fragment_topic_article_ask_comment_radiogroup = (LinearLayout) findViewById(R.id.fragment_topic_article_ask_comment_radiogroup);
        fragment_topic_article_ask_comment_radiogroup.setPadding(0, 0, 0, 0);

        // Taps on the header go to onClick, which treats this id the same as the title id and
        // opens the asker's profile.
        fragment_topic_article_ask_comment_head_layout.setOnClickListener(this);

        // The row width is the configured screen width less 30dp; for example, if 30dp converts to
        // 90px on a 1080px-wide screen, the row gets 990px. getData applies this width only to
        // type 17 rows that are not hot, and until this line runs the field keeps its default of
        // 200.
        screen_width = (int) (VivaApplication.config.getWidth() - AndroidUtil.dip2px(getContext(), 30));

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // In the layout editor nothing is bound, so previews skip the inflater and the view
        // lookups.
        if (isInEditMode()) return;
        // The inflater is stored before binding; initAskZan and addComment return early while it
        // is still null.
        inflayout = LayoutInflater.from(getContext());
        autoLoad_fragment_topic_article_ask_comment();
    }

    /**
     * Width used for the row's AbsListView layout params;
     * autoLoad_fragment_topic_article_ask_comment replaces this default.
     */
    int screen_width = 200;
    /**
     * Copied from mData.getPosition() just before each callback. The "view all" listener and the
     * comment-button scroll read it later, so it holds the value from the most recent tap or bind
     * step that set it.
     */
    private int mPosition;
    /**
     * 初始化赞
     */
    private void initAskZan(LikeInfo mLikeInfo, boolean isDingApp) {
        // The like bar is rebuilt from scratch on every call: old children are removed and a fresh
        // bar is inflated and wired, so repeated binds or a like refresh never stack bars. The
        // button, the count text and the three avatars all get this row as their click listener.
        fragment_topic_aticle_ask_comment_zan.removeAllViews();
        LayoutInflater inflayout = this.inflayout;
        if (inflayout == null)
            return;
        View mZanView = inflayout.inflate(R.layout.fragment_topic_article_zan, null, false);
        CircularImage ImageOne = (CircularImage) mZanView.findViewById(R.id.fragment_topic_article_zan_imgone);
        CircularImage ImageTwo = (CircularImage) mZanView.findViewById(R.id.fragment_topic_article_zan_imgtwo);
        CircularImage ImageThree = (CircularImage) mZanView.findViewById(R.id.fragment_topic_article_zan_imgthree);
        ImageOne.setOnClickListener(this);
        ImageTwo.setOnClickListener(this);
        ImageThree.setOnClickListener(this);
        ImageView fragment_topic_article_zan_button = (ImageView) mZanView.findViewById(R.id.fragment_topic_article_zan_button);
        TextView fragment_topic_article_zan_text = (TextView) mZanView.findViewById(R.id.fragment_topic_article_zan_text);
        ImageView fragment_topic_article_zan_comment_button = (ImageView) mZanView.findViewById(R.id.fragment_topic_article_zan_comment_button);

        fragment_topic_article_zan_button.setOnClickListener(this);
        fragment_topic_article_zan_comment_button.setOnClickListener(this);
        fragment_topic_article_zan_text.setOnClickListener(this);

        fragment_topic_aticle_ask_comment_zan.addView(mZanView);

        // The fresh bar is already attached and clickable here, so a missing LikeInfo leaves it in
        // its inflated default state.
        if (mLikeInfo == null || getContext() == null) {
            return;
        }

        // isDingApp marks a redraw right after this user's like succeeded: the button is locked,
        // plays the animation and the listener is told through zanButton(1). A plain bind only
        // locks the button when the server reports the item as already liked, with no animation
        // and no notice.
        if (isDingApp) {
            fragment_topic_article_zan_button.setEnabled(false);
            fragment_topic_article_zan_button.setBackgroundResource(R.drawable.comment_zan_button);
            Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.comment_zan_button);
            anim.setFillBefore(true);
            fragment_topic_article_zan_button.setAnimation(anim);
            anim.start();
            if (onCommentButton != null) {
                onCommentButton.zanButton(1);
            }

        } else if (mLikeInfo.getLiked()) {
            fragment_topic_article_zan_button.setEnabled(false);
            fragment_topic_article_zan_button.setBackgroundResource(R.drawable.comment_zan_button);
        }
        // A zero count hides the "人赞过" text entirely instead of showing "0人赞过".
        if (mLikeInfo.getLikeCount() == 0) {
            fragment_topic_article_zan_text.setVisibility(View.GONE);
        } else {
            String likedCount = "";//总的赞的人数
            int likedNum = mLikeInfo.getLikeCount();
            // Counts of 10000 or more are shown in units of 万 with one decimal taken from the
            // thousands digit plus one, capped at .9. For 12345 the remainder is 2345, and 2345 /
            // 1000 + 1 = 3 gives "1.3万"; for 19500 the remainder 9500 reaches 9000 and gives
            // "1.9万".
            if (likedNum >= 10000) {
                int tempNum = likedNum % 10000;//取余；不用取四舍五入
                if (tempNum >= 9000) {
                    likedCount = likedNum / 10000 + ".9万";
                } else {
                    likedCount = likedNum / 10000 + "." + (tempNum / 1000 + 1) + "万";
                }
            } else if (likedNum < 10000) {
                // Below 10000 the plain integer is shown, e.g. 537 becomes "537人赞过".
                likedCount = likedNum + "";
            }

            fragment_topic_article_zan_text.setText(likedCount + "人赞过");
        }
        // At most three liker avatars are shown. All three slots are hidden first and then shown
        // in list order, so with two likers the third slot stays hidden, and entries past index 2
        // are skipped.
        List<LikeUser> mLikes = mLikeInfo.getLikeUser();
        if (mLikes != null && mLikes.size() > 0) {
            int likeSize = mLikes.size();
            ImageOne.setVisibility(View.GONE);
            ImageTwo.setVisibility(View.GONE);
            ImageThree.setVisibility(View.GONE);
            for (int i = 0; i < likeSize; i++) {
                if (i == 0) {
                    ImageOne.setVisibility(View.VISIBLE);
                    GlideUtil.loadUserImg(getContext(), mLikes.get(i).getHeadIcon(), 1.0f, ImageOne, mLikes.get(i).getStatus());
                } else if (i == 1) {
                    ImageTwo.setVisibility(View.VISIBLE);
                    GlideUtil.loadUserImg(getContext(), mLikes.get(i).getHeadIcon(), 1.0f, ImageTwo, mLikes.get(i).getStatus());

                } else if (i == 2) {
                    ImageThree.setVisibility(View.VISIBLE);
                    GlideUtil.loadUserImg(getContext(), mLikes.get(i).getHeadIcon(), 1.0f, ImageThree, mLikes.get(i).getStatus());
                }
            }

        } else {
            // Without a liker list, all avatars are hidden while the count text may still show.
            ImageOne.setVisibility(View.GONE);
            ImageTwo.setVisibility(View.GONE);
            ImageThree.setVisibility(View.GONE);
        }

    }

    private void addComment(final CommentList mCommntLis, int count, final int position) {
        if (getContext() == null || inflayout == null)
            return;
        // One reply row is inflated per call and appended to the reply container; getData clears
        // the container before the loop. The row receives the parent's whole reply list and the
        // parent item, then its own reply with type 17 and its index.
        CommentLineLayout v = (CommentLineLayout) inflayout.inflate(R.layout.community_square_listview_three, null);
        v.setCommentList(mData.getCommunityCommentInfo().getCommentList());
        v.setCommentListNewModelItem(mData);

        v.getData(mCommntLis, 17, position);
        community_square_tacomment_layout = (RelativeLayout) v.findViewById(R.id.community_square_tacomment_layout);
        // Background and divider are removed so reply rows sit inside this block without their own
        // styling.
        community_square_tacomment_layout.setBackgroundResource(0);
        View divider = (View) v.findViewById(R.id.community_square_tacomment_view);
        divider.setVisibility(View.GONE);
        community_square_tacomment_layout.setOnClickListener(this);

        // This listener replaces the one set just above. A tap on a reply row forwards grade 3,
        // the reply's index and the nickname looked up by that index in the parent's reply list.
        // Nothing is forwarded until a bind has stored a comment bar.
        community_square_tacomment_layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mBar != null) {
                    if (onCommentButton != null) {
                        String nickName = mData.getCommunityCommentInfo().getCommentList().get(position).getNickName();
                        mPosition = mData.getPosition();
                        onCommentButton.CommentButtonListener(view.getId(), mData, 3, fragment_topic_article_ask_comment_radiogroup, position, nickName, mPosition);

                    }
                }
            }
        });

        fragment_topic_article_ask_comment_radiogroup.addView(v);

    }

    private void addWenDaComment(final CommentReplyCommentVo mCommntLis) {
        // Fills the answer block and makes it visible. A null answer returns and leaves visibility
        // untouched; getData hides the block itself in that case and does not call here.
        if (mCommntLis == null) {
            return;
        }
        fragment_topic_article_ask_comment_linearlayout_da.setVisibility(View.VISIBLE);
        // The answerer's avatar is loaded with a fixed status of 2, not a status taken from the
        // answer.
        GlideUtil.loadUserImg(getContext(), mCommntLis.getHeadIcon(), 1.0f, fragment_topic_article_ask_comment_icon_da, 2);

        // Without a nickname, both the name and the answer badge are cleared; resource 0 removes
        // the background.
        if (!TextUtils.isEmpty(mCommntLis.getNickName())) {
            fragment_topic_article_ask_comment_title_da.setText(mCommntLis.getNickName());
            fragment_topic_article_ask_comment_hint_da.setBackgroundResource(R.drawable.comment_answer_img);
        } else {
            fragment_topic_article_ask_comment_title_da.setText("");
            fragment_topic_article_ask_comment_hint_da.setBackgroundResource(0);
        }

        // getDistanceTime runs once for the test and once for the text. When it yields an empty
        // string, the time view keeps whatever text it already had.
        if (!TextUtils.isEmpty(DateUtil.getDistanceTime(mCommntLis.getCreatedAt()))) {
            fragment_topic_article_ask_comment_time_da.setText(DateUtil.getDistanceTime(mCommntLis.getCreatedAt()));
        }
        if (!TextUtils.isEmpty(mCommntLis.getCommentContent())) {
            fragment_topic_article_ask_comment_content_da.setText(mCommntLis.getCommentContent());
            // Tapping the answer text opens a reply with grade 2 and the answerer's nickname. This
            // happens only when the row sits in a TopicContentActivity and a comment bar is
            // stored; commentId and content are updated first.
            fragment_topic_article_ask_comment_content_da.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mBar == null || getContext() == null || !(getContext() instanceof TopicContentActivity)) {
                        return;
                    }
                    commentId = mData.getId();
                    content = mBar.getContent();
                    grade = 2;
                    mPosition = mData.getPosition();
                    if (onCommentButton != null) {
                        onCommentButton.CommentButtonListener(v.getId(), mData, grade, fragment_topic_article_ask_comment_radiogroup, -1, mCommntLis.getNickName(), mPosition);
                    }
                }
            });

        } else {
            fragment_topic_article_ask_comment_content_da.setText("");
        }
    }

    /**
     * The bar and list are stored by getData only when non-null, so a later bind that passes null
     * keeps the earlier ones. The comment-button case of onClick needs both.
     */
    private ArticleCommentBar mBar = null;
    private XListView mScrollview = null;
    private int mListSize = 0;

    @Override
    public void getData(Object data, int type, int sub) {

    }

    @Override
    public void getData(Object mData, ArticleCommentBar mBar, XListView mScrollview, int mListSize, int type, boolean isHot, int position, int mPosx) {
        // A null or differently typed data object keeps the item from an earlier bind. If no item
        // was ever bound, nothing is drawn.
        if (mData != null && mData instanceof CommentListNewModel.CommentListNewModelItem)
            this.mData = (CommentListNewModel.CommentListNewModelItem) mData;
        if (this.mData == null)
            return;
        // Only type 17 rows that are not hot get the computed width and the theme background;
        // other rows keep their current layout params.
        if (type == 17 && !isHot) {
            setLayoutParams(new AbsListView.LayoutParams(screen_width, AbsListView.LayoutParams.WRAP_CONTENT));
            setBackgroundColor(Color.parseColor(CommonUtils
                    .getArticleMenuThemeBackGroundColor(getContext())));

        }
        // Hot rows swap the styled separators for a plain gray #dcdcdc line.
        if (isHot) {
            fragment_topic_article_ask_linestyle.setVisibility(View.GONE);
            fragment_topic_article_ask_linestyle_view.setVisibility(View.GONE);
            fragment_topic_article_ask_linestyle_view_gone.setVisibility(View.VISIBLE);
            fragment_topic_article_ask_linestyle_view_gone.setBackgroundColor(Color.parseColor("#dcdcdc"));
        }

        this.mListSize = mListSize;
        if (mBar != null) {
            this.mBar = mBar;
        }
        if (mScrollview != null) {
            this.mScrollview = mScrollview;
        }
        // The user object is used without a null check, so each item must carry a community user.
        CommunityUserModel mUser = this.mData.getCommunityUser();


        if (getContext() != null) {
            GlideUtil.loadUserImg(getContext(), mUser.getHeadIcon(), 1.0f, fragment_topic_article_ask_comment_icon, mUser.getStatus());
        }

        // The title text and ring color depend on the user's status and level; see
        // setCircleProgress.
        setCircleProgress(fragment_topic_article_ask_comment_mastertextview, fragment_topic_article_ask_comment_experience, mUser);

        if (!TextUtils.isEmpty(mUser.getNickName())) {
            fragment_topic_article_ask_comment_title.setText(mUser.getNickName());
            fragment_topic_article_ask_comment_title.setOnClickListener(this);
            fragment_topic_article_ask_comment_hint.setBackgroundResource(R.drawable.comment_ask_img);
        } else {
            fragment_topic_article_ask_comment_title.setText("");
            fragment_topic_article_ask_comment_hint.setBackgroundResource(0);
        }

        // setCommentStamp turns the item's stamp into a drawable id, and 0 means no stamp, which
        // hides the seal. It is called twice: once to test and once to set.
        if (CommonUtils.setCommentStamp(this.mData.getStamp()) != 0) {
            if (!fragment_topic_article_ask_comment_img.isShown()) {
                fragment_topic_article_ask_comment_img.setVisibility(View.VISIBLE);
            }
            fragment_topic_article_ask_comment_img.setBackgroundResource(CommonUtils.setCommentStamp(this.mData.getStamp()));
        } else {
            fragment_topic_article_ask_comment_img.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(DateUtil.getDistanceTime(this.mData.getCreatedAt()))) {
            fragment_topic_article_ask_comment_time.setText(DateUtil.getDistanceTime(this.mData.getCreatedAt()));
        }
        // When the item has ContentMeta entries, the content becomes a SpannableString with one
        // clickable colored span per entry. The end index is inclusive, hence the + 1: for "@Tom
        // hi" with start 0 and end 3, the span covers [0, 4), which is "@Tom". Entries whose start
        // or end passes the text length are skipped, so they never reach setSpan.
        if (!TextUtils.isEmpty(this.mData.getContent())) {
            List<CommentListNewModel.ContentMeta> mContentMeta = this.mData.getContentMeta();
            if (mContentMeta != null && mContentMeta.size() > 0) {
                SpannableString mSping = new SpannableString(this.mData.getContent());
                VivaLog.d("SpannableString", mSping);
                int mlength = mSping.length();
                for (CommentListNewModel.ContentMeta mContentMe : mContentMeta) {
                    int start = mContentMe.getStartIndex();
                    int end = mContentMe.getEndIndex() + 1;
                    if (start > mlength || end > mlength) //异常冗错数据
                        continue;
                    mSping.setSpan(new CommentClickableSpan(mContentMe, Color.parseColor("#2C7CC6")), start, end,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // A highlight color of 0x000000 has zero alpha, so tapping a span leaves no
                // highlight box. The custom movement method is what makes the spans receive taps.
                fragment_topic_article_ask_comment_content.setHighlightColor(0x000000);
                fragment_topic_article_ask_comment_content.setMovementMethod(SpannableTextView.CustomLinkMovementMethod.getInstance());
                fragment_topic_article_ask_comment_content.setText(mSping);
            } else {
                fragment_topic_article_ask_comment_content.setText(this.mData.getContent());
            }

            // The tap listener is set only for non-empty content; onClick then opens a reply to
            // the question with grade 2.
            fragment_topic_article_ask_comment_content.setOnClickListener(this);
        }

        // Hot items get no like bar. It is hidden for hot rows and shown again for non-hot rows.
        if (!isHot) {
            fragment_topic_aticle_ask_comment_zan.setVisibility(View.VISIBLE);
            initAskZan(this.mData.getLikeInfo(), false);
        } else {
            fragment_topic_aticle_ask_comment_zan.setVisibility(View.GONE);
        }
        // The answer block appears only when the item carries an answer; otherwise it is hidden
        // here.
        if (this.mData.getCommentVo() != null) {
            addWenDaComment(this.mData.getCommentVo());
        } else {
            fragment_topic_article_ask_comment_linearlayout_da.setVisibility(View.GONE);
        }
        // Replies appear only on non-hot rows with a non-empty reply list. The container is
        // cleared first, so binding the same view again does not append duplicate rows.
        if (this.mData.getCommunityCommentInfo() != null
                && this.mData.getCommunityCommentInfo().getCommentList() != null
                && this.mData.getCommunityCommentInfo().getCommentList().size() > 0 && !isHot) {
            fragment_topic_article_ask_comment_radiogroup.setVisibility(View.VISIBLE);
            fragment_topic_article_ask_comment_radiogroup.removeAllViews();
            List<CommentList> comment = this.mData.getCommunityCommentInfo().getCommentList();
            int comment_size = comment.size();
            int comment_count = this.mData.getCommunityCommentInfo().getCommentCount();
            // Every reply in the list gets a row. comment_count is the total count reported with
            // the list and is used only for the "view all" decision.
            for (int i = 0; i < comment_size; i++) {
                this.addComment(comment.get(i), comment_count, i);
            }
            // When the total passes 10, a "view all" row is added after the replies, e.g. a total
            // of 25 reads "查看25条评论".
            if (comment_count > 10) {
                if (fragment_topic_article_ask_comment_radiogroup != null) {
                    View allComment = LayoutInflater.from(getContext()).inflate(R.layout.community_square_listview_five, null, false);
                    RelativeLayout.LayoutParams parms_bg = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    parms_bg.setMargins(0, 0, 0, 0);
                    LinearLayout linear = (LinearLayout) allComment.findViewById(R.id.linearLayout_all);
                    linear.setPadding(0, 0, 0, 0);
                    linear.setLayoutParams(parms_bg);
                    linear.setBackgroundResource(0);
                    allComment.setBackgroundResource(0);

                    TextView tv = (TextView) allComment.findViewById(R.id.textView_all);
                    tv.setText("查看"+comment_count+"条评论");
                    // This listener reads grade and mPosition when tapped, so it forwards whatever
                    // the last tap on this row stored (grade is 0 before any tap). It passes -1
                    // and a null nickname.
                    allComment.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(onCommentButton != null){
                                onCommentButton.CommentButtonListener(v.getId(), TopicArticleAskCommentFragmentLinearLayout.this.mData, grade, fragment_topic_article_ask_comment_radiogroup, -1, null, mPosition);
                            }
                        }
                    });
                    fragment_topic_article_ask_comment_radiogroup.addView(allComment);
                }
            }
        } else {

            // Without replies, or on hot rows, both the divider and the reply container are
            // hidden.
            fragment_topic_ask_wenda_imgview_line.setVisibility(View.GONE);
            fragment_topic_article_ask_comment_radiogroup.setVisibility(View.GONE);
        }
    }

    public void setBackGround() {
        // Re-applies the theme background to the row and to each direct child of the reply
        // container. The CommentLineLayout test comes first, so such rows use their own setter;
        // other RelativeLayout children are colored directly, and any other child is left as is.
        this.setBackgroundColor(Color.parseColor(CommonUtils
                .getArticleMenuThemeBackGroundColor(getContext())));
        if (fragment_topic_article_ask_comment_radiogroup != null && fragment_topic_article_ask_comment_radiogroup.getChildCount() > 0) {
            int count = fragment_topic_article_ask_comment_radiogroup.getChildCount();
            for (int mIndex = 0; mIndex < count; mIndex++) {
                View mView = fragment_topic_article_ask_comment_radiogroup.getChildAt(mIndex);
                if (mView != null && mView instanceof CommentLineLayout) {
                    CommentLineLayout mLineLayout = (CommentLineLayout) mView;
                    mLineLayout.setBackGround(Color.parseColor(CommonUtils
                            .getArticleMenuThemeBackGroundColor(getContext())));
                } else if (mView != null && mView instanceof RelativeLayout) {
                    RelativeLayout mLineLayout = (RelativeLayout) mView;
                    mLineLayout.setBackgroundColor(Color.parseColor(CommonUtils
                            .getArticleMenuThemeBackGroundColor(getContext())));
                }
            }
        }
    }

    /**
     * Created with no looper argument, so it runs on the looper of the thread that builds this
     * view; topicLike's worker thread posts here, so setLikeImg touches views on that thread. Only
     * what == 0 together with actionName "zan" is acted on. Because what carries the server's
     * result code, any other code is dropped.
     */
    private Handler mHanlder = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (mData == null)
                        break;
                    Bundle mbuudle = msg.getData();
                    if (mbuudle != null) {
                        String actionName = mbuudle.getString("actionName");
                        if (!TextUtils.isEmpty(actionName) && actionName.equals("zan")) {
                            LikeInfo mLikeInfo = mData.getLikeInfo();
                            setLikeImg(mLikeInfo);
                        }
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Scratch values written by the click handlers before forwarding a tap. grade starts at 0
     * until a tap sets it to 2, and the "view all" listener reads it later.
     */
    String commentId = "";
    String nickName = "";
    String content = "";
    int grade;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both the header and the nickname open the asker's profile by uid.
            case R.id.fragment_topic_article_ask_comment_head_layout:
            case R.id.fragment_topic_article_ask_comment_title: //主题头像

                if (getContext() == null) {
                    return;
                }
                PersonalHomePageActivity.invoke(getContext(), mData.getCommunityUser().getUid(), 20);
                break;

            case R.id.fragment_topic_article_ask_comment_content://主副问答内容

                // Question taps forward grade 2, the asker's nickname and -1 in place of a reply
                // index.
                grade = 2;
                mPosition = mData.getPosition();
                if (onCommentButton != null) {
                    onCommentButton.CommentButtonListener(v.getId(), mData, grade, fragment_topic_article_ask_comment_radiogroup, -1, mData.getCommunityUser().getNickName(), mPosition);
                }

                break;
            // The count text and the three avatars open the list of users who liked this item,
            // keyed by the item id.
            case R.id.fragment_topic_article_zan_text:
            case R.id.fragment_topic_article_zan_imgone:
            case R.id.fragment_topic_article_zan_imgtwo:
            case R.id.fragment_topic_article_zan_imgthree:
                if(getContext()==null){
                    return;
                }
                UserListActivity.invoke(getContext(), UserListActivity.TYPE_LIKE, mData.getId());
                break;
            case R.id.fragment_topic_article_zan_button:
                // A like needs a network connection, shown as a toast when absent. A missing
                // LikeInfo or an item already liked returns silently. Otherwise the request runs
                // asynchronously, and the UI changes only after the server replies through
                // mHanlder.
                if(!NetworkUtil.isNetConnected(getContext())){
                    ToastUtils.instance().showTextToast(getResources().getString(R.string.network_not_available));
                    return;
                }
                LikeInfo likeInfo = mData.getLikeInfo();
                if (likeInfo == null || likeInfo.getLiked()) {
                    return;
                } else {
                    topicLike();
                }
                break;
            case R.id.fragment_topic_article_zan_comment_button:
                // The comment button needs the bar, the list and the item; without them the tap
                // does nothing, not even the callback.
                if (mBar == null || mScrollview == null || mData == null)
                    return;
                commentId = mData.getId();
                nickName = mData.getCommunityUser().getNickName();
                content = mBar.getContent();
                grade = 2;
                mPosition = mData.getPosition();
                if (onCommentButton != null) {
                    onCommentButton.CommentButtonListener(v.getId(), mData, grade, fragment_topic_article_ask_comment_radiogroup, -1, nickName, mPosition);
                }
                // The list scrolls only when the button sits below mid-screen. The offset is the
                // button's screen y minus half the screen height: with y 1500 on a 1920px-high
                // screen it is 540. The list then selects mPosition + 2 at 540 minus 52dp from its
                // top.
                int[] args = new int[2];
                v.getLocationOnScreen(args);
                scrollAskY = args[1] - VivaApplication.config.getHeight() / 2;
                if (scrollAskY > 0) {
                    mScrollview.setSelectionFromTop(mPosition + 2, (int) (scrollAskY - AndroidUtil.dip2px(getContext(), 52)));
                }

                break;

            default:
                break;
        }
    }

    /**
     * Static, so every instance shares this value; it is written and read only inside the
     * comment-button case.
     */
    static int scrollAskY;

    private void topicLike() {
        // Each call starts a new thread that sends subLike for the item id. It posts a message
        // whose what is the result code and whose bundle names the "zan" action, so the handler
        // can tell success (code 0) apart.
        Thread mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (mData == null) {
                    return;
                }
                final Result<Boolean> mResult = new HttpHelper().subLike(mData.getId());
                Message msg = Message.obtain();
                Bundle mbundle = new Bundle();
                mbundle.putString("actionName", "zan");
                msg.setData(mbundle);

                msg.what = mResult.getCode();
                mHanlder.sendMessage(msg);
            }
        });
        mThread.start();
    }

    private void setLikeImg(LikeInfo mLikeInfo) {
        // Applies a successful like locally instead of refetching: the count goes up by one (9
        // becomes 10), liked is set, the current user is added at the front of the likers, and the
        // bar is redrawn with the animation. An item already liked returns early, so a repeated
        // success message changes nothing. A missing local user record also leaves the bar
        // untouched.
        if (mLikeInfo == null || mLikeInfo.getLiked() || getContext() == null)
            return;
        int userId = Login.getLoginId(getContext());
        UserInfoModel mUserInfoModel = DAOFactory.getUserDAO().getUser(
                userId);
        String image = "";
        if (mUserInfoModel != null) {

            if (!TextUtils.isEmpty(mUserInfoModel.getUser_image())) {
                image = mUserInfoModel.getUser_image();
                mLikeInfo.setLikeCount(mLikeInfo.getLikeCount() + 1);
                mLikeInfo.setLiked(true);
                LikeUser like = new LikeUser();
                like.setHeadIcon(image);
                like.setUid(userId);
                like.setStatus(mUserInfoModel.getUser_type());
                // The current user is put first so they take the first of the three avatar slots,
                // when the like info carries a liker list.
                if (mLikeInfo.getLikeUser() != null) {
                    mLikeInfo.getLikeUser().add(0, like);
                }
                initAskZan(mData.getLikeInfo(), true);
            } else {
                // 没有头像
                mLikeInfo.setLikeCount(mLikeInfo.getLikeCount() + 1);
                mLikeInfo.setLiked(true);
                LikeUser like = new LikeUser();
                like.setHeadIcon("");
                like.setUid(userId);
                like.setStatus(1);
                if (mLikeInfo.getLikeUser() != null) {
                    mLikeInfo.getLikeUser().add(0, like);
                }
                initAskZan(mData.getLikeInfo(), true);

            }

        }
    }


    private CommentListNewModel.CommentListNewModelItem mData = null;

    private void setCircleProgress(MasterTextView title_lv, CircleProgressBar photo, CommunityUserModel mCommunityUser) {
        // Users with status 1 or lower get a fixed half-filled ring and -1 passed to the title.
        // Higher statuses get a single level-based color on both the ring and the title.
        title_lv.setText(mCommunityUser.getTitle());
        if (mCommunityUser.getStatus() <= 1) {
            photo.setCircleProgress(50, true);
            title_lv.setProgressNotUi(-1);
        } else {
            photo.setSignleColor(CommonUtils.getCurColor(mCommunityUser.getLvl()), false);
            title_lv.setProgressNotUi(CommonUtils.getCurColor(mCommunityUser.getLvl()));
        }
    }


    public void setonAskCommentButtonListener(
            TopicArticleCommentFragmentLinerLayout.onCommentButtonListener onCommentButton) {
        // Should be set before taps arrive; each use checks for null.
        this.onCommentButton = onCommentButton;
    }
    private LayoutInflater inflayout = null;

    @Override
    public void getData(Object data, Bundle bundle,
                        LayoutInflater inflater, String number) {

    }

    /**
     * Colors one content range and opens the profile of the uid stored in its ContentMeta. A color
     * of 0 passed to the two-argument constructors becomes black, and the Object-only constructor
     * uses blue. getData uses only the ContentMeta constructor.
     */
    class CommentClickableSpan extends ClickableSpan {

        private Object obj;

        private CommentListNewModel.ContentMeta mContentMeta;

        private int textColor;

        public CommentClickableSpan(Object obj, int textColorD) {
            this.obj = obj;
            this.textColor = textColorD;
            if (this.textColor == 0) {
                this.textColor = Color.BLACK;
            }
        }

        public CommentClickableSpan(CommentListNewModel.ContentMeta mContentMe, int textColorD) {
            this.mContentMeta = mContentMe;
            this.textColor = textColorD;
            if (this.textColor == 0) {
                this.textColor = Color.BLACK;
            }
        }

        public CommentClickableSpan(Object obj) {
            this.obj = obj;
            textColor = Color.BLUE;
        }

        @Override
        public void onClick(View widget) {
            // The long uid is narrowed to int for PersonalHomePageActivity.invoke.
            int recommendId = (int) (mContentMeta.getUid());

            PersonalHomePageActivity.invoke(getContext(), recommendId, 20);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // The span keeps its own color and drops the default link underline.
            ds.setColor(textColor);
            ds.setUnderlineText(false);
        }

    }
}
