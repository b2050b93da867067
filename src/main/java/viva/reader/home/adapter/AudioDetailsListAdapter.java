/*
 * Lists MusicBean entries in a list view. Each row is an AudioListItemView that fills itself from
 * the bean and position passed to its getData.
 */
package viva.reader.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import viva.music.bean.MusicBean;
import viva.reader.R;
import viva.reader.template_view.AudioListItemView;

public class AudioDetailsListAdapter extends BaseAdapter
{
    private Context mContext;
    private ArrayList<MusicBean> mListData;
    private LayoutInflater inflater;

    /**
     * Points at the row bound most recently; it is replaced on each getView call.
     */
    private AudioListItemView itemView;

    public AudioDetailsListAdapter(Context listContext, ArrayList<MusicBean> data)
    {
        mContext = listContext;
        mListData = data;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount()
    {
        return mListData == null ? 0 : mListData.size();
    }

    @Override
    public Object getItem(int position)
    {
        return mListData == null ? null : mListData.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            // Inflated with the parent but not attached, so the root's layout attributes are
            // applied while the list adds the view itself.
            convertView = inflater.inflate(R.layout.audio_details_list_item_view_layout, parent, false);
        }
        // A root of any other type is returned unbound.
        if( convertView instanceof  AudioListItemView)
        {
            itemView = (AudioListItemView) convertView;
            itemView.getData(mListData.get(position), -1, position);
        }

        return convertView;
    }

}
