package viva.reader.mine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import viva.reader.R;
import viva.reader.meta.community.Community_friendsList;
import viva.reader.mine.template.TemplateSubscriptionAndReaderView;

/**
 * Rows of the users one follows or who follow one; each row (TemplateSubscriptionAndReaderView)
 * binds itself and handles its follow button.
 */
public class SubscriptionAndReaderAdapter extends BaseAdapter {
    private Context context;
    private List<Community_friendsList> list;

    /**
     * The list is held, not copied, so changes to it appear once the adapter is notified.
     */
    public SubscriptionAndReaderAdapter(Context context, List<Community_friendsList> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list shows no rows.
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
        // The cast below requires the layout's root to be a TemplateSubscriptionAndReaderView.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.template_subscription_and_reader_item, parent, false);
        }
        // The row reads its list position from the third argument.
        ((TemplateSubscriptionAndReaderView) convertView).getData(list.get(position), position, position);
        return convertView;
    }
}
