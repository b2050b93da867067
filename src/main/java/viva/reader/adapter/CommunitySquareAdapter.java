/*
 * Binds a list of community posts to an expandable list. Each post is a group row and its preview
 * comments are the child rows. Every constructor caches the logged-in user's avatar, nickname and
 * id, and records which of the four community fragments owns the list. getGroupView draws the post
 * header, the linked object, the likers and the like and comment buttons. getChildView picks
 * either a comment row or a trailing "view all" row. LikeTask sends a like request in the
 * background and then edits the shared post model in place. On success it refreshes the list, so
 * getGroupView redraws the post from the updated model.
 */
package viva.reader.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.db.DAOFactory;
import viva.reader.fragment.community.CommunityFriendsFragement;
import viva.reader.fragment.community.CommunityHomepPageFragement;
import viva.reader.fragment.community.CommunityMagShowFragement;
import viva.reader.fragment.community.CommunitySquareFragement;
import viva.reader.fragment.community.TaCommunityActivity;
import viva.reader.glideutil.GlideUtil;
import viva.reader.indexLib.SpannableTextView;
import viva.reader.meta.Login;
import viva.reader.meta.article.CommentListNewModel;
import viva.reader.meta.community.CommentList;
import viva.reader.meta.community.CommunityCommentInfo;
import viva.reader.meta.community.CommunitySquareAllModel;
import viva.reader.meta.community.CommunityUserModel;
import viva.reader.meta.community.LikeUser;
import viva.reader.meta.me.UserInfoModel;
import viva.reader.network.HttpHelper;
import viva.reader.network.Result;
import viva.reader.util.CommentMClickableListener;
import viva.reader.util.CommentMClickableSpan;
import viva.reader.util.CommonUtils;
import viva.reader.util.DateUtil;
import viva.reader.util.Log;
import viva.reader.util.ShuoMClickableSpan;
import viva.reader.widget.CircleProgressBar;
import viva.reader.widget.MasterTextView;
import viva.reader.widget.ToastUtils;

/**
 * Group positions index straight into dataList. Child rows are built from each post's
 * CommunityCommentInfo rather than from getChild, so every child callback reads the model for the
 * group it is given.
 */
public class CommunitySquareAdapter extends BaseExpandableListAdapter {
    /**
     * Set by the constructor to 1 for square, 2 for friends, 3 for homepage or 4 for magazine
     * show. The switches in getCommentView use it to choose which fragment field to hand to the
     * comment spans and listeners.
     */
    int sourceType = 0;
    /**
     * Only the fragment passed to the constructor is assigned; the other three stay null.
     * sourceType is what keeps the switches from reading a null one.
     */
    CommunitySquareFragement squareFragment;
    CommunityHomepPageFragement homepageFragment;
    CommunityFriendsFragement friendsFragment;
    CommunityMagShowFragement magShowFragment;
    /**
     * The list is held by reference and is not copied. LikeTask changes the like info of its
     * entries in place, so the owning fragment sees those edits too.
     */
    List<CommunitySquareAllModel> dataList;
    Context context;
    int unusedCount = 0;
    /**
     * Logged-in user's avatar and nickname, read once at construction. The nickname is passed to
     * every comment span and listener as the current user's name.
     */
    String userImage = "";
    String nickName = "";
    /**
     * Scratch field that getGroupView overwrites with the current post's likers before it fills
     * the avatar slots. It holds no state between rows.
     */
    List<LikeUser> likeUsers = new ArrayList<LikeUser>();
    /**
     * Scratch field that getChildView sets before it calls getCommentView, which reads children by
     * childPosition from it. Calling getCommentView on its own would read whichever group was
     * drawn last.
     */
    List<CommentList> commentList = new ArrayList<CommentList>();
    /**
     * Holds -1 when no request is pending. LikeTask skips the network call when this already
     * equals its position. Failures reset it to -1, while a success leaves it set.
     */
    int likingIndex = -1; // 正在添加赞的index
    /**
     * Compared with each commenter's uid so that spans and listeners know whether a comment is the
     * current user's own.
     */
    int userId;

    /**
     * Friends-feed variant, sourceType 2. The other three constructors differ only in the fragment
     * field they set and in sourceType.
     */
    public CommunitySquareAdapter(Context context, CommunityFriendsFragement friendsFragment,
                                  List<CommunitySquareAllModel> dataList) {
        super();
        this.friendsFragment = friendsFragment;
        this.context = context;
        this.dataList = dataList;
        sourceType = 2;
        // Looks up the stored profile for the current login id. Its image, nickname and id become
        // the adapter's user fields.
        UserInfoModel userInfo = DAOFactory.getUserDAO().getUser(Login.getLoginId(context));
        userImage = userInfo.getUser_image();
        nickName = userInfo.getNickName();
        userId = userInfo.getId();
    }

    /**
     * Homepage variant, sourceType 3.
     */
    public CommunitySquareAdapter(Context context, CommunityHomepPageFragement homepageFragment,
                                  List<CommunitySquareAllModel> dataList) {
        super();
        this.homepageFragment = homepageFragment;
        this.context = context;
        this.dataList = dataList;
        sourceType = 3;
        UserInfoModel userInfo = DAOFactory.getUserDAO().getUser(Login.getLoginId(context));
        userImage = userInfo.getUser_image();
        nickName = userInfo.getNickName();
        userId = userInfo.getId();
    }

