/*
 * RecyclerView adapter over MediaCategoryEntyItem entries. Each item view's root is a
 * FilterListItem that binds itself through getData. It keeps the caller's list reference rather
 * than a copy. notifyData swaps in a new list and redraws every row.
 */
package viva.reader.home.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import viva.reader.R;
import viva.reader.home.bean.MediaCategoryEntyItem;
import viva.reader.widget.FilterListItem;

public class FilterFragmentAdapter  extends RecyclerView.Adapter<FilterFragmentAdapter.ViewHolder> {

    private LayoutInflater inflater ;
    private ArrayList<MediaCategoryEntyItem> mData ;

    public FilterFragmentAdapter(ArrayList<MediaCategoryEntyItem> list , LayoutInflater layoutInflater) {
        this.mData = list ;
        this.inflater = layoutInflater;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With a null root, the layout attributes on the XML root are not applied, and
        // RecyclerView supplies default parameters.
        return new ViewHolder(inflater.inflate(R.layout.filter_listitem , null, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        holder.item.getData(mData.get(position) , -1 , position);
    }



    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size() ;
    }

    class ViewHolder extends RecyclerView.ViewHolder{
        FilterListItem item ;
        public ViewHolder(final View itemView) {
            super(itemView);
            // The layout's root view must be a FilterListItem, or this cast throws when a holder
            // is created.
            item = (FilterListItem)itemView;
        }
    }

    /**
     * A null list shows zero rows, because getItemCount treats null as empty.
     */
    public void notifyData(ArrayList<MediaCategoryEntyItem> data){
        this.mData = data ;
        this.notifyDataSetChanged();
    }
}
