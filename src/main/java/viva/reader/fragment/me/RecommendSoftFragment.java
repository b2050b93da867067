/*
 * Shows a list of recommended apps, fetched by an AsyncTask started from onCreateView while a
 * loading dialog is shown. When the task finishes, a negative result code goes to fail, which
 * shows the empty text and a toast, and anything else goes to success, which stores the models and
 * attaches an adapter. Tapping a row opens its URL in an outside app when it is a network URL.
 * onResume hides the home tabs and onDestroyView shows them again.
 */
package viva.reader.fragment.me;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import viva.reader.R;
import viva.reader.fragment.BaseFragment;
import viva.reader.fragment.LoadingDialogFragment;
import viva.reader.glideutil.GlideUtil;
import viva.reader.home.TabHome;
import viva.reader.meta.me.RecommendSoftModel;
import viva.reader.network.Result;
import viva.reader.util.AppUtil;
import viva.reader.widget.ToastUtils;

public class RecommendSoftFragment extends BaseFragment implements
		AdapterView.OnItemClickListener {
	private ListView recommend_soft_lv;
	private TextView recommend_soft_tv;
	/**
	 * Null until success runs; the adapter and onItemClick both read this field directly.
	 */
	private List<RecommendSoftModel> mRecommendSoftModels;
	public static RecommendSoftFragment newInstance(){
		RecommendSoftFragment  fragment = new RecommendSoftFragment();
		return fragment;
	}
	
	public RecommendSoftFragment() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        View views = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_me_recomment_soft, null);
		recommend_soft_lv = (ListView) views.findViewById(R.id.recomment_soft_list);
		recommend_soft_lv.setOnItemClickListener(this);
		recommend_soft_tv = (TextView) views.findViewById(R.id.me_recomment_soft_tv);
		
		// These title views belong to the host activity's layout, so that activity must contain
		// both ids.
		ImageView mMeTitle = (ImageView) getActivity().findViewById(R.id.me_title);
		mMeTitle.setBackgroundResource(R.drawable.my_activity_left_btn);
		
		TextView mMeCenterTitle = (TextView) getActivity().findViewById(R.id.me_center_title);
		mMeCenterTitle.setText(R.string.setting_recommentsoft);
		
		mMeTitle.setVisibility(View.VISIBLE);
		
		
		//getdata
		AppUtil.startTask(new HttpTask(), new String[]{""});
		
		return views;
	}

	@Override
	public void onDestroyView() {
		TabHome.show();
		super.onDestroyView();
	}
	
	
	/**
	 * Hides the home tab bar while this screen is showing; onDestroyView brings it back.
	 */
	@Override
	public void onResume() {
		getActivity().findViewById(R.id.me_header).setVisibility(View.VISIBLE);
		TabHome.hide();
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Resets to list shown and empty text hidden, then swaps them back if the data is empty, so
	 * the text appears only for zero models.
	 */
	public void success(Result<ArrayList<RecommendSoftModel>> results) {
        if(!recommend_soft_lv.isShown()){
            recommend_soft_lv.setVisibility(View.VISIBLE);
        }
        if(recommend_soft_tv.isShown()){
        	recommend_soft_tv.setVisibility(View.GONE);
        }
        // Must be assigned before setAdapter below, because the adapter counts and binds from this
        // field.
        mRecommendSoftModels = results.getData();
        if(mRecommendSoftModels.size() == 0){
            recommend_soft_lv.setVisibility(View.GONE);
            recommend_soft_tv.setVisibility(View.VISIBLE);
        }
		RecommendSoftAdapter  adapters = new RecommendSoftAdapter();
		recommend_soft_lv.setAdapter(adapters);
	}
	
	/**
	 * getActivity is checked because the fragment may already be detached when the task finishes.
	 */
	public void fail(Result<ArrayList<RecommendSoftModel>> results) {
        recommend_soft_lv.setVisibility(View.GONE);
        recommend_soft_tv.setVisibility(View.VISIBLE);
        if(getActivity() != null)
            ToastUtils.instance().showTextToast(getActivity(), R.string.error_phone_signal);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long rowid) {
		// Uses the list position to index the models, matching the order in which the adapter
		// binds them.
		String url = mRecommendSoftModels.get(position).getUrl();
		if(url!=null&&!TextUtils.isEmpty(url)){
			// isNetworkUrl accepts only http and https URLs; anything else gets a toast, and null
			// or empty URLs do nothing.
			if(!URLUtil.isNetworkUrl(url)){
				ToastUtils.instance().showTextToast(R.string.incrrect_url);
				return;
			}
		    Intent intent = new Intent(Intent.ACTION_VIEW);
		    intent.setData(Uri.parse(url));
		    getActivity().startActivity(intent);
		}
	}
	
	 class RecommendSoftAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mRecommendSoftModels.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not a model, so code that needs the model must index
			// mRecommendSoftModels.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Item item = null;;
			if(convertView == null){
				item = new Item();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_me_recomment_soft_item, null);
				item.recommend_soft_icon = (ImageView)convertView.findViewById(R.id.recomment_soft_icon);
				item.recommend_soft_title = (TextView)convertView.findViewById(R.id.recomment_soft_title);
				item.recommend_soft_desc = (TextView)convertView.findViewById(R.id.recomment_soft_desc);
				convertView.setTag(item);
			}else{
				item = (Item) convertView.getTag();
			}
			item.recommend_soft_desc.setText(mRecommendSoftModels.get(position).getDesc());
			item.recommend_soft_title.setText(mRecommendSoftModels.get(position).getName());
			// Loads the icon through Glide using this fragment as the lifecycle owner.
			GlideUtil.loadImage(RecommendSoftFragment.this, mRecommendSoftModels.get(position).getIcon(), 0.1f, 0, item.recommend_soft_icon,null);
			return convertView;
		}
		
		class Item{
			ImageView recommend_soft_icon;
			TextView recommend_soft_title;
			TextView recommend_soft_desc;
		}
		
	}

    /**
     * Runs the fetch off the main thread; the dialog is shown in onPreExecute and dismissed in
     * onPostExecute, both on the main thread.
     */
    class HttpTask extends AsyncTask<String, Void, Result<ArrayList<RecommendSoftModel>>> {

        /**
         * The dialog instance is taken when the task is constructed, before execution starts.
         */
        LoadingDialogFragment dia = LoadingDialogFragment.getLoadingDialogInstance();

        @Override
        protected void onPreExecute() {
        	dia.show(getFragmentManager(), "loading");
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Result<ArrayList<RecommendSoftModel>> result) {
            if (dia != null) {
                dia.dismissAllowingStateLoss1();
            }
            // A negative code means failure; zero and positive codes are both treated as success.
            if (result.getCode() < 0) {
                fail(result);
            } else {
            	success(result);
            }
        }

        @Override
        protected Result<ArrayList<RecommendSoftModel>> doInBackground(String... params) {
            return null;
        }
    }
}
