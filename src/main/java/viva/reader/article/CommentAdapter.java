/*
 * Feeds an expandable list of comments: each group row is a top-level comment with its author,
 * level ring, text, stamp and like avatars, and each child row is one reply, plus one extra "view
 * all" row when a comment has more than ten replies. The caller's list is stored as allsa; its
 * first hot_size entries form the hot section and the rest the latest section, so one comment can
 * appear in both. Tapping the like button starts HotTask, which posts the like in the background.
 * On success it updates that entry, any copy of it in the other section and the matching entries
 * held by the hosting activity's picture screens, then rebinds the rows. Mention ranges from
 * ContentMeta become CommentClickableSpan spans that open the mentioned user's home page.
 */
package viva.reader.article;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import viva.reader.R;
import viva.reader.activity.CommentActivity;
import viva.reader.activity.UserListActivity;
import viva.reader.app.VivaApplication;
import viva.reader.db.DAOFactory;
import viva.reader.glideutil.GlideUtil;
import viva.reader.indexLib.SpannableTextView;
import viva.reader.meta.Login;
import viva.reader.meta.article.CommentListNewModel;
import viva.reader.meta.community.CommentList;
import viva.reader.meta.community.LikeUser;
import viva.reader.meta.me.UserInfoModel;
import viva.reader.mine.activity.PersonalHomePageActivity;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.util.AppUtil;
import viva.reader.util.CommentMClickableListener;
import viva.reader.util.CommentMClickableSpan;
import viva.reader.util.CommonUtils;
import viva.reader.util.DateUtil;
import viva.reader.util.ShuoMClickableSpan;
import viva.reader.util.VivaLog;
import viva.reader.widget.CircleProgressBar;
import viva.reader.widget.MasterTextView;
import viva.reader.widget.ToastUtils;

public class CommentAdapter extends BaseExpandableListAdapter {
	private CommentActivity activity;
	private Context context;
	/**
	 * The caller's list, stored by reference, so the HotTask updates below change the caller's
	 * data too; index 0 to hot_size-1 is the hot section.
	 */
	List<CommentListNewModel.CommentListNewModelItem> allsa;
	/**
	 * nikename is handed to every reply span and listener; mObjectType is only forwarded to
	 * AllCommentFragement.
	 */
	String nikename, mObjectType;
	/**
	 * Filled from the user DAO only after a like succeeds, to build the new liker entry.
	 */
	UserInfoModel userInfo;
	/**
	 * Overwritten by the name and avatar click handlers just before opening the profile page.
	 */
	int gouupId = 0;
	/**
	 * Scratch lists: each bind replaces them with the current group's likers or replies, so they
	 * only hold the most recently bound row's data.
	 */
	List<LikeUser> all_Huos = new ArrayList<LikeUser>();
	List<CommentList> all_Pingluns = new ArrayList<CommentList>();

	/**
	 * Read on every group bind, so a change through the setters shows on the next rebind;
	 * isFromArticle also hides the like and reply buttons and the section headers.
	 */
	private boolean isFromArticle = false;
	private boolean isFromPicture = false;
	/**
	 * Background colour applied in article mode; 0 until setArticleColor is called.
	 */
	private int mColor = 0;
	/**
	 * Number of leading hot comments; group hot_size gets the "最新评论" header and HotTask uses it to
	 * find the duplicate entry in the other section.
	 */
	int hot_size = 0;
	/**
	 * Forwarded untouched to the name spans and to AllCommentFragement.
	 */
	int mFromId = -1;
	Boolean isFromSelfMedia = false;

	/**
	 * Leaves activity null and keeps the defaults hot_size 0, mFromId -1 and meUserId 0.
	 */
	public CommentAdapter(Context context,
			List<CommentListNewModel.CommentListNewModelItem> list,
			String nikename) {
		activity = null;
		this.context = context;
		this.allsa = list;
		this.nikename = nikename;
	}

	/**
	 * MUserId is stored as meUserId and later compared with each author's uid to tell the spans
	 * and copy actions whether a comment is the viewer's own.
	 */
	public CommentAdapter(CommentActivity commentActivity, Context context,
			List<CommentListNewModel.CommentListNewModelItem> list,
			String nikename, int MUserId, int hot_size, int fromId,
			Boolean isFromSelfMedia, String mObjectType) {
		activity = commentActivity;
		this.context = context;
		this.allsa = list;
		this.nikename = nikename;
		this.mObjectType = mObjectType;

		this.meUserId = MUserId;
		this.hot_size = hot_size;
		this.mFromId = fromId;
		this.isFromSelfMedia = isFromSelfMedia;
	}

