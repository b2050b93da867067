/*
 * Binds one TopicItem into a special-topic card: a wide image, a new-message dot, a corner mark,
 * type-specific badges, a title shown in read or unread style, a hot count and, for type 6 items,
 * a start or stop time. Only the Bundle overload of getData binds, and the views it uses are
 * looked up in onFinishInflate. Each bind first hides the optional marks and then shows only what
 * the item calls for, so a reused view drops marks left by the previous item.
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
import viva.reader.util.DateUtil;

/**
 * 精彩专题页模板自定义view
 *
 */
public class TemplateJingCaiView extends RelativeLayout implements TopicFragmentData {
	Context mContext;
	ImageView image;
	TopicTitleTextView title;
	TextView hot;
	TextView makeTop;
	TextView time;
	ImageView liveState;
	ImageView hotString;
	ImageView isNewMessage;
	ImageView rightProperty;
	LinearLayout leftContainer;
	TextView pictureCount;
	TextView leftTopTextView;
	ImageView videoProperty;
	RelativeLayout subcom;// 底部
	RelativeLayout titlecom;
	ImageView lin;
	ImageView leftTopCorner;

	public TemplateJingCaiView(Context context) {
		super(context);
		this.mContext = context;
	}

	public TemplateJingCaiView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
	}

	public TemplateJingCaiView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
	}

	/**
	 * Looks up every child view once; this is skipped in edit mode, so these fields are null in a
	 * layout preview.
	 */
	void loadTemplateJingCaiViewId() {
		image = (ImageView) findViewById(R.id.template_jc_imageview);
		title = (TopicTitleTextView) findViewById(R.id.template_jc_title);
		hot = (TextView) findViewById(R.id.template_hot_count_textView);
		makeTop = (TextView) findViewById(R.id.template_make_top);
		time = (TextView) findViewById(R.id.template_update_time_textView);
		liveState = (ImageView) findViewById(R.id.template_jiaobiao_icon);
		hotString = (ImageView) findViewById(R.id.template_hot_count_textViewString);
		isNewMessage = (ImageView) findViewById(R.id.is_new_message);
		rightProperty = (ImageView) findViewById(R.id.template_jc_righttop_imageview);
		leftContainer = (LinearLayout) findViewById(R.id.template_jc_picture_containter);
		pictureCount = (TextView) findViewById(R.id.template_jc_picnumber);
		leftTopTextView = (TextView) findViewById(R.id.template_jc_lefttop_textview);
		videoProperty = (ImageView) findViewById(R.id.template_jc_video_imageview);
		subcom = (RelativeLayout) findViewById(R.id.template_jc_subcom);
		titlecom = (RelativeLayout) findViewById(R.id.template_jc_titlecom);
		lin = (ImageView) findViewById(R.id.template_jc_line);
		leftTopCorner = (ImageView) findViewById(R.id.template_jc_lefttop_imageview);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (this.isInEditMode())
			return;
		loadTemplateJingCaiViewId();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	@Override
	public void getData(Object data, int width, int height) {

	}

	@Override
	public void getData(Object data, ArticleCommentBar articleBar, XListView listView, int mScrollState, int type, boolean isExposed, int id, int position) {

	}

	/**
	 * imageOptions must be non-null: image sizes are written into it, and it is cleared after the
	 * image load.
	 */
	@Override
	public void getData(Object data, Bundle imageOptions, LayoutInflater mLayoutInflater, String channelId) {
		if (mContext == null || data == null || !(data instanceof TopicItem)) {
			return;
		}
		TopicItem topicItem = (TopicItem) data;

		isNewMessage.setVisibility(topicItem.isShowNewMessage() ? View.VISIBLE
				: View.GONE);

		// Corner value 103 shows the top-left corner image; every other value hides it.
		if(topicItem.getConer() == 103){
			leftTopCorner.setVisibility(VISIBLE);
		}else {
			leftTopCorner.setVisibility(GONE);
		}

		// Example: width 1080 and density 3 give 1080 - 66 = 1014, and a height of 5 * 1014 / 11 =
		// 460 after integer division. Glide receives half of each, 507 by 230.
		int screenWidth = VivaApplication.config.getWidth()-(int) (22 * VivaApplication.config.getDensity());
		int screenHeight = 5 * screenWidth / 11;

		imageOptions.putInt("width", screenWidth / 2);
		imageOptions.putInt("height", screenHeight / 2);
		// Here LayoutParams resolves to RelativeLayout.LayoutParams, so the image must sit
		// directly inside a RelativeLayout or the cast fails.
		LayoutParams linearPatams = (LayoutParams) image
				.getLayoutParams();
		linearPatams.width = screenWidth;
		linearPatams.height = screenHeight;



		image.setLayoutParams(linearPatams);
		GlideUtil.loadImage(mContext,topicItem.getImg(), 0.1f, 0, image,
				imageOptions);
		// Clearing after the load keeps these sizes from carrying into the next use of the shared
		// Bundle.
		imageOptions.clear();

		// All four optional marks start hidden on each bind; the switch then turns on only the
		// ones the type needs.
		leftTopTextView.setVisibility(View.GONE);
		rightProperty.setVisibility(View.GONE);
		leftContainer.setVisibility(View.GONE);
		videoProperty.setVisibility(View.GONE);
		// Type 4 shows the video mark, and type 6 shows a status badge: 3 expired, 2 in progress,
		// 1 coming soon. videoProperty is hidden above for other types, so a recycled view does
		// not keep it visible.
		switch (topicItem.getStypeid()) {
		case 4:
			videoProperty.setVisibility(View.VISIBLE);
			break;
		case 6:
			rightProperty.setVisibility(View.VISIBLE);
			// A status outside 1 to 3 leaves the badge visible with whatever image it last held.
			if (topicItem.getStatus() == 3) {
				rightProperty.setImageResource(R.drawable.activity_expire);
			} else if (topicItem.getStatus() == 2) {
				rightProperty.setImageResource(R.drawable.beginning);
			} else if (topicItem.getStatus() == 1) {
				rightProperty.setImageResource(R.drawable.trailer);
			}
			break;
		default:
			leftTopTextView.setVisibility(View.GONE);
			rightProperty.setVisibility(View.GONE);
			leftContainer.setVisibility(View.GONE);
			break;
		}

		// Read items get the read title style; any other item is reset to unread.
		title.setRead(false);
		if (topicItem.isIsread()) {
			title.setRead(true);
		} else {
			title.setRead(false);
		}

		// An empty title hides both the title and its container titlecom.
		if (TextUtils.isEmpty(topicItem.getTitle()))
		{
			title.setVisibility(GONE);
			titlecom.setVisibility(GONE);
		}
		else
		{
			title.setVisibility(View.VISIBLE);
			title.setText(topicItem.getTitle());
			titlecom.setVisibility(View.VISIBLE);
		}

		// hot数字
		int hotNum = topicItem.getHot();
		// A hot count of zero or less hides both the number and its label image.
		if (hotNum > 0) {
			hotString.setVisibility(View.VISIBLE);
			hot.setVisibility(View.VISIBLE);
			hot.setText(String.valueOf(hotNum));
		} else {
			hot.setVisibility(View.GONE);
			hotString.setVisibility(View.GONE);
		}



		// The time line is hidden by default, and only type 6 items with a positive time show it.
		// Statuses 3 and 2 both show the stop-time label and status 1 the start-time label, each
		// followed by the date from DateUtil.
		time.setVisibility(View.GONE);
		if(topicItem.getStypeid() == 6){
			if(topicItem.getTime() > 0){
				time.setVisibility(View.VISIBLE);
				if (topicItem.getStatus() == 3) {
					time.setText(" " + mContext.getText(R.string.activity_stop_time)
							+ DateUtil.parserTimeLongToYmd(topicItem.getTime()));
				} else if (topicItem.getStatus() == 2) {
					time.setText(" " + mContext.getText(R.string.activity_stop_time)
							+ DateUtil.parserTimeLongToYmd(topicItem.getTime()));
				} else if (topicItem.getStatus() == 1) {
					time.setText(" " + mContext.getText(R.string.activity_start_time)
							+ DateUtil.parserTimeLongToYmd(topicItem.getTime()));
				}

				// When the time line shows, the hot count set above is hidden again, so the two
				// never appear together.
				hot.setVisibility(GONE);
				hotString.setVisibility(GONE);
			}

		}
	}
}
