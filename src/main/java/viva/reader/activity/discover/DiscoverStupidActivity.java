/*
 * Hosts a three-tab subscription screen that swaps a magazine, interest or media fragment into one
 * container and keeps the tab highlight in step. onCreate reads the user's subscription tree into
 * per-tab lists, shows the magazine tab, and starts a background fetch of a search ad that the
 * search button uses once it arrives. onResume re-reads the tree and pushes the new lists into
 * whichever fragment is showing. finish hands a runnable to AppUtil that uploads pending
 * subscription actions before the screen closes.
 */
package viva.reader.activity.discover;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import viva.reader.R;
import viva.reader.activity.BaseFragmentActivity;
import viva.reader.activity.SearchActivity;
import viva.reader.app.VivaApplication;
import viva.reader.db.DAOFactory;
import viva.reader.db.SubscriptionDAO;
import viva.reader.fragment.discover.DiscoverInterestFragment;
import viva.reader.fragment.discover.DiscoverMagFragment;
import viva.reader.fragment.discover.DiscoverMediaFragment;
import viva.reader.meta.Login;
import viva.reader.meta.guidance.Subscription;
import viva.reader.meta.guidance.SubscriptionSet;
import viva.reader.meta.search.SearchAdModel;
import viva.reader.network.HttpHelper;
import viva.reader.network.Result;
import viva.reader.util.AppUtil;

/**
 * 发现频道订阅 activity
 * 
 */
