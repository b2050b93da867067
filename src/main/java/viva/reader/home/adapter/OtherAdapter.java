package viva.reader.home.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import viva.reader.R;
import viva.reader.meta.guidance.Subscription;
import viva.reader.util.StringUtil;

/**
 * Grid adapter of the channels the user has not added; it holds the caller's list directly. A
 * tapped channel moves to the user's grid, a removed one arrives here, each drawn blank while it
 * is on its way.
 */
public class OtherAdapter extends BaseAdapter {
    private Activity context;
    private ArrayList<Subscription> channelList;
    private boolean isVisible = true;
    private int remove_position = -1;
    private boolean isEdit = false;

    public OtherAdapter(Activity context, ArrayList<Subscription> channelList) {
        this.context = context;
        this.channelList = channelList;
    }

    @Override
    public int getCount() {
        return channelList == null ? 0 : channelList.size();
    }

    @Override
    public Subscription getItem(int position) {
        // An empty list gives null; a position past the end still throws.
        if (channelList == null || channelList.size() == 0) {
            return null;
        }
        return channelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh view on every call, so the blank state set below never carries over to another
        // position.
        View view = LayoutInflater.from(context).inflate(R.layout.channel_item, null);
        TextView itemText = (TextView) view.findViewById(R.id.text_item);
        ImageView addBtn = (ImageView) view.findViewById(R.id.add_or_delete_btn);
        // Channels here are never deleted, only added.
        addBtn.setVisibility(View.GONE);
        Subscription channel = getItem(position);
        if (channel != null) {
            String name = StringUtil.isEmpty(channel.getName()) ? "" : channel.getName();
            // Names longer than 4 by StringUtil.getLength drop to 13sp; names of 4 or fewer keep
            // 14sp.
            itemText.setTextSize(StringUtil.getLength(name) > 4 ? 13f : 14f);
            itemText.setText(name);
            // The last cell stays blank while a channel flies in; the removed one while it flies
            // out.
            if ((!isVisible && position == channelList.size() - 1) || remove_position == position) {
                itemText.setText("");
                itemText.setSelected(true);
                itemText.setEnabled(true);
            }
            view.setTag(channel);
        }
        return view;
    }

    public void addItem(Subscription channel) {
        // Changes the caller's list as well, since the adapter holds it directly.
        channelList.add(channel);
        notifyDataSetChanged();
    }

    public void setRemove(int remove_position) {
        this.remove_position = remove_position;
        notifyDataSetChanged();
    }

    public void remove() {
        // Call only after setRemove with a valid position; with -1 this throws.
        channelList.remove(remove_position);
        remove_position = -1;
        notifyDataSetChanged();
    }

    public void setVisible(boolean visible) {
        // Does not redraw; the change shows on the next notifyDataSetChanged, such as the one in
        // addItem.
        this.isVisible = visible;
    }

    public void setEdit(boolean isEdit) {
        this.isEdit = isEdit;
    }
}
