/*
 * Adapts a list of TopicItem objects for a list view, binding each row to one of two template
 * views. The layout chosen for a new row depends only on inType, fixed at construction. As a
 * result, every recycled row has the same view type, and the instanceof checks in getView pick the
 * matching getData call.
 */
package viva.reader.member.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import viva.reader.R;
import viva.reader.member.template.TemplateMagPayTypeView;
import viva.reader.meta.topic.TopicItem;
import viva.reader.widget.Template154View;

public class MagPayTypeAdapter extends BaseAdapter{
    private ArrayList<TopicItem> mListData;
    private Context mContext;
    private int inType;
	private LayoutInflater inflater;
    
    public MagPayTypeAdapter(Context mContext, ArrayList<TopicItem> mListData, int inType) {
        this.mContext = mContext;
        this.mListData = mListData;
        this.inType = inType;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mListData == null ? 0 : mListData.size();
    }

    @Override
    public Object getItem(int i) {
        // With no list, the position itself is returned as the item rather than null.
        return mListData != null ? mListData.get(i) : i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        if(view == null){
        	// inType 3 selects the template154 layout; every other value uses the pay-type layout.
        	if (inType == 3) {
        		view = inflater.inflate(R.layout.template154, null, false);
        	}else {
        		view = inflater.inflate(R.layout.template_mag_pay_type_view_layout, null, false);
            }
        }
        // A view of neither type is returned unbound.
        if (view instanceof TemplateMagPayTypeView) {
        	((TemplateMagPayTypeView)view).getData(mListData.get(position), new Bundle(), null, "-1");
		}else if (view instanceof Template154View) {
			((Template154View)view).getData(mListData.get(position), new Bundle(), null, "-1");
		}

        return view;
    }
}
