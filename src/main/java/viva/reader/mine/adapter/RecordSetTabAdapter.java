/*
 * Renders a list of TopicBlock groups, one RecordSetGroupLayout per row. Each row gets the block,
 * the operate-record listener and a font loaded from assets when the adapter is created. The
 * adapter shares the caller's list rather than copying it, so clearData empties that same list.
 */
package viva.reader.mine.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import viva.reader.R;
import viva.reader.meta.topic.TopicBlock;
import viva.reader.recordset.widget.RecordSetGroupLayout;
import viva.reader.recordset.widget.RecordSetItemLayout;

public class RecordSetTabAdapter extends BaseAdapter {

	private Context mContext;
	private List<TopicBlock> mList;
	private LayoutInflater mLayoutInflater;
	private RecordSetItemLayout.OnOperateRecordListener mListener;
	private Typeface tf;

	/**
	 * getView hands out whatever listener is set at bind time, so rows bound before this call keep
	 * the earlier listener until they are bound again.
	 */
	public void setListener(RecordSetItemLayout.OnOperateRecordListener listener) {
		this.mListener = listener;
	}

	public RecordSetTabAdapter(Context context, List<TopicBlock> list) {
		mContext = context;
		mList = list;
		// The font is loaded once here and reused for every row instead of being read from assets
		// on each bind.
		tf = Typeface.createFromAsset(mContext.getAssets(), "fonts/FZSSJW.TTF");
		mLayoutInflater = LayoutInflater.from(this.mContext);
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList == null ? null : mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(
					R.layout.layout_record_set_group, null, false);
		}
		// The cast depends on the root of layout_record_set_group being a RecordSetGroupLayout;
		// recycled views come from the same inflation, so they pass too.
		RecordSetGroupLayout mRecordSetGroupLayout = (RecordSetGroupLayout) convertView;
		mRecordSetGroupLayout.setData(mList.get(position), false, mListener,
				tf);

		return convertView;
	}

	/**
	 * Empties the caller's own list, since it is shared, and then always refreshes, even when the
	 * list was already empty.
	 */
	public void clearData() {
		if(mList != null && !mList.isEmpty()){
			mList.clear();
		}
		notifyDataSetChanged();
	}

}