    /**
     * Magazine-show variant, sourceType 4.
     */
    public CommunitySquareAdapter(Context context, CommunityMagShowFragement magShowFragment,
                                  List<CommunitySquareAllModel> dataList) {
        super();
        this.magShowFragment = magShowFragment;
        this.context = context;
        this.dataList = dataList;
        sourceType = 4;

        UserInfoModel userInfo = DAOFactory.getUserDAO().getUser(Login.getLoginId(context));
        userImage = userInfo.getUser_image();
        nickName = userInfo.getNickName();
        userId = userInfo.getId();
    }

    /**
     * Square variant, sourceType 1.
     */
    public CommunitySquareAdapter(Context context, CommunitySquareFragement squareFragment, List<CommunitySquareAllModel> dataList) {
        super();
        this.squareFragment = squareFragment;
        this.context = context;
        this.dataList = dataList;
        sourceType = 1;
        UserInfoModel userInfo = DAOFactory.getUserDAO().getUser(Login.getLoginId(context));
        userImage = userInfo.getUser_image();
        nickName = userInfo.getNickName();
        userId = userInfo.getId();
    }


    /**
     * Returns null because children are never looked up through this method. getChildView reads
     * comments straight from the group's model.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    /**
     * Ids are all 0; hasStableIds returns false, so the list does not rely on them.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    /**
     * Example: a post with 25 comments and 5 in its preview list gives 6 children, the 5 comments
     * plus the "view all" row. With 8 comments and 8 listed it gives 8. A system post gives 0, and
     * so does a post with no comment info.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        int count = 0;
        // System posts never expand into comment rows, whatever their comment info holds.
        if(dataList.get(groupPosition).getCommentObject().getIsSysComment() == 1){
            count = 0;
        }else{
            CommunityCommentInfo communityCommentInfo = dataList.get(groupPosition).getCommunityCommentInfo();
            if (communityCommentInfo!=null){
                // At 10 or fewer comments the whole preview list is shown and no extra row is
                // added. Above 10, getChildView draws the added last row as the "view all" entry.
                if (communityCommentInfo.getCommentCount() <= 10){
                    count = communityCommentInfo.getCommentList().size();
                }else{
                    // one extra row for the "view all comments" entry
                    count = communityCommentInfo.getCommentList().size()+1;
                }
            }
        }
        return count;
    }

    /**
     * Fills one post header. Recycled views keep their earlier state, so every branch below sets
     * the visibility of each view it touches, both on and off.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder holder;
        // ViewHolder pattern: views are looked up once per inflated row and stored in the tag for
        // reuse.
        if (convertView == null) {
            holder = new GroupHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.community_comment_header, parent, false);

            holder.icon = (ImageView) convertView.findViewById(R.id.community_square_icon);
            holder.name = (TextView) convertView.findViewById(R.id.community_square_name);
            holder.time = (TextView) convertView.findViewById(R.id.community_square_time);
            holder.content = (TextView) convertView.findViewById(R.id.community_square_content);
            holder.iconName = (MasterTextView) convertView.findViewById(R.id.community_square_icon_name);

            holder.experienceBar = (CircleProgressBar) convertView.findViewById(R.id.me_layout_new_header_experience);
            holder.blackCircle = (CircleProgressBar) convertView.findViewById(R.id.me_layout_black_circle);
            holder.upperMiter = (ImageView) convertView.findViewById(R.id.me_layout_new_header_upper_miter);
            holder.middleMiter = (ImageView) convertView.findViewById(R.id.me_layout_new_header_middle_milter);
            holder.line = convertView.findViewById(R.id.community_square_line);

            holder.contactText = (TextView) convertView.findViewById(R.id.contact_contact);
            holder.contactIcon = (ImageView) convertView.findViewById(R.id.contact_icon);
            holder.videoLayout = (RelativeLayout) convertView.findViewById(R.id.contact_video_lay);
            holder.videoDuration = (TextView) convertView.findViewById(R.id.contact_video_duration);
            holder.videoIcon = (ImageView) convertView.findViewById(R.id.contact_video_icon);
            holder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.community_content_lay);

            holder.magShowLayout = (RelativeLayout) convertView.findViewById(R.id.community_magshow_lay);
            holder.magShowIcon = (ImageView) convertView.findViewById(R.id.magshow_icon);
            holder.magShowTitle = (TextView) convertView.findViewById(R.id.magshow_title);
            holder.magShowTime = (TextView) convertView.findViewById(R.id.magshow_time);
            holder.magShowFrom = (TextView) convertView.findViewById(R.id.magshow_from);

            holder.likeLayout = (RelativeLayout) convertView.findViewById(R.id.community_like_lay);
            holder.likeBottom = convertView.findViewById(R.id.community_like_bottom);

            holder.commentButton = (ImageView) convertView.findViewById(R.id.community_comment);
            holder.likeButton = (ImageView) convertView.findViewById(R.id.community_hot);
            holder.likeCountText = (TextView) convertView.findViewById(R.id.community_hot_size);

            holder.likeOne = (ImageView) convertView.findViewById(R.id.like_one);
            holder.likeTwo = (ImageView) convertView.findViewById(R.id.like_two);
            holder.likeThree = (ImageView) convertView.findViewById(R.id.like_three);
            holder.likeFour = (ImageView) convertView.findViewById(R.id.like_four);

            holder.commentStamp = (ImageView) convertView.findViewById(R.id.community_comment_stamp);

            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }

        // The divider above the post is hidden only on the first group, so no line appears at the
        // top of the list.
        if (groupPosition == 0) {
            holder.line.setVisibility(View.GONE);
        } else {
            holder.line.setVisibility(View.VISIBLE);
        }

        // The black circle always gets the same single color, so recycled rows cannot keep another
        // post's color.
        holder.blackCircle.setSignleColor(true,0x333333);
        CommunityUserModel communityUser = dataList.get(groupPosition).getCommunityUser();
        GlideUtil.loadUserGoods(context,communityUser.getGoods(),holder.upperMiter,holder.middleMiter);
        // At status 1 or below the ring and title get fixed colors. Above it, both take the color
        // that CommonUtils derives from the user's level.
        if(communityUser.getStatus() <= 1){
            holder.experienceBar.setSignleColor(114.0f,true);
            holder.iconName.setProgressNotUi(0xffffffff);
        }else{
            int color = CommonUtils.getCurColor(communityUser.getLvl());
            holder.experienceBar.setSignleColor(color,false);
            holder.iconName.setProgressNotUi(color);
        }

        holder.name.setTextColor(context.getResources().getColor(R.color.community_ta));
        holder.name.setText(communityUser.getNickName());

        // A leading space separates the time from the nickname before it.
        holder.time.setText(" " + DateUtil.getDistanceTime(dataList.get(groupPosition).getCommentObject().getIssueTime()));

        holder.commentStamp.setImageResource(CommonUtils.setCommentStamp(dataList.get(groupPosition).getCommentObject().getStamp()));

        List<CommentListNewModel.ContentMeta> contentMeta = dataList.get(groupPosition).getCommentObject().getContentMeta();

        // With mention metadata, each mention range becomes a clickable profile link in the post
        // text. Without it the text is set plain.
        if (contentMeta != null && contentMeta.size() > 0) {
            SpannableString spanStr = new SpannableString(dataList.get(groupPosition).getCommentObject().getContent());
            int strLength = spanStr.length();
            for (CommentListNewModel.ContentMeta meta : contentMeta) {

                Log.d("SpannableString", spanStr + ", " + meta.getUid() + ", " + (meta.getEndIndex() - meta.getStartIndex()));
                int start = meta.getStartIndex();

                // endIndex is inclusive, so one is added to form the exclusive span end. Example:
                // start 0 and endIndex 4 link characters 0 to 4, five in all.
                int end = meta.getEndIndex() + 1;

                // A range that runs past the text is skipped rather than applied, because setSpan
                // throws on out-of-range offsets.
                if (start <= strLength && end <= strLength)
                    spanStr.setSpan(new ProfileLinkSpan(meta, Color.parseColor("#2C7CC6")), start, end, Spannable
                            .SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // A highlight color of 0 stops a pressed link from painting a colored background. The
            // custom movement method makes the spans respond to taps.
            holder.content.setHighlightColor(0);
            holder.content.setMovementMethod(SpannableTextView.CustomLinkMovementMethod.getInstance());
            holder.content.setText(spanStr);
        } else {
            holder.content.setText(dataList.get(groupPosition).getCommentObject().getContent());
        }
        // The listener receives the adapter, the position and the author, so it can reach the data
        // when the view is tapped later.
        holder.content.setOnClickListener(new ContentClickListener(this, groupPosition, communityUser));

        // The title badge shows only when the author has a non-empty title.
        if (communityUser.getTitle() == null || communityUser.getTitle().isEmpty()) {
            holder.iconName.setVisibility(View.GONE);
        } else {
            holder.iconName.setVisibility(View.VISIBLE);
            holder.iconName.setText(dataList.get(groupPosition).getCommunityUser().getTitle());
        }

        holder.name.setOnClickListener(new NameClickListener(this, communityUser, groupPosition));

        holder.icon.setOnClickListener(new IconClickListener(this, communityUser, groupPosition));

        GlideUtil.loadUserImg(context,communityUser.getHeadIcon(),1.0f,holder.icon,communityUser.getStatus());

        // Refreshed per post, since likeUsers is shared across all group views.
        likeUsers = dataList.get(groupPosition).getLikeInfo().getLikeUser();

        // Template 141 uses the magazine layout with its cover, title and issue date, and hides
        // the ordinary content block. Its like bar stays visible whether or not the post is a
        // system post.
        if (dataList.get(groupPosition).getCommentObject().getTemplate() == 141) {
            // 期刊
            holder.likeLayout.setVisibility(View.VISIBLE);
            holder.likeBottom.setVisibility(View.GONE);
            holder.magShowLayout.setVisibility(View.VISIBLE);

            holder.contentLayout.setVisibility(View.GONE);

            GlideUtil.loadImage(context,dataList.get(groupPosition).getCommentObject().getObjectImg(),1.0f,0,holder.magShowIcon,null);

            holder.magShowTitle.setText(dataList.get(groupPosition).getCommentObject().getObjectTitle());
            // The date is formatted as month and day, and the suffix 刊 is appended after it.
            holder.magShowTime.setText(DateUtil.parserFeedBackTimeLongToMD(dataList.get(groupPosition).getCommentObject().getCreateTime()) + "刊");

            holder.magShowLayout.setOnClickListener(new MagShowClickListener(this, groupPosition));
        } else {

            holder.magShowLayout.setVisibility(View.GONE);
            holder.contentLayout.setVisibility(View.VISIBLE);

            // Template 139 always shows the object thumbnail. For both it and other templates,
            // system posts swap the like bar for likeBottom, and the video strip starts hidden.
            if (dataList.get(groupPosition).getCommentObject().getTemplate() == 139) {
                holder.contactIcon.setVisibility(View.VISIBLE);
                GlideUtil.loadImage(context,dataList.get(groupPosition).getCommentObject().getObjectImg(),0.1f,0,holder.contactIcon,null);

                if(dataList.get(groupPosition).getCommentObject().getIsSysComment() == 1){
                    holder.videoLayout.setVisibility(View.GONE);
                    holder.likeLayout.setVisibility(View.GONE);
                    holder.likeBottom.setVisibility(View.VISIBLE);
                }else{
                    holder.videoLayout.setVisibility(View.GONE);
                    holder.likeLayout.setVisibility(View.VISIBLE);
                    holder.likeBottom.setVisibility(View.GONE);
                }
            } else {
                if(dataList.get(groupPosition).getCommentObject().getIsSysComment() == 1){
                    holder.videoLayout.setVisibility(View.GONE);
                    holder.likeLayout.setVisibility(View.GONE);
                    holder.contactIcon.setVisibility(View.GONE);
                    holder.likeBottom.setVisibility(View.VISIBLE);
                }else{
                    holder.videoLayout.setVisibility(View.GONE);
                    holder.likeLayout.setVisibility(View.VISIBLE);
                    holder.contactIcon.setVisibility(View.GONE);
                    holder.likeBottom.setVisibility(View.GONE);
                }
            }

            // Object type 4 overrides the settings above: the thumbnail and video strip are shown,
            // and the duration is formatted as hours, minutes and seconds.
            if (dataList.get(groupPosition).getCommentObject().getObjectType() == 4) {
                holder.contactIcon.setVisibility(View.VISIBLE);
                GlideUtil.loadImage(context,dataList.get(groupPosition).getCommentObject().getObjectImg(),0.1f,0,holder.contactIcon,null);
                holder.videoLayout.setVisibility(View.VISIBLE);
                holder.videoDuration.setText(DateUtil.parserTimeLongToHMS(dataList.get(groupPosition).getCommentObject().getVideoDuration()) + "");
            }

            holder.contactText.setText(dataList.get(groupPosition).getCommentObject().getObjectTitle());

            // The listener is rebuilt on each bind, so a recycled row opens the object of the post
            // now shown.
            holder.contentLayout.setOnClickListener(new ObjectClickListener(this, groupPosition, communityUser));
        }

        // Up to three liker avatars are shown, in list order. Every slot is hidden first, so a
        // post with fewer likers leaves no stale faces from a recycled row.
        if (likeUsers != null && likeUsers.size() > 0) {
            int size = likeUsers.size();
            holder.likeOne.setVisibility(View.GONE);
            holder.likeTwo.setVisibility(View.GONE);
            holder.likeThree.setVisibility(View.GONE);
            holder.likeCountText.setVisibility(View.VISIBLE);

            // Indices from 3 up match no branch, so extra likers add no avatars.
            for (int i = 0; i < size; i++) {

                if (i == 0) {
                    holder.likeOne.setVisibility(View.VISIBLE);
                    GlideUtil.loadUserImg(context,likeUsers.get(i).getHeadIcon(),1.0f,holder.likeOne,likeUsers.get(i).getStatus());
                } else if (i == 1) {
                    holder.likeTwo.setVisibility(View.VISIBLE);
                    GlideUtil.loadUserImg(context,likeUsers.get(i).getHeadIcon(),1.0f,holder.likeTwo,likeUsers.get(i).getStatus());
                } else if (i == 2) {
                    holder.likeThree.setVisibility(View.VISIBLE);
                    GlideUtil.loadUserImg(context,likeUsers.get(i).getHeadIcon(),1.0f,holder.likeThree,likeUsers.get(i).getStatus());
                }
            }
        } else {
            holder.likeOne.setVisibility(View.GONE);
            holder.likeTwo.setVisibility(View.GONE);
            holder.likeThree.setVisibility(View.GONE);
            holder.likeCountText.setVisibility(View.GONE);
        }

        // The avatar listeners are set even on hidden slots, where they receive no taps.
        holder.likeOne.setOnClickListener(new FirstLikeUserClickListener(this, groupPosition));

        holder.likeTwo.setOnClickListener(new SecondLikeUserClickListener(this, groupPosition));

        holder.likeThree.setOnClickListener(new ThirdLikeUserClickListener(this, groupPosition));

        holder.likeCountText.setOnClickListener(new LikeCountClickListener(this, groupPosition));

        // Counts from 10000 up are shown as tenthousands with one decimal. Example: 12345 gives
        // 12345/10000 = 1 and 2345/1000 + 1 = 3, so "1.3万". 19500 has a remainder of 9500, which
        // is at least 9000, so it becomes "1.9万". Below 10000 the plain number is used.
        int size = dataList.get(groupPosition).getLikeInfo().getLikeCount();
        String hotSize = "";
        if (size >= 10000) {
            if (size % 10000 >= 9000) {
                hotSize = (size / 10000) + ".9万";
            } else {
                hotSize = (size / 10000) + "." + (size % 10000 / 1000 + 1) + "万";
            }
        } else if (size < 10000) {
            hotSize = size+"";
        }

        // The fourth slot follows the total like count, not the liker list. It appears once more
        // than three people have liked the post.
        if (size > 3 ) {
            holder.likeFour.setVisibility(View.VISIBLE);
        } else {
            holder.likeFour.setVisibility(View.GONE);
        }
        // The count text is written only when the liker branch above made it visible.
        if (holder.likeCountText.getVisibility() == View.VISIBLE) {
            holder.likeCountText.setText(hotSize + " 人赞过");
        }

        // A post already liked gets a disabled button with the liked background and no new
        // listener. Otherwise LikeClickListener gets the holder and position, so it can act on
        // this row.
        if (dataList.get(groupPosition).getLikeInfo().getLiked()) {
            holder.likeButton.setEnabled(false);
            holder.likeButton.setBackgroundResource(R.drawable.comment_zan_button);
        } else {
            holder.likeButton.setEnabled(true);
            holder.likeButton.setBackgroundResource(R.drawable.topic_article_comment_zan_select_day);
            holder.likeButton.setOnClickListener(new LikeClickListener(this, holder, groupPosition));
        }

        holder.commentButton.setOnClickListener(new CommentClickListener(this, groupPosition, communityUser));

        return convertView;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    /**
     * One group for each post in dataList.
     */
    @Override
    public int getGroupCount() {
        return dataList.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return dataList.get(groupPosition);
    }

