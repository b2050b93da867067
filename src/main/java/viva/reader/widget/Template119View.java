/*
 * Binds a TopicItem to a card with a large image, a title, a hot count, a collect button and
 * corner badges chosen by the item's stypeid. onFinishInflate fills the view fields. getData sizes
 * the image from the screen width and the item's image height, loads it, resets every badge to
 * hidden, and then shows the one the type calls for. The collect button's listener is set from
 * outside through setCollectionOnClickLisenter and is cleared on detach, together with the card's
 * own listeners.
 */
package viva.reader.widget;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.glideutil.GlideUtil;
import viva.reader.interface_viva.TopicFragmentData;
import viva.reader.meta.topic.TopicItem;

public class Template119View extends RelativeLayout implements TopicFragmentData {
	private Context mContext;
	private ImageView image;
	private TopicTitleTextView title;
	private TextView hot;
	private TextView makeTop;
	private ImageView leftProperty;
	private LinearLayout leftContainer;
	private TextView pictureCount;
	private TextView leftTopTextView;
	private ImageView videoProperty;
	private CollectionTextView collectionView119;//收藏按钮

	/**
	 * Read once when the view is built, so a later config change does not reach an existing view.
	 */
	private int screenWidth = VivaApplication.config.getWidth();
	private float density = VivaApplication.config.getDensity();
	public Template119View(Context context) {
		super(context);
		mContext=context;
	}

	public Template119View(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext=context;
	}

	public Template119View(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext=context;
	}
	private void loadTemplate1191ViewId() {
		image = (ImageView)findViewById(R.id.template119_imageview);
		title = (TopicTitleTextView)findViewById(R.id.template119_title);
		hot = (TextView)findViewById(R.id.template_hot_count_textView);
		makeTop = (TextView)findViewById(R.id.template_make_top);
		leftProperty = (ImageView)findViewById(R.id.template119_lefttop_imageview);
		leftContainer = (LinearLayout)findViewById(R.id.tempate119_picture_containter);
		pictureCount = (TextView)findViewById(R.id.template119_picnumber);
		leftTopTextView = (TextView)findViewById(R.id.template119_lefttop_textview);
		videoProperty = (ImageView)findViewById(R.id.template119_video_imageview);
		collectionView119 = (CollectionTextView) findViewById(R.id.template119_collect);
	}
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (isInEditMode()) {
			return;
		}
		loadTemplate1191ViewId();
	}
	@Override
	protected void onDetachedFromWindow() {
		setOnClickListener(null);
		setOnLongClickListener(null);
		if (collectionView119!=null){
			collectionView119.setOnClickListener(null);
		}
		super.onDetachedFromWindow();
	}
	@Override
	public void getData(Object mTopicData, Bundle bundle,
			LayoutInflater inflater, String type) {
		// Falls back to the View's own context when none was stored; the bind stops only if that
		// is null as well.
		if(mContext==null){
			if(getContext()==null){
				return;
			}
			mContext=getContext();
		}
		if(mTopicData==null||!(mTopicData instanceof TopicItem)) return;
		TopicItem  item = (TopicItem )mTopicData;
		// Visibility and collected state are set on every bind, so a reused card does not keep
		// another item's button state.
		collectionView119.setVisibility(item.isShowCollect() ? View.VISIBLE : View.GONE);
		collectionView119.setCollect(item.isCollect());
		// Example: screen 1080 at density 3 gives a width of 1080 - 60 = 1020 and a scale of 1.5.
		// An image height of 400 becomes 600, which stays under the cap; 800 becomes 1200, which
		// is cut to 1020, so the image never grows taller than it is wide.
		int width = (int) (screenWidth - 20 * density);
		float scale = screenWidth / 720f;
		int height;
		if (screenWidth >= 720) {
			height = (int) (item.getImgheight()  * scale);
		} else {
			height = (int) (item.getImgheight()  / scale);
		}		
		if(height > width){
			height = width;
		}
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);	
		image.setLayoutParams(params);
		bundle.putInt("width", width);
		bundle.putInt("height", height);
		GlideUtil.loadImage(mContext, item.getImg(),0.1f,0,image, bundle);
		bundle.clear();
		// All badges start hidden, so only the case below that matches this stypeid turns one on.
		leftTopTextView.setVisibility(View.GONE);
		leftProperty.setVisibility(View.GONE);
		leftContainer.setVisibility(View.GONE);
		videoProperty.setVisibility(View.GONE);
		switch (item.getStypeid()) {
		case 3:
			leftContainer.setVisibility(View.VISIBLE);
			pictureCount.setText("" + String.valueOf(item.getPiccount()));
			break;
		case 4:
			// videoProperty is reset to GONE above, so a reused view shows it only for video
			// items.
			videoProperty.setVisibility(View.VISIBLE);
			break;
		case 6:
			leftProperty.setVisibility(View.VISIBLE);
			// Status 3 and status 1 each pick a drawable, and status 2 hides the badge. Any other
			// status leaves the badge visible with whatever image it last had.
			if (item.getStatus() == 3) {
				leftProperty.setImageResource(R.drawable.activity_expire);
			} else if (item.getStatus() == 2) {
				leftProperty.setVisibility(View.GONE);
			} else if (item.getStatus() == 1){
				leftProperty.setImageResource(R.drawable.trailer);
			}
			break;
		case 5:
			break;
		case 7:
			break;
		case 1:
			leftTopTextView.setVisibility(View.GONE);
			leftProperty.setVisibility(View.GONE);
			leftContainer.setVisibility(View.GONE);
			break;
		default:
			leftTopTextView.setVisibility(View.GONE);
			leftProperty.setVisibility(View.GONE);
			leftContainer.setVisibility(View.GONE);
			break;
		}

		if (item.isIsread()) {
			title.setRead(true);
		} else {
			title.setRead(false);
		}
		if(TextUtils.isEmpty(item.getTitle())){
			title.setVisibility(View.GONE);
		}else{
			title.setVisibility(View.VISIBLE);
			title.setText(item.getTitle());
		}
		// Shown as the plain number, without the DataTools formatting that Template104View and
		// Template120View use.
		hot.setText(String.valueOf(item.getHot()));
		// For type 6 items with a positive time, the status mapping is applied again with the same
		// three outcomes as in the switch.
		if (item.getStypeid() == 6&&item.getTime()>0) {
			if(item.getStatus() == 3){
				leftProperty.setImageResource(R.drawable.activity_expire);
			}else if(item.getStatus() == 2){
				leftProperty.setVisibility(View.GONE);
			}else if(item.getStatus()==1){
				leftProperty.setImageResource(R.drawable.trailer);
			}
		}
		
		
	}
	/**
	 * The listener is cleared in onDetachedFromWindow, so it must be set again if the card is
	 * attached anew. Before inflation has found the button, this call does nothing.
	 */
	public void setCollectionOnClickLisenter(OnClickListener listener){
		if(collectionView119!=null){
			collectionView119.setOnClickListener(listener);
		}
	}

	@Override
	public void getData(Object mTopicData, ArticleCommentBar mArticleCommentBar,
			XListView listView, int position, int categoryId,
			boolean isListAnim, int mMaxAnimationItems, int mNumAnimationItems) {
		
	}

	@Override
	public void getData(Object Data, int Width, int Height) {
		
	}

}
