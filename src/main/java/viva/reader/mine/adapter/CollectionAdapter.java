/*
 * Renders each RecordSetGroup as one RecordSetGroupLayout row. It passes the group, the flag true,
 * the listener given to setListener and a typeface loaded once in the constructor. Rows bound
 * before setListener is called receive a null listener.
 */
package viva.reader.mine.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import viva.reader.R;
import viva.reader.recordset.bean.RecordSetGroup;
import viva.reader.recordset.widget.RecordSetGroupLayout;
import viva.reader.recordset.widget.RecordSetItemLayout;

public class CollectionAdapter extends BaseAdapter
{
    private Context              mContext;
    private LayoutInflater       inflater;
    private Typeface             tf;
    private ArrayList<RecordSetGroup> mCollectList;
    private RecordSetItemLayout.OnOperateRecordListener mListener;

    public CollectionAdapter(Context context, ArrayList<RecordSetGroup> demo)
    {
        mContext = context;
        // The caller's list is kept by reference. Later changes to it appear after
        // notifyDataSetChanged.
        mCollectList = demo;
        // The font is read from assets once per adapter and shared by every row.
        tf = Typeface.createFromAsset(mContext.getAssets(), "fonts/FZSSJW.TTF");
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount()
    {
        return mCollectList == null ? 0 : mCollectList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return mCollectList != null ? mCollectList.get(position) : null;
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
            convertView = inflater.inflate(R.layout.layout_record_set_group, null, false);
        }
        
        // The cast requires the root of layout_record_set_group to be a RecordSetGroupLayout.
        // Recycled views come from this same layout.
        RecordSetGroupLayout layout = (RecordSetGroupLayout) convertView;
        layout.setData(mCollectList.get(position), true, mListener, tf);
        
        return layout;
    }
    
    /**
     * Only rows bound after this call get the new listener.
     */
    public void setListener(RecordSetItemLayout.OnOperateRecordListener listener)
    {
        this.mListener = listener;
    }
}
