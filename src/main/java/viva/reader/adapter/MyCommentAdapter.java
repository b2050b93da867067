/*
 * Shows the user's own comments as rows with name, time, text and an optional source title, and
 * opens the source page when that title area is tapped. The list passed in is read in place, and
 * getCount treats a null list as empty. The source container and its text both route a tap the
 * same way, choosing an activity by the comment's type string. The host Context must be a
 * BaseFragmentActivity because the handlers cast it to start that page.
 */
package viva.reader.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import viva.reader.R;
import viva.reader.activity.ArticleReadActivity;
import viva.reader.activity.BaseFragmentActivity;
import viva.reader.activity.MagShowReadActivity;
import viva.reader.activity.VideoAlbumActivity;
import viva.reader.meta.ArticleType;
import viva.reader.meta.topic.TopicParcle;
import viva.reader.meta.me.MycommentModel;
import viva.reader.util.DateUtil;

public class MyCommentAdapter extends BaseAdapter{
	
	/**
	 * Held by reference; getCount allows null, but getItem and getView expect a non-null list.
	 */
	private List<MycommentModel>	comments;
	private LayoutInflater			inflater;
	Context context;
	public MyCommentAdapter(List<MycommentModel> comments,Context context){
		this.comments = comments;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return comments != null ? comments.size() : 0;
	}

	@Override
	public Object getItem(int arg0) {
		return comments.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent){
		CommentViewHolder holder ;
		// A new row inflates the layout and stores its holder as the tag; a recycled row reads the
		// holder back.
		if(convertView == null){
			convertView = inflater.inflate(R.layout.mycommtent_adapter, null);
			holder = new CommentViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.myname_comment);
			holder.timeView = (TextView) convertView.findViewById(R.id.mytime_comment);
			holder.contentView = (TextView) convertView.findViewById(R.id.mycomment_content);
			holder.sourceView = (TextView) convertView.findViewById(R.id.mycomment_soucer);
			holder.sourceContainer = (LinearLayout) convertView.findViewById(R.id.mycomment_linearlayout);
			convertView.setTag(holder);
		}else{
			holder = (CommentViewHolder) convertView.getTag();
		}
		
		final MycommentModel comment = comments.get(position);
		String authorName = comment.getNickName();
		// A comment from today shows hour and minute; an older one shows the year followed by
		// month and day, both formatted by DateUtil.
		String timeDate =	 DateUtil.isToday(comment.getCreatedAt()) ? DateUtil.parserTimeLongToHM(comment.getCreatedAt()) : DateUtil.parserTimeLongToYear(comment.getCreatedAt()) + DateUtil.parserTimeLongToMD(comment.getCreatedAt());
		String commentContent = comment.getContent();
		// These are final so the click listeners capture this row's values, not those of a later
		// row that reuses the view.
		final String title = comment.getTitle();
		final String type = comment.getType();
		final String url = comment.getUrl();
		final String mag_actile_id = comment.getMag_actile_id();
		final String sname = comment.getSname();
		final String tagId = comment.getTagId();
		holder.nameView.setText(authorName);
		// The time is shown after a middle-dot separator.
		holder.timeView.setText("" + " · " + timeDate);
		holder.contentView.setText(commentContent);
		// A null or empty title hides the whole source row; otherwise the title is shown with a
		// fixed prefix.
		if (TextUtils.isEmpty(title)) {
			holder.sourceContainer.setVisibility(View.GONE);
		}else{
			holder.sourceContainer.setVisibility(View.VISIBLE);
			holder.sourceView.setText("原文：" + title);
		}
		// Reset on each bind so a recycled row opens its current comment's source. Article,
		// activity, my-all, VMP and all types open ArticleReadActivity. The magshow type opens
		// MagShowReadActivity with the magazine article id. The video type opens
		// VideoAlbumActivity, where Long.valueOf throws NumberFormatException unless tagId is a
		// decimal number. Any other type does nothing, and a null type throws on the first equals
		// call.
		holder.sourceContainer.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(type.equals(ArticleType.MYCOMMENT_ARTICLE) || type.equals(ArticleType.MYCOMMENT_ACTIVITY)||type.equals(ArticleType.MYCOMMENT_MYALL)|| type.equals(ArticleType.MYCOMMENT_VMP)
						 || type.equals(ArticleType.MYCOMMENT_ALL)){
				((BaseFragmentActivity)context).startNewPageForResult(ArticleReadActivity.class, ArticleReadActivity.getIntentFromMsg(type, tagId, url, sname, "", "", -1, 0));
				}else if (type.equals(ArticleType.MYCOMMENT_MAGSHOW)) {
					((BaseFragmentActivity)context).startNewPageForResult(MagShowReadActivity.class, MagShowReadActivity.getIntent((ArrayList<TopicParcle>) null, "", type, tagId, mag_actile_id, "", -1));
				}else if (type.equals(ArticleType.MYCOMMENT_VIDEO)) {
					((BaseFragmentActivity)context).startNewPageForResult(VideoAlbumActivity.class, VideoAlbumActivity.getIntent(Long.valueOf(tagId)));
				}
			}
		});
		// Same routing as the container, so a tap on the text alone also opens the source.
		holder.sourceView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(type.equals(ArticleType.MYCOMMENT_ARTICLE) || type.equals(ArticleType.MYCOMMENT_ACTIVITY)||type.equals(ArticleType.MYCOMMENT_MYALL)|| type.equals(ArticleType.MYCOMMENT_VMP)
						 || type.equals(ArticleType.MYCOMMENT_ALL)){
				((BaseFragmentActivity)context).startNewPageForResult(ArticleReadActivity.class, ArticleReadActivity.getIntentFromMsg(type, tagId, url, sname, "", "", -1, 0));
				}else if (type.equals(ArticleType.MYCOMMENT_MAGSHOW)) {
					((BaseFragmentActivity)context).startNewPageForResult(MagShowReadActivity.class, MagShowReadActivity.getIntent((ArrayList<TopicParcle>) null, "", type, tagId, mag_actile_id, "", -1));
				}else if (type.equals(ArticleType.MYCOMMENT_VIDEO)) {
					((BaseFragmentActivity)context).startNewPageForResult(VideoAlbumActivity.class, VideoAlbumActivity.getIntent(Long.valueOf(tagId)));
				}
			}
		});
		
		return convertView;
	}

	/**
	 * Per-row cache of child views, kept as the row's tag.
	 */
	private class CommentViewHolder{
		private TextView nameView;
		private TextView timeView;
		private TextView contentView;
		private TextView sourceView;
		private LinearLayout sourceContainer;
	}
}
