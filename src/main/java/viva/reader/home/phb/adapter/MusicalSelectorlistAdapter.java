/*
 * Supplies instrument names to a FlowLayout from the caller's list, which is held directly and not
 * copied. A tag view is inflated only when none is handed in for reuse, and each bind sets the
 * name at that position.
 */
package viva.reader.home.phb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import viva.reader.R;
import viva.reader.widget.flowlayout.BaseFlowAdapter;
import viva.reader.widget.flowlayout.FlowLayout;

/**
 * Instrument names as tags of a FlowLayout; the tag's item is the name itself.
 */
public class MusicalSelectorlistAdapter extends BaseFlowAdapter {
    private ArrayList<String> list;
    private Context context;

    public MusicalSelectorlistAdapter(ArrayList<String> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list shows no tags at all.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list == null ? null : list.get(position);
    }

    @Override
    public View getView(FlowLayout parent, View view, int position) {
        // A recycled view is reused as it is, and only its text changes.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.musical_selector_item, parent, false);
        }
        ((TextView) view).setText(list.get(position));
        return view;
    }
}
