/*
 * Feeds SortAndTagBean entries into a FlowLayout as one TemplateSortOrTagItemView each, passing
 * the adapter's type and the entry's position so the item can render itself.
 */
package viva.reader.member.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import java.util.ArrayList;

import viva.reader.R;
import viva.reader.member.bean.SortAndTagBean;
import viva.reader.member.template.TemplateSortOrTagItemView;
import viva.reader.widget.flowlayout.BaseFlowAdapter;
import viva.reader.widget.flowlayout.FlowLayout;

public class SortAndTagAdapter extends BaseFlowAdapter{
	
	private LayoutInflater inflater;
	private ArrayList<SortAndTagBean> arrayList;
	private Context mContext;

	private int type;


	public SortAndTagAdapter(Context mContext, ArrayList<SortAndTagBean> arrayList, int type){
		this.arrayList = arrayList;
		this.mContext = mContext;
		this.type = type;
	}

	@Override
	public int getCount() {
		return arrayList == null ? 0 : arrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return arrayList == null ? null : arrayList.get(position);
	}

	@Override
	public View getView(FlowLayout parent, View convertView, int position) {
		if(convertView == null){
			// The inflater is created only when a new view is needed; a recycled convertView skips
			// inflation and is just rebound.
			inflater = LayoutInflater.from(mContext);
			// The cast that follows needs the root of sort_tag_item_view to be a
			// TemplateSortOrTagItemView, or binding throws ClassCastException.
			convertView = inflater.inflate(R.layout.sort_tag_item_view, null);
		}
		((TemplateSortOrTagItemView)convertView).getData(arrayList.get(position), type, position);
		return convertView;
	}

}
