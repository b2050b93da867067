/*
 * Drives an expandable list of a user's activity, with one group per PersonalDynamicItem. Items of
 * dynamicType 1 show one of three templates chosen by the inner bean's type: 1 or 4 for the
 * article layout, 18 for live, 20 for album set. These rows open their target through a touch
 * listener. Items of dynamicType 2 show a comment card whose replies are the children, capped at
 * three plus a trailing "show all" row. Recycled views are matched to their template by the view
 * id set when they are inflated.
 */
package viva.reader.mine.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.solnorix.player.model.VivaVideo;

import java.util.List;

import viva.reader.R;
import viva.reader.activity.ArticleActivity;
import viva.reader.fragment.community.CommunityCommentFragement;
import viva.reader.interface_viva.DynamicInterface;
import viva.reader.interface_viva.TopicFragmentData;
import viva.reader.liveroom.activity.LiveDetailActivity;
import viva.reader.meta.article.ArticleModel;
import viva.reader.mine.bean.CommentBean;
import viva.reader.mine.bean.CommentInfo;
import viva.reader.mine.bean.PersonalDynamicArticleUpdateBean;
import viva.reader.mine.bean.PersonalDynamicCommentBean;
import viva.reader.mine.bean.PersonalDynamicItem;
import viva.reader.mine.fragment.PersonalDynamicFragment;
import viva.reader.mine.interf.TypeFaceInterface;
import viva.reader.network.NetworkUtil;
import viva.reader.recordset.activity.RecordSetActivity;
import viva.reader.recordset.bean.RecordInovkeBean;
import viva.reader.util.VivaLog;
import viva.reader.widget.ToastUtils;

public class PersonalDynamicAdapter extends BaseExpandableListAdapter {
	private final static int DYNAMIC_DATA = 1;
	private final static int COMMENT_DATA = 2;

	private List<PersonalDynamicItem> mList;
	private Context mContext;
	private LayoutInflater inflater;
	private Typeface typeface;

	public PersonalDynamicAdapter(Context context,List<PersonalDynamicItem> list, PersonalDynamicFragment fragment) {
		this.mContext = context;
		this.mList = list;
		inflater = LayoutInflater.from(mContext);
		// Loaded once and applied only to album-set rows.
		typeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/FZSSJW.TTF");
	}

