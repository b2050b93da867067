/*
 * Shows one reply under a personal dynamic entry: the replier's round avatar, nickname, and
 * comment text with clickable ranges. getData takes the CommentBean at sub_pos from the entry's
 * comment list. It loads the avatar and makes the avatar and name open the replier's home page. It
 * then turns the comma-separated "start:end:uid" meta string into ContentMeta ranges, which become
 * coloured CommentClickableSpans. Grade 3 replies get an "@name " prefix, and every parsed offset
 * is shifted past it. Taps on the text or on the whole layout go to onclickComment, which acts
 * only when the hosting context is a PersonalHomePageActivity.
 */
package viva.reader.mine.template;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import viva.reader.R;
import viva.reader.glideutil.GlideUtil;
import viva.reader.indexLib.SpannableTextView;
import viva.reader.interface_viva.DynamicInterface;
import viva.reader.meta.CommentModel;
import viva.reader.meta.article.CommentListNewModel;
import viva.reader.meta.community.CommunityUser;
import viva.reader.mine.activity.PersonalHomePageActivity;
import viva.reader.mine.bean.CommentBean;
import viva.reader.mine.bean.CommentObjectBean;
import viva.reader.mine.bean.PersonalDynamicCommentBean;
import viva.reader.util.LoginUtil;
import viva.reader.util.StringUtil;
import viva.reader.util.VivaLog;
import viva.reader.widget.CommentClickableSpan;

public class TemplatePersonalDynamicReplyCommentView extends LinearLayout implements DynamicInterface {
    /**
     * Kept for Glide loads, login checks, home-page launches and the cast to
     * PersonalHomePageActivity in onclickComment.
     */
    private Context mContext;

    private ImageView replyUserIcon;
    private TextView replyUserName;
    private SpannableTextView replyCommentContent;
    private RelativeLayout commentLayout;

    public TemplatePersonalDynamicReplyCommentView(Context context) {
        super(context);
        mContext = context;
    }

    public TemplatePersonalDynamicReplyCommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public TemplatePersonalDynamicReplyCommentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout editor preview skips the view lookups, so the fields stay null there.
        if (isInEditMode()) {
            return;
        }
        loadTemplateDynamicCommentViewId();
    }

    /**
     * Must run before getData or onDetachedFromWindow, since both dereference these four views
     * without null checks.
     */
    private void loadTemplateDynamicCommentViewId() {
        replyUserIcon = (ImageView) findViewById(R.id.reply_user_icon);
        replyUserName = (TextView) findViewById(R.id.reply_user_name);
        replyCommentContent = (SpannableTextView) findViewById(R.id.reply_comment_content);
        commentLayout = (RelativeLayout) findViewById(R.id.community_square_tacomment_layout);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops the anonymous listeners set in getData, which hold the bound beans and the
        // context, once the row leaves the window.
        setOnClickListener(null);
        replyUserIcon.setOnClickListener(null);
        replyUserName.setOnClickListener(null);
        replyCommentContent.setOnClickListener(null);
        commentLayout.setOnClickListener(null);
        super.onDetachedFromWindow();
    }

    @Override
    public void getData(Object object, int position, int sub_pos) {
        if (mContext == null || object == null || !(object instanceof PersonalDynamicCommentBean)) {
            return;
        }

        final PersonalDynamicCommentBean dynamicCommentBean = (PersonalDynamicCommentBean) object;
        // sub_pos selects which reply of the entry this row shows; neither the comment info nor
        // the list is null-checked, and each element must be a CommentBean or the cast throws.
        final CommentBean commentBean = (CommentBean) dynamicCommentBean.getCommunityCommentInfo().getCommentList().get(sub_pos);
        // Captured as a final local so the click listeners below keep the uid of the reply bound
        // at this call.
        final int userId = commentBean.getUid();

        //评论人用户头像
        //评论人头像URL is not null
        if (!StringUtil.isEmpty(commentBean.getHeadicon())) {
            //用户已登陆
            if (LoginUtil.isLogin(mContext)) {
                // With an avatar URL, Glide draws it as a circle; the placeholder is picked by
                // whether the viewer, not the replier, is logged in.
                GlideUtil.loadCircleImage(mContext, commentBean.getHeadicon(), 1f, R.drawable.me_default_img_login, replyUserIcon, null);
                //用户未登录
            } else {
                GlideUtil.loadCircleImage(mContext, commentBean.getHeadicon(), 1f, R.drawable.me_default_img_unlogin, replyUserIcon, null);

            }
            //评论人头像URL is null
        } else {
            //用户已登陆
            if (LoginUtil.isLogin(mContext)) {
                // Without a URL the same login-dependent default drawable is shown directly, so a
                // recycled row never keeps an older avatar.
                replyUserIcon.setImageDrawable(getResources().getDrawable(R.drawable.me_default_img_login));
                //用户未登录
            } else {
                replyUserIcon.setImageDrawable(getResources().getDrawable(R.drawable.me_default_img_unlogin));
            }
        }
        //评论人头像点击操作
        replyUserIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // User type 20 is passed for every replier here, whatever kind of account they
                // are.
                PersonalHomePageActivity.invoke(mContext, userId, 20);
            }
        });
        //评论人用户名
        if (!StringUtil.isEmpty(commentBean.getNickName())) {
            replyUserName.setText(commentBean.getNickName());
        }
        //评论人用户名点击操作
        replyUserName.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PersonalHomePageActivity.invoke(mContext, userId, 20);
            }
        });

        // String concatenation turns a null reply name into the text "null", so name is never null
        // and its length is always usable for offsets.
        final String name = "" + commentBean.getReplyName();
        final int replyUid = commentBean.getReplyUid();
        String content = "" + commentBean.getCommentContent();
        final int lvl = commentBean.getGrade();
        String contentMeta = commentBean.getContentMeta();
        List<CommentListNewModel.ContentMeta> mList = new ArrayList<CommentListNewModel.ContentMeta>(3);
        if (!TextUtils.isEmpty(contentMeta)) {
            try {
                // Entries that do not split into exactly three parts are skipped; e.g.
                // "0:2:7,bad,4:6:9" yields two ranges.
                String[] temp = contentMeta.split(",");
                for (String parse : temp) {
                    String[] t = parse.split(":");
                    if (t.length != 3) continue;
                    int startIndex = 0;
                    int endIndex = 0;
                    long uid = 0L;
                    if (lvl == 3) {
                        // 回复类评论，下标需加上前缀“@名字 ”的长度
                        startIndex = Integer.parseInt(t[0]) + name.length() + 2;
                        endIndex = Integer.parseInt(t[1]) + name.length() + 2;
                        uid = Long.parseLong(t[2]);
                    } else {
                        startIndex = Integer.parseInt(t[0]);
                        endIndex = Integer.parseInt(t[1]);
                        uid = Long.parseLong(t[2]);
                    }

                    mList.add(new CommentListNewModel.ContentMeta(startIndex, endIndex, uid));
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        String pre = "";// 显示在内容前的前缀
        if (lvl == 3) {// 代表回复回去的
            pre = "@" + name + " ";
            // This range is appended after the parsed ones and, with the +1 below, covers "@Tom"
            // (chars 0 to 3) for name "Tom", linking to replyUid.
            mList.add(new CommentListNewModel.ContentMeta(0, name.length(), replyUid));
        }

        SpannableString sContent = new SpannableString(pre + content);// 拼接起来，组成要显示的文字
        if (mList.size() > 0) {
            int contentLength = sContent.length();
            for (CommentListNewModel.ContentMeta c : mList) {
                VivaLog.d("SpannableString-child", content + ", " + c.getUid() + ", " + (c.getEndIndex() - c.getStartIndex()));
                int start = c.getStartIndex() + 0;
                // Stored end indices are inclusive, so one is added for the exclusive span end;
                // e.g. range 5..7 spans chars 5, 6 and 7.
                int end = c.getEndIndex() + 0 + 1;// 注意不要越界
                // Ranges reaching past the combined text are skipped rather than throwing from
                // setSpan.
                if (start <= contentLength && end <= contentLength) {
                    sContent.setSpan(new CommentClickableSpan(c, Color.parseColor("#2C7CC6"), mContext), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            // A transparent highlight keeps a tapped span from getting a coloured background.
            replyCommentContent.setHighlightColor(0x00000000);
            replyCommentContent.setText(sContent);
        } else {
            replyCommentContent.setText(sContent);
        }
        // Without a link movement method the ClickableSpans would not receive touches.
        replyCommentContent.setMovementMethod(SpannableTextView.CustomLinkMovementMethod.getInstance());
        replyCommentContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text and the whole layout forward the same arguments, so tapping either
                // starts the same reply action.
                onclickComment(dynamicCommentBean, commentBean, sub_pos, position);
            }
        });
        //子评论全部布局点击操作
        commentLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onclickComment(dynamicCommentBean, commentBean, sub_pos, position);
            }
        });

    }

    /**
     * Works only inside PersonalHomePageActivity and only when both the commented object and the
     * community user exist. It builds a CommentModel with action 1, id and fsid both set to the
     * community message id, and grade, uid and name from the tapped reply. Content comes from the
     * commented object. The model then goes to copyUserComment together with the row position,
     * object type, reply text, message id and object id.
     */
    public void onclickComment(PersonalDynamicCommentBean dynamicCommentBean, CommentBean commentBean, int sub_pos, int position) {
        if (mContext instanceof PersonalHomePageActivity) {
            CommentObjectBean commentObjectBean = dynamicCommentBean.getCommentObject();
            CommunityUser communityUser = dynamicCommentBean.getCommunityUser();
            if (commentObjectBean == null || communityUser == null) {
                return;
            }

            CommentModel model = new CommentModel();
            model.setAction(1);
            model.setFsid(commentObjectBean.getCommunityMessageId());
            model.setId(commentObjectBean.getCommunityMessageId());
            model.setLvl(commentBean.getGrade());
            model.setUid(commentBean.getUid());
            model.setName(commentBean.getNickName());
            model.setContent(commentObjectBean.getContent());
            ((PersonalHomePageActivity) mContext).copyUserComment(position, model
                    , commentObjectBean.getObjectType()
                    , commentBean.getCommentContent()
                    , commentObjectBean.getCommunityMessageId()
                    , commentObjectBean.getObjectId());
        }
    }
}
