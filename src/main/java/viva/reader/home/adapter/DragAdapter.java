/*
 * Backs a channel-management grid of Subscriptions that can be reordered by dragging, extended
 * with addItem and shortened with remove. Drag handling calls exchange to move an item. setRemove
 * blanks a cell's text and must come before remove, which deletes the item at that index.
 * setVisible(false) blanks the text of the last cell. Every add, move or removal sets
 * isListChanged, so callers can tell whether the order differs from the list they passed in. In
 * edit mode a delete icon appears on each channel whose fix value is not 1.
 */
package viva.reader.home.adapter;

import android.content.Context;
import android.util.Log;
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

public class DragAdapter extends BaseAdapter {
    public ArrayList<Subscription> channelList;
    private Context context;
    private boolean isItemShow = false;
    private boolean isChanged = false;
    private boolean isListChanged = false;
    private int holdPosition;
    private TextView item_text;
    private ImageView deleteBtn;
    boolean isVisible = true;
    /**
     * Index whose text is blanked while it waits for remove(); -1 means none.
     */
    public int remove_position = -1;
    private boolean isEdit = false;
    private static final String TAG = "DragAdapter";
    private int noDragCount ;


    public DragAdapter(Context context, ArrayList<Subscription> channelList , int count) {
        this.context = context;
        this.channelList = channelList;
        this.noDragCount = count ;
    }

    public void addItem(Subscription channel) {
        this.channelList.add(channel);
        this.isListChanged = true;
        notifyDataSetChanged();
    }

    public int getCount() {

        return channelList == null ? 0 : channelList.size();
    }

    public Subscription getItem(int position) {
        if (channelList == null || channelList.size() == 0) {
            return null;
        }
        return this.channelList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        {
            Subscription channel = getItem(position);
            // A fresh view is inflated on every call and convertView is ignored. item_text and
            // deleteBtn therefore refer to the row built most recently.
            View view = LayoutInflater.from(context).inflate(
                    R.layout.channel_item, null);
            item_text = (TextView) view.findViewById(R.id.text_item);
            deleteBtn = (ImageView) view
                    .findViewById(R.id.add_or_delete_btn);
            if (channel != null) {
                String name = "";
                if (!StringUtil.isEmpty(channel.getName())) {
                    name = channel.getName();
                }
                // Names longer than four by StringUtil.getLength get 13sp text, and shorter ones
                // 14sp; a five-character name is drawn at 13.
                if (StringUtil.getLength(name) > 4) {
                    item_text.setTextSize(13f);
                } else {
                    item_text.setTextSize(14f);
                }
                item_text.setText(name);

                // After exchange, the cell at the drop position is drawn empty and selected.
                // Clearing isChanged here limits this to the first redraw, and it is skipped
                // entirely while setShowDropItem(true) is in effect.
                if (this.isChanged && (position == this.holdPosition)
                        && !isItemShow) {
                    item_text.setText("");
                    item_text.setSelected(true);
                    item_text.setEnabled(true);
                    this.isChanged = false;
                }
                if (!isVisible
                        && (position == (-1 + channelList.size()))) {
                    item_text.setText("");
                    item_text.setSelected(true);
                    item_text.setEnabled(true);
                }
                if (remove_position == position) {
                    item_text.setText("");
                }
                if (isEdit && channel.getFix() != 1) {
                    deleteBtn.setVisibility(View.VISIBLE);
                    deleteBtn
                            .setImageResource(R.drawable.channel_manager_delete_btn_icon);
                } else {
                    deleteBtn.setVisibility(View.GONE);
                }
                // The Subscription rides on the view's tag so click and drag code can read the
                // channel from the view.
                view.setTag(channel);
            }
            return view;
        }
    }

    public void exchange(int dragPostion, int dropPostion) {
        // A negative drop position, such as a drop outside any cell, is ignored.
        if (dropPostion < 0) {
            return;
        }

        holdPosition = dropPostion;
        Subscription dragItem = getItem(dragPostion);
        Log.d(TAG, "startPostion=" + dragPostion + ";endPosition="
                + dropPostion);
        // Moving down inserts after the drop slot and then removes the original, shifting later
        // items left. For [A,B,C,D] with drag 1 and drop 3, inserting gives [A,B,C,D,B] and
        // removing index 1 gives [A,C,D,B]. Moving up inserts at the drop index, which pushes the
        // original right by one, so index dragPostion+1 is removed. For drag 3 and drop 1,
        // [A,D,B,C,D] becomes [A,D,B,C].
        if (dragPostion < dropPostion) {
            channelList.add(dropPostion + 1,
                    dragItem);
            channelList.remove(dragPostion);
        } else {
            channelList.add(dropPostion,
                    dragItem);
            channelList.remove(dragPostion + 1);
        }
        isChanged = true;
        isListChanged = true;
        notifyDataSetChanged();
    }

    public ArrayList<Subscription> getChannnelLst() {
        return channelList;
    }

    public void setRemove(int remove_position) {
        this.remove_position = remove_position;
        notifyDataSetChanged();
    }

    public void remove() {
        // Expects setRemove to have stored a valid index; the marker is then reset to -1.
        channelList.remove(remove_position);
        remove_position = -1;
        isListChanged = true;
        notifyDataSetChanged();

    }

    public void setListDate(ArrayList<Subscription> list) {
        // Swaps the list reference without a refresh and without setting isListChanged.
        channelList = list;
    }

    public boolean isVisible() {
        return (this.isVisible);
    }

    public boolean isListChanged() {
        return isListChanged;
    }

    public void setVisible(boolean visible) {
        this.isVisible = visible;
    }

    public void setShowDropItem(boolean show) {
        this.isItemShow = show;
    }

    public boolean isEdit() {
        return isEdit;
    }

    public void setEdit(boolean isEdit) {
        this.isEdit = isEdit;
    }
}