    /**
     * False because every id is 0, so the list matches rows by position alone.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Chooses the row type from the comment count and position, then pads the last child of the
     * group.
     */
    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {

        // A null post entry yields no row at all.
        if (dataList.get(groupPosition) == null) {
            return null;
        }

        // Must run before getCommentView, which reads comments from this shared field by
        // childPosition.
        commentList = dataList.get(groupPosition).getCommunityCommentInfo().getCommentList();

        View view = null;
        // Example: with 25 comments and 5 listed there are 6 children, and child 5 is the sixth.
        // So childPosition 5 gets the "view all" row and 0 to 4 get comment rows.
        if (dataList.get(groupPosition).getCommunityCommentInfo().getCommentCount() > 10
                && getChildrenCount(groupPosition) == childPosition + 1) {
            view = getMoreView(groupPosition, childPosition, isLastChild, convertView, parent);
        } else {
            view = getCommentView(groupPosition, childPosition, isLastChild, convertView, parent);
        }

        // Only the last child gets bottom padding, which spaces the group off from the next post.
        if (childPosition == getChildrenCount(groupPosition) - 1) {
            view.setPadding(0, 0, 0,
                    context.getResources().getDimensionPixelSize(R.dimen.jingxuan_item_padding_xl));
        } else {
            view.setPadding(0, 0, 0, 0);
        }
        return view;
    }

