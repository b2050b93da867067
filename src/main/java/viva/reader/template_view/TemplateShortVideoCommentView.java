/*
 * Renders one short-video comment row and handles taps on it. initView looks up the child views
 * and registers this view as the click listener on the avatar, name, comment area and like button.
 * getData uses those views, so it has to come after initView; it binds a ShortVideoCommentBean
 * into mItem and remembers the row position and type. onClick reads those stored values: tapping
 * the comment asks the host to copy it (login required), tapping the user opens a home page
 * (network required), and tapping like sends a like toggle whose success callback updates mItem
 * and the like views together.
 */
package viva.reader.template_view;

import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnorix.model.AdData;

import viva.reader.R;
import viva.reader.activity.BaseFragmentActivity;
import viva.reader.home.activity.AcappellaHomeActivity;
import viva.reader.interface_viva.InterfaceComment;
import viva.reader.meta.Login;
import viva.reader.mine.activity.PersonalHomePageActivity;
import viva.reader.mine.activity.UserLoginActivityNew;
import viva.reader.network.NetworkUtil;
import viva.reader.shortvideo.bean.ShortVideoCommentBean;
import viva.reader.util.DataTools;
import viva.reader.util.DateUtil;
import viva.reader.util.LoginUtil;
import viva.reader.util.StringUtil;
import viva.reader.util.ViewSetDataUtil;
import viva.reader.widget.ToastUtils;

public class TemplateShortVideoCommentView extends BaseTemplateView {
    private View dividerView;
    private ImageView userIcon;
    private TextView userName;
    private TextView createTime;
    private ImageView likeBtn;
    private TextView likeNum;
    private LinearLayout commentLayout;
    private TextView commentContent;
    private LinearLayout replyLayout;
    private TextView replyContent;
    private int position;
    private int type;

    public TemplateShortVideoCommentView(Context context) {
        super(context);
    }

