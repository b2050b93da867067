/*
 * Feeds a ListView from its own list of Object entries, which the constructors copy in from the
 * caller's list. Only TopicListItemModel entries are drawn: each one's content model goes to a
 * fragment_contentlinelayout view through TopicFragmentData.getData, together with topicType and
 * the row index. The add methods insert and refresh. removeDataPosition and clearData change the
 * list without calling notifyDataSetChanged.
 */
package viva.reader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import viva.reader.R;
import viva.reader.interface_viva.TopicFragmentData;
import viva.reader.meta.topicfeed.TopicContentModel;
import viva.reader.meta.topicfeed.TopicListItemModel;

public class TopicFeedListAdapter extends BaseAdapter {

    private ArrayList<Object> mList = new ArrayList<Object>();
    private Context mContext = null;
    /**
     * Stays -1 when the two-argument constructor is used; it is passed as the item type to every
     * row.
     */
    private int topicType = -1;

    public TopicFeedListAdapter(ArrayList<Object> list, Context mContext) {
        this.mList.addAll(list);
        this.mContext = mContext;
    }

    public TopicFeedListAdapter(ArrayList<TopicListItemModel> list, Context mContext, int topicType) {
        this.mList.addAll(list);
        this.mContext = mContext;
        this.topicType = topicType;
    }

    public void addData(ArrayList<TopicListItemModel> list) {
        if (mList == null) {
            mList = new ArrayList<Object>();
        }
        mList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * 增加广告等信息(位置可变的数据)
     * 
     * @param list
     * @param position 数据增加的位置
     */
    public void addDataPosition(ArrayList<TopicListItemModel> list, int position) {
        if (mList == null) {
            mList = new ArrayList<Object>();
        }
        // A position past the end puts the whole batch at the front: with 5 entries and position 7
        // it is inserted at index 0.
        if (position > mList.size()) {
            position = 0;
        }
        mList.addAll(position, list);
        notifyDataSetChanged();
    }

    public void removeDataPosition(ArrayList<TopicListItemModel> list) {
        if (mList != null) {
            // Removes every entry equal to one in the batch but does not notify, so the list
            // updates only on the next notifyDataSetChanged.
            mList.removeAll(list);
        }
    }

    /**
     * 增加广告等信息(位置可变的数据)
     * 
     * @param model
     * @param position 数据增加的位置
     */
    public void addDataPositionSimpleData(TopicListItemModel model, int position) {
        if (mList == null) {
            mList = new ArrayList<Object>();
        }
        // Unlike addDataPosition, an out-of-range position appends here: with 5 entries and
        // position 7 the model goes to index 5.
        if (position > mList.size()) {
            mList.add(mList.size(), model);
        } else {
            mList.add(position, model);
        }
        notifyDataSetChanged();
    }

    /**
     * 移除列表中的广告
     * 
     * @param model
     */
    public void removeAdDataPositionSimpleData(TopicListItemModel model) {
        if (mList != null) {
            // List.remove drops only the first entry equal to the model, and nothing happens if
            // none matches.
            mList.remove(model);
        }
        notifyDataSetChanged();
    }

    public void clearData() {
        // Clears without notifying the view.
        if (mList != null && !mList.isEmpty()) {
            mList.clear();
        }
    }

    @Override
    public int getCount() {
        // Reports zero rows when there is no context, even if the list has entries.
        return mList != null && mContext != null ? mList.size() : 0;
    }

    @Override
    public Object getItem(int index) {
        // index + 1 > size is index >= size, so with 3 entries index 3 returns null.
        if (mList == null || index + 1 > mList.size()) {
            return null;
        }
        return mList.get(index);
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup vg) {
        View view = convertView;
        // Entries that are not TopicListItemModel get convertView back unchanged.
        if (getItem(index) != null && getItem(index) instanceof TopicListItemModel) {
            view = getTopicFragmentContent(convertView, ((TopicListItemModel) getItem(index)).getModel(), topicType, index);
        }
        return view;
    }

    private View getTopicFragmentContent(View convertView, TopicContentModel model, int itemType, int index) {
        View view = null;
        // A recycled view is reused only if its id matches the layout's root id; any other view is
        // replaced by a fresh inflate, whose root is cast to TopicFragmentData before it is
        // filled.
        if (convertView == null || convertView.getId() != R.id.topic_fragment_contentlinelayout) {
            view = LayoutInflater.from(mContext).inflate(R.layout.fragment_contentlinelayout, null, false);
        } else {
            view = convertView;
        }
        ((TopicFragmentData) view).getData(model, itemType, index);
        return view;
    }

}
