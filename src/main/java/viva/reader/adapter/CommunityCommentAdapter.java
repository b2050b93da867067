/*
 * Builds list rows for a comment list. Each row is one TextView that joins a clickable nickname,
 * an optional "回复" link and replied-to name, and " : " plus the comment body with mention spans
 * placed from ContentMeta offsets. Whichever of the three fragments the constructor stored decides
 * who gets reply and copy actions. In topic mode with type 17, row 0 becomes a like bar. Tapping
 * its like button starts a background request whose result code goes through mHandler to
 * setLikeImg. That method updates the shared LikeInfo in place and calls notifyDataSetChanged, so
 * getView redraws the bar as liked.
 */
package viva.reader.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import viva.reader.R;
import viva.reader.activity.TopicContentActivity;
import viva.reader.article.AllCommentFragement;
import viva.reader.db.DAOFactory;
import viva.reader.fragment.community.CommunityCommentFragement;
import viva.reader.fragment.topic.TopicArticleAllComment;
import viva.reader.glideutil.GlideUtil;
import viva.reader.indexLib.SpannableTextView;
import viva.reader.meta.Login;
import viva.reader.meta.article.CommentListNewModel;
import viva.reader.meta.community.CommentList;
import viva.reader.meta.community.LikeInfo;
import viva.reader.meta.community.LikeUser;
import viva.reader.meta.me.UserInfoModel;
import viva.reader.mine.activity.PersonalHomePageActivity;
import viva.reader.network.HttpHelper;
import viva.reader.network.Result;
import viva.reader.util.AndroidUtil;
import viva.reader.util.CommentMClickableListener;
import viva.reader.util.CommentMClickableSpan;
import viva.reader.util.ShuoMClickableSpan;
import viva.reader.util.VivaLog;
import viva.reader.widget.CircularImage;

/**
 * 评论适配器
 */
public class CommunityCommentAdapter extends BaseAdapter {
    /**
     * Used for inflating, resources, spans and starting activities; initZan and setLikeImg both
     * stop early when it is null.
     */
    private Context context;
    /**
     * Shared with the caller, not copied. In type-17 topic mode the constructor adds one entry to
     * this same list.
     */
    private List<CommentList> commentLists;
    AllCommentFragement allCommentFragement;
    CommunityCommentFragement communityCommentFragement;

    /**
     * Compared with each comment's uid to tell whether the viewer wrote that comment; the result
     * is passed on as a boolean flag.
     */
    int meUserId;
    String nikename = "";
    /**
     * Passed to every ShuoMClickableSpan unchanged; it stays -1 only if a constructor is never
     * given a value.
     */
    int mFromId = -1;

    private boolean isAllTopicFragment = false;
    private int isTopictype = -1;//为17时首项显示点赞栏
    TopicArticleAllComment allTopicFragment;
    UserInfoModel userInfo;

    /**
     * Only the topic constructor sets it. It supplies the like bar's LikeInfo and the id sent by
     * topicLike.
     */
    private CommentListNewModel.CommentListNewModelItem modelItem;

