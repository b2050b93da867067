package viva.reader.template_view;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnorix.model.AdData;

import java.util.ArrayList;
import java.util.List;

import viva.reader.R;
import viva.reader.home.activity.PageantListActivity;
import viva.reader.meta.topic.TopicBlock;
import viva.reader.meta.topic.TopicItem;
import viva.reader.util.TopicItemClickUtil;
import viva.reader.widget.OtherInterestListView;

/**
 * 精彩赛事
 * 
 */
public class Template239View extends BaseTemplateView {

	private TextView mTvTitle;
	private OtherInterestListView mListView;
	private List<TopicItem> mListItem;
	private MyAdapter mAdapter;
	/**
	 * Stays empty until getData stores the caller's id, which then goes with every row click.
	 */
	private String mTopicInfoId = "";
	private LinearLayout mMoreLayout;

	public Template239View(Context context) {
		super(context);
	}

	public Template239View(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Template239View(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void getData(Object data, Bundle bundle, LayoutInflater mInflater,
			String mTopicInfoId) {
		if (mContext == null || data == null || !(data instanceof TopicBlock)) {
			return;
		}

		// Kept in fields because row binding and row clicks happen after getData has returned.
		this.mTopicInfoId = mTopicInfoId;
		this.bundle = bundle;

		// The list is cleared before the empty check, so an empty block leaves an empty list. In
		// that case the title is still set and the adapter is notified of the empty list.
		mListItem.clear();
		TopicBlock item = (TopicBlock) data;
		mTvTitle.setText(item.getName());
		List<TopicItem> temp = item.getTopicItems();
		if (temp == null || temp.isEmpty()) {
			mAdapter.notifyDataSetChanged();
			return;
		}
		mListItem.addAll(temp);

		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 传给列表项模板的图片参数
	 */
	private Bundle bundle;

	@Override
	public void onCreateAd() {
	}

	@Override
	public void onDetached() {
	}

	@Override
	public void initView() {
		mListView = (OtherInterestListView) findViewById(R.id.m_listview_239);
		mTvTitle = (TextView) findViewById(R.id.temp_tv_ht_ad_title);
		mMoreLayout = (LinearLayout) findViewById(R.id.m_ll_title);
		// The header listener is set once here, and onClick sends its id to PageantListActivity.
		mMoreLayout.setOnClickListener(this);

		mListItem = new ArrayList<TopicItem>();
		mAdapter = new MyAdapter();
		mListView.setAdapter(mAdapter);

		mListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent,
							View view, int position, long id) {
						// position is used as an index into mListItem, which must match what the
						// adapter last reported.
						if (mListItem == null || mListItem.isEmpty()
								|| mContext == null) {
							return;
						}
						TopicItemClickUtil.onFocusClick(mListItem.get(position),
								mContext, position, false, mTopicInfoId);
					}

				});

	}

	@Override
	public int getTemplateType() {
		return 239;
	}

	@Override
	public void onClick(View v) {
		if(mContext == null){
			return;
		}
		switch (v.getId()) {
		case R.id.m_ll_title:
			PageantListActivity.invoke(mContext, "", "");
			break;
		}
	}

	/**
	 * Reads mListItem directly, so the list may change only when notifyDataSetChanged follows, as
	 * in getData.
	 */
	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mListItem.size();
		}

		@Override
		public Object getItem(int position) {
			return mListItem.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// Only newly inflated rows get setMargin; recycled rows already carry the tightened
			// margins and the hidden divider.
			if(view == null){
				view = LayoutInflater.from(mContext).inflate(
						R.layout.template_237_view_layout, null);
				if(view instanceof Template237View){
					((Template237View)view).setMargin();
				}
			}
			// A substituted Bundle is stored so that later rows reuse it.
			Template239View.this.bundle = Template239View.this.bundle==null?new Bundle():Template239View.this.bundle;
			// If the inflated root is not a Template237View, the row is returned unbound.
			if(view instanceof Template237View){
				((Template237View)view).getData(mListItem.get(position), Template239View.this.bundle, null, null);
			}
			return view;
		}
	}
	
	@Override
	public AdData getAData() {
		return null;
	}

}
