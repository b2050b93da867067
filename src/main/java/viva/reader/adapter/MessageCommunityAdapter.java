/*
 * Binds a list of message records to rows in a list view, showing system notices or community
 * notices depending on which constructor built it. getView picks one of five row builders from
 * each record's type code. Each builder reuses a recycled row only if its root id matches its own
 * layout, fills the row from the record, and attaches click handlers. Those handlers open other
 * screens and call setRead. setRead marks the record read in the shared list, lowers the matching
 * unread counter, refreshes the host activity's badge, and reports the read to the server on a
 * background thread.
 */
package viva.reader.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnorix.player.model.VivaVideo;

import java.util.List;

import viva.reader.R;
import viva.reader.activity.ArticleActivity;
import viva.reader.activity.ComicPageActivity;
import viva.reader.activity.MeHandleFragmentActivity;
import viva.reader.activity.MessagesActivity;
import viva.reader.activity.PictureActivity;
import viva.reader.app.VivaApplication;
import viva.reader.bean.message.MessageBean;
import viva.reader.comment.activity.CommentActivity;
import viva.reader.comment.bean.CommentActivityBean;
import viva.reader.fragment.community.CommunityCommentFragement;
import viva.reader.fragment.message.MessageSystemFragment;
import viva.reader.fragment.message.MessageTopicsFragment;
import viva.reader.glideutil.GlideUtil;
import viva.reader.home.activity.PageantListActivity;
import viva.reader.home.activity.TopicDetailActivity;
import viva.reader.meta.article.ArticleModel;
import viva.reader.mine.activity.PersonalHomePageActivity;
import viva.reader.mine.activity.UserLoginActivityNew;
import viva.reader.network.HttpHelper;
import viva.reader.recordset.activity.RecordSetActivity;
import viva.reader.recordset.bean.RecordInovkeBean;
import viva.reader.util.DateUtil;
import viva.reader.util.StringUtil;
import viva.reader.widget.CircularImage;
import viva.reader.widget.RotateTextView;
import viva.reader.widget.ToastUtils;
import viva.reader.widget.TopicTitleTextView;

