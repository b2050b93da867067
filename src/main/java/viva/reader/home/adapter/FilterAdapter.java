/*
 * RecyclerView adapter over BrowesBean items. Each row's BrowseItem widget fills itself through
 * getData from the item and position. The constructor copies the items into the adapter's own
 * list, so later changes by the caller are not reflected.
 */
package viva.reader.home.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import viva.reader.R;
import viva.reader.home.bean.BrowesBean;
import viva.reader.widget.BrowseItem;

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterViewHolder> {

    private LayoutInflater inflater;
    private ArrayList<BrowesBean> list;

    public FilterAdapter(ArrayList<BrowesBean> list, LayoutInflater inflater) {
        // The field is always null here, so a new list is created; the argument must be non-null
        // because addAll is called on it.
        if (this.list == null){
            this.list = new ArrayList<>(5);
        }
        this.list.addAll(list);
        this.inflater = inflater;
    }

    @Override
    public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FilterViewHolder(inflater.inflate(R.layout.filter_browse_item, parent, false));
    }

    @Override
    public void onBindViewHolder(FilterViewHolder holder, int position) {
        holder.filter_browse_item.getData(list.get(position) , -1 , position);
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }


    class FilterViewHolder extends RecyclerView.ViewHolder {

        private BrowseItem filter_browse_item ;

        public FilterViewHolder(View itemView) {
            super(itemView);
            // The BrowseItem is looked up once per created view, so binding does not repeat
            // findViewById.
            filter_browse_item = (BrowseItem)itemView.findViewById(R.id.filter_browse_item);
        }
    }
}
