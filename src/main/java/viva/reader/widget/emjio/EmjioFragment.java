/*
 * Shows one EmjioBean's emoticons as a four-column grid and sends a tapped one through the hosting
 * LiveDetailActivity. invoke stores the bean in the arguments. onCreate reads it back, and
 * onCreateView then builds the grid and its adapter from it. onAttach stores the activity as
 * context, which the adapter and click handler use. The click cast means the host must be a
 * LiveDetailActivity.
 */
package viva.reader.widget.emjio;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.Serializable;
import java.util.ArrayList;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.fragment.BaseFragment;
import viva.reader.glideutil.GlideUtil;
import viva.reader.liveroom.activity.LiveDetailActivity;
import viva.reader.util.ViewHolderUtils;

public class EmjioFragment extends BaseFragment {
	Context context;
	EmjioBean emjio;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			
			Bundle savedInstanceState) {
		View inflate = inflater.inflate(R.layout.emjiolayout, container, false);

		setData(inflate);
		return inflate;
	}

	void setData(View v) {
		GridView mGv = (GridView) v;
		mGv.setNumColumns(4);
		// Negative spacing pulls the columns closer together; on a 720 px wide screen it is
		// -(720*13/180) = -52 px.
		mGv.setHorizontalSpacing(-(VivaApplication.config.getWidth() * 13 / 180));
		mGv.setVerticalSpacing(38);
		mGv.setAdapter(new MyAdapter(emjio));
		mGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (parent != null) {
					MyAdapter adapter = (MyAdapter) parent.getAdapter();
					if (adapter != null) {
						// Only package ids "1" to "4" send anything; for those the matching suffix
						// is removed, e.g. "smile_2" in package "2" is sent as "smile".
						Emjio obj = (Emjio) adapter.getItem(position);
						// Strip the package suffix from the image id before sending
						if(obj.messageImagePackageId.equals("1")) {
							((LiveDetailActivity) context).sendEmjio(
									obj.messageImagePackageId,
									obj.messageImageId.replace("_1", ""));
						} else if(obj.messageImagePackageId.equals("2")) {
							((LiveDetailActivity) context).sendEmjio(
									obj.messageImagePackageId,
									obj.messageImageId.replace("_2", ""));
						} else if(obj.messageImagePackageId.equals("3")) {
							((LiveDetailActivity) context).sendEmjio(
									obj.messageImagePackageId,
									obj.messageImageId.replace("_3", ""));
						} else if(obj.messageImagePackageId.equals("4")) {
							((LiveDetailActivity) context).sendEmjio(
									obj.messageImagePackageId,
									obj.messageImageId.replace("_4", ""));
						}
							
					}
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Depends on invoke having set the arguments; onCreate runs before onCreateView, so the
		// bean is ready when the adapter is built.
		emjio = (EmjioBean) getArguments().getSerializable("emjio");

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept for inflating cells, loading images and reaching sendEmjio.
		this.context = activity;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * Builds the fragment with its bean in the arguments, so the framework can recreate it with
	 * the same data.
	 */
	public static EmjioFragment invoke(EmjioBean obj) {
		EmjioFragment emjioFragment = new EmjioFragment();
		Bundle data = new Bundle();
		data.putSerializable("emjio", obj);
		emjioFragment.setArguments(data);
		return emjioFragment;
	}

	/**
	 * Supplies square image cells, with spacer views above the first row and below the last
	 * partial row.
	 */
	class MyAdapter extends BaseAdapter {

		ArrayList<Emjio> list;
		int size;
		EmjioBean emjio;
		ImageView imageView;
/**
 * Cell edge in pixels, e.g. 720*23/144 = 115 on a 720 px screen.
 */
int width=VivaApplication.config.getWidth()*23/144;
View top_empty;
View bottom_empty;
/**
 * For 10 items this is 10-10%4 = 8, so positions 8 and 9 show the bottom spacer.
 */
int bottom_index;
		public MyAdapter(EmjioBean emjio) {
			super();
			this.emjio = emjio;
			list = this.emjio.list;
			this.size = (list == null) ? 0 : list.size();
			// Index of the first item in the last (partial) row
			bottom_index=size-size%4;
		

		}

		@Override
		public int getCount() {
			return size;
		}

		@Override
		public Object getItem(int position) {
			return (list == null) ? 0 : (Serializable) list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.emjioimage, parent, false);

			}
			imageView = (ImageView) ViewHolderUtils.getViewHolderView(convertView,
					R.id.emjio_center);
			top_empty= ViewHolderUtils.getViewHolderView(convertView, R.id.top);
			bottom_empty= ViewHolderUtils.getViewHolderView(convertView, R.id.bottom);
			// Both spacers are set on every call because recycled views keep their old visibility;
			// positions 0 to 3 form the first row.
			top_empty.setVisibility(position<4?View.VISIBLE:View.GONE);
			bottom_empty.setVisibility(position<bottom_index?View.GONE:View.VISIBLE);
			// The cast needs the image's parent in the cell layout to be a LinearLayout.
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
			layoutParams.height = width;
			layoutParams.width = width;
			imageView.setLayoutParams(layoutParams);
			
			// Loads the item's resource image at the same square size.
			GlideUtil.loadEmjioImg(context, list.get
					(position).resId, 1, R.color.color_04000000, imageView,width,width,false);
			return convertView;
		}

	}
}
