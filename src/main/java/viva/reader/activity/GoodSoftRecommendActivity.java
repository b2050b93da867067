/*
 * Shows a recommended-software list with a back button. onCreate must create the list in
 * getDataFromServer before initData adds ten identical models built from fixed strings, and before
 * init attaches GoodSoftAdapter, whose count and rows read that same list. Each row fills its
 * description, time and count text from its model.
 */
package viva.reader.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import viva.reader.R;
import viva.reader.meta.GoodSoftModel;

public class GoodSoftRecommendActivity extends BaseFragmentActivity implements View.OnClickListener {
	private ListView goodsoft_list;
	private ArrayList<GoodSoftModel> goodSofts;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goodsoft);
		
		getDataFromServer();
		initData();
		init();	
	}
	/**
	 * Binds back to finish and attaches a new adapter over goodSofts.
	 */
	public void init(){
		findViewById(R.id.goodsoft_back).setOnClickListener(GoodSoftRecommendActivity.this);
		goodsoft_list = (ListView) findViewById(R.id.goodsoft_list);
		goodsoft_list.setAdapter(new GoodSoftAdapter());
	}
	
	/**
	 * Only creates an empty list; initData and the adapter depend on it existing.
	 */
	public void getDataFromServer(){
		goodSofts = new ArrayList<GoodSoftModel>();
	}
	
	public void initData(){
		for (int i = 0; i < 10; i++) {
			GoodSoftModel goodSoftModel = new GoodSoftModel("", "真好用", "1,000", "1年前");
			goodSofts.add(goodSoftModel);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goodsoft_back:
			finish();
			break;
		}
	}
	
	class GoodSoftAdapter extends BaseAdapter{
		class Item{
			ImageView goodsoft_image;
			TextView goodsoft_desc;
			TextView goodsoft_time;
			TextView goodsoft_count;
		}

		@Override
		public int getCount() {
			return goodSofts.size();
		}

		/**
		 * Returns the position itself rather than the model; getView reads goodSofts directly.
		 */
		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final Item holder;
			// Rows are reused: a view is inflated and its children cached in an Item tag only when
			// convertView is null; otherwise the cached Item is taken back from the tag.
			if(convertView == null){
				holder = new Item();
				convertView = LayoutInflater.from(GoodSoftRecommendActivity.this).inflate(R.layout.activity_goodsoft_listview_item, null);
				holder.goodsoft_image = (ImageView) convertView.findViewById(R.id.goodsoft_image);
				holder.goodsoft_desc = (TextView) convertView.findViewById(R.id.goodsoft_desc);
				holder.goodsoft_time = (TextView) convertView.findViewById(R.id.goodsoft_time);
				holder.goodsoft_count = (TextView) convertView.findViewById(R.id.goodsoft_count);
				convertView.setTag(holder);
			}else{
				holder = (Item) convertView.getTag();
			}
			
			holder.goodsoft_desc.setText(goodSofts.get(position).getDesc());
			holder.goodsoft_time.setText(goodSofts.get(position).getTime());
			holder.goodsoft_count.setText(goodSofts.get(position).getCount());
			return convertView;
		}
		
	}
}