    /**
     * Rows are not selectable; taps go through the listeners set on their inner views.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    /**
     * Draws the trailing "view all" row, which shows the post's total comment count.
     */
    private View getMoreView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {

        MoreHolder moreHolder;
        // A recycled view is reused only when its id matches. A comment row is therefore never
        // cast to MoreHolder; otherwise a new row is inflated.
        if (convertView != null && convertView.getId() == R.id.community_more) {
            moreHolder = (MoreHolder) convertView.getTag();
        } else {
            moreHolder = new MoreHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.community_square_listview_five, parent, false);
            moreHolder.allText = (TextView) convertView.findViewById(R.id.textView_all);
            convertView.setTag(moreHolder);
        }

        // Uses the full comment count rather than the shorter preview list, so it reads, for
        // example, 查看25条评论.
        moreHolder.allText.setText("查看" + dataList.get(groupPosition).getCommunityCommentInfo().getCommentCount() + "条评论");

        moreHolder.allText.setOnClickListener(new AllCommentsClickListener(this, groupPosition));
        return convertView;
    }

    /**
     * Draws one preview comment: the commenter's name, and for grade-3 entries a reply marker and
     * the target name, followed by the comment text with any mention links.
     */
    private View getCommentView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
                                ViewGroup parent) {

        ChildCommentHolder commentHolder;
        // The same id check as in getMoreView keeps the ChildCommentHolder cast matched to the
        // layout it came from.
        if (convertView != null && convertView.getId() == R.id.community_commen) {
            commentHolder = (ChildCommentHolder) convertView.getTag();
        } else {
            commentHolder = new ChildCommentHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.community_square_listview_three, parent, false);
            commentHolder.commentLayout = (RelativeLayout) convertView.findViewById(R.id.community_square_tacomment_layout);
            commentHolder.containerView = convertView.findViewById(R.id.community_square_tacomment_view);

            commentHolder.commentText = (TextView) convertView.findViewById(R.id.community_square_tacomment_name);
            convertView.setTag(commentHolder);
        }

        String comment = "" + commentList.get(childPosition).getNickName();
        int uid = commentList.get(childPosition).getUid();
        // The " : " prefix adds three characters before the comment text, which is why the mention
        // offsets below are shifted by 3.
        String content = " : " + commentList.get(childPosition).getCommentContent();
        String contentC = commentList.get(childPosition).getCommentContent();
        // This local shadows the userImage field. It joins the post's message id and the
        // commenter's uid into one string, and that string is what the spans and listeners below
        // receive.
        String userImage = dataList.get(groupPosition).getCommentObject().getCommunityMessageId()
                + dataList.get(groupPosition).getCommunityCommentInfo().getCommentList().get(childPosition)
                .getUid();
        int job = commentList.get(childPosition).getGrade();
        String nnName = commentList.get(childPosition).getReplyName();
        int uuid = commentList.get(childPosition).getReplyUid();
        String commentId = dataList.get(groupPosition).getCommunityCommentInfo().getCommentList()
                .get(childPosition).getCommunityCommentId();

        // Grade 3 renders as "name 回复 replyName", and each part gets its own clickable span. Every
        // other grade shows only the commenter's name before the text.
        if (job == 3) {
            SpannableString string = new SpannableString(comment);
            int color = 0;
            string.setSpan(new ShuoMClickableSpan(comment, context, uid, groupPosition, color), 0, comment.length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            commentHolder.commentText.setText(string);

            SpannableString string2 = new SpannableString("回复");
            CommentMClickableSpan span2 = null;
            // All four cases build the same span and differ only in which fragment they pass.
            // userId==uid tells the span whether the comment belongs to the current user.
            switch (sourceType) {
                case 1:
                    span2 = new CommentMClickableSpan(childPosition,
                            "回复", squareFragment,
                            context,
                            groupPosition,
                            nickName,
                            comment,
                            uid,
                            userImage,
                            dataList.get(groupPosition).getCommentObject().getCommunityMessageId(),
                            commentId,
                            dataList.get(groupPosition).getCommentObject().getObjectType(),
                            contentC,
                            userId==uid);
                    break;
                case 2:
                    span2 = new CommentMClickableSpan(childPosition,
                            "回复", friendsFragment,
                            context,
                            groupPosition,
                            nickName,
                            comment,
                            uid,
                            userImage,
                            dataList.get(groupPosition).getCommentObject().getCommunityMessageId(),
                            commentId,
                            dataList.get(groupPosition).getCommentObject().getObjectType(),
                            contentC,
                            userId==uid);
                    break;
                case 3:
                    span2 = new CommentMClickableSpan(childPosition,
                            "回复", homepageFragment,
                            context,
                            groupPosition,
                            nickName,
                            comment,
                            uid,
                            userImage,
                            dataList.get(groupPosition).getCommentObject().getCommunityMessageId(),
                            commentId,
                            dataList.get(groupPosition).getCommentObject().getObjectType(),
                            contentC,
                            userId==uid);
                    break;
                case 4:
                    span2 = new CommentMClickableSpan(childPosition,
                            "回复", magShowFragment,
                            context,
                            groupPosition,
                            nickName,
                            comment,
                            uid,
                            userImage,
                            dataList.get(groupPosition).getCommentObject().getCommunityMessageId(),
                            commentId,
                            dataList.get(groupPosition).getCommentObject().getObjectType(),
                            contentC,
                            userId==uid);
                    break;
            }

            // The reply span covers exactly the two characters of 回复.
            string2.setSpan(span2, 0, "回复".length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            commentHolder.commentText.append(string2);

            // The reply target's name links to that user's uid, uuid, and not to the commenter.
            SpannableString string3 = new SpannableString(nnName);
            string3.setSpan(new ShuoMClickableSpan(nnName, context, uuid, groupPosition, color), 0, nnName.length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            commentHolder.commentText.append(string3);
        } else {
            SpannableString string = new SpannableString(comment);
            string.setSpan(new ShuoMClickableSpan(comment, context, uid, groupPosition, 0), 0, comment.length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            commentHolder.commentText.setText(string);
        }

        // Tapping the row's text reaches the owning fragment through this listener, with the same
        // arguments the reply span receives.
        CommentMClickableListener listener = null;
        switch (sourceType) {
            case 1:
                listener = new CommentMClickableListener(childPosition, content,
                        squareFragment,
                        context,
                        groupPosition,
                        nickName,
                        comment,
                        uid,
                        userImage,
                        dataList.get(groupPosition).getCommentObject().getCommunityMessageId(),
                        commentId,
                        dataList.get(groupPosition).getCommentObject().getObjectType(),
                        contentC,
                        userId==uid);
                break;
            case 2:
                listener = new CommentMClickableListener(childPosition, content,
                        friendsFragment,
                        context,
                        groupPosition,
                        nickName,
                        comment,
                        uid,
                        userImage,
                        dataList.get(groupPosition).getCommentObject().getCommunityMessageId(),
                        commentId,
                        dataList.get(groupPosition).getCommentObject().getObjectType(),
                        contentC,
                        userId==uid);
                break;
            case 3:
                listener = new CommentMClickableListener(childPosition, content,
                        homepageFragment,
                        context,
                        groupPosition,
                        nickName,
                        comment,
                        uid,
                        userImage,
                        dataList.get(groupPosition).getCommentObject().getCommunityMessageId(),
                        commentId,
                        dataList.get(groupPosition).getCommentObject().getObjectType(),
                        contentC,
                        userId==uid);
                break;
            case 4:
                listener = new CommentMClickableListener(childPosition, content,
                        magShowFragment,
                        context,
                        groupPosition,
                        nickName,
                        comment,
                        uid,
                        userImage,
                        dataList.get(groupPosition).getCommentObject().getCommunityMessageId(),
                        commentId,
                        dataList.get(groupPosition).getCommentObject().getObjectType(),
                        contentC,
                        userId==uid);
                break;
        }
        commentHolder.commentText.setOnClickListener(listener);

        // The comment body is built separately and appended after the name spans already in the
        // TextView.
        SpannableString spannableString = new SpannableString(content);

        List<CommentListNewModel.ContentMeta> contentMeta = commentList.get(childPosition).getContentMeta();

        if (contentMeta != null && contentMeta.size() > 0) {
            int strLength = spannableString.length();
            for (CommentListNewModel.ContentMeta meta : contentMeta) {

                Log.d("SpannableString-child", content + ", " + meta.getUid() + ", " + (meta.getEndIndex() - meta.getStartIndex()));
                // offsets shifted past the " : " prefix
                int start = meta.getStartIndex() + 3;

                // Example: startIndex 2 and endIndex 5 become start 5 and end 9 in " : " plus the
                // comment, covering comment characters 2 to 5 inclusive.
                int end = meta.getEndIndex() + 3 + 1;

                // Ranges that reach past the prefixed text are left unlinked, for the same setSpan
                // bounds reason as in the header.
                if (start <= strLength && end <= strLength)
                    spannableString.setSpan(new ProfileLinkSpan(meta, Color.parseColor("#2C7CC6")), start, end, Spannable
                            .SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            commentHolder.commentText.setHighlightColor(0);
            commentHolder.commentText.append(spannableString);
        } else {
            commentHolder.commentText.append(spannableString);
        }

        // The movement method is set on every bind, so the name, reply and mention spans all
        // respond to taps.
        commentHolder.commentText.setMovementMethod(SpannableTextView.CustomLinkMovementMethod.getInstance());

        // Receives the same commenter and comment ids as the text listener, so taps on the
        // surrounding layout act on the same comment.
        commentHolder.commentLayout.setOnClickListener(new ReplyClickListener(this, childPosition, groupPosition,
                comment, uid, userImage, commentId, contentC));

        // Both touch listeners get the holder, so they work on the views of this row.
        commentHolder.commentLayout.setOnTouchListener(new CommentLayoutTouchListener(this, commentHolder));

        commentHolder.commentText.setOnTouchListener(new CommentTextTouchListener(this, commentHolder));

        // The container background is shown only on the first comment, so it marks the start of
        // the comment block.
        commentHolder.containerView.setBackgroundResource(R.drawable.white_comment_container_one);
        if (childPosition == 0) {
            commentHolder.containerView.setVisibility(View.VISIBLE);
        } else {
            commentHolder.containerView.setVisibility(View.GONE);
        }

        // The last child gets extra vertical padding; other rows get none, so recycled rows lose
        // any earlier padding.
        if(childPosition == getChildrenCount(groupPosition)-1){
            commentHolder.commentLayout.setPadding(2,2,8,4);
        }else{
            commentHolder.commentLayout.setPadding(2,0,8,0);
        }

        return convertView;
    }

    // 点赞
    class LikeTask extends AsyncTask<Void, Void, Result<Boolean>> {

        /**
         * index is the group position whose post is being liked. Each task serves exactly one
         * post.
         */
        public LikeTask(int index) {
            position = index;
        }

        /**
         * Runs on the worker thread. It returns null without a request when likingIndex already
         * equals this position; otherwise it claims the position and posts the like for the
         * message id.
         */
        protected Result<Boolean> requestLike(Void... params) {
            Result<Boolean> result = null;

            if (likingIndex != position) {
                likingIndex = position;
                HttpHelper helper = new HttpHelper();
                result = helper.subLike(dataList.get(position).getCommentObject().getCommunityMessageId());
            }

            return result;
        }

        /**
         * Group position of the liked post. The initializer runs before the constructor body, so
         * the constructor's assignment is kept.
         */
        int position = -1;// 当前点击的item position

        /**
         * Runs off the UI thread. onPostExecute then returns the result to the UI thread.
         */
        @Override
        protected Result<Boolean> doInBackground(Void... params) {
            return requestLike(params);
        }

        @Override
        protected void onPostExecute(Result<Boolean> result) {
            handleLikeResult(result);
        }

        /**
         * Runs on the UI thread and updates the model from the server's answer.
         */
        protected void handleLikeResult(Result<Boolean> result) {
            // Success needs a non-null result, true data and code 0.
            if (result != null && result.getData() && result.getCode() == 0) {

                // Builds the new liker from the stored profile: its user type becomes the status
                // and its image the head icon.
                UserInfoModel userInfo = DAOFactory.getUserDAO().getUser(Login.getLoginId(context));

                LikeUser like = new LikeUser();
                like.setStatus(userInfo.getUser_type());
                like.setHeadIcon(userInfo.getUser_image());
                like.setUid(Login.getLoginId(VivaApplication.getAppContext()));

                List<LikeUser> list = new ArrayList<LikeUser>();
                // The freshly made list is replaced at once, so the add changes the model's own
                // liker list. A missing liker list is started as a new empty one.
                list = dataList.get(position).getLikeInfo().getLikeUser();
                if (list == null) {
                    list = new ArrayList<LikeUser>();
                }
                // The current user goes in at the front, so they fill the first avatar slot on the
                // next redraw.
                list.add(0, like);

                dataList.get(position).getLikeInfo().setLikeUser(list);
                dataList.get(position).getLikeInfo().setLiked(true);
                dataList.get(position).getLikeInfo()
                        .setLikeCount(dataList.get(position).getLikeInfo().getLikeCount() + 1);

                // liked becomes true and the count rises by one, so the redraw disables the button
                // and updates "人赞过".
                notifyDataSetChanged();
            } else if (result != null && result.getCode() == -8603) {
                // Code -8603 clears the pending index and shows the magshow_cannot_fire toast.
                likingIndex = -1;
                ToastUtils.instance().showTextToast(R.string.magshow_cannot_fire);
            } else {
                // Any other failure, or a skipped request with a null result, clears the pending
                // index so that the post can be liked again.
                likingIndex = -1;
            }

            // Refreshes the list whatever the outcome, so the button state follows the model.
            notifyDataSetChanged();
        }
    }

    /**
     * Caches every view of a post header, so a recycled header needs no further lookups.
     */
    class GroupHolder {

        ImageView icon;
        TextView name;
        TextView time;
        TextView content;
        MasterTextView iconName;
        CircleProgressBar experienceBar;
        CircleProgressBar blackCircle;
        ImageView upperMiter;
        ImageView middleMiter;
        View line;

        TextView contactText;
        ImageView contactIcon;
        RelativeLayout videoLayout;
        ImageView videoIcon;
        TextView videoDuration;
        RelativeLayout contentLayout;

        RelativeLayout likeLayout;
        View likeBottom;
        ImageView commentButton;
        ImageView likeButton;
        TextView likeCountText;

        ImageView likeOne;
        ImageView likeTwo;
        ImageView likeThree;
        ImageView likeFour;

        RelativeLayout magShowLayout;
        ImageView magShowIcon;
        TextView magShowTitle;
        TextView magShowTime;
        TextView magShowFrom;
        ImageView commentStamp;

        /**
         * Private, yet the enclosing adapter can still create it, as Java allows for nested
         * classes.
         */
        private GroupHolder() {}
    }

    /**
     * Views of one comment row, stored in the tag of its row.
     */
    class ChildCommentHolder {

        RelativeLayout commentLayout;
        View containerView;
        TextView commentText;
    }

    /**
     * Holds only the text of the "view all" row.
     */
    class MoreHolder {

        TextView allText;
    }

    /**
     * Marks a mention range in colored text without underline. A tap opens the mentioned user's
     * community page.
     */
    class ProfileLinkSpan extends ClickableSpan {

        private int linkColor;
        private CommentListNewModel.ContentMeta meta;

        public ProfileLinkSpan(CommentListNewModel.ContentMeta meta, int linkColor) {
            this.meta = meta;
            this.linkColor = linkColor;
            // A link color of 0 falls back to black, so a mention never draws in a fully
            // transparent color.
            if (linkColor == 0)
                this.linkColor = Color.BLACK;
        }

        /**
         * Starts TaCommunityActivity with FLAG_ACTIVITY_CLEAR_TOP and the uid in a bundle stored
         * under "bundle".
         */
        @Override
        public void onClick(View widget) {
            // The mention uid is cast to int to fit the bundle's "id" entry.
            int uid = (int) meta.getUid();
            Intent intent = new Intent(context, TaCommunityActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Bundle bundle = new Bundle();
            bundle.putInt("id", uid);
            // The key is spelled "posititon" and holds 0; the receiving activity must read that
            // exact key.
            bundle.putInt("posititon", 0);
            intent.putExtra("bundle", bundle);
            context.startActivity(intent);
        }

        /**
         * Applies the link color and turns off the underline that ClickableSpan draws by default.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(linkColor);
            ds.setUnderlineText(false);
        }
    }
}