    /**
     * Binds the adapter to an AllCommentFragement. The other two fragment fields stay null, so
     * clicks go to this fragment.
     */
    public CommunityCommentAdapter(Context context,
                                   AllCommentFragement allCommentFragement, List<CommentList> commentLists, int fromId) {
        this.context = context;
        this.allCommentFragement = allCommentFragement;
        this.commentLists = commentLists;
        mFromId = fromId;
        // Reads the logged-in user from the local DAO once; nikename and meUserId keep those
        // values for the adapter's lifetime.
        userInfo = DAOFactory.getUserDAO().getUser(Login.getLoginId(context));
        nikename = userInfo.getNickName();
        meUserId = userInfo.getId();
    }
    /**
     * Same as the first constructor, except that reply, copy and click actions go to a
     * CommunityCommentFragement.
     */
    public CommunityCommentAdapter(Context context,
                                   CommunityCommentFragement communityCommentFragement, List<CommentList> commentLists, int fromId) {
        this.context = context;
        this.communityCommentFragement = communityCommentFragement;
        this.commentLists = commentLists;
        mFromId = fromId;
        userInfo = DAOFactory.getUserDAO().getUser(Login.getLoginId(context));
        nikename = userInfo.getNickName();
        meUserId = userInfo.getId();
    }
    /**
     * 话题全部评论构造方法
     */
    public CommunityCommentAdapter(Context context,
                                   TopicArticleAllComment allTopicFragment, List<CommentList> commentLists,
                                   int fromId, CommentListNewModel.CommentListNewModelItem modelItem, boolean isAllTopicFragment, int isTopictype) {
        this.context = context;
        this.commentLists = commentLists;
        mFromId = fromId;
        this.allTopicFragment = allTopicFragment;
        this.modelItem = modelItem;
        this.isAllTopicFragment = isAllTopicFragment;
        this.isTopictype = isTopictype;
        userInfo = DAOFactory.getUserDAO().getUser(Login.getLoginId(context));
        nikename = userInfo.getNickName();
        meUserId = userInfo.getId();

        // The extra empty CommentList makes getCount one larger, giving room for the like bar that
        // getView draws at position 0.
        if (this.isTopictype == 17) {//添加一个点赞栏占位模型到集合
            this.commentLists.add(new CommentList());
        }
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView shows no rows instead of failing.
        if (commentLists == null) {
            return 0;
        }
        return commentLists.size();
    }

