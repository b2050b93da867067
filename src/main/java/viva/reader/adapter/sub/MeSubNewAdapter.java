/*
 * Lists new issues of subscribed magazines with a cover, name, caption, an unread marker and a
 * download marker. chckedReadType marks items the user has bookmarked as read and returns how many
 * are left unread. updateDownloadType supplies the map that getView uses to show which issues are
 * downloaded. convertMagInfo turns one row into a MagazineItem.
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
import java.util.Hashtable;

import viva.reader.R;
import viva.reader.db.DAOFactory;
import viva.reader.glideutil.GlideUtil;
import viva.reader.meta.Login;
import viva.reader.meta.brand.MagazineItem;
import viva.reader.meta.me.sub.SubDataNew;
import viva.reader.meta.me.sub.SubNew;
import viva.reader.util.SharedPreferencesUtil;

public class MeSubNewAdapter extends BaseAdapter {

	ArrayList<SubNew> items = new ArrayList<SubNew>();
	Activity activity = null;
	private SubDataNew data;
	/**
	 * Keyed by magazine id as a string, where a value of "download" marks the issue as downloaded;
	 * getView reads it without a null check, so updateDownloadType must run before the list is
	 * drawn.
	 */
	private Hashtable<String,String> downloadTypes;
	
	public MeSubNewAdapter(Activity activity,SubDataNew data){
		this.activity = activity;
		this.data=data;
			items.addAll(this.data.getNewList());
	}
	public void removeItem(SubNew s){
		items.remove(s);
	}
	public void updateDownloadType(Hashtable<String,String> downloadTypes) {
		this.downloadTypes = downloadTypes;
	}
	
	public int chckedReadType() {
		int count = items.size();
		// Starts from the full size and subtracts each bookmarked item, e.g. 5 issues with 2
		// bookmarks return 3; items are only ever set to read here, never back to unread.
		for (int iii = 0; iii < items.size(); iii++) {
			SubNew nw = items.get(iii);
			// The bookmark lookup is per user, using the id of the user record found by the
			// current login id; -1 or lower means no bookmark.
			int BookmarkType = SharedPreferencesUtil.getBookmark(activity, DAOFactory.getUserDAO().getUser(Login.getLoginId(activity)).getId(), nw.getMagId() + "");
			if (BookmarkType > -1) {
				count--;
				nw.setReadType(true);
			}
		}
		return count;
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
		return 0;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		if(contentView==null){
			LayoutInflater inflater=(LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			contentView = inflater.inflate(R.layout.me_sub_new_item, null);
		}
		final SubNew sub=items.get(position);
		ImageView cov=(ImageView)contentView.findViewById(R.id.me_sub_new_item_cover);
		GlideUtil.loadImage(this.activity,sub.getCover(),0.1f,0, cov, null);
		cov.setOnClickListener(new CoverClickListener(MeSubNewAdapter.this,sub));
		TextView title=(TextView)contentView.findViewById(R.id.me_sub_new_item_title);
		title.setText(sub.getName());
		TextView date=(TextView)contentView.findViewById(R.id.me_sub_new_item_date);
		date.setText(sub.getCaption());
		ImageView read_type = (ImageView)contentView.findViewById(R.id.me_sub_new_item_read_type);
		// Read items hide the unread marker.
		if(sub.getReadeType()){
			read_type.setVisibility(View.GONE);
		}else{
			read_type.setVisibility(View.VISIBLE);
		}
		ImageView downTypeView = (ImageView) contentView.findViewById(R.id.me_sub_new_item_downType);
		
		// Downloaded issues show the selected icon and take no clicks; setClickable(false) also
		// stops a listener left from an earlier bind of a recycled row.
		if(downloadTypes.get(sub.getMagId()+"") != null && downloadTypes.get(sub.getMagId()+"").equals("download")){
			downTypeView.setSelected(true);
			downTypeView.setClickable(false);
		}else{
			downTypeView.setSelected(false);
			downTypeView.setOnClickListener(new DownloadClickListener(this,sub));
		}
		return contentView;
	}
	
	public MagazineItem convertMagInfo(SubNew newSub){
		MagazineItem item = new MagazineItem();
		item.setId(newSub.getMagId()+"");
		item.setBrandname(newSub.getName());
		item.setCatpion(newSub.getCaption());
		item.setImg(newSub.getCover());
		item.setUrl(newSub.getUrl());
		item.setType(newSub.getType());
		// The same type value fills both type and vmagtype.
		item.setVmagtype(newSub.getType());
		return item;
	}
}
