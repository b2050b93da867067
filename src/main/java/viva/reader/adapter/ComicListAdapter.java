/*
 * Binds Comic objects held by an ArrayAdapter to rows. Each row shows the cover, title, author,
 * last-update date, a status badge and the description. Rows are reused through ViewHolder, and
 * every per-item field is set on each bind, so a recycled row shows nothing from its previous
 * comic.
 */
package viva.reader.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import viva.reader.R;
import viva.reader.glideutil.GlideUtil;
import viva.reader.meta.comic.Comic;
import viva.reader.util.DateUtil;
import viva.reader.widget.TopicTitleTextView;

public class ComicListAdapter extends ArrayAdapter<Comic> {
	private Context mContext;
	private final LayoutInflater mInflater;
	public ComicListAdapter(Context context, ArrayList<Comic> list) {
		// Resource id 0 is passed because getView inflates its own layout and never uses the base
		// adapter's resource.
		super(context, 0, list);
		mContext = context;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		Comic item = getItem(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.view_item_comic, parent, false);
			holder = new ViewHolder();
			holder.coverImg = (ImageView) convertView.findViewById(R.id.view_item_comic_cover);
			holder.name = (TopicTitleTextView) convertView.findViewById(R.id.view_item_comic_title);
			holder.author = (TextView) convertView.findViewById(R.id.view_item_comic_author);
			holder.time = (TextView) convertView.findViewById(R.id.view_item_comic_time);
			holder.isNewTv = (TextView) convertView.findViewById(R.id.view_item_comic_isnew);
			holder.desc = (TextView) convertView.findViewById(R.id.view_item_comic_desc);
			// These colors do not depend on the item, so they are set once when the row is
			// inflated.
			holder.author.setTextColor(Color.parseColor("#888888"));
			holder.time.setTextColor(Color.parseColor("#888888"));
			holder.desc.setTextColor(Color.parseColor("#aaaaaa"));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		GlideUtil.loadImage(mContext,item.getCover(), 0.1f, 0, holder.coverImg,null);
		String isNew = "";
		// A comic whose end flag is 1 gets "(完)" appended to its name; any other value shows the
		// name alone.
		String isEnd = item.getIsEnd()==1 ? item.getName() + "(完)" : item.getName();
		// Badge rules: flag 2 shows green "(全新)", flag 1 shows red "(更新)", and any other value
		// hides the badge and leaves its text empty.
		if (item.getIsNew() == 2) {
			isNew = "(全新)";
			holder.isNewTv.setTextColor(Color.parseColor("#3cca44"));
			holder.isNewTv.setVisibility(View.VISIBLE);
		}else if(item.getIsNew() == 1){
			isNew = "(更新)";
			holder.isNewTv.setTextColor(Color.parseColor("#f03737"));
			holder.isNewTv.setVisibility(View.VISIBLE);
		}else{
			holder.isNewTv.setVisibility(View.GONE);
		}
		holder.name.setText(isEnd);
		holder.author.setText(""+item.getAuthorName());
		holder.time.setText(""+DateUtil.parserComicTimeLongToMD(item.getLastTime()));
		holder.isNewTv.setText(isNew);
		holder.desc.setText(item.getDescription());
		// Read state is set in both branches, so a recycled title never keeps the previous comic's
		// state.
		if(item.isIsread()){
			holder.name.setRead(true);
		}else{
			holder.name.setRead(false);
		}
		return convertView;
	}

	/**
	 * Ids are row positions, so an item's id changes if the list is reordered.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
        ImageView coverImg;
        TopicTitleTextView name;
        TextView author;
        TextView time;
        TextView isNewTv;
        TextView desc;
	}

}