    @Override
    public Object getItem(int position) {
        // position + 1 > size means position >= size. With 3 items, position 3 gives 4 > 3 and
        // returns null.
        if (commentLists == null || position + 1 > commentLists.size()) {
            return null;
        }
        return commentLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Rows are never enabled as ListView items. Every tap is handled by the listeners getView puts
     * on the row's child views.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // All three checks must hold: only the topic constructor can set isAllTopicFragment and
        // isTopictype.
        if ((isAllTopicFragment && position == 0 && isTopictype == 17)) {
            convertView = initZan(modelItem, false, convertView, parent);
        } else {
            // A recycled view is reused only when its id matches the comment layout. Any other
            // recycled view is not reused, so a ZanHolder tag is never cast to ViewHolder.
            if (convertView == null || convertView.getId() != R.id.community_comment_layout) {
                convertView = LayoutInflater.from(context).inflate(R.layout.community_comment_layout, parent, false);
                holder = new ViewHolder();
                holder.allContent = (TextView) convertView.findViewById(R.id.community_comment_all_content);
                holder.comment_layout = (RelativeLayout) convertView.findViewById(R.id.community_square_tacomment_layout);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final int userid = commentLists.get(position).getUid();
            final String mNickName = "" + commentLists.get(position).getNickName();
            final String commentId = commentLists.get(position).getCommunityCommentId();
            // The three-character " : " prefix shifts every ContentMeta offset below by 3.
            final String contentText = " : " + commentLists.get(position).getCommentContent();
            final String commentContent = commentLists.get(position).getCommentContent();
            final int grade = commentLists.get(position).getGrade();
            final String replyName = "" + commentLists.get(position).getReplyName();
            final int replyUid = commentLists.get(position).getReplyUid();
            // Grade 3 shows "nickname 回复 replyName". Other grades show only the nickname before
            // the body.
            if (grade == 3) {
                SpannableString span = new SpannableString(mNickName);
                ShuoMClickableSpan mClickableSpan = new ShuoMClickableSpan(mNickName, context, userid, position, mFromId);
                span.setSpan(mClickableSpan, 0, mNickName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                // setText clears whatever a recycled view held; every later piece is added with
                // append.
                holder.allContent.setText(span);
                String huifu = "回复";
                SpannableString spanHui = new SpannableString(huifu);
                // Built with whichever of the two comment fragments the constructor stored. In
                // topic mode neither is set and the variable stays null.
                CommentMClickableSpan commentMClickableSpan = null;
                if (allCommentFragement != null) {
                    commentMClickableSpan = new CommentMClickableSpan(
                            huifu, allCommentFragement, context, position,
                            nikename, mNickName, userid, commentId,
                            commentContent, meUserId == userid);
                }
                if (communityCommentFragement != null) {
                    commentMClickableSpan = new CommentMClickableSpan(
                            huifu, communityCommentFragement, context, position,
                            nikename, mNickName, userid, commentId,
                            commentContent, meUserId == userid);
                }
                spanHui.setSpan(commentMClickableSpan, 0, huifu.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                holder.allContent.append(spanHui);
                // A null replyName becomes the text "null", the same as the nickname.
                SpannableString spanName = new SpannableString(replyName);
                // The span's target uid is replyUid, so the replied-to name's span points at that
                // user rather than the commenter.
                ShuoMClickableSpan mClickableSpanH = new ShuoMClickableSpan(mNickName, context, replyUid, position, mFromId);
                spanName.setSpan(mClickableSpanH, 0, replyName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                holder.allContent.append(spanName);
            } else {
                SpannableString span = new SpannableString(mNickName);
                ShuoMClickableSpan mClickableSpan = new ShuoMClickableSpan(mNickName, context, userid, position, mFromId);
                span.setSpan(mClickableSpan, 0, mNickName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                holder.allContent.setText(span);
            }
            // Fragment order decides the listener. The topic variant takes no text-ownership flag,
            // unlike the other two.
            CommentMClickableListener mClickableListener = null;
            if (allCommentFragement != null) {
                mClickableListener = new CommentMClickableListener(
                        contentText, allCommentFragement, context, position, nikename,
                        mNickName, userid, commentId, commentContent,
                        meUserId == userid);
            } else if (communityCommentFragement != null) {
                mClickableListener = new CommentMClickableListener(
                        contentText, communityCommentFragement, context, position, nikename,
                        mNickName, userid, commentId, commentContent,
                        meUserId == userid);
            } else if (allTopicFragment != null) {
                mClickableListener = new CommentMClickableListener(
                        contentText, allTopicFragment, context, position,
                        nikename, mNickName, userid, commentId);
            }
            ViewHolder finalHolder = holder;
            // The listener is attached to the whole TextView, so a tap that hits no span still
            // reaches it.
            holder.allContent.setOnClickListener(mClickableListener);

            SpannableString spannableString = new SpannableString(contentText);
            List<CommentListNewModel.ContentMeta> meta = commentLists.get(position).getContentMeta();
            // Only comments with mention metadata get the custom span and movement method. Others
            // get the stock LinkMovementMethod so the name spans still respond.
            if (meta != null && meta.size() > 0) {
                VivaLog.d("SpannableString", spannableString);
                final int spannableTitleLength = spannableString.length(); // 前面有个“ : ”
                for (CommentListNewModel.ContentMeta contentMeta : meta) {
                    // Meta offsets index the raw content and end is inclusive. So start adds 3,
                    // and end adds 3 plus 1 to become exclusive. Example: in "hi @Tom", start 3
                    // and end 6 become 6..10 of " : hi @Tom", whose length is 10.
                    final int start = contentMeta.getStartIndex() + 3;
                    final int end = contentMeta.getEndIndex() + 3 + 1;
                    // Spans whose shifted range would pass the end of the text are skipped instead
                    // of being set out of bounds.
                    if (start <= spannableTitleLength && end <= spannableTitleLength) {
                        int primaryColor = Color.parseColor("#2C7CC6");
                        spannableString.setSpan(new CommentClickableSpan(
                                contentMeta, primaryColor), start, end,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
                // A transparent highlight keeps a tapped span from showing the default highlight.
                finalHolder.allContent
                        .setHighlightColor(Color.TRANSPARENT);
                // Without a link movement method, the ClickableSpans in this TextView would not
                // get clicks.
                finalHolder.allContent
                        .setMovementMethod(SpannableTextView.CustomLinkMovementMethod
                                .getInstance());
                holder.allContent.append(spannableString);
            } else {
                finalHolder.allContent.append(spannableString);
                finalHolder.allContent
                        .setMovementMethod(LinkMovementMethod.getInstance());
            }
            ViewHolder finalHolder1 = holder;
            // Tapping the row area outside the text starts the copy flow. It calls whichever
            // fragment is set, and in topic mode also the hosting TopicContentActivity.
            holder.comment_layout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (allCommentFragement != null) {
                        allCommentFragement.copyUserComment(position,mNickName, userid, commentId, commentContent, meUserId == userid);
                    }
                    if (communityCommentFragement != null) {
                        communityCommentFragement.copyUserComment(position,mNickName, userid, commentId, commentContent, meUserId == userid);
                    }
                    if (allTopicFragment != null) {
                        if (context != null && context instanceof TopicContentActivity) {
                            // Topic mode reads the item again through getItem at click time, and
                            // checks its type and index before acting.
                            Object object = getItem(position);
                            if (object != null && object instanceof CommentList) {
                                CommentList comment = (CommentList) object;
                                String commentContent = comment.getCommentContent();
                                String mNickName = comment.getNickName();
                                int userid = comment.getUid();
                                ((TopicContentActivity) context).copyUserComment(commentContent, allTopicFragment.getCommentBar(), mNickName, userid, 3, position, commentLists,modelItem);
                            }
                        }
                    }
                }
            });
            // Shows a pressed background while a finger is down or moving and restores it on
            // release or cancel. Returning false leaves the click to run as usual.
            holder.comment_layout.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            finalHolder1.comment_layout
                                    .setBackgroundResource(R.color.day_ed26_press);
                            break;
                        case MotionEvent.ACTION_UP:
                            finalHolder1.comment_layout
                                    .setBackgroundResource(R.color.day_eded2626);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            finalHolder1.comment_layout
                                    .setBackgroundResource(R.color.day_ed26_press);
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            finalHolder1.comment_layout
                                    .setBackgroundResource(R.color.day_eded2626);
                            break;
                        default:
                            break;
                    }
                    return false;
                }
            });
            // Same pressed feedback for touches on the text, so pressing the text also tints the
            // surrounding row.
            holder.allContent.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            finalHolder1.comment_layout
                                    .setBackgroundResource(R.color.day_ed26_press);
                            break;
                        case MotionEvent.ACTION_UP:
                            finalHolder1.comment_layout
                                    .setBackgroundResource(R.color.day_eded2626);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            finalHolder1.comment_layout
                                    .setBackgroundResource(R.color.day_ed26_press);
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            finalHolder1.comment_layout
                                    .setBackgroundResource(R.color.day_eded2626);
                            break;
                        default:
                            break;
                    }
                    return false;
                }
            });

        }
        return convertView;
    }

    /**
     * Inflates or reuses the like bar and fills it from modelItem's LikeInfo. The only call passes
     * animator as false.
     */
    private View initZan(final CommentListNewModel.CommentListNewModelItem modelItem, boolean animator, View convertView, ViewGroup parent) {
        ZanHolder zanHolder;
        // Reuse works only when the recycled view carries the like-bar id and a ZanHolder tag.
        if (convertView == null || convertView.getId() != R.id.fragment_topic_article_zan) {
            convertView = LayoutInflater.from(context).inflate(R.layout.fragment_topic_article_zan, parent, false);
            zanHolder = new ZanHolder();
            zanHolder.imgOne = (CircularImage) convertView.findViewById(R.id.fragment_topic_article_zan_imgone);
            zanHolder.imgTwo = (CircularImage) convertView.findViewById(R.id.fragment_topic_article_zan_imgtwo);
            zanHolder.imgThree = (CircularImage) convertView.findViewById(R.id.fragment_topic_article_zan_imgthree);
            zanHolder.zanImg = (ImageView) convertView.findViewById(R.id.fragment_topic_article_zan_button);
            zanHolder.zanCount = (TextView) convertView.findViewById(R.id.fragment_topic_article_zan_text);
            zanHolder.zanComment = (ImageView) convertView.findViewById(R.id.fragment_topic_article_zan_comment_button);
            // Padding is given in dp (15, 8, 15, 0) and converted to pixels for this screen.
            convertView.setPadding(AndroidUtil.dip2px(context, 15), AndroidUtil.dip2px(context, 8), AndroidUtil.dip2px(context, 15), 0);
            convertView.setBackgroundColor(context.getResources().getColor(R.color.day_eded2626));
            convertView.setTag(zanHolder);
        } else {
            zanHolder = (ZanHolder) convertView.getTag();
        }
        // Without a model the bar shows only its layout, with no listeners or counts.
        if (modelItem == null) {
            return convertView;
        }
        // Listeners are set again on every bind, so a recycled bar always acts on the current
        // modelItem.
        zanHolder.zanImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                topicLike(modelItem.getId());
            }
        });
        // The comment button opens the topic fragment's comment bar keyboard. In other modes it
        // does nothing.
        zanHolder.zanComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (allTopicFragment != null) {
                    allTopicFragment.getCommentBar().showSoftInput();
                }
            }
        });

        LikeInfo likeInfo = modelItem.getLikeInfo();
        if (likeInfo == null || context == null) {
            return convertView;
        }
        // The animated branch disables the button and switches its image before playing the press
        // animation. setFillBefore keeps the animation's first frame applied before it starts.
        if (animator) {//点赞点了之后播放动画
            zanHolder.zanImg.setEnabled(false);
            zanHolder.zanImg.setBackgroundResource(R.drawable.comment_zan_button);
            Animation anim = AnimationUtils.loadAnimation(context, R.anim.comment_zan_button);
            anim.setFillBefore(true);
            zanHolder.zanImg.setAnimation(anim);
            anim.start();
        } else {// 判断是否已经点了赞
            // A liked item gets a disabled button with the liked image, so a second like cannot be
            // sent from this bar.
            if (likeInfo.getLiked()) {// 点了不能再点
                zanHolder.zanImg.setEnabled(false);
                zanHolder.zanImg.setBackgroundResource(R.drawable.comment_zan_button);
            }
        }
        // A count of 0 hides the text, and the non-zero branch makes it visible again once it has
        // been hidden.
        if (likeInfo.getLikeCount() == 0) {//无赞时隐藏赞数
            zanHolder.zanCount.setVisibility(View.GONE);
        } else {
            zanHolder.zanCount.setVisibility(View.VISIBLE);
            zanHolder.zanCount.setText(likeInfo.getLikeCount() + "人赞过");
        }
        List<LikeUser> likeUsers = likeInfo.getLikeUser();
        // All three avatars are hidden first, then up to three are shown. With 2 likers, imgOne
        // and imgTwo appear and imgThree stays hidden. Likers after the third are ignored.
        if (likeUsers != null && likeUsers.size() > 0) {//有点赞用户时显示前三个头像
            zanHolder.imgOne.setVisibility(View.GONE);
            zanHolder.imgTwo.setVisibility(View.GONE);
            zanHolder.imgThree.setVisibility(View.GONE);

            for (int i = 0; i < likeUsers.size(); i++) {
                if (i == 0) {
                    zanHolder.imgOne.setVisibility(View.VISIBLE);
                    // Glide loads each avatar with scale 1.0 and the liker's status, which
                    // loadUserImg receives as its last argument.
                    GlideUtil.loadUserImg(context, likeUsers.get(i).getHeadIcon().toString(), 1.0f, zanHolder.imgOne,likeUsers.get(i).getStatus());
                } else if (i == 1) {
                    zanHolder.imgTwo.setVisibility(View.VISIBLE);
                    GlideUtil.loadUserImg(context, likeUsers.get(i).getHeadIcon().toString(), 1.0f, zanHolder.imgTwo,likeUsers.get(i).getStatus());
                } else if (i == 2) {
                    zanHolder.imgThree.setVisibility(View.VISIBLE);
                    GlideUtil.loadUserImg(context, likeUsers.get(i).getHeadIcon().toString(), 1.0f, zanHolder.imgThree,likeUsers.get(i).getStatus());
                }
            }
        } else {//无点赞用户时隐藏头像
            zanHolder.imgOne.setVisibility(View.GONE);
            zanHolder.imgTwo.setVisibility(View.GONE);
            zanHolder.imgThree.setVisibility(View.GONE);

        }

        return convertView;
    }

    /**
     * 点赞
     */
    private void topicLike(final String qid) {
        // The like request runs on a new thread, so the network call stays off the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpHelper httpHelper = new HttpHelper();
                Result<Boolean> result = httpHelper.subLike(qid);
                // The response code is sent back as the message's what value. actionName "zan"
                // tags the message so the handler can tell it apart from other messages.
                Message message = Message.obtain();
                Bundle bundle = new Bundle();
                bundle.putString("actionName", "zan");
                message.setData(bundle);
                message.what = result.getCode();
                mHandler.sendMessage(message);
            }
        }).start();
    }

    /**
     * A no-argument Handler binds to the Looper of the thread that creates the adapter, so
     * handleMessage runs there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only a code of 0 counts as a successful like. For any other code, the local like
            // state stays as it was.
            if (msg.what == 0) {
                if (modelItem != null) {
                    Bundle data = msg.getData();
                    if (data != null) {
                        String actionName = data.getString("actionName");
                        if (!TextUtils.isEmpty(actionName) && actionName.equals("zan")) {
                            LikeInfo likeInfo = modelItem.getLikeInfo();
                            setLikeImg(likeInfo);
                        }
                    }
                }
            }
            super.handleMessage(msg);
        }
    };
    /**
     * 点赞成功
     */
    private void setLikeImg(LikeInfo likeInfo) {
        // Does nothing if the item is already liked, so a repeated success message cannot count
        // the like twice.
        if (likeInfo != null && !likeInfo.getLiked() && context != null) {
            int uid = Login.getLoginId(context);

            // The current user's record supplies the avatar and status for the new liker entry. If
            // it is null, only the redraw below runs.
            UserInfoModel userInfoModel = DAOFactory.getUserDAO().getUser(uid);
            if (userInfoModel != null) {
                if (!TextUtils.isEmpty(userInfoModel.getUser_image())) {
                    // Count and liked flag are updated locally without refetching. The current
                    // user is put first so their avatar shows in the first slot, when the like
                    // info carries a liker list.
                    likeInfo.setLikeCount(likeInfo.getLikeCount() + 1);
                    likeInfo.setLiked(true);
                    LikeUser likeUser = new LikeUser();
                    likeUser.setHeadIcon(userInfoModel.getUser_image());
                    likeUser.setUid(uid);
                    likeUser.setStatus(userInfoModel.getUser_type());
                    if (likeInfo.getLikeUser() != null) {
                        likeInfo.getLikeUser().add(0, likeUser);
                    }
                } else {
                    // Without a stored avatar the entry gets an empty head icon and a fixed status
                    // of 1, instead of the user's own type.
                    likeInfo.setLikeCount(likeInfo.getLikeCount() + 1);
                    likeInfo.setLiked(true);
                    LikeUser likeUser = new LikeUser();
                    likeUser.setHeadIcon("");
                    likeUser.setUid(uid);
                    likeUser.setStatus(1);
                    if (likeInfo.getLikeUser() != null) {
                        likeInfo.getLikeUser().add(0, likeUser);
                    }
                }
            }
            // Redraws every row. getView then rebuilds the like bar from the updated LikeInfo.
            notifyDataSetChanged();
        }
    }

    /**
     * Caches the row's text view and container, so a recycled comment row skips findViewById.
     */
    private class ViewHolder {
        TextView allContent;
        RelativeLayout comment_layout;

    }

    /**
     * Colors a mention range and opens that user's page when tapped.
     */
    class CommentClickableSpan extends ClickableSpan {

        private int textColor;
        private Object obj;
        private CommentListNewModel.ContentMeta contentMeta;

        /**
         * A color of 0 falls back to black in this constructor and the ContentMeta one.
         */
        public CommentClickableSpan(Object object, int color) {
            obj = object;
            textColor = color;
            if (textColor == 0) {
                textColor = Color.BLACK;
            }
        }

        public CommentClickableSpan(CommentListNewModel.ContentMeta contentMeta, int color) {
            this.contentMeta = contentMeta;
            textColor = color;
            if (textColor == 0) {
                textColor = Color.BLACK;
            }
        }

        /**
         * This constructor always uses blue and does not set contentMeta.
         */
        public CommentClickableSpan(Object object) {
            obj = object;
            textColor = Color.BLUE;
        }

        @Override
        public void onClick(View widget) {
            int id = (int) contentMeta.getUid();
            PersonalHomePageActivity.invoke(context, id, 20);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(textColor);
            ds.setUnderlineText(false);
        }
    }

    /**
     * Caches the like bar's three avatar slots, like button, count text and comment button for
     * reused views.
     */
    private class ZanHolder {
        private CircularImage imgOne;
        private CircularImage imgTwo;
        private CircularImage imgThree;
        private ImageView zanImg;
        private TextView zanCount;
        private ImageView zanComment;
    }

}
