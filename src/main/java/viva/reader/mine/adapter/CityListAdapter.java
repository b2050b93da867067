/*
 * Feeds a list view with city rows, each showing a name and, for the selected entry, a check mark
 * and a highlight color. Both setters replace the backing list with the given CityName items.
 * getView reads each item as either a CityName or a ChildCityName to get its name and check flag,
 * and binds a row that is recycled through a holder stored in the view tag.
 */
package viva.reader.mine.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import viva.reader.R;
import viva.reader.meta.city.ChildCityName;
import viva.reader.meta.city.CityName;

public class CityListAdapter extends BaseAdapter{
	
	/**
	 * Typed as Object so rows can hold either CityName or ChildCityName. It stays null until a
	 * setter runs, and getCount returns 0 in the meantime.
	 */
	private ArrayList<Object> citylist;
	private Context context;
	
	public CityListAdapter(Context context){
		this.context = context;
	}
	
	public void setCityData(ArrayList<CityName> cityNames){
		if(citylist==null){
			citylist = new ArrayList<Object>();
		}
		// A null argument keeps the previous rows. A non-null argument, even an empty one,
		// replaces them. Neither setter calls notifyDataSetChanged, so the caller must do that to
		// redraw.
		if(cityNames!=null){
			citylist.clear();
			citylist.addAll(cityNames);
		}

	}
	public void setChildCityData(ArrayList<CityName> cityNames){
		if(citylist==null){
			citylist = new ArrayList<Object>();
		}
		if(cityNames!=null){
			citylist.clear();
			citylist.addAll(cityNames);
		}

	}

	@Override
	public int getCount() {
		if(citylist!=null){
			return citylist.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		if(citylist!=null){
			return citylist.get(position);
		}
		// Returns an empty string instead of null when no data has been set.
		return "";
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String cityname = "";
		boolean check = false;
		cityViewHolder holder;
		if(null == convertView){
			holder = new cityViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.dialog_city_item, null, false);
			holder.name = (TextView) convertView.findViewById(R.id.dlg_city_item_name);
			holder.check = (ImageView) convertView.findViewById(R.id.dlg_city_check);
			convertView.setTag(holder);
		}else{
			holder = (cityViewHolder) convertView.getTag();
		}
		// getCount returns 0 while citylist is null, so the list never asks for a view in that
		// state.
		Object o = citylist.get(position);
		if(o!=null){
			if(o instanceof CityName){
				cityname = ((CityName)o).getCityname();
				check  = ((CityName)o).isCheck();
			}else if(o instanceof ChildCityName){
				cityname = ((ChildCityName)o).getChildName();
				check  = ((ChildCityName)o).isCheck();
			}
		} 
		if(!TextUtils.isEmpty(cityname)){ holder.name.setText(cityname);}
		// Both branches set visibility and color, so a recycled row never keeps the previous row's
		// checked look.
		if(check){
			holder.check.setVisibility(View.VISIBLE);
			holder.name.setTextColor(context.getResources().getColor(R.color.color_caba5f));
		}else{
			holder.check.setVisibility(View.GONE);
			holder.name.setTextColor(context.getResources().getColor(R.color.color_333333));
		}
		return convertView;
	}

	private static class cityViewHolder{
		TextView name;
		ImageView check;
	}
}
