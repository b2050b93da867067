/*
 * Draws the user's works in a ListView. Each RecyclerItem is reduced to its TopicItem, whose
 * template chooses both the row's view type and the view GetViewTypeUtil builds. A null
 * RecyclerItem or a missing TopicItem is drawn as template 0.
 */
package viva.reader.home.phb.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import viva.reader.adapter.ViewTypeGenerator;
import viva.reader.home.bean.RecyclerItem;
import viva.reader.meta.topic.TopicItem;
import viva.reader.util.GetViewTypeUtil;

/**
 * The user's works in a competition, each drawn by the template its item names
 * (GetViewTypeUtil); it holds the caller's list directly. The competition type is handed to the
 * templates as their topic id.
 */
public class PhbProductionListAdapter extends BaseAdapter {
    private Context mContext;
    private List<RecyclerItem> productionBeanList;
    private GetViewTypeUtil viewTypeUtil;
    private ViewTypeGenerator viewTypeGenerator = new ViewTypeGenerator();

    public PhbProductionListAdapter(Context context, List<RecyclerItem> productionBeanList, int fromWhere, int competitionType) {
        this.mContext = context;
        this.productionBeanList = productionBeanList;
        this.viewTypeUtil = new GetViewTypeUtil(context, String.valueOf(competitionType));
    }

    public List<RecyclerItem> getProductionBeanList() {
        return productionBeanList;
    }

    @Override
    public int getCount() {
        return productionBeanList == null ? 0 : productionBeanList.size();
    }

    @Override
    public Object getItem(int position) {
        // Past the end of the list this returns null instead of throwing, unlike getTopicItem,
        // which has no such check.
        return productionBeanList == null || position >= productionBeanList.size() ? null : productionBeanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // ListView needs every getItemViewType value to be below this count, so 97 must exceed
        // anything reGenViewType returns.
        return 97;
    }

    @Override
    public int getItemViewType(int position) {
        TopicItem item = getTopicItem(position);
        // A missing item maps to type 0, the same template 0 that getView passes for it, so its
        // recycled views stay of one kind.
        return item == null ? 0 : viewTypeGenerator.reGenViewType(item.getTemplate());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TopicItem item = getTopicItem(position);
        return viewTypeUtil.getView(convertView, item, item == null ? 0 : item.getTemplate(), position, mContext);
    }

    private TopicItem getTopicItem(int position) {
        // The list is read without a bounds check, so the position must come from the adapter's
        // own count.
        RecyclerItem recyclerItem = productionBeanList.get(position);
        return recyclerItem == null ? null : recyclerItem.getTopicItem();
    }
}
