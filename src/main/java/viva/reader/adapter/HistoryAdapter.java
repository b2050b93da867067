/*
 * Lists topic items as single text rows, with each title prefixed or wrapped according to the
 * item's action code.
 */
package viva.reader.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import viva.reader.R;
import viva.reader.meta.topic.TopicItem;

public class HistoryAdapter extends BaseAdapter {
	private Context mContext;
	private final LayoutInflater mInflater;
	private ArrayList<TopicItem> list;
	
	public HistoryAdapter(Context context,ArrayList<TopicItem> list) {
		this.mContext = context;
		this.mInflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.list = list;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TopicItem item = list.get(position);
		ViewHolder holder = null;
		if(convertView == null){
			// Inflating against the parent without attaching lets the row keep its root layout
			// parameters.
			convertView = mInflater.inflate(R.layout.view_item_history, parent, false);
			holder = new ViewHolder();
			holder.text = (TextView) convertView.findViewById(R.id.item_history_title);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// A null or empty title is replaced with a fixed placeholder, so every row shows some
		// text.
		String title = "";
		if(item.getTitle() != null && !item.getTitle().equals("")){
			title = item.getTitle();
		}else{
			title = "标题为空" ;
		}
		// Actions 16 and 17 get one prefix and 102 another. Action 111 wraps the title in double
		// angle brackets, and every other action shows the bare title.
		if(item.getAction() == 16 || item.getAction() == 17){
			holder.text.setText("话题:" + title);
		}else if(item.getAction() == 102){
			holder.text.setText("图集:" + title);
		}else if(item.getAction() == 111){
			holder.text.setText("<<"+ title +">>");
		}else{
			holder.text.setText("" + title);
		}
		// The colour is set on every bind, so each recycled row is reset to the same dark grey.
		holder.text.setTextColor(Color.parseColor("#333333"));
		return convertView;
	}
	
	class ViewHolder{
		TextView text ;
	}

}