public class MessageCommunityAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	/**
	 * Holds the list passed in by the owning fragment, not a copy, so status changes made here
	 * through setStatus are visible to that fragment too; it must not be null because getCount and
	 * getItem use it directly.
	 */
	List<MessageBean> messageLists;
	/**
	 * Its host activity is cast to MessagesActivity in setRead, so the fragment must be attached
	 * to that activity whenever a row is clicked.
	 */
	Fragment mFragment;
	/**
	 * Also chooses which unread counter setRead lowers and is passed as the category argument of
	 * markRead; any value other than 3 or 4 lowers no counter.
	 */
	private int mSelected = 0;// 请求的消息来源 3： 系统消息  4：社区消息
	/**
	 * When set, getView treats every record whose status is not 111 as read and writes status 1
	 * into it, so later setRead calls return early without lowering any counter.
	 */
	public  Boolean isReadAll = false;
	
	/**
	 * Built from a system message fragment; fixes the message source to 3 for the adapter's
	 * lifetime.
	 */
	public MessageCommunityAdapter(MessageSystemFragment fragment, Context context,
			List<MessageBean> messageList) {
		super();
		this.mFragment = fragment;
		this.mContext = context;
		this.messageLists = messageList;
		mSelected = 3;
		mLayoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Built from a topics message fragment; fixes the message source to 4, so reads are counted
	 * against the dynamic message counter.
	 */
	public MessageCommunityAdapter(MessageTopicsFragment fragment, Context context,
			List<MessageBean> messageList) {
		super();
		this.mFragment = fragment;
		this.mContext = context;
		this.messageLists = messageList;
		mSelected = 4;
		mLayoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return messageLists.size();
	}

	@Override
	public Object getItem(int position) {
		return messageLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the position as the id, so ids shift whenever the list is reordered or items are
		// inserted.
		return position;
	}

	/**
	 * Only the record's type code picks the layout; the status code decides read styling and, in
	 * the template 8 builder, whether the row is a date header.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MessageBean messageList = new MessageBean();
		messageList = messageLists.get(position);

		// Status 111 is left alone because the template 8 builder uses it to mark date header
		// rows; overwriting it with 1 would turn a header into a normal notice.
		if(isReadAll && messageList.getStatus() != 111){
			messageList.setStatus(1);
        }
		View view = null;

		// Five builders share one recycled view pool because no view type count is declared, which
		// is why each builder checks the recycled root id before reusing its holder.
		switch (messageList.getType()) {
		
		case 11:
		case 12:
		case 13:
		case 31:
		case 40:
		case 41:
		case 42:
		case 43:
			view = getTemple6(convertView, position, messageList,
					messageList.getType());
			break;

		case 14:
			view = getTemple4(convertView, position, messageList);
			break;
		case 15:
		case 16:
		case 17:
		case 18:
		case 22:
		case 23:
		case 25:
		case 27:
		case 28:
		case 34:
		case 35:
		case 36:
		case 37:
		case 38:
		case 39:
			view = getTemple8(convertView, position, messageList,
					messageList.getType());
			break;
		case 32:
		case 33:
			view = getTemple1(convertView, position, messageList,
					messageList.getType());
			break;
		case 44:
		case 45:
		case 46:
			view = getTemple2(convertView, position, messageList,
					messageList.getType());
			break;

		// Unknown type codes get an empty placeholder view, so the row takes up no content instead
		// of failing.
		default:
			view = new View(mContext);
			break;
		}

		return view;
	}

	/**
	 * 32：收藏了你的文章，33：收藏了你的文集
	 */
	private View getTemple1(View convertView, int position,
			final MessageBean messageList, final int type) {
		// Builds rows for type 32 (an article was collected) and type 33 (a collection was
		// collected); the name opens the collector's profile and the content opens the collected
		// item.
		View view = null;
		ViewHolderTemple1 viewHolderTemple1 = null;
		// A recycled row from another template has a different root id, and casting its tag to
		// this holder would fail; in that case a new row is inflated instead.
		if (convertView != null
				&& convertView.getId() == R.id.message_item_temple1) {
			view = convertView;
			viewHolderTemple1 = (ViewHolderTemple1) convertView.getTag();
		} else {
			viewHolderTemple1 = new ViewHolderTemple1();
			// Inflated with no parent, so the layout's own root layout parameters are not applied;
			// the list assigns parameters when it adds the row.
			view = mLayoutInflater
					.inflate(R.layout.message_item_temple1, null, false);

			viewHolderTemple1.message_item_temple1_name = (TextView) view
					.findViewById(R.id.message_item_temple1_name);
			viewHolderTemple1.message_item_temple1_message = (TextView) view
					.findViewById(R.id.message_item_temple1_message);
			viewHolderTemple1.message_item_temple1_time = (TextView) view
					.findViewById(R.id.message_item_temple1_time);
			viewHolderTemple1.message_item_temple1_content = (TextView) view
					.findViewById(R.id.message_item_temple1_content);
			viewHolderTemple1.message_item_temple1_isread = (ImageView) view
					.findViewById(R.id.message_item_temple1_isread);
			// The holder stored in the tag is what the reuse branch above reads back, which saves
			// repeating the findViewById lookups on every bind.
			view.setTag(viewHolderTemple1);
		}

		// Status 1 hides the unread dot; every other status shows it. INVISIBLE keeps the dot's
		// space so the text does not shift.
		if (messageList.getStatus() == 1) {
			viewHolderTemple1.message_item_temple1_isread
					.setVisibility(View.INVISIBLE);
		} else {
			viewHolderTemple1.message_item_temple1_isread
					.setVisibility(View.VISIBLE);
		}

		viewHolderTemple1.message_item_temple1_name.setText(messageList
				.getRelevantUserName());
		viewHolderTemple1.message_item_temple1_content.setText(messageList
				.getObjectContent());

		// Other type codes leave the action label unchanged, so on a reused row it would still
		// show the previous row's label.
		switch (type) {
		// 32：收藏了你的文章
		case 32:
			viewHolderTemple1.message_item_temple1_message
					.setText(R.string.message_collect_your_article);
			break;
		// 33：收藏了你的文集
		case 33:
			viewHolderTemple1.message_item_temple1_message
					.setText(R.string.message_collect_your_article_collection);
			break;
		default:
			break;
		}
		// See setTime for the three date formats.
		setTime(messageList.getCreateTime(),
				viewHolderTemple1.message_item_temple1_time);

		// 跳转到对应的个人中心
		viewHolderTemple1.message_item_temple1_name
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The 20 passed here is also used as the source value for the record set
						// screen below; it is passed through without being interpreted in this
						// adapter.
						PersonalHomePageActivity.invoke(mContext,
								messageList.getRelevantUid(),20);
						setRead(position, messageList.getMessageId() + "");
					}
				});

		viewHolderTemple1.message_item_temple1_content
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Unlike the name link, this handler opens the target without calling
						// setRead, so the unread dot stays visible after the click.
						switch (type) {
						// 32：收藏了你的文章
						case 32:
							ArticleModel articleModel;
							// 4=视频类型
							int objectType = messageList.getObjectType();
							// Object type 4 is treated as video: the duration and URL are copied
							// into a player model and the article is opened as a video article
							// with the fixed tag "-505" in place of the record's tag id.
							if (objectType != 4) {
								articleModel = ArticleModel.normalArticle(messageList.getObjectId(),messageList.getObjectType(), "", messageList.getTagId(), "", "");
							}else{ //视频类型
								VivaVideo vivaVideo = new VivaVideo();
								vivaVideo.sVideoDuration = messageList.getVideoDuration();
								vivaVideo.videoSource = messageList.getVideoUrl();
								articleModel = ArticleModel.videoArticle(messageList.getObjectId(),messageList.getObjectType(), "", "-505", "", vivaVideo, false, false);
							}
							ArticleActivity.invoke(mContext,articleModel, null);
							break;
						// 33：收藏了你的文集
						case 33:
							RecordSetActivity.invoke(mContext,new RecordInovkeBean(messageList.getObjectId(),20,false));
							break;
						default:
							break;
						}

					}
				});

		return view;
	}

	/**
	 * 动态通知 44：评论了你的动态，45：点赞了你的动态，46：提到了你
	 */
	private View getTemple2(View convertView, int position,
			final MessageBean messageList, final int type) {
		// Builds rows for type 44 (a comment on the user's post), 45 (a like) and 46 (a mention).
		// The name opens the actor's profile, while both the row body and the comment text open
		// the same comment screen for the object id and mark the row read.
		View view = null;
		ViewHolderTemple2 viewHolderTemple2 = null;
		if (convertView != null
				&& convertView.getId() == R.id.message_item_temple2) {
			view = convertView;
			viewHolderTemple2 = (ViewHolderTemple2) convertView.getTag();
		} else {
			viewHolderTemple2 = new ViewHolderTemple2();
			view = mLayoutInflater
					.inflate(R.layout.message_item_temple2, null,false);
			viewHolderTemple2.message_item_temple2_layout = (LinearLayout) view
					.findViewById(R.id.message_item_temple2_layout);
			viewHolderTemple2.message_item_temple2_name = (TextView) view
					.findViewById(R.id.message_item_temple2_name);
			viewHolderTemple2.message_item_temple2_name2 = (TextView) view
					.findViewById(R.id.message_item_temple2_name2);
			viewHolderTemple2.message_item_temple2_message = (TextView) view
					.findViewById(R.id.message_item_temple2_message);
			viewHolderTemple2.message_item_temple2_comment = (TextView) view
					.findViewById(R.id.message_item_temple2_comment);
			viewHolderTemple2.message_item_temple2_time = (TextView) view
					.findViewById(R.id.message_item_temple2_time);
			viewHolderTemple2.message_item_temple2_content = (TextView) view
					.findViewById(R.id.message_item_temple2_content);
			viewHolderTemple2.message_item_temple2_isread = (ImageView) view
					.findViewById(R.id.message_item_temple2_isread);
			view.setTag(viewHolderTemple2);
		}

		// 是否阅读过
		if (messageList.getStatus() == 1) {
			viewHolderTemple2.message_item_temple2_isread
					.setVisibility(View.INVISIBLE);
		} else {
			viewHolderTemple2.message_item_temple2_isread
					.setVisibility(View.VISIBLE);
		}

		// 跳转到对应的个人中心
		viewHolderTemple2.message_item_temple2_name
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						PersonalHomePageActivity.invoke(mContext,
								messageList.getRelevantUid(),20);
						setRead(position, messageList.getMessageId() + "");
					}
				});
		// Listeners are set again on every bind, so a reused row always points at the current
		// record rather than the one it last showed.
		viewHolderTemple2.message_item_temple2_layout
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						CommentActivity.invoke(mContext, new CommentActivityBean(messageList.getObjectId(), 0,
								22,50003));

						setRead(position, messageList.getMessageId() + "");
					}
				});
		viewHolderTemple2.message_item_temple2_comment
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						CommentActivity.invoke(mContext, new CommentActivityBean(messageList.getObjectId(), 0,
								22,50003));

						setRead(position, messageList.getMessageId() + "");
					}
				});

		// Each case sets the comment line's visibility explicitly, because a reused row may still
		// carry the state of a different type; 45 hides it, while 44 and 46 show the comment text.
		switch (type) {

		// 44：评论了你的动态
		case 44:

			viewHolderTemple2.message_item_temple2_name.setText(messageList
					.getRelevantUserName());
			viewHolderTemple2.message_item_temple2_message
					.setText(R.string.message_item_template_reply_dynamic);

			viewHolderTemple2.message_item_temple2_comment
					.setVisibility(View.VISIBLE);
			viewHolderTemple2.message_item_temple2_comment
					.setText(messageList.getCommentContent());
			viewHolderTemple2.message_item_temple2_name2.setText(messageList
					.getObjectOwnerName());
			setDynamicTypeContent(viewHolderTemple2.message_item_temple2_content,messageList.getDynamicOperationType(),messageList.getObjectOwnerUserType());

			break;
		// 45：点赞了你的动态
		case 45:

			viewHolderTemple2.message_item_temple2_name.setText(messageList
					.getRelevantUserName());
			viewHolderTemple2.message_item_temple2_message
					.setText(R.string.message_item_template_like_dynamic);
			viewHolderTemple2.message_item_temple2_comment
					.setVisibility(View.GONE);
			viewHolderTemple2.message_item_temple2_name2.setText(messageList
					.getObjectOwnerName());
			setDynamicTypeContent(viewHolderTemple2.message_item_temple2_content,messageList.getDynamicOperationType(),messageList.getObjectOwnerUserType());
			break;
		// 46：提到了你
		case 46:
			viewHolderTemple2.message_item_temple2_name.setText(messageList
					.getRelevantUserName());
			viewHolderTemple2.message_item_temple2_message
					.setText(R.string.message_item_temple5_refer_to_you);
			viewHolderTemple2.message_item_temple2_name2.setText(messageList
					.getObjectOwnerName());
			setDynamicTypeContent(viewHolderTemple2.message_item_temple2_content,messageList.getDynamicOperationType(),messageList.getObjectOwnerUserType());
			viewHolderTemple2.message_item_temple2_comment
					.setVisibility(View.VISIBLE);
			viewHolderTemple2.message_item_temple2_comment
					.setText(messageList.getCommentContent());
			break;
		default:
			break;
		}
		setTime(messageList.getCreateTime(),
				viewHolderTemple2.message_item_temple2_time);

		return view;
	}

	/**
	 * Maps a post operation code to a fixed Chinese phrase. For codes 7 and 8, object type 2 picks
	 * the magazine wording and any other value picks the collection wording; for example, code 8
	 * with object type 2 gives the magazine tipping phrase. Codes outside 5 to 9 leave the text
	 * empty, so the view is cleared.
	 */
	private void setDynamicTypeContent(TextView tv,int dynamicType,int objectType){
		String content = "";
		switch (dynamicType) {
		case 5: // 评论了文章
			content = "评论了一篇文章";
			break;
		case 6: // 分享了文章
			content = "分享了一篇文章";
			break;
		case 7: // 分享文集/杂志
			if(objectType == 2){
				content = "分享了一本杂志";
			}else{
				content = "分享了一本文集";
			}
			break;
		case 8: // 打赏文集/杂志
			if(objectType == 2){
				content = "打赏了一本杂志";
			}else{
				content = "打赏了一本文集";
			}
			
			break;
		case 9: // 打赏文章
			content = "打赏了一篇文章";
			
			break;
		}
		// A null view is ignored, so callers need not check whether the layout contains this
		// field.
		if(tv != null){
			tv.setText(content);
		}
		
		
	}
	
	/**
	 * Builds rows for type 14, showing the actor's avatar, name and time. A tap anywhere on the
	 * row opens that user's profile and marks the message read.
	 */
	private View getTemple4(View convertView, int position,
			final MessageBean messageList) {
		View view = null;
		ViewHolderTemple4 viewHolderTemple4 = null;
		if (convertView != null
				&& convertView.getId() == R.id.message_item_temple4) {
			view = convertView;
			viewHolderTemple4 = (ViewHolderTemple4) convertView.getTag();
		} else {

			viewHolderTemple4 = new ViewHolderTemple4();
			view = mLayoutInflater
					.inflate(R.layout.message_item_temple4, null ,false);

			viewHolderTemple4.message_item_temple4_imageView = (CircularImage) view
					.findViewById(R.id.message_item_temple4_imageView);
			viewHolderTemple4.message_item_temple4_name = (TextView) view
					.findViewById(R.id.message_item_temple4_name);
			viewHolderTemple4.message_item_temple4_content = (TextView) view
					.findViewById(R.id.message_item_temple4_content);
			viewHolderTemple4.message_item_temple4_time = (TextView) view
					.findViewById(R.id.message_item_temple4_time);
			viewHolderTemple4.message_item_temple4_isread = (ImageView) view
					.findViewById(R.id.message_item_temple4_isread);
			view.setTag(viewHolderTemple4);
		}

		// 是否阅读过
		if (messageList.getStatus() == 1) {
			viewHolderTemple4.message_item_temple4_isread
					.setVisibility(View.INVISIBLE);
		} else {
			viewHolderTemple4.message_item_temple4_isread
					.setVisibility(View.VISIBLE);
		}

		// The avatar is loaded on every bind, so a reused row gets the current user's picture.
		GlideUtil.loadUserImg(mContext, messageList.getRelevantHeadIcon(), 1.0f, viewHolderTemple4.message_item_temple4_imageView,2);
		// An empty name hides the field entirely instead of leaving a blank gap, and the visible
		// state is restored for rows that do have a name.
		if (!TextUtils.isEmpty(messageList.getRelevantUserName())) {
			viewHolderTemple4.message_item_temple4_name.setText(messageList
					.getRelevantUserName());
			viewHolderTemple4.message_item_temple4_name
					.setVisibility(View.VISIBLE);
		} else {
			viewHolderTemple4.message_item_temple4_name.setVisibility(View.GONE);
		}
		
		setTime(messageList.getCreateTime(),
				viewHolderTemple4.message_item_temple4_time);

		// The whole row is the click target here, unlike the other templates, which attach
		// listeners to individual child views.
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PersonalHomePageActivity.invoke(mContext,
						messageList.getRelevantUid(),20);
				setRead(position, messageList.getMessageId() + "");
			}
		});

		return view;
	}

	/**
	 * 评论类通知 11、13、40、42：评论，12、41：喜欢，31、43：提到你
	 */
	private View getTemple6(View convertView, int position,
			final MessageBean messageList, final int type) {
		// Builds comment-style rows: 11, 13, 40 and 42 show the second-level comment text, 12 and
		// 41 show likes, and 31 and 43 show mentions. The comment line shows the first-level
		// comment text for likes and mentions. The content block opens the commented object by its
		// object type, and the comment line opens the comment thread.
		View view = null;
		ViewHolderTemple6 viewHolderTemple6 = null;
		if (convertView != null
				&& convertView.getId() == R.id.message_item_temple6) {
			view = convertView;
			viewHolderTemple6 = (ViewHolderTemple6) convertView.getTag();
		} else {

			viewHolderTemple6 = new ViewHolderTemple6();
			view = mLayoutInflater.inflate(R.layout.message_item_temple6, null,false);

			viewHolderTemple6.message_item_temple6_name = (TextView) view
					.findViewById(R.id.message_item_temple6_name);
			viewHolderTemple6.message_item_temple6_message = (TextView) view
					.findViewById(R.id.message_item_temple6_message);
			viewHolderTemple6.message_item_temple6_time = (TextView) view
					.findViewById(R.id.message_item_temple6_time);
			viewHolderTemple6.message_item_temple6_content = (TextView) view
					.findViewById(R.id.message_item_temple6_content);
			viewHolderTemple6.message_item_temple6_comment = (TextView) view
					.findViewById(R.id.message_item_temple6_comment);
			viewHolderTemple6.message_item_temple6_isread = (ImageView) view
					.findViewById(R.id.message_item_temple6_isread);
			
			viewHolderTemple6.message_item_temple6_content_linearlayout = (LinearLayout) view.findViewById(R.id.message_item_temple6_content_linearlayout);
			viewHolderTemple6.message_item_temple6_content_img = (ImageView) view.findViewById(R.id.message_item_temple6_content_img);
			view.setTag(viewHolderTemple6);
		}

		// 是否阅读过
		if (messageList.getStatus() == 1) {
			viewHolderTemple6.message_item_temple6_isread
					.setVisibility(View.INVISIBLE);
		} else {
			viewHolderTemple6.message_item_temple6_isread
					.setVisibility(View.VISIBLE);
		}
		// Set before the switch so that types 40, 41 and 42, which do not set it again, still show
		// the object content.
		viewHolderTemple6.message_item_temple6_content.setText(messageList
				.getObjectContent());

		// The message label resource is the only thing that differs between comment, like and
		// mention types; the comment field source differs between second-level (11, 13, 40, 42)
		// and first-level (12, 31, 41, 43) comment text.
		switch (type) {
		
			case 31:
				viewHolderTemple6.message_item_temple6_name
						.setText(messageList.getRelevantUserName());
				viewHolderTemple6.message_item_temple6_content
						.setText(messageList.getObjectContent());
				viewHolderTemple6.message_item_temple6_message
						.setText(R.string.message_item_temple5_refer_to_you);
				viewHolderTemple6.message_item_temple6_comment
						.setText(messageList.getCommentContent());
				break;

		case 11:
			viewHolderTemple6.message_item_temple6_name.setText(messageList
					.getRelevantUserName());
			viewHolderTemple6.message_item_temple6_content.setText(messageList
					.getObjectContent());
			viewHolderTemple6.message_item_temple6_message
					.setText(R.string.message_item_temple5_coment_values);
			viewHolderTemple6.message_item_temple6_comment
					.setText(messageList.getSecondCommentContent());
			break;
		case 12:
			viewHolderTemple6.message_item_temple6_name.setText(messageList
					.getRelevantUserName());
			viewHolderTemple6.message_item_temple6_content.setText(messageList
					.getObjectContent());
			viewHolderTemple6.message_item_temple6_message
					.setText(R.string.message_item_temple5_like_values);
			viewHolderTemple6.message_item_temple6_comment
					.setText(messageList.getCommentContent());
			break;
		case 13:
			viewHolderTemple6.message_item_temple6_name.setText(messageList
					.getRelevantUserName());
			viewHolderTemple6.message_item_temple6_content.setText(messageList
					.getObjectContent());
			viewHolderTemple6.message_item_temple6_message
					.setText(R.string.message_item_temple5_coment_values);
			viewHolderTemple6.message_item_temple6_comment
					.setText(messageList.getSecondCommentContent());
			break;

		case 40:
			viewHolderTemple6.message_item_temple6_name.setText(messageList
					.getRelevantUserName());
			viewHolderTemple6.message_item_temple6_message
					.setText(R.string.message_item_temple5_coment_values);
			viewHolderTemple6.message_item_temple6_comment
					.setText(messageList.getSecondCommentContent());
			break;
		case 41:
			viewHolderTemple6.message_item_temple6_name.setText(messageList
					.getRelevantUserName());
			viewHolderTemple6.message_item_temple6_message
					.setText(R.string.message_item_temple5_like_values);
			viewHolderTemple6.message_item_temple6_comment
					.setText(messageList.getCommentContent());
			break;
		case 42:
			viewHolderTemple6.message_item_temple6_name.setText(messageList
					.getRelevantUserName());
			viewHolderTemple6.message_item_temple6_message
					.setText(R.string.message_item_temple5_coment_values);
			viewHolderTemple6.message_item_temple6_comment
					.setText(messageList.getSecondCommentContent());
			break;
		case 43:
			viewHolderTemple6.message_item_temple6_name.setText(messageList
					.getRelevantUserName());
			viewHolderTemple6.message_item_temple6_content.setText(messageList
					.getObjectContent());
			viewHolderTemple6.message_item_temple6_message
					.setText(R.string.message_item_temple5_refer_to_you);
			viewHolderTemple6.message_item_temple6_comment
					.setText(messageList.getCommentContent());
			break;
		
		default:
			break;
		}
		
		
		setTime(messageList.getCreateTime(),
				viewHolderTemple6.message_item_temple6_time);
		
		//显示图片
		if(!StringUtil.isEmpty(messageList.getObjectImg())){
			// A thumbnail is shown only when the record has an image address, and it is hidden
			// otherwise so a reused row does not keep the previous picture.
			viewHolderTemple6.message_item_temple6_content_img.setVisibility(View.VISIBLE);
			GlideUtil.loadImage(mContext, messageList.getObjectImg(), 0.1f, 0, viewHolderTemple6.message_item_temple6_content_img, null);
			// The left padding of 8 pixels separates the text from the thumbnail; it is set only
			// in this branch.
			viewHolderTemple6.message_item_temple6_content_linearlayout.setPadding(8, 0, 0, 0);
		}else{
			viewHolderTemple6.message_item_temple6_content_img.setVisibility(View.GONE);
		}
		

		viewHolderTemple6.message_item_temple6_name
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						PersonalHomePageActivity.invoke(mContext,
								messageList.getRelevantUid(),20);
						setRead(position, messageList.getMessageId() + "");
					}
				});

		// One listener is shared and dispatched on object type. Types 1, 10 and 35 open an
		// article, 2 a magazine page, 3 a picture set, 6 a photo contest, 15 a comic, 4 a video
		// article without player data, and 16 a topic. Any other value shows a toast instead.
		View.OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				int objectType = messageList.getObjectType();
				if (objectType == 1 || objectType == 10 || objectType == 35) {// 文章
					ArticleModel articleModel = ArticleModel.normalArticle(messageList.getObjectId(),messageList.getObjectType(), "", messageList.getTagId(), "", "");
					ArticleActivity.invoke(mContext,articleModel, null);
				}else if (objectType == 2) {// 杂志
					// The record set key joins the magazine id and page number with a colon; for
					// example, magazine 12 on page 3 gives "12:3", opened with source 2.
					RecordSetActivity.invoke(mContext,new RecordInovkeBean(messageList.getMagId() +":" + messageList.getPageNum(),2,false));
				}  else if (objectType == 3) {// 独立的图集
					PictureActivity.invoke(mContext,messageList.getObjectId(), String.valueOf(messageList.getObjectType()), true,messageList.getTagId());
				}  else if (objectType == 6) {// 跳转特定的摄影大赛
					PageantListActivity.invoke(mContext, String.valueOf(messageList.getObjectId()), messageList.getObjectContent());
				}else if (objectType == 15) {// 动漫
					// Comics are started with a plain intent carrying the link id as "comicId" and
					// the tag id as "tagId", not through a helper method.
					Intent intent = new Intent(mContext,ComicPageActivity.class);
					intent.putExtra("comicId", messageList.getLinkId());
					intent.putExtra("tagId", messageList.getTagId());
					mContext.startActivity(intent);
				} else if (objectType == 4) {//视频
					ArticleModel articleModel = ArticleModel.videoArticle(messageList.getObjectId(),messageList.getObjectType(), "", messageList.getTagId(), "", null, false,false);
					ArticleActivity.invoke(mContext,articleModel, null);
				} else if (objectType == 16) {//话题
					// An empty object id becomes 0; a non-empty id must be numeric, otherwise
					// parseInt throws and the click handler fails.
					int id = StringUtil.isEmpty(messageList.getObjectId())? 0:Integer.parseInt(messageList.getObjectId());
					String linkId = messageList.getLinkId();
					if(!StringUtil.isEmpty(linkId)){
						TopicDetailActivity.invoke(mContext, id, linkId,messageList.getContent(),objectType+"",messageList.getTagId());
					}
					// The topic screen opens only when a link id is present; the row is marked
					// read in either case.
					setRead(position, messageList.getMessageId() + "");
				}  else {
					// Even for an unknown object type the row is still marked read by the call
					// below.
					ToastUtils.instance()
							.showTextToast(R.string.click_type_not_find);
				}
				// For topics this is a second call, but the first call has already set status 1,
				// so setRead's guard returns at once and the counter is lowered only once.
				setRead(position, messageList.getMessageId() + "");
			}
		};

		// Only the content block uses the shared listener; the name and comment line have their
		// own handlers.
		viewHolderTemple6.message_item_temple6_content_linearlayout.setOnClickListener(listener);

		viewHolderTemple6.message_item_temple6_comment.setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
							// The record's type is passed along with the comment id, so the
							// comment screen receives the same code that chose this template.
							CommunityCommentFragement.invoke(mContext, messageList.getCommentId(), messageList.getType());
						setRead(position, messageList.getMessageId() + "");
					}
				});

		return view;
	}
	
	/**
	 * Builds system notice rows for types 15 to 39 and, when status is 111, a date header row.
	 * Most types collapse the header, hide the login button, show the body with multi-line text,
	 * mark the row read on tap, and fill the title from a fixed sentence or the record content.
	 * The final status block then decides which part is visible.
	 */
	private View getTemple8(View convertView, int position,final MessageBean messageList, int type) {
		View view = null;
		ViewHolderTemple8 viewHolderTemple8 = null;
		if (convertView != null && convertView.getId() == R.id.message_item_temple8) {
			view = convertView;
			viewHolderTemple8 = (ViewHolderTemple8) convertView.getTag();
		} else {
			viewHolderTemple8 = new ViewHolderTemple8();
			view = mLayoutInflater.inflate(R.layout.message_item_temple8, null,false);
			viewHolderTemple8.message_item_temple8_time_linearlayout = (RelativeLayout) view.findViewById(R.id.message_item_temple8_time_relativelayout);
			viewHolderTemple8.message_item_temple8_linearlayout = (LinearLayout) view.findViewById(R.id.message_item_temple8_linearlayout);
			viewHolderTemple8.message_item_temple8_layout= (RelativeLayout) view.findViewById(R.id.message_item_temple8_layout);
			viewHolderTemple8.message_item_temple8_isread= (ImageView) view.findViewById(R.id.message_item_temple8_isread);
			viewHolderTemple8.message_item_temple8_stype= (ImageView) view.findViewById(R.id.message_item_temple8_stype);
			viewHolderTemple8.message_item_temple8_login= (ImageView) view.findViewById(R.id.message_item_temple8_login);
			viewHolderTemple8.message_item_temple8_title= (TopicTitleTextView) view.findViewById(R.id.message_item_temple8_title);
			viewHolderTemple8.message_item_temple8_time= (RotateTextView) view.findViewById(R.id.message_item_temple8_time);
			viewHolderTemple8.timeline_list_group_title = (TextView) view.findViewById(R.id.timeline_list_group_title);
			viewHolderTemple8.location_marker = (ImageView) view.findViewById(R.id.location_marker);
			
			
			
			view.setTag(viewHolderTemple8);
		}
		
		// 是否阅读过
		if (messageList.getStatus() == 1) {
			viewHolderTemple8.message_item_temple8_isread.setVisibility(View.INVISIBLE);
		} else {
			viewHolderTemple8.message_item_temple8_isread.setVisibility(View.VISIBLE);
		}
		// Corner codes select the badge image; see setCorner.
		setCorner(viewHolderTemple8.message_item_temple8_stype,messageList.getCorner());
		
		// The small time label is shown only for messages created today, so older notices rely on
		// the date header rows instead.
		if(DateUtil.isToday(messageList.getCreateTime())){
			setTime(messageList.getCreateTime(), viewHolderTemple8.message_item_temple8_time);
			viewHolderTemple8.message_item_temple8_time.setVisibility(View.VISIBLE);
		}else{
			viewHolderTemple8.message_item_temple8_time.setVisibility(View.GONE);
		}
		
		
		
		// Type 25 is handled before the switch; its fixed sentence wraps the object content in
		// title marks.
		int technology = 25;//25 为举报评论处理结果
		if(type == technology){
			viewHolderTemple8.message_item_temple8_time_linearlayout.setVisibility(View.GONE);
			viewHolderTemple8.message_item_temple8_login.setVisibility(View.GONE);
			viewHolderTemple8.message_item_temple8_linearlayout.setVisibility(View.VISIBLE);
			viewHolderTemple8.message_item_temple8_layout.setVisibility(View.VISIBLE);
			viewHolderTemple8.message_item_temple8_title.setSingleLine(false);
			// The row click only marks the message read; it does not open another screen.
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setRead(position, messageList.getMessageId() + "");
				}
			});
			viewHolderTemple8.message_item_temple8_title.setText("我们已处理了您举报的《"+ messageList.getObjectContent() + "》文章下的评论，已对该评论做出处理，感谢您的举报。");
		}else if(type != 111){
		switch (type) {
		case 15:
            viewHolderTemple8.message_item_temple8_time_linearlayout.setVisibility(View.GONE);
            viewHolderTemple8.message_item_temple8_login.setVisibility(View.GONE);
            viewHolderTemple8.message_item_temple8_linearlayout.setVisibility(View.VISIBLE);
            viewHolderTemple8.message_item_temple8_layout.setVisibility(View.VISIBLE);
            viewHolderTemple8.message_item_temple8_title.setSingleLine(false);
            view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setRead(position, messageList.getMessageId() + "");
				}
			});
            viewHolderTemple8.message_item_temple8_title.setText("您在："+messageList.getObjectContent()+" 下的评论被畅读管理员删除，如有疑问，请联系客服MM。");
			break;
		case 16:
            viewHolderTemple8.message_item_temple8_time_linearlayout.setVisibility(View.GONE);
            viewHolderTemple8.message_item_temple8_login.setVisibility(View.GONE);
            viewHolderTemple8.message_item_temple8_linearlayout.setVisibility(View.VISIBLE);
            viewHolderTemple8.message_item_temple8_layout.setVisibility(View.VISIBLE);
            viewHolderTemple8.message_item_temple8_title.setSingleLine(false);
            view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setRead(position, messageList.getMessageId() + "");
				}
			});
            viewHolderTemple8.message_item_temple8_title.setText("您已被畅读管理员禁言，如有疑问，请联系客服MM。");
            break;
		case 17:
            viewHolderTemple8.message_item_temple8_time_linearlayout.setVisibility(View.GONE);
            viewHolderTemple8.message_item_temple8_login.setVisibility(View.GONE);
            viewHolderTemple8.message_item_temple8_linearlayout.setVisibility(View.VISIBLE);
            viewHolderTemple8.message_item_temple8_layout.setVisibility(View.VISIBLE);
            viewHolderTemple8.message_item_temple8_title.setSingleLine(false);
            // Only type 17 caps the title at two lines with a trailing ellipsis, because it shows
            // free text from the record.
            viewHolderTemple8.message_item_temple8_title.setMaxLines(2);
        	viewHolderTemple8.message_item_temple8_title.setEllipsize(TextUtils.TruncateAt.END);
            view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Type 17 also opens the user's own handling screen with argument 6 before
					// marking the message read.
					MeHandleFragmentActivity.invoke(mContext,6);
					setRead(position, messageList.getMessageId() + "");
				}
			});
			viewHolderTemple8.message_item_temple8_title.setText("[客服MM]："+ messageList.getContent());
			break;
		case 18:
            viewHolderTemple8.message_item_temple8_time_linearlayout.setVisibility(View.GONE);
            viewHolderTemple8.message_item_temple8_login.setVisibility(View.GONE);
            viewHolderTemple8.message_item_temple8_linearlayout.setVisibility(View.VISIBLE);
            viewHolderTemple8.message_item_temple8_layout.setVisibility(View.VISIBLE);
            viewHolderTemple8.message_item_temple8_title.setSingleLine(false);
            view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setRead(position, messageList.getMessageId() + "");
				}
			});
			viewHolderTemple8.message_item_temple8_title.setText(messageList.getContent());
			break;
		case 22:
            viewHolderTemple8.message_item_temple8_time_linearlayout.setVisibility(View.GONE);
            viewHolderTemple8.message_item_temple8_login.setVisibility(View.GONE);
            viewHolderTemple8.message_item_temple8_linearlayout.setVisibility(View.VISIBLE);
            viewHolderTemple8.message_item_temple8_layout.setVisibility(View.VISIBLE);
            viewHolderTemple8.message_item_temple8_title.setSingleLine(false);
            view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setRead(position, messageList.getMessageId() + "");
				}
			});
			viewHolderTemple8.message_item_temple8_title.setText("您已被畅读管理员解除禁言，快去互动吧。");
			break;
			case 23:
				viewHolderTemple8.message_item_temple8_time_linearlayout.setVisibility(View.GONE);
				viewHolderTemple8.message_item_temple8_login.setVisibility(View.GONE);
				viewHolderTemple8.message_item_temple8_linearlayout.setVisibility(View.VISIBLE);
				viewHolderTemple8.message_item_temple8_layout.setVisibility(View.VISIBLE);
				viewHolderTemple8.message_item_temple8_title.setSingleLine(false);
				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						setRead(position, messageList.getMessageId() + "");
					}
				});
				viewHolderTemple8.message_item_temple8_title.setText("感谢您举报《"+ messageList.getObjectContent() + "》文章下的评论," +
						"评论内容为：“"+messageList.getCommentContent()+"”。" +
						"举报原因："+messageList.getContent() +
						"，畅读会在24小时内重点审核处理。");

				break;
		case 27:
			viewHolderTemple8.message_item_temple8_title.setText(messageList
					.getObjectContent());
			viewHolderTemple8.message_item_temple8_login.setVisibility(View.VISIBLE);
			// The login button acts only when no user is logged in; if a user is already logged in
			// the tap does nothing, so the row is not marked read either.
			viewHolderTemple8.message_item_temple8_login.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!VivaApplication.config.isLogin()){
						setRead(position, messageList.getMessageId() + "");
						// The cast requires the adapter's context to be an Activity.
						UserLoginActivityNew.invoke((Activity)mContext);
					}
				}
			});
			break;
		case 28:
            viewHolderTemple8.message_item_temple8_time_linearlayout.setVisibility(View.GONE);
            viewHolderTemple8.message_item_temple8_login.setVisibility(View.GONE);
            viewHolderTemple8.message_item_temple8_linearlayout.setVisibility(View.VISIBLE);
            viewHolderTemple8.message_item_temple8_layout.setVisibility(View.VISIBLE);
            viewHolderTemple8.message_item_temple8_title.setSingleLine(false);
            view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setRead(position, messageList.getMessageId() + "");
				}
			});
			viewHolderTemple8.message_item_temple8_title.setText(messageList.getContent());
			break;
		case 34:
			viewHolderTemple8.message_item_temple8_time_linearlayout.setVisibility(View.GONE);
			viewHolderTemple8.message_item_temple8_login.setVisibility(View.GONE);
			viewHolderTemple8.message_item_temple8_linearlayout.setVisibility(View.VISIBLE);
			viewHolderTemple8.message_item_temple8_layout.setVisibility(View.VISIBLE);
			viewHolderTemple8.message_item_temple8_title.setSingleLine(false);
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setRead(position, messageList.getMessageId() + "");
				}
			});
			String commentContent = messageList.getContent();
			// An empty content value leaves the title unchanged rather than setting it to an empty
			// string; type 35 below follows the same rule.
			if(!StringUtil.isEmpty(commentContent)){
				viewHolderTemple8.message_item_temple8_title.setText(commentContent);
			}
			break;
		case 35:
			viewHolderTemple8.message_item_temple8_time_linearlayout.setVisibility(View.GONE);
			viewHolderTemple8.message_item_temple8_login.setVisibility(View.GONE);
			viewHolderTemple8.message_item_temple8_linearlayout.setVisibility(View.VISIBLE);
			viewHolderTemple8.message_item_temple8_layout.setVisibility(View.VISIBLE);
			viewHolderTemple8.message_item_temple8_title.setSingleLine(false);
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setRead(position, messageList.getMessageId() + "");
				}
			});
			String comment = messageList.getContent();
			if(!StringUtil.isEmpty(comment)){
				viewHolderTemple8.message_item_temple8_title.setText(comment);
			}
			break;
		case 36:
            viewHolderTemple8.message_item_temple8_time_linearlayout.setVisibility(View.GONE);
            viewHolderTemple8.message_item_temple8_login.setVisibility(View.GONE);
            viewHolderTemple8.message_item_temple8_linearlayout.setVisibility(View.VISIBLE);
            viewHolderTemple8.message_item_temple8_layout.setVisibility(View.VISIBLE);
            viewHolderTemple8.message_item_temple8_title.setSingleLine(false);
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setRead(position, messageList.getMessageId() + "");
				}
			});
			viewHolderTemple8.message_item_temple8_title.setText(messageList.getContent());
			break;
		case 37:
			viewHolderTemple8.message_item_temple8_time_linearlayout.setVisibility(View.GONE);
			viewHolderTemple8.message_item_temple8_login.setVisibility(View.GONE);
			viewHolderTemple8.message_item_temple8_linearlayout.setVisibility(View.VISIBLE);
			viewHolderTemple8.message_item_temple8_layout.setVisibility(View.VISIBLE);
			viewHolderTemple8.message_item_temple8_title.setSingleLine(false);
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setRead(position, messageList.getMessageId() + "");
				}
			});
			viewHolderTemple8.message_item_temple8_title.setText(messageList.getContent());
			break;
		case 38:
			viewHolderTemple8.message_item_temple8_time_linearlayout.setVisibility(View.GONE);
			viewHolderTemple8.message_item_temple8_login.setVisibility(View.GONE);
			viewHolderTemple8.message_item_temple8_linearlayout.setVisibility(View.VISIBLE);
			viewHolderTemple8.message_item_temple8_layout.setVisibility(View.VISIBLE);
			viewHolderTemple8.message_item_temple8_title.setSingleLine(false);
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setRead(position, messageList.getMessageId() + "");
				}
			});
			viewHolderTemple8.message_item_temple8_title.setText(messageList.getContent());
			break;
		case 39:
			viewHolderTemple8.message_item_temple8_time_linearlayout.setVisibility(View.GONE);
			viewHolderTemple8.message_item_temple8_login.setVisibility(View.GONE);
			viewHolderTemple8.message_item_temple8_linearlayout.setVisibility(View.VISIBLE);
			viewHolderTemple8.message_item_temple8_layout.setVisibility(View.VISIBLE);
			viewHolderTemple8.message_item_temple8_title.setSingleLine(false);
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setRead(position, messageList.getMessageId() + "");
				}
			});
			viewHolderTemple8.message_item_temple8_title.setText(messageList.getContent());
			break;
		default:
			break;
		}
		}
		
		// 状态为 111 时只显示日期分组标题
		if (messageList.getStatus() == 111) {
			// Header rows show only the date title through setTime and disable the row, so taps on
			// a date separator do nothing.
			viewHolderTemple8.message_item_temple8_time_linearlayout.setClickable(false);
			viewHolderTemple8.message_item_temple8_time_linearlayout.setEnabled(false);
			viewHolderTemple8.timeline_list_group_title.setEnabled(false);
			viewHolderTemple8.timeline_list_group_title.setClickable(false);
			viewHolderTemple8.location_marker.setEnabled(false);
			viewHolderTemple8.location_marker.setClickable(false);
			viewHolderTemple8.message_item_temple8_time_linearlayout.setVisibility(View.VISIBLE);
			viewHolderTemple8.message_item_temple8_linearlayout.setVisibility(View.GONE);
			viewHolderTemple8.message_item_temple8_layout.setVisibility(View.GONE);
			setTime(messageList.getCreateTime(), viewHolderTemple8.timeline_list_group_title);
			view.setClickable(false);
			view.setEnabled(false);
		} else {
			// Non-header rows re-enable the row and swap visibility back, because a recycled
			// header row arrives disabled with its body hidden.
			viewHolderTemple8.message_item_temple8_time_linearlayout.setClickable(true);
			viewHolderTemple8.message_item_temple8_time_linearlayout.setEnabled(true);
			viewHolderTemple8.timeline_list_group_title.setEnabled(false);
			viewHolderTemple8.timeline_list_group_title.setClickable(false);
			viewHolderTemple8.location_marker.setEnabled(false);
			viewHolderTemple8.location_marker.setClickable(false);
			view.setClickable(true);
			view.setEnabled(true);
			viewHolderTemple8.message_item_temple8_time_linearlayout.setVisibility(View.GONE);
			viewHolderTemple8.message_item_temple8_linearlayout.setVisibility(View.VISIBLE);
			viewHolderTemple8.message_item_temple8_layout.setVisibility(View.VISIBLE);
		}
		
		return view;
	}
	
	/**
	 * 设置已读状态
	 * @param position
	 * @param messageid
	 */
	private void setRead(int position,final String messageid){
		// Returning early for status 1 makes repeated calls safe: only the first click on an
		// unread message lowers the counter and calls the server. The list is refreshed right away
		// so the unread dot disappears before the network call finishes.
		if(messageLists.get(position).getStatus() == 1) return;
			messageLists.get(position).setStatus(1);
			notifyDataSetChanged();
		// Source 3 lowers the system message counter and 4 lowers the dynamic message counter;
		// each lowers by exactly one per newly read message.
		switch(mSelected){
			case 3:
				VivaApplication.config.setSysMsgCount(VivaApplication.config.getSysMsgCount() - 1);
				break;
			case 4:
				VivaApplication.config.setDynamicMessageCount(VivaApplication.config.getDynamicMessageCount() - 1);
				break;
			default:
				break;
		}
		
			((MessagesActivity) mFragment.getActivity()).setMsgNum();
		// The mark-read request runs on a new thread so the click does not block the UI thread;
		// its result is not checked and local state is not rolled back if it fails.
		new Thread(
				new Runnable() {
					@Override
					public void run() {
						HttpHelper httpHelper = new HttpHelper();
						// The first argument is the fixed value 1, the second is the adapter's
						// message source, and the third is the message id as a string.
						httpHelper.markRead(1, mSelected,messageid);
					}
				}).start();
	}
	
	/**
	 * Codes 0 and 1 share the notification badge, 2 and 3 get their own badges, and any other code
	 * leaves the existing background, which on a reused row is the previous row's badge.
	 */
	private void setCorner(ImageView imageView,int corner) {
		if (corner == 1 || corner == 0) {
			imageView.setBackgroundResource(R.drawable.system_notify_img);
			
		} else if(corner == 2){
			imageView.setBackgroundResource(R.drawable.system_major_img);
			
		}else if(corner == 3){
			imageView.setBackgroundResource(R.drawable.system_award_img);
			
		}
	}
	
	/**
	 * Today's times are formatted by the DateUtil hour-minute formatter and yesterday shows a
	 * fixed word. Anything older is built as a leading space, the month value, 月, the day value
	 * and 日, using the DateUtil helpers that drop leading zeros.
	 */
	private void setTime(long createTime ,TextView timeView) {
		if(DateUtil.isToday(createTime)){
			timeView.setText(DateUtil.parserTimeLongToHM(createTime));
		}else if(DateUtil.isYestoday(createTime)){
			timeView.setText("昨天");
		}else{
			timeView.setText(" " + DateUtil.parserMonthNoZero(createTime) + "月"
					+ DateUtil.parserDayNoZero(createTime) + "日");
		}
		
	}
	
	/**
	 * Caches the child views of the template 1 layout so each bind avoids new findViewById
	 * lookups; it is stored as the row's tag.
	 */
	private class ViewHolderTemple1 {
		TextView message_item_temple1_name;
		TextView message_item_temple1_message;
		TextView message_item_temple1_time;
		TextView message_item_temple1_content;
		ImageView message_item_temple1_isread;
	}

	/**
	 * Caches the child views of the template 2 row; the layout field is the body that opens the
	 * comment screen.
	 */
	private class ViewHolderTemple2 {
		LinearLayout message_item_temple2_layout;
		TextView message_item_temple2_name;
		TextView message_item_temple2_name2;
		TextView message_item_temple2_message;
		TextView message_item_temple2_comment;
		TextView message_item_temple2_time;
		TextView message_item_temple2_content;
		ImageView message_item_temple2_isread;
	}

	/**
	 * Caches the template 4 views; the content field is looked up but never filled by getTemple4.
	 */
	private class ViewHolderTemple4 {
		CircularImage message_item_temple4_imageView;
		TextView message_item_temple4_name;
		TextView message_item_temple4_content;
		TextView message_item_temple4_time;
		ImageView message_item_temple4_isread;
	}

	/**
	 * Caches the template 6 views, including the thumbnail and its enclosing content block, which
	 * is the click target for opening the object.
	 */
	private class ViewHolderTemple6 {
		TextView message_item_temple6_name;
		TextView message_item_temple6_message;
		TextView message_item_temple6_time;
		TextView message_item_temple6_content;
        TextView message_item_temple6_comment;
		ImageView message_item_temple6_isread;
		LinearLayout message_item_temple6_content_linearlayout;
		ImageView message_item_temple6_content_img;
	}
	
	/**
	 * Caches the template 8 views; the time layout holds the date header title and marker, shown
	 * only for status 111 rows.
	 */
	private class ViewHolderTemple8{
		RelativeLayout message_item_temple8_time_linearlayout;
		LinearLayout message_item_temple8_linearlayout;
		RelativeLayout message_item_temple8_layout;
		ImageView message_item_temple8_isread;
		ImageView message_item_temple8_stype;
		ImageView message_item_temple8_login;
		TopicTitleTextView message_item_temple8_title;
		RotateTextView message_item_temple8_time;
        TextView timeline_list_group_title;
        ImageView location_marker;
	}
}
