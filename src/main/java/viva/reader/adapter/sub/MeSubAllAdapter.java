/*
 * Lists the user's subscriptions as rows with a logo and name, and opens the brand page for a row
 * when it is tapped. The constructor copies the full list from SubDataAll into the adapter's own
 * list, which removeItem then edits.
 */
package viva.reader.adapter.sub;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import viva.reader.R;
import viva.reader.glideutil.GlideUtil;
import viva.reader.meta.me.sub.SubAll;
import viva.reader.meta.me.sub.SubDataAll;
import viva.reader.activity.BrandActivity;
import viva.reader.meta.Login;

public class MeSubAllAdapter extends BaseAdapter {

	ArrayList<SubAll> items = new ArrayList<SubAll>();
	Activity activity = null;
	private SubDataAll data;
	public MeSubAllAdapter(Activity activity,SubDataAll data){
		this.activity = activity;
		this.data=data;
			// Because of this copy, removeItem changes only this adapter's list and not the data
			// object's; removeItem does not call notifyDataSetChanged itself.
			items.addAll(this.data.getAllList());
	}
	public void removeItem(SubAll s){
		items.remove(s);
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		if(contentView==null){
			LayoutInflater inflater=(LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			contentView = inflater.inflate(R.layout.me_sub_all_item, null);
		}
		final SubAll sub=items.get(position);
		// Set on every bind, so a recycled row opens the item it now shows and not the one it
		// first held.
		contentView.setOnClickListener(new SubAllItemClickListener(MeSubAllAdapter.this,sub));
		ImageView cov=(ImageView)contentView.findViewById(R.id.me_sub_all_item_img);
		GlideUtil.loadImage(this.activity, sub.getLogo(),0.1f,0, cov,null);
		TextView title=(TextView)contentView.findViewById(R.id.me_sub_all_item_title);
		title.setText(sub.getName());
		return contentView;
	}


	/** Opens the clicked channel or album. */
	static class SubAllItemClickListener implements View.OnClickListener {
		private final MeSubAllAdapter adapter;
		private final SubAll sub;

		SubAllItemClickListener(MeSubAllAdapter adapter, SubAll sub) {
			this.adapter = adapter;
			this.sub = sub;
		}

		@Override
		public void onClick(View v) {
			// The page is opened by the item's id and type together with the current login id.
			BrandActivity.invoke(adapter.activity, sub.getId(), sub.getType(), Login.getLoginId(adapter.activity));
		}
	}
}