	/**
	 * Binds one reply row, or the "view all" row, reusing the holder kept in the view's tag so
	 * findViewById runs only when a row is first inflated.
	 */
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolderChild holder = null;
		if (convertView == null) {
			holder = new ViewHolderChild();
			convertView = LayoutInflater.from(this.context).inflate(
					R.layout.community_square_listview_three, parent,
					false);
			holder.comment_contents = ((TextView) convertView
					.findViewById(R.id.community_square_tacomment_name));
			holder.comment_allcomments = ((TextView) convertView
					.findViewById(R.id.community_square_allcomments));
			holder.comment_layout = ((RelativeLayout) convertView
					.findViewById(R.id.community_square_tacomment_layout));
			holder.vie = convertView
					.findViewById(R.id.community_square_tacomment_view);

			holder.line_bottom = ((RelativeLayout) convertView
					.findViewById(R.id.community_square_tacomment_line_bottom));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolderChild) convertView.getTag();
		}
		// With no reply list the row returns null and skips all binding below.
		if (allsa.get(groupPosition).getCommunityCommentInfo().getCommentList() == null) {
			return null;
		}

		// The extra last row that getChildrenCount adds for more than ten replies; it shows a link
		// instead of a reply and never reads the reply list at this index.
		if (allsa.get(groupPosition).getCommunityCommentInfo().getCommentCount() > 10
				&& childPosition == getChildrenCount(groupPosition) - 1) {
			holder.comment_contents.setVisibility(View.GONE);
			holder.comment_allcomments.setVisibility(View.VISIBLE);
			holder.comment_allcomments.setText("查看"
					+ allsa.get(groupPosition).getCommunityCommentInfo()
							.getCommentCount() + "条评论");
			holder.comment_allcomments.setTextColor(this.context.getResources()
					.getColor(R.color.jingxuan_more_xingqu_title_color));
			holder.comment_allcomments
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Opens the full reply list for this comment, passing the whole group
							// item rather than the truncated list.
							AllCommentFragement.invoke(activity, context,
									groupPosition,
									allsa.get(groupPosition),
									mFromId,
									isFromSelfMedia, mObjectType);

						}
					});

			// The layout must not take taps here so only the link text reacts; the other branch
			// turns it back on because rows are recycled.
			holder.comment_layout.setClickable(false);
		} else {
			holder.comment_layout.setClickable(true);
			holder.comment_contents.setVisibility(View.VISIBLE);
			holder.comment_allcomments.setVisibility(View.GONE);
			holder.comment_contents.setTextColor(this.context.getResources()
					.getColor(R.color.day_010));
			// Holds this group's replies so the fields below can be read without repeating the
			// chain.
			all_Pingluns = allsa.get(groupPosition).getCommunityCommentInfo()
					.getCommentList();

			final int userId = allsa.get(groupPosition).getCommunityCommentInfo()
					.getCommentList().get(childPosition).getUid();
			final String commmentName = "" + all_Pingluns.get(childPosition).getNickName();
			final String comme = all_Pingluns.get(childPosition).getCommentContent();
			final String comment = " : " + comme;
			final int grade = all_Pingluns.get(childPosition).getGrade();
			final String comment_twoname = ""
					+ all_Pingluns.get(childPosition).getReplyName();
			final int comment_twouserid = all_Pingluns.get(childPosition)
					.getReplyUid();
			// 评论ID与评论者ID拼接
			final String twoId = allsa.get(groupPosition).getId()
					+ allsa.get(groupPosition).getCommunityCommentInfo()
							.getCommentList().get(childPosition).getUid();
			// Used together with twoId (comment id joined with the replier's uid) as the target
			// when replying to or copying this reply.
			final String communityCommentId = allsa.get(groupPosition)
					.getCommunityCommentInfo().getCommentList().get(childPosition)
					.getCommunityCommentId();

			// Grade 3 is drawn as "name回复replyName", each name linking to its user's page and "回复"
			// carrying the reply action; any other grade shows only the author's name.
			if (grade == 3) {
				SpannableString comment1 = new SpannableString(commmentName);
				comment1.setSpan(new ShuoMClickableSpan(commmentName,
						this.context, userId, groupPosition, mFromId),
						0,
						commmentName.length(),
						Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				holder.comment_contents.setText(comment1);

				SpannableString hui = new SpannableString("回复");
				// The last argument is true when the viewer wrote this reply, letting the span
				// offer actions for one's own comment.
				hui.setSpan(new CommentMClickableSpan("回复", activity,
						this.context, childPosition, groupPosition, this.nikename,
						commmentName, userId, twoId, allsa.get(groupPosition).getId(),
						communityCommentId, comme, meUserId == userId), 0,
						"回复".length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				holder.comment_contents.append(hui);

				SpannableString comment_tow = new SpannableString(
						comment_twoname);
				comment_tow.setSpan(new ShuoMClickableSpan(comment_twoname,
						this.context, comment_twouserid, groupPosition, mFromId),
						0,
						comment_twoname.length(),
						Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				holder.comment_contents.append(comment_tow);
			} else {

				SpannableString comment1 = new SpannableString(commmentName);
				comment1.setSpan(new ShuoMClickableSpan(commmentName,
						this.context, userId, groupPosition, mFromId),
						0,
						commmentName.length(),
						Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				holder.comment_contents.setText(comment1);

			}

			// Tapping the text outside a span runs the same reply action with the same arguments
			// as the "回复" span.
			CommentMClickableListener s = new CommentMClickableListener(comment,
					activity, this.context, childPosition, groupPosition, this.nikename,
					commmentName, userId, twoId, allsa.get(groupPosition).getId(),
					communityCommentId, comme, meUserId == userId);
			holder.comment_contents.setOnClickListener(s);

			// The reply body with its " : " prefix; mention offsets from the server count from the
			// start of the bare body, hence the shift below.
			SpannableString appendcomment = new SpannableString(comment);
			List<CommentListNewModel.ContentMeta> list = all_Pingluns.get(
					childPosition).getContentMeta();
			if (list != null&&list.size()>0) {
				Spannable spannable = appendcomment;
				VivaLog.d("SpannableString",spannable);
				CommentListNewModel.ContentMeta contentMeta = null;
				
				int length = spannable.length();
				
				for (int i = 0; i < list.size(); i++) {
					contentMeta = list.get(i);
					int start = contentMeta.getStartIndex();
					// endIndex is inclusive, so one is added to get setSpan's exclusive end.
					int end = contentMeta.getEndIndex() + 1;
					
					// 跳过前缀 " : "
					start+=3;
					end+=3;
					// Ranges past the text are skipped rather than passed to setSpan, which
					// rejects them. Example: body "hi" gives " : hi" of length 5; a meta with
					// startIndex 0, endIndex 1 maps to 3..5 and is kept, while endIndex 2 maps to
					// end 6 and is skipped.
					if( start > length || end > length ){
					 continue;
					 }
					
					int colorId = Color.parseColor("#2C7CC6");
					ClickableSpan span = null;
					span = new CommentClickableSpan(contentMeta, colorId);
					spannable.setSpan(span,
					start, end,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				// Transparent highlight, so tapping a span leaves no coloured box behind.
				holder.comment_contents.setHighlightColor(0);
				holder.comment_contents.append(spannable);
			}else{
				holder.comment_contents.append(appendcomment);
			}
			// Clickable spans only get taps once a link movement method is set on the TextView.
			holder.comment_contents.setMovementMethod(SpannableTextView.CustomLinkMovementMethod
					.getInstance());

			holder.comment_layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tapping the row's empty area runs the activity's copy action for this reply.
					activity.copyUserComment(childPosition, groupPosition, nikename,
							commmentName, userId, twoId, allsa.get(groupPosition)
									.getId(), communityCommentId, comme,
							meUserId == userId);
				}
			});

			final ViewHolderChild hodler = holder;
			// Both touch listeners only swap the pressed and normal background and return false,
			// so the click listeners above still receive the tap.
			holder.comment_layout
					.setOnTouchListener(new View.OnTouchListener() {

						@Override
						public boolean onTouch(View v, MotionEvent event) {
							switch (event.getAction()) {
							case MotionEvent.ACTION_DOWN:
								hodler.comment_layout
										.setBackgroundResource(R.color.day_ed26_press);
								break;
							case MotionEvent.ACTION_MOVE:
								hodler.comment_layout
										.setBackgroundResource(R.color.day_ed26_press);
								break;
							case MotionEvent.ACTION_UP:
								hodler.comment_layout
										.setBackgroundResource(R.color.day_eded2626);
								break;
							case MotionEvent.ACTION_CANCEL:
								hodler.comment_layout
										.setBackgroundResource(R.color.day_eded2626);
								break;
							}
							return false;
						}
					});

			holder.comment_contents
					.setOnTouchListener(new View.OnTouchListener() {

						@Override
						public boolean onTouch(View v, MotionEvent event) {
							switch (event.getAction()) {
							case MotionEvent.ACTION_DOWN:
								hodler.comment_layout
										.setBackgroundResource(R.color.day_ed26_press);
								break;
							case MotionEvent.ACTION_MOVE:
								hodler.comment_layout
										.setBackgroundResource(R.color.day_ed26_press);
								break;
							case MotionEvent.ACTION_UP:
								hodler.comment_layout
										.setBackgroundResource(R.color.day_eded2626);
								break;
							case MotionEvent.ACTION_CANCEL:
								hodler.comment_layout
										.setBackgroundResource(R.color.day_eded2626);
								break;
							}

							return false;
						}
					});
		}

		// The top container background is shown only on the first reply, so a group's replies read
		// as one block.
		holder.vie
				.setBackgroundResource(R.drawable.white_comment_container_one);
		if (childPosition == 0) {
			holder.vie.setVisibility(View.VISIBLE);
		} else {
			holder.vie.setVisibility(View.GONE);
		}

		// Bottom padding closes the block after the group's last child row.
		if (childPosition == getChildrenCount(groupPosition) - 1) {
			convertView.setPadding(
					0,
					0,
					0,
					this.context.getResources().getDimensionPixelSize(
							R.dimen.jingxuan_item_padding_l));
		} else {
			convertView.setPadding(0, 0, 0, 0);
		}
		// The very last row of the list also shows the bottom line and drops that padding again.
		if (groupPosition == getGroupCount() - 1
				&& childPosition == getChildrenCount(groupPosition) - 1) {
			holder.line_bottom.setVisibility(View.VISIBLE);
			holder.line_bottom
					.setPadding(
							0,
							this.context.getResources().getDimensionPixelSize(
									R.dimen.jingxuan_item_padding_xl), 0, 0);
			convertView.setPadding(0, 0, 0, 0);
		} else {
			holder.line_bottom.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * More than ten replies adds one row for the "view all" link. Example: commentCount 15 with 10
	 * replies loaded gives 11 rows, the 11th being the link.
	 */
	public int getChildrenCount(int groupPosition) {
		if (allsa.get(groupPosition).getCommunityCommentInfo().getCommentCount() > 10) {
			return allsa.get(groupPosition).getCommunityCommentInfo()
					.getCommentList().size() + 1;
		}
		return allsa.get(groupPosition).getCommunityCommentInfo().getCommentList()
				.size();
	}

	/**
	 * Returns the whole comment item, which the list passes back to the group binding calls.
	 */
	public Object getGroup(int groupPosition) {
		return allsa.get(groupPosition);
	}

	public int getGroupCount() {
		return allsa.size();
	}

	/**
	 * Ids are positions, which is why hasStableIds returns false.
	 */
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * Binds one top-level comment: theme, section header, author level, text with mentions, like
	 * avatars and count, and the like and reply buttons.
	 */
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ViewHolderGroup holder = null;
		if (convertView == null) {
			holder = new ViewHolderGroup();
			convertView = LayoutInflater.from(this.context).inflate(
					R.layout.comment_listview_group, parent, false);
			holder.layout = ((LinearLayout) convertView
					.findViewById(R.id.community_comment_lay));
			holder.head = ((RelativeLayout) convertView
					.findViewById(R.id.comment_list_head));
			holder.title = ((TextView) convertView
					.findViewById(R.id.community_square_title));
			holder.icon = ((ImageView) convertView
					.findViewById(R.id.community_square_icon));
			holder.name = ((TextView) convertView
					.findViewById(R.id.community_square_name));
			holder.time = ((TextView) convertView
					.findViewById(R.id.community_square_time));
			holder.content = ((TextView) convertView
					.findViewById(R.id.community_square_content));
			holder.icon_name = ((MasterTextView) convertView
					.findViewById(R.id.community_square_icon_name));
			holder.bar = ((CircleProgressBar) convertView
					.findViewById(R.id.me_layout_new_header_experience));
			holder.bar2 = ((CircleProgressBar) convertView
					.findViewById(R.id.me_layout_black_circle));
			holder.miter_upper = ((ImageView) convertView
					.findViewById(R.id.me_layout_new_header_upper_miter));
			holder.miter_middle = ((ImageView) convertView
					.findViewById(R.id.me_layout_new_header_middle_milter));
			holder.line = convertView
					.findViewById(R.id.community_square_line);
			holder.line_bottom = convertView
					.findViewById(R.id.community_square_line_bottom);
			holder.pinglun = ((ImageView) convertView
					.findViewById(R.id.community_comment));
			holder.huo = ((ImageView) convertView
					.findViewById(R.id.community_hot));
			holder.likesize = ((TextView) convertView
					.findViewById(R.id.community_hot_size));
			holder.like_one = ((ImageView) convertView
					.findViewById(R.id.like_one));
			holder.like_two = ((ImageView) convertView
					.findViewById(R.id.like_two));
			holder.like_three = ((ImageView) convertView
					.findViewById(R.id.like_three));

			holder.comment_stamp = (ImageView) convertView
					.findViewById(R.id.comment_stamp);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolderGroup) convertView.getTag();
		}
		// Picture pages in article mode use night line drawables, plain article mode day ones;
		// outside article mode the layout's own style stays.
		if (isFromArticle && isFromPicture) {
			holder.layout.setBackgroundColor(mColor);

			holder.line
					.setBackgroundResource(R.drawable.homepage_list_line_night);
			holder.line_bottom
					.setBackgroundResource(R.drawable.homepage_list_line_night);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// Margins in pixels indent the divider line.
			lp.setMargins(25, 0, 30, 0);
			holder.line.setLayoutParams(lp);
			
		} else if (isFromArticle) {
			holder.layout.setBackgroundColor(mColor);
			holder.line
					.setBackgroundResource(R.drawable.homepage_list_line_day);
			holder.line_bottom
					.setBackgroundResource(R.drawable.homepage_list_line_day);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(25, 0, 30, 0);
			holder.line.setLayoutParams(lp);
		}
		// Group 0 normally hides the divider and shows the "热门评论" header; the check after it can
		// override the title, so with hot_size 0 group 0 reads "最新评论" instead.
		if (groupPosition == 0) {
			if (!isFromArticle) {
				holder.line.setVisibility(View.GONE);
				holder.head.setVisibility(View.VISIBLE);
				holder.title.setText("热门评论");
			} else {
				holder.line.setVisibility(View.GONE);
			}

		} else {
			holder.line.setVisibility(View.VISIBLE);
			holder.head.setVisibility(View.GONE);
		}
		// The first non-hot group starts the latest section.
		if (hot_size == groupPosition && !isFromArticle) {
			holder.head.setVisibility(View.VISIBLE);
			holder.title.setText("最新评论");
		}
		holder.bar2.setSignleColor(true, 0x00333333);

		GlideUtil.loadUserGoods(context, allsa.get(groupPosition).getCommunityUser()
				.getGoods(), holder.miter_upper, holder.miter_middle);

		// Status 1 or below gets the fixed 114 value with the alternate flag and -1 on the title
		// badge. Otherwise each level 1 to 6 maps to its own value and every level from 7 up
		// shares 10374.
		if (allsa.get(groupPosition).getCommunityUser().getStatus() <= 1) {
			holder.bar.setSignleColor(114, true);
			holder.icon_name.setProgressNotUi(-1);
		} else {
			if (allsa.get(groupPosition).getCommunityUser().getLvl() <= 1) {
				holder.bar.setSignleColor(114, false);
				holder.icon_name.setProgressNotUi(114);
			} else if (allsa.get(groupPosition).getCommunityUser().getLvl() == 2) {
				holder.bar.setSignleColor(399, false);
				holder.icon_name.setProgressNotUi(399);
			} else if (allsa.get(groupPosition).getCommunityUser().getLvl() == 3) {
				holder.bar.setSignleColor(855, false);
				holder.icon_name.setProgressNotUi(855);
			} else if (allsa.get(groupPosition).getCommunityUser().getLvl() == 4) {
				holder.bar.setSignleColor(1710, false);
				holder.icon_name.setProgressNotUi(1710);
			} else if (allsa.get(groupPosition).getCommunityUser().getLvl() == 5) {
				holder.bar.setSignleColor(3420, false);
				holder.icon_name.setProgressNotUi(3420);
			} else if (allsa.get(groupPosition).getCommunityUser().getLvl() == 6) {
				holder.bar.setSignleColor(5130, false);
				holder.icon_name.setProgressNotUi(5130);
			} else if (allsa.get(groupPosition).getCommunityUser().getLvl() >= 7) {
				holder.bar.setSignleColor(10374, false);
				holder.icon_name.setProgressNotUi(10374);
			}
		}
		holder.name.setTextColor(this.context.getResources().getColor(
				R.color.community_ta));

		// Picture pages switch the body text to the night colour.
		if( isFromPicture ){
			holder.content.setTextColor(this.context.getResources().getColor(
					R.color.night_010));
		}
		holder.name.setText(allsa.get(groupPosition).getCommunityUser()
				.getNickName());
		// Relative posting time, led by a space.
		holder.time
				.setText(" " + DateUtil.getDistanceTime(allsa.get(groupPosition).getCreatedAt()));
		holder.comment_stamp.setImageResource(CommonUtils.setCommentStamp(allsa.get(groupPosition).getStamp()));
		
		// Same mention handling as in the replies, but with no prefix the offsets are used as they
		// are, plus one for the inclusive end.
		List<CommentListNewModel.ContentMeta> list = allsa.get(groupPosition).getContentMeta();
		if( list != null&&list.size()>0 ){
			
			SpannableString appendContent = new SpannableString(allsa.get(groupPosition).getContent());
			
			VivaLog.d("SpannableString",appendContent);
			CommentListNewModel.ContentMeta contentMeta = null;
			
			int length = appendContent.length();
			
			for (int i = 0; i < list.size(); i++) {
				contentMeta = list.get(i);
				int start = contentMeta.getStartIndex();
				int end = contentMeta.getEndIndex() + 1;
				
				// Skips ranges beyond the text. Example: content of length 4 with endIndex 4 gives
				// end 5 and is dropped.
				if( start > length || end > length ){
				 continue;
				}
				
				int colorId = Color.parseColor("#2C7CC6");
				ClickableSpan span = null;
				span = new CommentClickableSpan(contentMeta, colorId);
				appendContent.setSpan(span,
				start, end,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			holder.content.setHighlightColor(0);
			holder.content.setMovementMethod(SpannableTextView.CustomLinkMovementMethod
					.getInstance());
			
			// Movement method and spans are only set when there are mentions; without them plain
			// text is shown.
			holder.content.setText(appendContent);
		}else{
			holder.content.setText(allsa.get(groupPosition).getContent());
		}
		// The title badge appears only for a non-empty title; the level value above is set whether
		// or not it shows.
		if (allsa.get(groupPosition).getCommunityUser().getTitle() != null
				&& !allsa.get(groupPosition).getCommunityUser().getTitle()
						.isEmpty()) {
			holder.icon_name.setVisibility(View.VISIBLE);
			holder.icon_name.setText(allsa.get(groupPosition).getCommunityUser()
					.getTitle());
		} else {
			holder.icon_name.setVisibility(View.GONE);
		}

		// Name and avatar both open the author's home page.
		holder.name.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				gouupId = allsa.get(groupPosition).getCommunityUser().getUid();
				PersonalHomePageActivity.invoke(context, gouupId, 20);

			}
		});
		holder.icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				gouupId = allsa.get(groupPosition).getCommunityUser().getUid();
				PersonalHomePageActivity.invoke(context, gouupId, 20);

			}
		});

		// Outside article mode, tapping the body runs the group-level copy action, flagged when
		// the viewer wrote the comment.
		if (!isFromArticle) {
			holder.content.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.copyUserComment(
							groupPosition,
							meUserId == allsa.get(groupPosition)
									.getCommunityUser().getUid());
				}
			});
		}

		GlideUtil.loadUserImg(context, allsa.get(groupPosition).getCommunityUser()
				.getHeadIcon(), 1.0f, holder.icon, allsa.get(groupPosition)
				.getCommunityUser().getStatus());

		/**
		 * 点赞用户
		 * **/
		all_Huos = allsa.get(groupPosition).getLikeInfo().getLikeUser();
		// Up to three liker avatars are shown in list order; the loop reaches further entries but
		// does nothing with them.
		if (all_Huos != null && all_Huos.size() > 0) {
			int huo_size = all_Huos.size();
			holder.like_one.setVisibility(View.GONE);
			holder.like_two.setVisibility(View.GONE);
			holder.like_three.setVisibility(View.GONE);
			holder.likesize.setVisibility(View.VISIBLE);
			for (int i = 0; i < huo_size; i++) {
				if (i == 0) {
					holder.like_one.setVisibility(View.VISIBLE);
					GlideUtil.loadUserImg(context, all_Huos.get(i)
							.getHeadIcon(), 1.0f, holder.like_one, all_Huos
							.get(i).getStatus());
				} else if (i == 1) {
					holder.like_two.setVisibility(View.VISIBLE);
					GlideUtil.loadUserImg(context, all_Huos.get(i)
							.getHeadIcon(), 1.0f, holder.like_two, all_Huos
							.get(i).getStatus());
				} else if (i == 2) {
					holder.like_three.setVisibility(View.VISIBLE);
					GlideUtil.loadUserImg(context, all_Huos.get(i)
							.getHeadIcon(), 1.0f, holder.like_three, all_Huos
							.get(i).getStatus());
				}
			}
		} else {
			holder.like_one.setVisibility(View.GONE);
			holder.like_two.setVisibility(View.GONE);
			holder.like_three.setVisibility(View.GONE);
			holder.likesize.setVisibility(View.GONE);
		}

		// Any of the three avatars or the count text opens the full list of users who liked this
		// comment.
		holder.like_one.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserListActivity.invoke(context, UserListActivity.TYPE_LIKE,
						allsa.get(groupPosition).getId());
			}
		});
		holder.like_two.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserListActivity.invoke(context, UserListActivity.TYPE_LIKE,
						allsa.get(groupPosition).getId());
			}
		});
		holder.like_three.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserListActivity.invoke(context, UserListActivity.TYPE_LIKE,
						allsa.get(groupPosition).getId());
			}
		});

		holder.likesize.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UserListActivity.invoke(context, UserListActivity.TYPE_LIKE,
						allsa.get(groupPosition).getId());

			}
		});

		// Counts of 10000 or more use 万 with one digit after the point, taken from the thousands
		// digit plus one. Example: 12345 gives 1 and 2345/1000 + 1 = 3, so "1.3万".
		int likecount = allsa.get(groupPosition).getLikeInfo().getLikeCount();
		String huoss = "";
		if (likecount >= 10000) {
			// Caps the digit at 9, since a remainder of 9000 or more would otherwise give 10 and a
			// text like "1.10万". Example: 19500 gives "1.9万".
			if (likecount % 10000 >= 9000) {
				huoss = (likecount / 10000) + ".9万";
			} else {
				huoss = (likecount / 10000) + "."
						+ (likecount % 10000 / 1000 + 1) + "万";
			}
		} else if (likecount < 10000) {
			huoss = likecount + "";
		}

		// The text is set only when the count view is visible, which happens only when the liker
		// list is non-empty.
		if( holder.likesize.getVisibility() == View.VISIBLE ){
			holder.likesize.setText(huoss + " 人赞过");
		}		

		final ViewHolderGroup hodler = holder;
		// A comment not yet liked gets an enabled button with the selectable graphic; a liked one
		// gets the disabled liked graphic.
		if (!isFromArticle) {
			if (!allsa.get(groupPosition).getLikeInfo().getLiked()) {
				holder.huo.setEnabled(true);
				holder.huo
						.setBackgroundResource(R.drawable.topic_article_comment_zan_select_day);
				holder.huo.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {


						// Closes the soft keyboard before anything else, even when offline.
						activity.HideInputManager();
						if (NetworkUtil.isNetConnected(context)) {
							// The button is disabled and switched to the liked graphic at once; if
							// the request fails, the adapter refresh at the end of HotTask rebinds
							// this row from the unchanged data and enables it again.
							hodler.huo.setEnabled(false);
							hodler.huo
									.setBackgroundResource(R.drawable.comment_zan_button);
							Animation ainim = AnimationUtils.loadAnimation(
									context, R.anim.comment_zan_button);
							ainim.setFillBefore(true);
							hodler.huo.setAnimation(ainim);
							ainim.start();
							// Index of the group is the only state handed to the task; it reads
							// the comment id from allsa when it runs.
							AppUtil.startTask(new HotTask(groupPosition));
						} else {
							ToastUtils.instance().showTextToast(
									R.string.network_not_available);
						}

					}
				});
			} else {
				holder.huo.setEnabled(false);
				holder.huo
						.setBackgroundResource(R.drawable.comment_zan_button);
			}

			// Opens the activity's input box to reply to this comment, passing the author's uid as
			// a string and their nickname.
			holder.pinglun.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					int gouupId = allsa.get(groupPosition).getCommunityUser()
							.getUid();
					String anid = gouupId + "";
					activity.showInput(groupPosition, allsa.get(groupPosition).getId(),
							anid, allsa.get(groupPosition).getCommunityUser()
									.getNickName());

				}
			});

		}else{
			// Article mode hides both the like and reply buttons.
			holder.huo.setVisibility(View.GONE);
			holder.pinglun.setVisibility(View.GONE);
		}

		// Last group with no replies shows the bottom line itself, since no child row will.
		if (groupPosition == getGroupCount() - 1 && getChildrenCount(groupPosition) == 0) {
			holder.line_bottom.setVisibility(View.VISIBLE);
			if (isFromArticle) {
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.setMargins(25, 0, 25, 0);
				holder.line_bottom.setLayoutParams(lp);
			}
		} else {
			holder.line_bottom.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Position stands in as id, matching hasStableIds returning false.
	 */
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * Returns the reply at that index from the loaded reply list.
	 */
	public Object getChild(int groupPosition, int childPosition) {
		return allsa.get(groupPosition).getCommunityCommentInfo().getCommentList()
				.get(childPosition);
	}

	public boolean hasStableIds() {
		return false;
	}

	/**
	 * Rows are not selectable; every tap is handled by the listeners set while binding.
	 */
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	/**
	 * Read on the next group bind.
	 */
	public void setArticleFlag(boolean isFromArticle) {
		this.isFromArticle = isFromArticle;
	}
	public void setFromPicture( boolean isFromPicture ){
		this.isFromPicture = isFromPicture;
	}

	/**
	 * Used as the group background only in article mode.
	 */
	public void setArticleColor(int articleColor) {
		mColor = articleColor;
	}

	/**
	 * The viewer's user id; only set by the second constructor.
	 */
	int meUserId;

	/**
	 * View references for one group row, kept in the row's tag.
	 */
	private class ViewHolderGroup {
		CircleProgressBar bar, bar2;
		TextView name, title, time, content, likesize;
		LinearLayout layout;
		ImageView miter_upper, miter_middle;
		View line, line_bottom;
		RelativeLayout head;
		ImageView icon, pinglun, huo, like_one, like_two, like_three;
		MasterTextView icon_name;
		ImageView comment_stamp;
	}

	/**
	 * View references for one reply row, kept in the row's tag.
	 */
	private class ViewHolderChild {
		TextView comment_allcomments, comment_contents;
		RelativeLayout line_bottom;
		View vie;
		RelativeLayout comment_layout;
	}

	/**
	 * Posts a like for one group in the background and, on the UI thread, applies it to the list
	 * data and redraws.
	 */
	private class HotTask extends AsyncTask<Void, Void, Result<Boolean>> {
		/**
		 * Group index the like belongs to, fixed when the task is created.
		 */
		int mHotPos = -1;

		public HotTask(int hotPos) {
			mHotPos = hotPos;
		}

		@Override
		protected Result<Boolean> doInBackground(Void... params) {
			// defaultmHotPos holds the group whose like request is in flight; a second tap on the
			// same group returns null without sending another request. It goes back to -1 once
			// the request has finished, whether or not the like succeeded.
			if (defaultmHotPos != mHotPos) {
				defaultmHotPos = mHotPos;
				HttpHelper hp = new HttpHelper();
				// subLike receives only the comment id of the tapped group.
				Result<Boolean> resultData = hp.subLike(allsa.get(mHotPos)
						.getId());
				if (resultData == null || !Boolean.TRUE.equals(resultData.getData())) {
					defaultmHotPos = -1;
				}
				return resultData;
			} else {
				return null;
			}
		}

		@Override
		protected void onPostExecute(Result<Boolean> result) {
			// Success means a non-null result whose data is true; anything else falls through to
			// the refresh at the end.
			if (result != null && result.getData()) {
				defaultmHotPos = -1;
				// The logged-in user's stored profile supplies the status and head icon for the
				// new liker entry.
				userInfo = DAOFactory.getUserDAO().getUser(
						Login.getLoginId(context));
				LikeUser user = new LikeUser();
				user.setStatus(userInfo.getUser_type());
				user.setHeadIcon(userInfo.getUser_image());
                user.setUid(Login.getLoginId(VivaApplication.getAppContext()));
				List<LikeUser> use = new ArrayList<LikeUser>();
				use = allsa.get(mHotPos).getLikeInfo().getLikeUser();
				// The viewer is added at the front, so their avatar fills the first of the three
				// slots.
				use.add(0, user);
				allsa.get(mHotPos).getLikeInfo().setLikeUser(use);
				allsa.get(mHotPos).getLikeInfo().setLiked(true);
				allsa.get(mHotPos).getLikeInfo()
						.setLikeCount(allsa.get(mHotPos).getLikeInfo().getLikeCount()+1);

				// Tapped in the latest section: search the hot entries for the same comment id and
				// apply the same like, count and liker list there.
				if (mHotPos >= hot_size) {

					for (int i = 0; i < hot_size; i++) {
						if (allsa.get(mHotPos).getId()
								.equals(allsa.get(i).getId())) {
							if (mHotPos != i) {
								allsa.get(i).getLikeInfo().setLikeUser(use);
								allsa.get(i).getLikeInfo().setLiked(true);
								allsa.get(i).getLikeInfo()
										.setLikeCount(allsa.get(i).getLikeInfo().getLikeCount()+1);
								// When the activity holds picture screen models with enough
								// entries, the matching index there gets the like too and its
								// adapter is refreshed.
								if (activity.pictureActivity != null 
										&&activity.pictureActivity.newModel.getListNewModelItems() != null 
										&& activity.pictureActivity.newModel
										.getListNewModelItems().size() > i) {
									activity.pictureActivity.newModel
											.getListNewModelItems().get(i)
											.getLikeInfo().setLikeUser(use);
									activity.pictureActivity.newModel
											.getListNewModelItems().get(i)
											.getLikeInfo().setLiked(true);
									activity.pictureActivity.newModel
											.getListNewModelItems().get(i)
											.getLikeInfo()
											.setLikeCount(allsa.get(mHotPos).getLikeInfo().getLikeCount());
									if(activity.pictureActivity.mArticleMoreFragment != null && activity.pictureActivity.mArticleMoreFragment.mCommentAdapter != null){
										activity.pictureActivity.mArticleMoreFragment.mCommentAdapter.notifyDataSetChanged();
									}
								}
								
								if (activity.comicpictureActivity != null 
										&&activity.comicpictureActivity.newModel.getListNewModelItems() != null 
										&& activity.comicpictureActivity.newModel
										.getListNewModelItems().size() > i) {
									activity.comicpictureActivity.newModel
											.getListNewModelItems().get(i)
											.getLikeInfo().setLikeUser(use);
									activity.comicpictureActivity.newModel
											.getListNewModelItems().get(i)
											.getLikeInfo().setLiked(true);
									activity.comicpictureActivity.newModel
											.getListNewModelItems().get(i)
											.getLikeInfo()
											.setLikeCount(allsa.get(mHotPos).getLikeInfo().getLikeCount());
									if(activity.comicpictureActivity.mArticleMoreFragment != null && activity.comicpictureActivity.mArticleMoreFragment.mCommentAdapter != null){
										activity.comicpictureActivity.mArticleMoreFragment.mCommentAdapter.notifyDataSetChanged();
									}
								}
							}
						}
					}
				} else {
					// Tapped in the hot section: search from hot_size-1 to the end for the same id
					// in the latest section; hot_size is at least 1 here because mHotPos is below
					// it.
					for (int j = hot_size - 1; j < allsa.size(); j++) {

						if (allsa.get(mHotPos).getId()
								.equals(allsa.get(j).getId())) {
							// The tapped entry itself was already updated, so only other copies
							// get the increment.
							if (mHotPos != j) {
								allsa.get(j).getLikeInfo().setLikeUser(use);
								allsa.get(j).getLikeInfo().setLiked(true);
								allsa.get(j).getLikeInfo()
								.setLikeCount(allsa.get(j).getLikeInfo().getLikeCount()+1);
							}
						}
					}

					// The picture screen models are updated at mHotPos, the tapped index itself.
					if (activity.pictureActivity != null
							&& activity.pictureActivity.newModel.getListNewModelItems() != null
							&& activity.pictureActivity.newModel
									.getListNewModelItems().size() > mHotPos) {
						activity.pictureActivity.newModel
								.getListNewModelItems().get(mHotPos)
								.getLikeInfo().setLikeUser(use);
						activity.pictureActivity.newModel
								.getListNewModelItems().get(mHotPos)
								.getLikeInfo().setLiked(true);
						activity.pictureActivity.newModel
								.getListNewModelItems().get(mHotPos)
								.getLikeInfo()
								.setLikeCount(allsa.get(mHotPos).getLikeInfo().getLikeCount());
						if(activity.pictureActivity.mArticleMoreFragment != null){
							activity.pictureActivity.mArticleMoreFragment.mCommentAdapter.notifyDataSetChanged();
						}
					}
					
					if (activity.comicpictureActivity != null
							&& activity.comicpictureActivity.newModel.getListNewModelItems() != null
							&& activity.comicpictureActivity.newModel
									.getListNewModelItems().size() > mHotPos) {
						activity.comicpictureActivity.newModel
								.getListNewModelItems().get(mHotPos)
								.getLikeInfo().setLikeUser(use);
						activity.comicpictureActivity.newModel
								.getListNewModelItems().get(mHotPos)
								.getLikeInfo().setLiked(true);
						activity.comicpictureActivity.newModel
								.getListNewModelItems().get(mHotPos)
								.getLikeInfo()
								.setLikeCount(allsa.get(mHotPos).getLikeInfo().getLikeCount());
						if(activity.comicpictureActivity.mArticleMoreFragment != null){
							activity.comicpictureActivity.mArticleMoreFragment.mCommentAdapter.notifyDataSetChanged();
						}
					}
				}
				notifyDataSetChanged();
			}
			// Runs on both success and failure, so a failed like rebinds the row with its button
			// enabled again.
			notifyDataSetChanged();
		}
	}

	/**
	 * Shared by every HotTask of this adapter, so it blocks a second request for the same group
	 * while one is running.
	 */
	int defaultmHotPos = -1;

	 /**
	  * Colours a mention range and opens the mentioned user's home page when tapped.
	  */
	 class CommentClickableSpan extends ClickableSpan {

		private Object obj;
		private int textColor;
		private CommentListNewModel.ContentMeta contentMeta;

		/**
		 * A textColor of 0 falls back to black; this file only builds spans through the
		 * ContentMeta constructor.
		 */
		public CommentClickableSpan(Object obj, int textColor) {
			this.obj = obj;
			this.textColor = textColor;
			if (this.textColor == 0) {
				this.textColor = Color.BLACK;
			}
		}
		public CommentClickableSpan(CommentListNewModel.ContentMeta contentMeta, int textColor) {
			this.contentMeta = contentMeta;
			this.textColor = textColor;
			if (this.textColor == 0) {
				this.textColor = Color.BLACK;
			}
		}


		/**
		 * Fixed blue colour, with no ContentMeta stored.
		 */
		public CommentClickableSpan(Object obj) {
			this.obj = obj;
			this.textColor = Color.BLUE;
		}

		@Override
		public void onClick(View view) {
			// The mentioned user's uid from the ContentMeta is narrowed to int for the profile
			// call.
			int id = (int) contentMeta.getUid();
			PersonalHomePageActivity.invoke(context,id,20);
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			// Draws the mention in the span's colour without the usual link underline.
			ds.setColor(textColor);
			ds.setUnderlineText(false);
		}

	}

}