	@Override
	public int getGroupCount() {
		return mList!=null ? mList.size() : 0;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// mList must be non-null here, unlike in getGroupCount.
		PersonalDynamicItem item = mList.get(groupPosition);
		if(item !=null){
			// Type-1 groups never have children.
			if(item.getDynamicType() == 1){
				return 0;
			}
			PersonalDynamicCommentBean dynamicCommentBean = item.getCommunityMessageCardVo();	
			if (dynamicCommentBean != null) {
				// 子条目个数
				CommentInfo commentInfo = dynamicCommentBean.getCommunityCommentInfo();
				if (commentInfo != null) {
					// With three comments or fewer, every reply in the list is a child. Above
					// three, there are four children: three replies and a "show all" row. Example:
					// a count of 7 gives 4 children, with child 3 being the more row.
					return commentInfo.getCommentCount() <= 3 ? commentInfo.getCommentList().size() : 4;
				}
			}
		}
		return 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mList != null ? mList.get(groupPosition) : null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		PersonalDynamicItem item = mList.get(groupPosition);
		if (item != null) {
			PersonalDynamicCommentBean dynamicCommentBean = item.getCommunityMessageCardVo();
			if (dynamicCommentBean != null) {
				CommentInfo commentInfo = dynamicCommentBean.getCommunityCommentInfo();
				if (commentInfo != null) {
					List<CommentBean> commentItems = commentInfo.getCommentList();
					return commentItems != null ? commentItems.get(childPosition) : null;
				}
			}
		}
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The id is only the child index, so it repeats across groups. hasStableIds returns false
		// to match.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		View convertView1 = convertView;
		PersonalDynamicItem item = mList.get(groupPosition);
		// Unlike getChildrenCount, this assumes the item is non-null.
		switch (item.getDynamicType()) {
			case 1:
				PersonalDynamicArticleUpdateBean articleUpdateBean = item.getMyDynamic();
				switch (articleUpdateBean.getType()){
					case 1:
					case 4:
						// The id set at inflation records which template a view holds. A view from
						// another template is dropped so the right layout is inflated. Example: a
						// recycled live row that arrives for an article item carries
						// PERSONAL_DYNAMIC_LIVE and is discarded.
						if (convertView1 != null && convertView1.getId() != R.id.PERSONAL_DYNAMIC_ARTICLE) {
							convertView1=null;
						}

						if (convertView1 == null) {
							convertView1 = inflater.inflate(R.layout.template_personal_dynamic_article_update, null, false);
							convertView1.setId(R.id.PERSONAL_DYNAMIC_ARTICLE);
						}
						((TopicFragmentData) convertView1).getData(item, -1, groupPosition);
						// The listener is replaced on every bind so it targets the bean of the
						// current group.
						convertView1.setOnTouchListener(getOnClickListenter(articleUpdateBean.getType(),articleUpdateBean));

						break;
					case 18:
						if (convertView1 != null && convertView1.getId() != R.id.PERSONAL_DYNAMIC_LIVE) {
							convertView1=null;
						}

						if (convertView1 == null) {
							convertView1 = inflater.inflate(R.layout.template_personal_dynamic_live, null, false);
							convertView1.setId(R.id.PERSONAL_DYNAMIC_LIVE);
						}
						((TopicFragmentData) convertView1).getData(item, -1, groupPosition);
						convertView1.setOnTouchListener(getOnClickListenter(articleUpdateBean.getType(),articleUpdateBean));

						break;
					case 20:
						if (convertView1 != null && convertView1.getId() != R.id.PERSONAL_DYNAMIC_ALBUM_SET) {
							convertView1=null;
						}

						if (convertView1 == null) {
							convertView1 = inflater.inflate(R.layout.template_personal_dynamic_album_set_update, null, false);
							convertView1.setId(R.id.PERSONAL_DYNAMIC_ALBUM_SET);
						}
						((TypeFaceInterface) convertView1).setTypeFace(typeface);
						((TopicFragmentData) convertView1).getData(item, -1, groupPosition);
						convertView1.setOnTouchListener(getOnClickListenter(articleUpdateBean.getType(),articleUpdateBean));

						break;
				}
				// Inner types other than 1, 4, 18 and 20 leave convertView1 as received and fall
				// through to the placeholder step below.
				break;
			case 2:
				if (convertView1 != null && convertView1.getId() != R.id.PERSONAL_DYNAMIC_COMMENT ) {
					convertView1=null;
				}

				if (convertView1 == null ) {
					convertView1 = inflater.inflate(R.layout.template_personal_dynamic_comment, null, false);
					convertView1.setId(R.id.PERSONAL_DYNAMIC_COMMENT);
				}
				((DynamicInterface) convertView1).getData(item, groupPosition, -1);
				return convertView1;
		}

		// Gives an unmatched type an empty View rather than returning null.
		if (convertView1 == null) {
			convertView1 = new View(mContext);
		}
		return convertView1;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		View view = convertView;
		PersonalDynamicItem item = mList.get(groupPosition);
		if (item != null) {
			PersonalDynamicCommentBean dynamicCommentBean = item.getCommunityMessageCardVo();
			if (dynamicCommentBean !=null){
				CommentInfo  commentInfo = dynamicCommentBean.getCommunityCommentInfo();
				if (commentInfo!=null){
					List<CommentBean> commentItems =commentInfo.getCommentList();

					// The last child of a group with more than three comments is the "show all"
					// row. Example: a count of 5 gives 4 children, so childPosition 3 goes to
					// more().
					if(commentInfo.getCommentCount() > 3
							&& getChildrenCount(groupPosition) == childPosition + 1){
						view = more(groupPosition,childPosition,isLastChild,view,parent);
					}else{
						// Only a view whose id is dynamic_reply_comment is reused here, so a
						// recycled "show all" row is dropped and replaced.
						if (view != null && view.getId() != R.id.dynamic_reply_comment) {
							view=null;
						}
						if (view == null) {
							view = LayoutInflater.from(mContext).inflate(R.layout.template_personal_dynamic_reply_comment_view, null, false);
						}

						View divider = view.findViewById(R.id.divider);
						View nullView = view.findViewById(R.id.null_view);
						// The null_view spacer appears only above the first reply.
						if(childPosition == 0){
							nullView.setVisibility(View.VISIBLE);
						}else{
							nullView.setVisibility(View.GONE);
						}
						// The divider appears only under the last reply when there is no "show
						// all" row. When that row exists, it ends the group and every reply hides
						// its divider.
						if(commentInfo.getCommentCount() <= 3){
							if(commentItems.size() == childPosition + 1 ){
								divider.setVisibility(View.VISIBLE);
							} else {
								divider.setVisibility(View.GONE);
							}
						}else{
							divider.setVisibility(View.GONE);
						}

						((DynamicInterface) view).getData(dynamicCommentBean,groupPosition,childPosition);
					}
				}
			}
		}
		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children are not selectable; taps are handled by listeners inside the row views.
		return false;
	}