    public TemplateShortVideoCommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TemplateShortVideoCommentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initView() {
        userIcon = (ImageView) findViewById(R.id.user_head_icon);
        userName = (TextView) findViewById(R.id.user_name);
        createTime = (TextView) findViewById(R.id.create_time);
        likeBtn = (ImageView) findViewById(R.id.like_btn);
        likeNum = (TextView) findViewById(R.id.like_num);
        commentLayout = (LinearLayout) findViewById(R.id.comment_layout);
        commentContent = (TextView) findViewById(R.id.comment_content);
        replyLayout = (LinearLayout) findViewById(R.id.reply_layout);
        replyContent = (TextView) findViewById(R.id.replier_content);
        dividerView = (View) findViewById(R.id.divider_view);
        userIcon.setOnClickListener(this);
        userName.setOnClickListener(this);
        commentLayout.setOnClickListener(this);
        commentContent.setOnClickListener(this);
        likeBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Taps made before getData has bound a comment do nothing.
        if (mItem == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.comment_layout:
            case R.id.comment_content:
                // Without a login, the tap only opens the login screen, and only when the host is
                // a BaseFragmentActivity; in both cases the copy step is skipped.
                if (!LoginUtil.isLogin(getContext())) {
                    if (getContext() instanceof BaseFragmentActivity) {
                        UserLoginActivityNew.invoke((Activity) getContext());
                    }
                    return;
                }
                if (getContext() instanceof InterfaceComment) {
                    ((InterfaceComment) getContext()).copyUserComment(position, mItem.getUid() == Login.getLoginId(getContext()));
                }
                break;
            case R.id.user_name:
            case R.id.user_head_icon:
                if (!NetworkUtil.isNetConnected(getContext())) {
                    ToastUtils.instance().showTextToast(R.string.network_not_available);
                    return;
                }
                // The type stored by getData picks the destination: 31 opens AcappellaHomeActivity
                // with just the uid, and any other value opens PersonalHomePageActivity with the
                // uid and user type.
                if (type == 31) {
                    AcappellaHomeActivity.invoke(getContext(), mItem.getUid());
                } else {
                    PersonalHomePageActivity.invoke(getContext(), mItem.getUid(), mItem.getUserType());
                }
                break;
            case R.id.like_btn:
                // Sends the comment id as text along with the current liked state (like == 1);
                // local state changes only inside onSuccess.
                TemplateUtils.topicLike(getContext(), mItem.getId() + "", 28, mItem.getLike() == 1, mItem.getUid(), new TemplateUtils.OnCustomListener() {
                    @Override
                    public void onSuccess(Object object) {
                        // Guards against mItem being null when the callback arrives.
                        if (mItem == null) {
                            return;
                        }
                        // Worked example: a liked comment with a count of 10 becomes unliked with
                        // 9, and an unliked comment with 10 becomes liked with 11. The selected
                        // state of the button and the number follows the new state.
                        int n = mItem.getLikeCount();
                        if (mItem.getLike() == 1) {//已点赞
                            mItem.setLike(0);
                            mItem.setLikeCount(--n);
                            likeBtn.setSelected(false);
                            likeNum.setSelected(false);
                            likeNum.setText(DataTools.shortVideoFormatShowNum(n));
                        } else {
                            mItem.setLike(1);
                            mItem.setLikeCount(++n);
                            likeBtn.setSelected(true);
                            likeNum.setSelected(true);
                            likeNum.setText(DataTools.shortVideoFormatShowNum(n));
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreateAd() {

    }

    @Override
    public void onDetached() {
        // Drops the context reference held in the inherited mContext field when the view is
        // detached.
        mContext = null;
    }

    /**
     * Holds the bound comment; only getData assigns it, and the like callback modifies it.
     */
    protected ShortVideoCommentBean mItem = null;

    @Override
    public void getData(Object data, int type, int position) {
        if (!(data instanceof ShortVideoCommentBean)) {
            return;
        }
        mItem = (ShortVideoCommentBean) data;
        this.position = position;
        this.type = type;
        ViewSetDataUtil.setCircleHeaderImageViewData(getContext(), userIcon, mItem.getPortrait(), true);
        // An empty nickname or content leaves the TextView's existing text in place rather than
        // clearing it.
        if (!StringUtil.isEmpty(mItem.getNickname())) {
            userName.setText(mItem.getNickname());
        }
        createTime.setText(DateUtil.getDistanceTime(mItem.getTime()));
        if (mItem.getLike() == 1) {
            likeBtn.setSelected(true);
            likeNum.setSelected(true);
        } else {
            likeBtn.setSelected(false);
            likeNum.setSelected(false);
        }
        likeNum.setText(DataTools.shortVideoFormatShowNum(mItem.getLikeCount()));
        if (!StringUtil.isEmpty(mItem.getContent())) {
            commentContent.setText(mItem.getContent());
        }
        // A non-null quote means this comment replies to another one; the reply strip then shows
        // the quoted author's name and text, and is hidden otherwise.
        ShortVideoCommentBean itemCommentBean = mItem.getQuote();
        if (itemCommentBean != null) {
            replyLayout.setVisibility(VISIBLE);
            if (itemCommentBean != null) {
                String nickname = itemCommentBean.getNickname();
                // A null or empty name or text is replaced by an empty string, so highLightText
                // never receives null.
                nickname = StringUtil.isEmpty(nickname) ? "" : nickname;
                String replyContentText = itemCommentBean.getContent();
                replyContentText = StringUtil.isEmpty(replyContentText) ? "" : replyContentText;
                highLightText(replyContent, nickname, replyContentText);
            }
        } else {
            replyLayout.setVisibility(GONE);
        }
        // Only the first row, at position 0, hides the divider.
        if (position != 0) {
            dividerView.setVisibility(VISIBLE);
        } else {
            dividerView.setVisibility(GONE);
        }
    }

    private void highLightText(TextView textView, String name, String content) {
        // The colored span covers the name plus the colon: for the name "Ann" and the content
        // "hi", the text is "Ann:hi" and characters 0 to 4 ("Ann:") get the color. An empty name
        // colors just the colon.
        String str = name + ":" + content;
        SpannableString spannableString = new SpannableString(str);
        ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.color_588EDF));
        spannableString.setSpan(span, 0, name.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString);
        // LinkMovementMethod makes the TextView route touches to any clickable spans in its text.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public AdData getAData() {
        return null;
    }

    @Override
    public int getTemplateType() {
        return 0;
    }
}
