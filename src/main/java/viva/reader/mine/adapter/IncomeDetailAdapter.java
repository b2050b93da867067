/*
 * Feeds income and payout records to a list view, one inflated row per record. Each row binds
 * itself from its record, the adapter's current kind and its position. The kind is shared by every
 * row.
 */
package viva.reader.mine.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import viva.reader.R;
import viva.reader.mine.bean.InComeDetailRecordsBean;
import viva.reader.mine.template.TemplateIncomeDetailView;

/**
 * Rows of the income / payout records; each row (TemplateIncomeDetailView) shows its record the
 * way the listed kind asks (0 income, 1 RMB, 2 VZ, 3 VB payout).
 */
public class IncomeDetailAdapter extends BaseAdapter {
    private Activity activity;
    private List<InComeDetailRecordsBean> list;
    /**
     * Passed unchanged to every row that is bound.
     */
    private int type;

    public IncomeDetailAdapter(Activity activity, List<InComeDetailRecordsBean> list, int type) {
        this.activity = activity;
        this.list = list;
        this.type = type;
    }

    /**
     * Rows on screen keep the old kind until they are bound again, for example after
     * notifyDataSetChanged.
     */
    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int getCount() {
        // A null list counts as empty. getItem and getView still index the list directly, so they
        // may only be called for positions below this count.
        return list == null ? 0 : list.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused as they are. The cast that follows needs the layout's root view
        // to be a TemplateIncomeDetailView.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.template_income_detail_item, parent, false);
        }
        ((TemplateIncomeDetailView) convertView).getData(list.get(position), type, position);
        return convertView;
    }
}
