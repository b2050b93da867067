/*
 * Binds one CommentBean into a comment row: an author avatar and name that open the author's home
 * page, the post time, comment text with clickable mention spans, reply lines, up to five liker
 * avatars, and like and reply buttons. getData is the entry point. It sets text through
 * setCommentContent, which calls setContetn for each mention span, and builds the like row through
 * setZanData, which redraws itself after a successful like. initView must run first, because every
 * bind uses the views and the shared Bundle it sets up.
 */
package viva.reader.template_view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnorix.model.AdData;

import java.util.ArrayList;

import viva.reader.R;
import viva.reader.activity.UserListActivity;
import viva.reader.app.VivaApplication;
import viva.reader.comment.activity.CommentActivity;
import viva.reader.comment.bean.CommentBean;
import viva.reader.comment.bean.CommentList;
import viva.reader.comment.bean.CommunityCommentInfo;
import viva.reader.comment.bean.CommunityUser;
import viva.reader.comment.bean.LikeInfo;
import viva.reader.comment.bean.LikeUser;
import viva.reader.comment.widget.CustomerClickableSpan;
import viva.reader.glideutil.GlideUtil;
import viva.reader.indexLib.SpannableTextView;
import viva.reader.meta.CommentModel;
import viva.reader.meta.Login;
import viva.reader.meta.me.UserInfoModel;
import viva.reader.mine.activity.PersonalHomePageActivity;
import viva.reader.network.HttpHelper;
import viva.reader.util.AppUtil;
import viva.reader.util.DateUtil;
import viva.reader.util.StringUtil;
import viva.reader.widget.ToastUtils;

public class CommentItemView extends BaseTemplateView {
    private ImageView comment_item_user_icon;
    private TextView commnet_item_user_name;
    private TextView commnet_item_user_time;
    private TextView commnet_item_text_content;
    private LinearLayout comment_item_commnet_content;
    private RelativeLayout comment_item_img_content;
    private ImageView img1;
    private ImageView img2;
    private ImageView img3;
    private ImageView img4;
    private ImageView img5;
    private TextView comment_item_num;
    private RelativeLayout comment_item_like_btn;
    private TextView comment_item_like_txt;
    private ImageView comment_item_like_img;
    private ImageView comment_item_comment_btn;
    /**
     * Size options reused for GlideUtil. They are filled just before image loads and cleared
     * afterwards, so the 102 avatar size and the 52 liker size never mix.
     */
    private Bundle bundle;
    /**
     * The comment currently bound; the reply button and the redraw after a like both read it.
     */
    private CommentBean mBean;

    public CommentItemView(Context context) {
        super(context);
    }

    public CommentItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CommentItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initView() {
        comment_item_user_icon = (ImageView) findViewById(R.id.comment_item_user_icon);
        commnet_item_user_name = (TextView) findViewById(R.id.commnet_item_user_name);
        commnet_item_user_time = (TextView) findViewById(R.id.commnet_item_user_time);
        commnet_item_text_content = (TextView) findViewById(R.id.commnet_item_text_content);
        comment_item_commnet_content = (LinearLayout) findViewById(R.id.comment_item_commnet_content);
        comment_item_img_content = (RelativeLayout) findViewById(R.id.comment_item_img_content);
        img1 = (ImageView) findViewById(R.id.comment_item_img1);
        img2 = (ImageView) findViewById(R.id.comment_item_img2);
        img3 = (ImageView) findViewById(R.id.comment_item_img3);
        img4 = (ImageView) findViewById(R.id.comment_item_img4);
        img5 = (ImageView) findViewById(R.id.comment_item_img5);
        comment_item_num = (TextView) findViewById(R.id.comment_item_num);
        comment_item_like_btn = (RelativeLayout) findViewById(R.id.comment_item_like_btn);
        comment_item_like_txt = (TextView) findViewById(R.id.comment_item_like_txt);
        comment_item_like_img = (ImageView) findViewById(R.id.comment_item_like_img);
        comment_item_comment_btn = (ImageView) findViewById(R.id.comment_item_comment_btn);
        bundle = new Bundle();
    }

    @Override
    public void onDetached() {
        // Clears the author listeners set in getData, which capture the bound user.
        comment_item_user_icon.setOnClickListener(null);
        commnet_item_user_name.setOnClickListener(null);
    }


