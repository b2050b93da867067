/*
 * Binds one comment entry on a personal home page's activity feed to a list row: the comment text
 * with clickable mentions, the commented object's cover and title, time, a delete control and like
 * and reply buttons. getData takes a PersonalDynamicItem and fills the views that onFinishInflate
 * looked up. It then wires listeners that capture that item and the group position. The likeInfo
 * field is shared by getData, setLikeInfo and the like request's callback, so a successful like
 * changes the object that the row is showing. The reply, copy and login paths only act when the
 * hosting Context is a PersonalHomePageActivity.
 */
package viva.reader.mine.template;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnorix.player.model.VivaVideo;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import viva.reader.R;
import viva.reader.activity.ArticleActivity;
import viva.reader.activity.ComicPageActivity;
import viva.reader.activity.PictureActivity;
import viva.reader.glideutil.GlideUtil;
import viva.reader.home.activity.PageantListActivity;
import viva.reader.indexLib.SpannableTextView;
import viva.reader.interface_viva.DynamicInterface;
import viva.reader.meta.CommentModel;
import viva.reader.meta.Login;
import viva.reader.meta.article.ArticleModel;
import viva.reader.meta.article.CommentListNewModel;
import viva.reader.meta.community.CommunityUser;
import viva.reader.meta.community.LikeInfo;
import viva.reader.mine.activity.PersonalHomePageActivity;
import viva.reader.mine.activity.UserLoginActivityNew;
import viva.reader.mine.bean.CommentInfo;
import viva.reader.mine.bean.CommentObjectBean;
import viva.reader.mine.bean.PersonalDynamicCommentBean;
import viva.reader.mine.bean.PersonalDynamicItem;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.recordset.activity.RecordSetActivity;
import viva.reader.recordset.bean.RecordInovkeBean;
import viva.reader.recordset.fragment.RecordSetDialog;
import viva.reader.util.AndroidUtil;
import viva.reader.util.AppUtil;
import viva.reader.util.DateUtil;
import viva.reader.util.LoginUtil;
import viva.reader.util.VivaLog;
import viva.reader.widget.CommentClickableSpan;
import viva.reader.widget.ToastUtils;

/**
 * 个人主页 动态-评论模板
 */

public class TemplatePersonalDynamicCommentView extends LinearLayout implements DynamicInterface {
    private Context mContext;
    private ImageView icon;
    private SpannableTextView dynamicFirstComment;
    private LinearLayout articleLayout;
    private ImageView articleIcon;
    private TextView articleContent;
    private TextView dynamicTime;
    private TextView dynamicDelete;
    private TextView dynamicLikeNum;
    private ImageView dynamicLikeBtn;
    private ImageView dynamicCommentBtn;

    private View divider;
    /**
     * Like state of the item bound by the most recent getData call; replaced on every bind and
     * changed in place after a successful like.
     */
    private LikeInfo likeInfo;

    /**
     * All three constructors keep the Context, which is later used as an Activity for dialogs,
     * launches and callbacks.
     */
    public TemplatePersonalDynamicCommentView(Context context) {
        super(context);
        mContext = context;
    }

    public TemplatePersonalDynamicCommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public TemplatePersonalDynamicCommentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // In the layout editor the view lookups are skipped, so the fields stay null there.
        if (isInEditMode()) {
            return;
        }
        loadTemplateDynamicCommentViewId();
    }

    /**
     * Must run before getData or onDetachedFromWindow, since both dereference these fields.
     */
    private void loadTemplateDynamicCommentViewId() {
        icon = (ImageView) findViewById(R.id.icon);
        dynamicFirstComment = (SpannableTextView) findViewById(R.id.dynamic_first_comment);
        articleLayout = (LinearLayout) findViewById(R.id.article_layout);
        articleIcon = (ImageView) findViewById(R.id.dynamic_article_icon);
        articleContent = (TextView) findViewById(R.id.dynamic_article_title);
        dynamicTime = (TextView) findViewById(R.id.dynamic_time);
        dynamicDelete = (TextView) findViewById(R.id.dynamic_delete);
        dynamicLikeNum = (TextView) findViewById(R.id.dynamic_like_num);
        dynamicLikeBtn = (ImageView) findViewById(R.id.dynamic_like_btn);
        dynamicCommentBtn = (ImageView) findViewById(R.id.dynamic_comment_btn);
        divider = findViewById(R.id.divider);
    }

    /**
     * Clears the click listeners because getData's anonymous listeners capture the bound item, the
     * group position and the Context.
     */
    @Override
    protected void onDetachedFromWindow() {
        setOnClickListener(null);
        articleLayout.setOnClickListener(null);
        dynamicLikeBtn.setOnClickListener(null);
        dynamicCommentBtn.setOnClickListener(null);
        dynamicFirstComment.setOnClickListener(null);
        super.onDetachedFromWindow();
    }

    /**
     * Ignores anything that is not a PersonalDynamicItem, and returns early when the item has no
     * comment card, leaving the views as a previous bind set them. The groupPosition is passed on
     * to the delete dialog and the activity callbacks; childPosition is unused.
     */
    @Override
    public void getData(Object o, int groupPosition, int childPosition) {
        if (mContext == null || o == null || !(o instanceof PersonalDynamicItem)) {
            return;
        }

        PersonalDynamicItem dynamicItem = (PersonalDynamicItem) o;
        final int dynamicId = dynamicItem.getDynamicId();
        dynamicItem.getDynamicType();
        long timestamp = dynamicItem.getTimestamp();
        final PersonalDynamicCommentBean item = dynamicItem.getCommunityMessageCardVo();

        if (item == null) {
            return;
        }
        CommentInfo commentInfo = item.getCommunityCommentInfo();
        // The divider shows when there is no comment info or its count is zero or less, and is
        // hidden when replies exist.
        if (commentInfo == null || commentInfo.getCommentCount() <= 0) {
            divider.setVisibility(VISIBLE);
        } else {
            divider.setVisibility(GONE);
        }

        final CommentObjectBean commentObjectBean = item.getCommentObject();
        final CommunityUser communityUser = item.getCommunityUser();
        // 41dp converted to pixels gives the square target size for the object's cover image.
        int iconSize = AndroidUtil.dip2px(mContext, 41f);
        if (commentObjectBean != null) {
            GlideUtil.loadImage(mContext, commentObjectBean.getObjectImg(), 0, R.drawable.ic_article_cover_detault, articleIcon, iconSize, iconSize, null);
            articleContent.setText(commentObjectBean.getObjectTitle());
            setCommentContent(communityUser, commentObjectBean, groupPosition);
        }
        dynamicTime.setText(DateUtil.formatDynamicTime(timestamp));
        // The delete control is shown only when the comment's author uid equals the logged-in id
        // from Login.
        if (communityUser.getUid() == Login.getLoginId(mContext)) {
            dynamicDelete.setVisibility(VISIBLE);
            // x and y hold the view's own position at ACTION_DOWN, and ACTION_UP compares against
            // them. Returning true consumes every touch event on this control.
            dynamicDelete.setOnTouchListener(new OnTouchListener() {
                float x,y;
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if(event.getAction()== MotionEvent.ACTION_DOWN){
                        x=v.getX();
                        y=v.getY();
                    }else if(event.getAction()== MotionEvent.ACTION_UP){
                        if((v.getX()-x)<20&&(v.getY()-y)<20){
                            // Opens the confirmation dialog with mode 4, the delete message, the
                            // dynamic id and the group position. It requires mContext to be a
                            // FragmentActivity for the cast.
                            RecordSetDialog.newInstance().showView(
                                    ((FragmentActivity) mContext).getSupportFragmentManager(),
                                    4,
                                    getResources().getString(R.string.delete_dynamic_message_str),
                                    dynamicId,
                                    groupPosition,
                                    null,
                                    null
                            );
                        }
                    }
                    return true;
                }
            });
        } else {
            dynamicDelete.setVisibility(GONE);
        }

        // Refreshed on every bind so a recycled row never shows the previous item's like state.
        this.likeInfo = item.getLikeInfo();
        setLikeInfo();
        // Uses the same down and up position check as the delete control, then dispatches to click
        // for the commented object.
        articleLayout.setOnTouchListener(new OnTouchListener() {
            float x,y;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction()==MotionEvent.ACTION_DOWN){
                    x=v.getX();
                    y=v.getY();
                }else if(event.getAction()==MotionEvent.ACTION_UP){
                    if((v.getX()-x)<20&&(v.getY()-y)<20){
                        click(commentObjectBean);
                    }
                }
                return true;
            }
        });
        dynamicLikeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Liking is one-way: a second tap on an already liked item only shows a toast.
                // commentObjectBean must be non-null here or this throws; a missing likeInfo
                // ignores the tap.
                if (likeInfo == null) {
                    return;
                }
                if(!likeInfo.getLiked()){
                    topicLike(commentObjectBean.getCommunityMessageId(),item);
                }else{
                    ToastUtils.instance().showTextToast(mContext, R.string.personal_dynamic_like);
                }
            }
        });
        // Does nothing outside PersonalHomePageActivity. A logged-out user is sent to loginMethod
        // instead of the reply flow.
        dynamicCommentBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mContext != null) {
                    if (mContext instanceof PersonalHomePageActivity) {
                        PersonalHomePageActivity activity = (PersonalHomePageActivity) mContext;
                        if (LoginUtil.isLogin(activity)) {
                            // Builds a first-level reply model (action 1, lvl 1) in which both
                            // fsid and id are the community message id, aimed at the comment's
                            // author.
                            CommentModel copyComment = new CommentModel();
                            copyComment.setAction(1);
                            copyComment.setFsid(item.getCommentObject().getCommunityMessageId());
                            copyComment.setId(item.getCommentObject().getCommunityMessageId());
                            copyComment.setLvl(1);
                            copyComment.setUid(item.getCommunityUser().getUid());
                            copyComment.setName(item.getCommunityUser().getNickName());
                            copyComment.setContent(item.getCommentObject().getContent());
                            activity.sendComment(copyComment, groupPosition, item.getCommentObject().getObjectType());
                        } else {
                            loginMethod(activity);
                        }
                    }
                }
            }
        });
    }
    /**
     * Routes by object type to the matching screen. Types 1, 10 and 35 open an article, 2 opens a
     * magazine record set keyed as "magId:pageNum" (magId 12, page 5 gives "12:5"), 3 opens a
     * picture set and 4 opens a video article. Type 6 opens a pageant list and 15 opens a comic.
     * Any other type only shows a toast, and a null bean does nothing.
     */
    private void click(CommentObjectBean commentObjectBean){
        if(commentObjectBean==null){
            return;
        }
        if(commentObjectBean.getObjectType() == 1 || commentObjectBean.getObjectType() == 10 || commentObjectBean.getObjectType() == 35){//文章
            //跳转到文章详情页 文章文集，专栏  现在和文章是一种类型
            ArticleModel model = ArticleModel.normalArticle(commentObjectBean.getObjectId(),commentObjectBean.getObjectType(),"",commentObjectBean.getTagId(),"","");
            ArticleActivity.invoke(mContext, model, null);
        }else if(commentObjectBean.getObjectType() == 2){//期刊
            //跳转到期刊页 //期刊id拼成  magId:pageNum
            RecordSetActivity.invoke(mContext, new RecordInovkeBean(commentObjectBean.getMagId() + ":" + commentObjectBean.getPageNum(),2,false));
        }else if(commentObjectBean.getObjectType() == 3){//图集
            PictureActivity.invoke(mContext, commentObjectBean.getObjectId(), String.valueOf(commentObjectBean.getObjectType()), true,commentObjectBean.getTagId());
        }else if(commentObjectBean.getObjectType() == 4){//视频
            //直接当成视频文章
            VivaVideo videoSource = new VivaVideo();
            // The video is wrapped as a VivaVideo built from the bean's title, video id, cover and
            // duration, so ArticleActivity can open it as a video article.
            videoSource.videoTitle = commentObjectBean.getObjectTitle();
            videoSource.videoSource = commentObjectBean.getVideoId();
            videoSource.videoCoverUrl = commentObjectBean.getObjectImg();
            videoSource.videoDuration = commentObjectBean.getVideoDuration();
            ArticleModel model = ArticleModel.videoArticle(commentObjectBean.getObjectId(),commentObjectBean.getObjectType(),"",commentObjectBean.getTagId(),"",videoSource,false,false);
            ArticleActivity.invoke(mContext, model, null);
        }else if(commentObjectBean.getObjectType() == 6){//选美
            // For pageant and comic types a read is also reported to the server after the launch;
            // the other branches send no report.
            PageantListActivity.invoke(mContext, String.valueOf(commentObjectBean.getObjectId()), commentObjectBean.getObjectTitle());
            new HttpHelper().reportRead(commentObjectBean.getObjectId(),String.valueOf(commentObjectBean.getObjectType()),"");
        }else if(commentObjectBean.getObjectType() == 15){//漫画
            // The comic screen is keyed by the bean's link id, not its object id.
            Intent intent = new Intent(mContext, ComicPageActivity.class);
            intent.putExtra("comicId", commentObjectBean.getLinkId());
            intent.putExtra("tagId", commentObjectBean.getTagId());
            mContext.startActivity(intent);
            new HttpHelper().reportRead(commentObjectBean.getObjectId(),String.valueOf(commentObjectBean.getObjectType()),"");
        }else{
            ToastUtils.instance().showTextToast(R.string.click_type_not_find);
        }
    }
    /**
     * The like button's selected state mirrors getLiked, and the count is shown as plain decimal
     * text.
     */
    private void setLikeInfo() {
        if (likeInfo == null) {
            dynamicLikeBtn.setSelected(false);
            dynamicLikeNum.setText("");
            return;
        }
        dynamicLikeBtn.setSelected(likeInfo.getLiked());
        // A null likeInfo clears the previous row's state above.
        dynamicLikeNum.setText(likeInfo.getLikeCount() + "");
    }
    /**
     * Runs subLike off the main thread and applies the result on the main thread. The commentId
     * passed in is the community message id, not a comment id.
     */
    private void topicLike(final String commentId, final PersonalDynamicCommentBean item) {
        Observable.just("")
                .map(new Function<String, Result<Boolean>>() {
                    @Override
                    public Result apply(@NonNull String s) throws Exception {
                        // Observable.just("") only triggers the map; the blocking network call
                        // runs on the io scheduler.
                        return new HttpHelper().subLike(commentId);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result<Boolean>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable disposable) {

                    }

                    @Override
                    public void onNext(@NonNull Result<Boolean> booleanResult) {
                        // Code 0 counts as success. The local count is raised by one and liked is
                        // set, then the row redraws without a refetch, so a count of 7 shows 8.
                        // Any other code shows the failure toast. A thrown error reaches the empty
                        // onError and leaves the row unchanged.
                        if(booleanResult!=null&&booleanResult.getCode()==0){
                            //更新数据
                            likeInfo.setLikeCount(likeInfo.getLikeCount() + 1);
                            likeInfo.setLiked(true);

                            setLikeInfo();
                            ToastUtils.instance().showTextToast("点赞成功");
                        }else{
                            ToastUtils.instance().showTextToast("点赞失败");
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable throwable) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Sets the comment text, turns the mention ranges from getContentMeta into clickable spans,
     * and makes a tap on the text hand a copy model to the host activity.
     */
    private void setCommentContent(final CommunityUser communityUser, final CommentObjectBean commentObjectBean, final int groupPosition) {
        final String content = commentObjectBean.getContent();

        dynamicFirstComment.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mContext instanceof PersonalHomePageActivity) {
                    CommentModel copyComment = new CommentModel();
                    copyComment.setAction(1);
                    copyComment.setFsid(commentObjectBean.getCommunityMessageId());
                    copyComment.setId(commentObjectBean.getCommunityMessageId());
                    copyComment.setLvl(1);
                    copyComment.setUid(communityUser.getUid());
                    copyComment.setName(communityUser.getNickName());
                    copyComment.setContent(commentObjectBean.getContent());
                    ((PersonalHomePageActivity) mContext).copyUserComment(groupPosition,copyComment,commentObjectBean.getObjectType(),commentObjectBean.getContent(), commentObjectBean.getCommunityMessageId(), commentObjectBean.getObjectId());
                }
            }
        });
        SpannableString spansc = new SpannableString(content);


        // The metadata format is comma-separated "start:end:uid" entries; entries with a different
        // number of parts are skipped.
        String clickableStr = commentObjectBean.getContentMeta();
        List<CommentListNewModel.ContentMeta> clickableList = new ArrayList<>(3);
        if (!TextUtils.isEmpty(clickableStr)) {
            try {
                // A non-numeric field throws out of the whole loop. Entries parsed before it are
                // kept, and later ones are dropped.
                String[] strings = clickableStr.split(",");
                for (String str : strings) {
                    String[] strArray = str.split(":");
                    if (strArray.length == 3) {
                        int start = Integer.parseInt(strArray[0]);
                        int end = Integer.parseInt(strArray[1]);
                        long uid = Long.parseLong(strArray[2]);
                        clickableList.add(new CommentListNewModel.ContentMeta(start, end, uid));
                    }
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        if (clickableList.size() > 0) {
            int maxEndIndex = spansc.length();
            int index = 0;
            int off = 0;
            for (CommentListNewModel.ContentMeta metaContent : clickableList) {
                VivaLog.d("SpannableString-child", content + ", " + metaContent.getUid() + ", " + (metaContent.getEndIndex() - metaContent.getStartIndex()));
                // index and off are always 0, so the span starts at the meta start. The meta end
                // is inclusive, so one is added. Meta "3:7:1001" gives a span over characters 3 to
                // 7, which is range [3, 8).
                int start = index + metaContent.getStartIndex() + off;
                int end = index + metaContent.getEndIndex() + 1 + off;
                // Spans whose start or end lies past the text length are skipped rather than
                // letting setSpan throw.
                if (start <= maxEndIndex && end <= maxEndIndex) {
                    spansc.setSpan(new CommentClickableSpan(metaContent, Color.parseColor("#2C7CC6"), mContext), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            // A transparent highlight keeps a tapped mention from getting a coloured press
            // background.
            dynamicFirstComment.setHighlightColor(Color.TRANSPARENT);
            dynamicFirstComment.setText(spansc);
        } else {
            dynamicFirstComment.setText(spansc);
        }
        // The custom link movement method is what makes CommentClickableSpan receive taps.
        dynamicFirstComment.setMovementMethod(SpannableTextView.CustomLinkMovementMethod.getInstance());
    }
    /**
     * The parameter shadows the field. Login opens only when AppUtil.isFastClick(0) returns true
     * and the network is connected; otherwise the no-network toast is shown.
     */
    private void loginMethod(PersonalHomePageActivity mContext) {
        //防止快速点击
        if (!AppUtil.isFastClick(0)) {
            return;
        }

        if (NetworkUtil.isNetConnected(mContext)) {
            UserLoginActivityNew.invoke(mContext);
        } else {
            ToastUtils.instance().showTextToast(R.string.network_not_available);
        }
    }
}
