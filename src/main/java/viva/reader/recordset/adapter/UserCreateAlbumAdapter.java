/*
 * Binds a list of RecordSetGroup items to RecordSetGroupLayout rows, passing each row the shared
 * typeface and the listener set through setListener.
 */
package viva.reader.recordset.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import viva.reader.R;
import viva.reader.recordset.bean.RecordSetGroup;
import viva.reader.recordset.widget.RecordSetGroupLayout;
import viva.reader.recordset.widget.RecordSetItemLayout;

public class UserCreateAlbumAdapter extends BaseAdapter  {
	private List<RecordSetGroup> mList;
	private boolean mIsPermission;

	public UserCreateAlbumAdapter(Context context,List<RecordSetGroup> mList,boolean isPermission){
		this.mContext=context;
		this.mList=mList;
		this.mIsPermission=isPermission;
		
		// The font is loaded from assets once, here, and shared by every row instead of being
		// loaded on each bind.
		tf=Typeface.createFromAsset(mContext.getAssets(), "fonts/FZSSJW.TTF");
		mLayoutInflater = LayoutInflater.from(mContext);
	}
	private Context mContext;
	private Typeface tf;
	
	private LayoutInflater mLayoutInflater;
	/**
	 * Read at bind time, so rows bound before setListener is called receive whatever listener was
	 * set then, possibly null.
	 */
	private RecordSetItemLayout.OnOperateRecordListener mListener;
	
	public void setListener(RecordSetItemLayout.OnOperateRecordListener listener) {
		this.mListener = listener;
	}
	@Override
	public int getCount() {
		return mList==null?0:mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList==null?null:mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if( convertView == null )
		{
			// The layout's root must be a RecordSetGroupLayout for the cast below, and because it
			// is inflated without a parent, its root layout parameters are not applied.
			convertView=mLayoutInflater.inflate(R.layout.layout_record_set_group, null, false);
		}
		
		RecordSetGroupLayout layout=(RecordSetGroupLayout)convertView;
		layout.setData(mList.get(position), false, mListener, tf);
		return layout;

	}

	
	
}