@Deprecated 
public class DiscoverStupidActivity extends BaseFragmentActivity implements View.OnClickListener{
	private static final int PAGE_MAG = 1;
	private static final int PAGE_INTEREST = 2;
	private static final int PAGE_MEDIA= 3;
	private TextView mag;
	private TextView interest;
	private TextView media;
	/**
	 * Tab now shown; onClick compares against it to avoid replacing a fragment that is already
	 * displayed, and setTabSelect and onResume both branch on it.
	 */
	private int pageID;
	private DiscoverMagFragment magFragment;
	private DiscoverInterestFragment interestFragment;
	private ArrayList<SubscriptionSet> magData;
	private ArrayList<Subscription> interestData;
	private SubscriptionSet mediaData;
	/**
	 * Children of the second top-level subscription set, which initData splits into the per-tab
	 * fields.
	 */
	private ArrayList<SubscriptionSet> mData;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discover_stupid);
		initView();
		initData();
		mag.setSelected(true);
		interest.setSelected(false);
		magFragment = DiscoverMagFragment.newInstance(magData);
		AppUtil.replaceFrament(R.id.discover_layout, getSupportFragmentManager(), magFragment, false);
		pageID = PAGE_MAG;
		HttpTask task = new HttpTask();
		AppUtil.startTask(task, "");
	}

	/**
	 * Picks categories by id: id 2 gives the magazine children, id 1 the interest children, id 10
	 * the whole media set. A missing id leaves its field at its previous value, which is null on
	 * the first call.
	 */
	private  void initData(){
		// Needs at least two top-level sets; with fewer, get(1) throws IndexOutOfBoundsException.
		mData = VivaApplication.getUser(this).getSubscriptionSet().get(1).getChildren();
		for(int i = 0; i<mData.size(); i++){
			int id = mData.get(i).getId(); //大类id
			if(id == 2){
				magData = mData.get(i).getChildren();
			}
			if(id == 1){
				interestData = mData.get(i).getChildren();
			}
			if(id == 10){
				mediaData = mData.get(i);
			}
		}
	}

	private void initView() {
		findViewById(R.id.discover_to_search).setOnClickListener(this);
		findViewById(R.id.discover_back).setOnClickListener(this);
		mag = (TextView) findViewById(R.id.discover_mag);
		mag.setOnClickListener(this);
		interest = (TextView) findViewById(R.id.discover_interest);
		interest.setOnClickListener(this);
		media = (TextView) findViewById(R.id.discover_media);
		media.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.discover_back:
			finish();
			break;
		case R.id.discover_to_search:
			// searchAdModel stays null until HttpTask succeeds, so a tap before that, or after a
			// failed fetch, opens search without an ad.
			if(searchAdModel == null){
				SearchActivity.invoke(this, null, null, null);
			}else{
				SearchActivity.invoke(this, searchAdModel.getAd(), String.valueOf(searchAdModel.getId()), searchAdModel.getShowurl());
			}
			break;
		case R.id.discover_mag:
			if (pageID != PAGE_MAG) {
				magFragment = DiscoverMagFragment.newInstance(magData);
				AppUtil.replaceFrament(R.id.discover_layout, getSupportFragmentManager(), magFragment, false);
				pageID = PAGE_MAG;
			}
			setTabSelect();
			break;
		case R.id.discover_interest:
			if (pageID !=   PAGE_INTEREST) {
				interestFragment = DiscoverInterestFragment.newInstance(interestData);
				AppUtil.replaceFrament(R.id.discover_layout, getSupportFragmentManager(), interestFragment, false);
				pageID = PAGE_INTEREST;
			}
			setTabSelect();
			break;
		case R.id.discover_media:
			if (pageID !=   PAGE_MEDIA) {
				DiscoverMediaFragment discoverMediaFragment = new DiscoverMediaFragment();
				AppUtil.replaceFrament(R.id.discover_layout, getSupportFragmentManager(), discoverMediaFragment, false);
				pageID = PAGE_MEDIA;
			}
			setTabSelect();
			break;
		}
	}

	/**
	 * Highlights only the tab that matches pageID and clears the other two; an unknown pageID
	 * changes nothing.
	 */
	private void setTabSelect(){
		switch (pageID) {
		case PAGE_MAG:
			interest.setSelected(false);
			media.setSelected(false);
			mag.setSelected(true);
			break;
		case PAGE_INTEREST:
			mag.setSelected(false);
			media.setSelected(false);
			interest.setSelected(true);
			break;
		case PAGE_MEDIA:
			mag.setSelected(false);
			interest.setSelected(false);
			media.setSelected(true);
			break;
		}
	}

	@Override
	public void finish() {
		// The upload is started before super.finish, so every close that goes through finish,
		// including the back button, submits pending actions.
		AppUtil.startUnImportTask(commitSubTask);
		super.finish();
		overridePendingTransition(R.anim.page_forward_in, R.anim.page_forward_out);
	}

	/**
	 * Reads the locally recorded subscribe actions and, if there are any, submits them. Only when
	 * the server returns true is the cache for the login id deleted, so a failed submit keeps the
	 * actions.
	 */
	Runnable commitSubTask = new Runnable() {
		@Override
		public void run() {
			VivaApplication.getUser(DiscoverStupidActivity.this);
			if(Login.searchSubscribeAction(DiscoverStupidActivity.this).size() > 0){
				VivaApplication.getUser(DiscoverStupidActivity.this);
				ArrayList<Subscription> subscriptions = Login.searchSubscribeAction(DiscoverStupidActivity.this);
				Result<Boolean> result = new HttpHelper().submitSub(subscriptions);
				if(result.getData()){
					SubscriptionDAO subscriptionDAO = DAOFactory.getSubscriptionDAO();
					VivaApplication.getUser(DiscoverStupidActivity.this);
					subscriptionDAO.deleteAllCache(Login.getLoginId(DiscoverStupidActivity.this));
				}
			}
		}
	};
	private SearchAdModel searchAdModel;
	class HttpTask extends  AsyncTask<String, Void, Result<SearchAdModel>> {
		@Override
		protected Result<SearchAdModel> doInBackground(String... params) {
			return new HttpHelper().getSearchAd();
		}
		@Override
		protected void onPostExecute(Result<SearchAdModel> result) {
			// Only code 0 stores the ad; any other code leaves searchAdModel unchanged.
			if(result.getCode() == 0 ){
				searchAdModel = result.getData();
			}
		}
	}
	
	@Override
	protected void onResume() {
		// Re-reading picks up subscription changes made while this screen was hidden. Only the
		// magazine and interest tabs are refreshed, and the pageID check keeps interestFragment
		// from being touched before that tab has been opened.
		initData();
		// onResume also runs right after onCreate, so the fresh magazine fragment is updated once
		// with the same data.
		if(pageID ==PAGE_MAG){
			magFragment.mData = magData;
			magFragment.updateUI();
		}else if(pageID == PAGE_INTEREST){
			interestFragment.interests = interestData;
			interestFragment.updateUI();
		}
		super.onResume();
	}

}