    @Override
    public void getData(final Object object, int position, int listSize) {
        // Binding stops early, leaving the previous content in place, when there is no context,
        // the object is not a CommentBean, or the comment has no user.
        if(mContext ==null ||object==null ||!(object instanceof CommentBean)){
            return;
        }
        mBean =(CommentBean)object;
        final CommunityUser user = mBean.communityUser;
        if(user ==null){
            return;
        }
        bundle.putInt("width", 102);
        bundle.putInt("height",102);
        GlideUtil.loadCircleImage(mContext , user.headIcon, 1, R.drawable.me_default_img_login,comment_item_user_icon ,bundle);
        bundle.clear();
        // A null span clears the name, so a recycled row does not keep the previous author.
        SpannableString ssb = TemplateUtils.getSpan(user.nickName + " ", user.isVip(), user.uid, user.userType, 1);
        if(ssb!=null){
            commnet_item_user_name.setText(ssb);
        }else{
            commnet_item_user_name.setText("");
        }
        commnet_item_user_time.setText(DateUtil.formatDiscoverTime(mBean.createdAt));
        comment_item_user_icon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PersonalHomePageActivity.invoke(mContext, user.uid, user.userType);
            }
        });
        commnet_item_user_name.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PersonalHomePageActivity.invoke(mContext, user.uid, user.userType);
            }
        });
        // Top-level text uses grade 1, which means no name prefix and no offset shift for
        // mentions.
        setCommentContent(mBean, null,commnet_item_text_content,mBean.contentMeta,1,mBean.content);
        CommunityCommentInfo communityCommentInfo = mBean.communityCommentInfo;
        if(communityCommentInfo!=null){
            ArrayList<CommentList> replyList = communityCommentInfo.commentList;
            if(replyList!=null&&replyList.size()>0){
                // Old reply lines are removed before rebuilding, so recycled rows do not pile them
                // up; when there are no replies the container is only hidden.
                comment_item_commnet_content.removeAllViews();
                for (CommentList commentList2 : replyList) {
                    if(commentList2!=null){
                        TextView item_comment_item = new TextView(mContext);
                        // Reply text gets a leading full-width colon after the name, and
                        // setContetn shifts mention starts by one for grades other than 1 to skip
                        // past it.
                        setCommentContent(null,commentList2,item_comment_item,commentList2.contentMeta,commentList2.grade,"：" + commentList2.commentContent);
                        // isMe is true when the reply's uid matches the logged-in id; the dialog
                        // also receives the top comment id and the row position.
                        item_comment_item.setOnClickListener(getCommentListener(commentList2, commentList2.uid == Login.getLoginId(mContext), mBean.id, position));
                        comment_item_commnet_content.addView(item_comment_item, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    }
                }
                comment_item_commnet_content.setVisibility(View.VISIBLE);
            }else{
                comment_item_commnet_content.setVisibility(View.GONE);
            }
        }else{
            comment_item_commnet_content.setVisibility(View.GONE);
        }
        setZanData(mBean);
        comment_item_comment_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A user cannot reply to their own comment; they get a toast instead.
                if (user.uid == Login.getLoginId(mContext)) {
                    ToastUtils.instance().showTextToast(mContext, "自己不能回复自己哦");
                    return;
                }
                // Only CommentActivity can take a reply. The model marks it as level 2 under this
                // comment id, and the input is prefixed with 回复 and the displayed name text.
                if (mContext instanceof CommentActivity) {
                    CommentModel model = new CommentModel();
                    model.fsid = mBean.id;
                    model.lvl = 2;
                    model.name = mBean.communityUser.nickName;
                    model.uid = mBean.communityUser.uid;
                    model.position = position;
                    ((CommentActivity) mContext).setEditTextFocuse("回复" + commnet_item_user_name.getText() + "：", model);

                }

            }
        });
    }

    /**
     * Fills commentContent with a name prefix followed by content carrying clickable spans. Grade
     * 1 has no prefix, grade 2 shows the replier's name, and grade 3 shows the name, ' 回复 ' and
     * the replied-to name. mBean is null for replies, so their spans get userType 0. Any
     * exception, such as a malformed meta entry, drops to the plain-text fallback at the end.
     */
    private void setCommentContent(CommentBean mBean, CommentList mCommentList, TextView commentContent, String metaData, int grade, String contentStr) {
        try {
            // Starts empty because grades 2 and 3 build the text by setText and then append.
            commentContent.setText("");
            int userType = mBean==null?0:mBean.communityUser.userType;
            if (grade == 1) {
                //1. 一级评论
            } else if (grade == 2) {
                //2. 二级回复
                SpannableString spannableString_name = new SpannableString(mCommentList.nickName);
                spannableString_name.setSpan(new CustomerClickableSpan(mContext, mCommentList.uid , 0,userType), 0, mCommentList.nickName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                commentContent.setText(spannableString_name);
            } else if (grade == 3) {
                //3. 三级回复
                SpannableString spannableString_name = new SpannableString(mCommentList.nickName);
                spannableString_name.setSpan(new CustomerClickableSpan(mContext, mCommentList.uid , 0,userType), 0, mCommentList.nickName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                commentContent.setText(spannableString_name);
                //回复
                SpannableString spannableString_huifu = new SpannableString(" 回复 ");
                // The connecting word gets its own span with uid -1 and color 333333, while the
                // name spans pass color 0.
                spannableString_huifu.setSpan(new CustomerClickableSpan(mContext, -1L, getResources().getColor(R.color.color_333333),userType), 0, " 回复 ".length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                commentContent.append(spannableString_huifu);
                SpannableString spannableString_reply_name = new SpannableString(mCommentList.replyName);
                spannableString_reply_name.setSpan(new CustomerClickableSpan(mContext, mCommentList.replyUid, 0,userType), 0, mCommentList.replyName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                commentContent.append(spannableString_reply_name);
            }
                // Grade 1 text with no meta is set directly and skips the link movement method.
                if (grade == 1 && StringUtil.isEmpty(metaData)) {
                    //一级直接填充
                    commentContent.setText(contentStr);
                    return;
                }
                SpannableString spannableString = new SpannableString(contentStr);
                if (!StringUtil.isEmpty(metaData)) {
                    // metaData holds comma-separated entries, each one start:end:uid as parsed in
                    // setContetn.
                    if (metaData.contains(",")) {
                        String[] meas = metaData.split(",");
                        for (String meta : meas) {
                            setContetn(contentStr ,userType,commentContent, spannableString, meta, grade);
                        }
                    } else {
                        setContetn(contentStr ,userType,commentContent, spannableString, metaData, grade);
                    }
                }

                // The transparent highlight hides the press color on spans, and the custom
                // movement method makes the spans respond to taps.
                commentContent.setHighlightColor(Color.TRANSPARENT);
                commentContent.setMovementMethod(SpannableTextView.CustomLinkMovementMethod.getInstance());
                //拼接
                commentContent.append(spannableString);
                // Returning here skips the fallback, which runs only after an exception.
                return;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 出错时以纯文本显示
        if (grade == 1) {
            // The fallback replaces any partial spans with plain text laid out the same way as the
            // span version.
            commentContent.setText(contentStr);
        } else if (grade == 2) {
            commentContent.setText(mCommentList.nickName + "：" + contentStr);
        } else if (grade == 3) {
            commentContent.setText(mCommentList.nickName + " 回复 " + mCommentList.replyName + "：" + contentStr);
        }
    }

    /**
     * Adds one mention span from an entry start:end:uid. The start gains 1 for grades other than
     * 1, and the end always gains 2. For example, '3:5:100' gives span 4 to 7 on grade 2 and span
     * 3 to 7 on grade 1. The span is set only when start < length and end <= length of contentStr,
     * and is skipped otherwise. A non-numeric or short entry throws to the caller.
     */
    private void setContetn(String contentStr,int userType, TextView commentContent, SpannableString spannableString, String meta, int grade) {
        String[] st = meta.split(":");
        int fix = 1;
        if (grade == 1) {
            fix = 0;
        }
        int Start = Integer.parseInt(st[0]) + fix;
        int End = Integer.parseInt(st[1]) +2;
        long uid = Long.parseLong(st[2]);
        int length = contentStr.length();
        if(Start<length&&End<=length){
            CustomerClickableSpan span = new CustomerClickableSpan(mContext, uid, 0,userType);
            spannableString.setSpan(span, Start, End, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Shows up to five liker avatars, the like count text and the like button state from
     * bean.likeInfo; a missing or empty liker list hides the avatar row.
     */
    private void setZanData(final CommentBean bean) {
        final LikeInfo info = bean.likeInfo;
        if (info != null&&info.likeUserList!=null&&info.likeUserList.size()!=0) {
            // All five slots are hidden first, so a row reused with fewer likers shows no stale
            // avatars.
            img1.setVisibility(View.GONE);
            img2.setVisibility(View.GONE);
            img3.setVisibility(View.GONE);
            img4.setVisibility(View.GONE);
            img5.setVisibility(View.GONE);
            bundle.putInt("width", 52);
            bundle.putInt("height", 52);
            comment_item_img_content.setVisibility(View.VISIBLE);
            ArrayList<LikeUser> likeUserList = info.likeUserList;
            int size = likeUserList.size();
            for (int i = 0; i < size; i++) {
                LikeUser user = likeUserList.get(i);
                // A null liker leaves its slot hidden, because slots follow the list index rather
                // than the number of users shown.
                if (user == null) continue;
                if (i == 0) {
                    img1.setVisibility(View.VISIBLE);
                    GlideUtil.loadCircleImage(mContext, user.headIcon, 1, R.drawable.me_default_img_login, img1 , bundle);
                } else if (i == 1) {
                    img2.setVisibility(View.VISIBLE);
                    GlideUtil.loadCircleImage(mContext, user.headIcon, 1, R.drawable.me_default_img_login, img2 , bundle);
                } else if (i == 2) {
                    img3.setVisibility(View.VISIBLE);
                    GlideUtil.loadCircleImage(mContext, user.headIcon, 1, R.drawable.me_default_img_login, img3 , bundle);
                } else if (i == 3) {
                    img4.setVisibility(View.VISIBLE);
                    GlideUtil.loadCircleImage(mContext, user.headIcon, 1, R.drawable.me_default_img_login, img4 , bundle);
                } else if (i == 4) {
                    img5.setVisibility(View.VISIBLE);
                    GlideUtil.loadCircleImage(mContext, user.headIcon, 1, R.drawable.me_default_img_login, img5 , bundle);
                    // The fifth avatar ends the loop, so longer lists show only their first five
                    // users.
                    break;
                }
            }
            bundle.clear();
            // Above five likes the text gets a leading 等; for example, likeCount 8 gives 等8人赞过 and
            // 3 gives 3人赞过.
            if (info.likeCount > 5) {
                comment_item_num.setText("等" + info.likeCount + "人赞过");
            } else {
                comment_item_num.setText(info.likeCount + "人赞过");
            }
            comment_item_img_content.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the full liker list for this comment id.
                    UserListActivity.invoke(mContext, UserListActivity.TYPE_LIKE, bean.id);
                }
            });
        } else {
            comment_item_img_content.setVisibility(View.GONE);
        }
        if (info != null) {
            comment_item_like_txt.setText(String.valueOf(info.likeCount));
            // A liked comment has its button disabled and its listener removed, so a second like
            // cannot be sent.
            if (info.liked) {
                comment_item_like_btn.setEnabled(false);
                comment_item_like_btn.setOnClickListener(null);
                comment_item_like_img.setBackgroundResource(R.drawable.zan_small);
            } else {
                comment_item_like_img.setBackgroundResource(R.drawable.unzan_small);
                comment_item_like_btn.setEnabled(true);
                comment_item_like_btn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The like request runs off the UI thread. UI changes happen only when
                        // subLike reports success, and they are posted back through mContext cast
                        // to Activity.
                        AppUtil.startUnImportTask(new Runnable() {
                            @Override
                            public void run() {
                                HttpHelper helper = new HttpHelper();
                                if (helper.subLike(bean.id).getData()) {
                                    ((Activity) mContext).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            comment_item_like_btn.setEnabled(false);
                                            comment_item_like_btn.setOnClickListener(null);
                                            comment_item_like_img.setBackgroundResource(R.drawable.zan_small);
                                            // The count, the liked flag and a new LikeUser built
                                            // from the logged-in user are updated in place, with
                                            // that user put first; the row is then redrawn from
                                            // mBean.
                                            info.likeCount = info.likeCount +1;
                                            info.liked =true;
                                            UserInfoModel uInfo = VivaApplication.getUser(mContext).getmUserInfo();
                                            LikeUser user = new LikeUser();
                                            user.headIcon =uInfo.getUser_image();
                                            user.uid =uInfo.getId();
                                            user.status =uInfo.getUser_type();
                                            if(info.likeUserList==null){
                                                info.likeUserList =new ArrayList<LikeUser>();
                                            }
                                            info.likeUserList.add(0,user);
                                            setZanData(mBean);
                                        }
                                    });
                                }
                            }
                        });
                    }
                });
            }
        } else {
            // With no LikeInfo the count shows 0, and any earlier click listener is removed.
            comment_item_like_txt.setText("0");
            comment_item_like_img.setBackgroundResource(R.drawable.unzan_small);
            comment_item_like_btn.setEnabled(true);
            comment_item_like_btn.setOnClickListener(null);
        }
    }

    /**
     * Builds a reply-line listener that opens CommentActivity's comment dialog; in any other
     * context the click does nothing.
     */
    private View.OnClickListener getCommentListener(final CommentList list, final boolean isMe, final String fisId, final int position) {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mContext!=null&&mContext instanceof  CommentActivity){
                    ((CommentActivity) mContext).showCommentDiaLog(list, isMe, fisId, position);
                }
            }
        };
    }

    @Override
    public int getTemplateType() {
        // Comment rows report template type 0 and carry no ad, so the ad hooks below do nothing.
        return 0;
    }

    @Override
    public AdData getAData() {
        return null;
    }

    @Override
    public void onCreateAd() {

    }
}
