/*
 * Template160View binds a TopicItem to a compact row with an optional collect button, a thumbnail
 * with a type badge, a title, and either a live-status label (stypeid 18) or a hot count. Child
 * views are found in onFinishInflate. The collect click handler comes from the caller through
 * setCollectClickListener, and every listener is removed on detach, so it must be set again after
 * reattaching.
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
import android.widget.TextView;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.glideutil.GlideUtil;
import viva.reader.interface_viva.TopicFragmentData;
import viva.reader.meta.topic.TopicItem;
import viva.reader.util.DataTools;

public class Template160View extends LinearLayout implements TopicFragmentData {
	private Context mContext;

	private ImageView imgType;
	private ImageView image;
	private TextView makeTop;
	private TopicTitleTextView title;
	private TextView hot, time;
	private ImageView hotStr;

	// 收藏按钮
	private CollectionTextView collectionView;

	/**
	 * Read once from the global config when the view is built, and used to scale the thumbnail
	 * size.
	 */
	private float density = VivaApplication.config.getDensity();

	public Template160View(Context context) {
		super(context);
		mContext = context;
	}

	public Template160View(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;

	}

	private void loadTemplate160ViewId()
	{
		image = (ImageView)findViewById(R.id.template116_imageview);
		title = (TopicTitleTextView) findViewById(R.id.template116_title);
		hot = (TextView)findViewById(R.id.template_hot_count_textView);
		time = (TextView)findViewById(R.id.template_update_time_textView);
		makeTop = (TextView)findViewById(R.id.template_make_top);
		hotStr = (ImageView)findViewById(R.id.template_hot_count_textViewString);
		imgType = (ImageView)findViewById(R.id.template116_img_type);
		collectionView = (CollectionTextView) findViewById(R.id.template116_collect);

	}
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		if (isInEditMode()) {
			return;
		}
		loadTemplate160ViewId();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Clears the row's click and long-click listeners and the collect button's listener before
		// the base detach runs.
		this.setOnClickListener(null);
		this.setOnLongClickListener(null);
		if (collectionView != null) {
			collectionView.setOnClickListener(null);
		}
		super.onDetachedFromWindow();
	}


	@Override
	public void getData(Object item, int color, int togPosition) {
	}

	@Override
	public void getData(Object item, ArticleCommentBar bar, XListView listview,
			int position, int cellcount, boolean refreshTimeShow,
			int topicTabType, int fromRows) {

	}

	/**
	 * Returns early when there is no context or the item is not a TopicItem; everything below
	 * reads from the cast item.
	 */
	@Override
	public void getData(Object item, Bundle bundle, LayoutInflater inflater,String topicInfoId) {

		if (mContext == null) {
			if (getContext() == null) {
				return;
			}
			mContext = getContext();
		}

		if (item == null || !(item instanceof TopicItem))
			return;
		TopicItem detail = (TopicItem) item;
		collectionView.setVisibility(detail.isShowCollect()?View.VISIBLE:View.GONE);
		collectionView.setCollect(detail.isCollect());
		// An empty image url hides the thumbnail and skips the load, so the bundle is left
		// untouched in that case.
		if (TextUtils.isEmpty(detail.getImg())) {
			image.setVisibility(View.GONE);
		} else {
			image.setVisibility(View.VISIBLE);
			// The cast applies to the product, so a density of 2.75 gives a 275x247 image.
			int imgw = (int) (density * 100);
			int imgh = (int) (density * 90);
			// Size is handed to GlideUtil in the caller's bundle, which is cleared afterwards so
			// later binds start empty.
			bundle.putInt("width", imgw);
			bundle.putInt("height", imgh);
			GlideUtil.loadImage(mContext, detail.getImg(), 0.1f, 0,image,bundle);
			bundle.clear();
		}


		// The badge is hidden first so a recycled row loses any old badge. Only types 2, 3/15, 4
		// and 18 with a non-"" image turn it back on.
		imgType.setVisibility(View.GONE);
		switch (detail.getStypeid()) {
		case 1:
			imgType.setVisibility(View.GONE);
			break;
		case 2:
			if ("".equals(detail.getImg())) {

			}else {
				imgType.setVisibility(View.VISIBLE);
				imgType.setBackgroundResource(R.drawable.ic_collection_magazine);
			}
			break;
		case 3:
		case 15:
			if ("".equals(detail.getImg())) {
				
			}else {
				imgType.setVisibility(View.VISIBLE);
				imgType.setBackgroundResource(R.drawable.ic_collection_img);
			}
			break;
		case 4:
			if ("".equals(detail.getImg())) {
				
			}else {
				imgType.setVisibility(View.VISIBLE);
				imgType.setBackgroundResource(R.drawable.ic_collection_video);
			}
			break;
		case 5:
			imgType.setVisibility(View.GONE);
			break;
		case 6:
			imgType.setVisibility(View.GONE);
			break;
		case 7:
			imgType.setVisibility(View.GONE);
			break;
		case 18:
			if ("".equals(detail.getImg())) {

			}else {
				imgType.setVisibility(View.VISIBLE);
				imgType.setBackgroundResource(R.drawable.ic_collection_video);
			}
			break;
		default:
			break;
		}


		// Title read state is set on every bind, so recycled rows never keep the previous item's
		// marker.
		if (detail.isIsread()) {
			title.setRead(true);
		}else
		{
			title.setRead(false);
		}
		if (TextUtils.isEmpty(detail.getTitle())) {
			title.setVisibility(View.GONE);
		} else {
			title.setVisibility(View.VISIBLE);
			// Magazine items (type 2) show their subtitle, but whether the title view is visible
			// still depends on the main title.
			if (detail.getStypeid() == 2) {
				title.setText(detail.getSubtitle());
			} else {
				title.setText(detail.getTitle());
			}
		}
		if (detail.getStypeid() == 18) {
			hot.setVisibility(GONE);
			hotStr.setVisibility(GONE);
			time.setVisibility(VISIBLE);
			
			// Only statuses 1, 2 and 3 set a label; any other status keeps the text from the
			// previous bind.
			switch (detail.getStatus()) {
			case 1:
				time.setText("正在直播");
				break;
			case 2:
				time.setText("直播预告");
				break;
			case 3:
				time.setText("直播回顾");
				break;
			default:
				break;
			}
		}
		else
		{
			time.setVisibility(GONE);
			int hotNum =  detail.getHot();
			// Non-live items show the hot count, which DataTools formats into the hot text and its
			// icon.
			DataTools.getHotNum( hot,  hotStr,  hotNum,mContext.getResources());
		}
	}

	/**
	 * Does nothing if called before inflation, while collectionView is still null.
	 */
	public void setCollectClickListener(OnClickListener listener) {
		if (collectionView != null) {
			collectionView.setOnClickListener(listener);
		}
	}
}
