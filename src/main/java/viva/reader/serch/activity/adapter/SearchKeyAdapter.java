/*
 * Supplies a FlowLayout with one tag view per keyword string. It inflates fragment_searchkey_item
 * when no view is recycled, and hands the string to that view through its TopicFragmentData
 * interface.
 */
package viva.reader.serch.activity.adapter;

import android.view.LayoutInflater;
import android.view.View;

import java.util.ArrayList;

import viva.reader.R;
import viva.reader.interface_viva.TopicFragmentData;
import viva.reader.widget.flowlayout.BaseFlowAdapter;
import viva.reader.widget.flowlayout.FlowLayout;

public class SearchKeyAdapter extends BaseFlowAdapter {

    private ArrayList<String> arrayList;
    private LayoutInflater layoutInflater;

    public SearchKeyAdapter(ArrayList<String> arrayList, LayoutInflater layoutInflater) {
        this.arrayList = arrayList;
        this.layoutInflater = layoutInflater;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the layout asks for no views.
        return arrayList == null ? 0 : arrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return arrayList == null ? null : arrayList.get(position);
    }

    @Override
    public View getView(FlowLayout parent, View convertView, int position) {
        // The inflated root must implement TopicFragmentData, or the cast below throws
        // ClassCastException. The call passes -1 and the row position as given.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.fragment_searchkey_item, null, false);
        }
        ((TopicFragmentData) convertView).getData(arrayList.get(position), -1, position);
        return convertView;
    }
}
