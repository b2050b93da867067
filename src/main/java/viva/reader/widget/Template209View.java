/*
 * Binds one TopicItem into a tile with an image, a title and a hot counter. onFinishInflate
 * resolves the four children, and getData fills them. The image is loaded through
 * GlideUtil.loadImage with no size Bundle, so no layout size is set on the image view here.
 */
package viva.reader.widget;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import viva.reader.R;
import viva.reader.glideutil.GlideUtil;
import viva.reader.interface_viva.TopicFragmentData;
import viva.reader.meta.topic.TopicItem;
import viva.reader.util.DataTools;

public class Template209View extends RelativeLayout implements TopicFragmentData {

	private ImageView imageView;
	private TopicTitleTextView title;
	private TextView hot;
	private ImageView hotstring ;
	private Context mContext;
	
	public Template209View(Context context) {
		super(context);
		mContext = context;
	}
	
	public Template209View(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public Template209View(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}
	
	private void loadTemplate209ViewId(){
		
		imageView = (ImageView) findViewById(R.id.template209_img);
		title = (TopicTitleTextView) findViewById(R.id.template209_title);
		hot = (TextView) findViewById(R.id.template_hot_count_textView);
		hotstring = (ImageView) findViewById(R.id.template_hot_count_textViewString);
		
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (isInEditMode())

				return ;

		loadTemplate209ViewId();
	}
	
	@Override
	protected void onDetachedFromWindow() {
		setOnClickListener(null);
		setOnLongClickListener(null);
		super.onDetachedFromWindow();
	}
	
	@Override
	public void getData(Object object, Bundle bundle, LayoutInflater inflater, String mTopicInfoId) {
		
		// A null context from the constructor is replaced by getContext(); a null there ends the
		// bind.
		if(mContext ==null)
		{
			Context mcontext = this.getContext();
			if(mcontext==null)
				return;
			else 
				mContext = this.getContext();
		}
		
		if(object==null || !(object instanceof TopicItem))
			return;
		
		TopicItem topicItem = (TopicItem) object;
		 
		 // An empty title leaves the text view as it is, and its visibility is not changed here.
		 if(!TextUtils.isEmpty(topicItem.getTitle()))
			 title.setText(topicItem.getTitle());
		
		 
		// No Bundle is passed, so no width or height goes with this load.
		GlideUtil.loadImage(this.mContext, topicItem.getImg(), 0.1f, 0, imageView, null);
		 // The hot count is passed on each bind, whatever its value.
		 DataTools.getHotNum(hot, hotstring,topicItem.getHot(), mContext.getResources());
	}
	
	
	@Override
	public void getData(Object object, ArticleCommentBar bottomBar,
			XListView listview, int articleLatintId, int position,
			boolean enable, int id, int order) {
		
	}
	@Override
	public void getData(Object object, int id, int orderId) {
		
	}	
   
}