	private View more(final int groupPosition, int childPosition, boolean isLastChild, View convertView1, ViewGroup parent) {
		final ViewHolderMore holder;
		// Reuses only a view built by this method, identified by community_more, with its holder
		// stored in the tag.
		if(convertView1 != null && convertView1.getId() == R.id.community_more){
			holder = (ViewHolderMore) convertView1.getTag();
		}else{
			holder = new ViewHolderMore();
			convertView1 = LayoutInflater.from(mContext).inflate(R.layout.personal_dynamic_more, parent, false);
			holder.tText = (TextView) convertView1.findViewById(R.id.textView_all);
			convertView1.setTag(holder);
		}
		// The label uses the total comment count, not the three shown. Example: 12 gives
		// "显示全部12条回复".
		holder.tText
				.setText("显示全部"+ mList.get(groupPosition).getCommunityMessageCardVo().getCommunityCommentInfo().getCommentCount() + "条回复");
		// A new listener is set on each bind and captures the current groupPosition.
		holder.tText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without a network it only shows a toast and starts nothing.
				if (!NetworkUtil.isNetConnected(mContext)) {
					ToastUtils.instance().showTextToast(R.string.network_not_available);
					return;
				}
				// FLAG_ACTIVITY_NEW_TASK lets startActivity run from a context that is not an
				// Activity. The extras carry the card's message id and the group position.
				Intent intent = new Intent(mContext, CommunityCommentFragement.class);
				intent.putExtra("content_open_from_push", true);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("ISFROMMESSAGE", true);
				intent.putExtra("ISFROMANSWER", false);
				intent.putExtra("COMMENTID", mList.get(groupPosition).getCommunityMessageCardVo().getCommentObject().getCommunityMessageId());
				intent.putExtra("groupPosition",groupPosition);
				mContext.startActivity(intent);
			}
		});
		return convertView1;
	}

	class ViewHolderMore {
		TextView tText;
	}

	/**
	 * Compares the view's own position from getX and getY at DOWN and at UP, not the touch point.
	 * It opens the target only when each signed difference is under 20.
	 */
	private View.OnTouchListener getOnClickListenter(final int type, final PersonalDynamicArticleUpdateBean item) {
		View.OnTouchListener onTouchListener = new View.OnTouchListener() {
			// Each bind creates a new listener, so these coordinates belong to a single row
			// binding.
			float x,y;

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					x = v.getX();
					y= v.getY();

				}else if(event.getAction() == MotionEvent.ACTION_UP){
					if(v.getX()-x<20&&v.getY()-y<20){
						if (item != null) {

							switch (type) {
								case 1:
								case 4:
									ArticleModel articleModel;
									// Type 4 builds a video article from the bean's video fields;
									// other types build a normal article.
									if (item.getType() == 4) {
										VivaVideo video = new VivaVideo();
										video.videoTitle = item.getTitle();
										video.videoSource = item.getVideoUrl();
										video.videoCoverUrl = item.getImg();
										video.videoDuration = item.getVideoDuration();

										articleModel = ArticleModel.videoArticle(item.getObjId(), item.getType(), item.getAuthor(), "-505", item.getUrl(), video,false, false);
									} else
									{
										articleModel = ArticleModel.normalArticle(item.getObjId(), item.getType(), item.getAuthor(), "-505", item.getUrl(),"");
										VivaLog.w("TAG","动态所传参数："+ item.getObjId()+","+item.getType()+",false,"+item.getAuthor()+",-505,null,"+item.getUrl()+","+String.valueOf(item.getType()));
									}
									ArticleActivity.invoke(mContext, articleModel, null);
									break;


								case 18:
									LiveDetailActivity.invoke(mContext, item.getObjId(), item.getType(), "18", "163", null);
									break;
								case 20:
									String objId = item.getObjId();
									RecordSetActivity.invoke(mContext, new RecordInovkeBean(objId, 20, false));

									break;
							}
						}
					}
				}


				// Returning true consumes every event, so click and long-click handlers on the row
				// do not run.
				return true;
			}
		};
		return onTouchListener;
	}

	/**
	 * Empties the list shared with the caller, then always notifies so the view redraws, even when
	 * the list was already empty.
	 */
	public void clearData(){
		if(mList!=null&&!mList.isEmpty()){
			mList.clear();
		}
		notifyDataSetChanged();
	}
}
