/*
 * Shows the date of a TopicItem as a month and a day, each followed by its Chinese unit character.
 * onFinishInflate finds the single text view. getData reads the item's time and formats it through
 * DateUtil. The two other getData overloads are empty.
 */
package viva.reader.widget;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import viva.reader.R;
import viva.reader.interface_viva.TopicFragmentData;
import viva.reader.meta.topic.TopicItem;
import viva.reader.util.DateUtil;

public class Template121View extends LinearLayout implements TopicFragmentData{
	TextView time;
	public Template121View(Context context) {
		super(context);
	
	}

	public Template121View(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public Template121View(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	void loadTemplate20001ViewId() {
		time = (TextView)findViewById(R.id.template121_timer);
	}

	@Override
	public void getData(Object mTopicData, Bundle bundle,
			LayoutInflater inflater, String type) {
		// A null or non-TopicItem argument leaves the previous date on screen.
		if(mTopicData==null||!(mTopicData instanceof TopicItem)) return;
		TopicItem  item = (TopicItem )mTopicData;
		long timerLong = item.getTime();
		// The text starts with a space and joins month, 月, day and 日 into one string with no year.
		time.setText(" " + DateUtil.parserMonthNoZero(timerLong) + "月" + DateUtil.parserDayNoZero(timerLong) + "日");
		
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (isInEditMode()) {
			return;
		}
		loadTemplate20001ViewId();
	}
	
	/**
	 * This only calls the superclass; unlike the other templates, it clears no listeners.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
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
