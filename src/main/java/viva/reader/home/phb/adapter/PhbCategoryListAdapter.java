package viva.reader.home.phb.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import viva.reader.adapter.ViewTypeGenerator;
import viva.reader.meta.topic.TopicItem;
import viva.reader.util.GetViewTypeUtil;

/**
 * Works of one competition category, each drawn by the template it names (GetViewTypeUtil); it holds the caller's list
 * directly. The competition type is handed to the templates as their topic id.
 */
public class PhbCategoryListAdapter extends BaseAdapter {
    private Activity mContext;
    private ArrayList<TopicItem> mListData;
    private GetViewTypeUtil viewTypeUtil;
    private ViewTypeGenerator viewTypeGenerator = new ViewTypeGenerator();

    public PhbCategoryListAdapter(Activity context, ArrayList<TopicItem> listData, int type) {
        this.mContext = context;
        this.mListData = listData;
        this.viewTypeUtil = new GetViewTypeUtil(context, String.valueOf(type));
    }

    public ArrayList<TopicItem> getmListData() {
        return mListData;
    }

    @Override
    public int getCount() {
        return mListData == null ? 0 : mListData.size();
    }

    @Override
    public Object getItem(int position) {
        return mListData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // The same bound as TopicInfoListAdapter: more than the templates a list can hold.
        return 97;
    }

    @Override
    public int getItemViewType(int position) {
        TopicItem item = mListData.get(position);
        return item == null ? 0 : viewTypeGenerator.reGenViewType(item.getTemplate());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TopicItem item = mListData.get(position);
        return viewTypeUtil.getView(convertView, item, item == null ? 0 : item.getTemplate(), position, mContext);
    }
}
