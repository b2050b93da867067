/*
 * Binds a list of AlbumSet records to a ListView-style widget, one Template251ItemView per row.
 * Recycled rows are reused, and each row is given its album to render on every bind.
 */
package viva.reader.mine.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import viva.reader.member.template.Template251ItemView;
import viva.reader.recordset.bean.AlbumSet;
import viva.reader.recordset.widget.RecordSetItemLayout;

public class PurchasedMagazineAdapter extends BaseAdapter {

	private Context mContext;
	private List<AlbumSet> albumSetList;
	private LayoutInflater inflater;
	private RecordSetItemLayout.OnOperateRecordListener mListener;
	private Typeface tf;

	public PurchasedMagazineAdapter(Context mContext, List<AlbumSet> albumSetList) {
		this.mContext = mContext;
		this.albumSetList = albumSetList;
		tf = Typeface.createFromAsset(mContext.getAssets(), "fonts/FZSSJW.TTF");
		inflater = LayoutInflater.from(this.mContext);  
	}  
	
	
	
	/**
	 * A null list reports zero rows, so the widget shows nothing instead of failing; getItem also
	 * returns null in that case.
	 */
	@Override
	public int getCount() {
		return albumSetList == null ? 0 : albumSetList.size();
	}

	@Override
	public Object getItem(int position) {
		return albumSetList != null ? albumSetList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are built in code rather than inflated, so every view this adapter creates and
		// later gets back for recycling is already a Template251ItemView.
		if (convertView == null) {
			convertView = new Template251ItemView(mContext);
		}
		// The type check passes any other recycled view back unchanged instead of letting a cast
		// fail.
		if (convertView instanceof Template251ItemView) {
			Template251ItemView templateView = (Template251ItemView) convertView;
			// Each bind passes a new empty Bundle, so no options carry over from one row to the
			// next, and the top margin is set again after the data.
			templateView.getData(albumSetList.get(position), new Bundle(), null, "");
			templateView.setMarginTop();
		}
		return convertView;
	}

}
