/*
 * Shows download entries as DownloadItemView rows. Each row is inflated once, recycled by the
 * list, and rebound in getView with its DownloadMagBean and position.
 */
package viva.reader.mine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import viva.reader.R;
import viva.reader.download.bean.DownloadMagBean;
import viva.reader.template_view.DownloadItemView;

public class DownloadListAdapter extends BaseAdapter {
    private Context                   mContext;
    private LayoutInflater            inflater;
    /**
     * The caller's list is kept by reference, and getCount reports its current size.
     */
    private ArrayList<DownloadMagBean> mListData;
    /**
     * Holds only the row bound most recently; each getView call overwrites it.
     */
    private DownloadItemView itemView;


    public DownloadListAdapter(Context context, ArrayList<DownloadMagBean> data) {
        this.mContext = context;
        this.mListData = data;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mListData == null ? 0 : mListData.size();
    }

    @Override
    public Object getItem(int position) {
        return mListData == null ? null : mListData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View convertView1 = convertView;
        if (convertView1 == null) {
            // Inflating against the parent with attach set to false gives the row its layout
            // params without adding it to the parent.
            convertView1 = inflater.inflate(R.layout.download_list_item_view_layout, parent, false);
        }
        // Only a root that is a DownloadItemView gets data. Any other view is returned unbound.
        if (convertView1 instanceof DownloadItemView) {
            itemView = (DownloadItemView) convertView1;
            itemView.getData(mListData.get(position),-1,position);
        }


        return convertView1;
    }

}
