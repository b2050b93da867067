/*
 * Builds a two-pane discover screen with a menu of SubscriptionSet categories on the left. The
 * right pane is either a flat list of subscriptions or an expandable list of nested sets. The
 * categories come from newInstance or, if none were given, from the user's second subscription
 * set. initAdapter chooses the starting pane from isLocationMag and from which category has id 2.
 * The menu click handler then swaps the highlight, the data and the visible pane per category.
 * initUserSub writes the user's subscription count, and syncData reloads the categories and
 * refreshes the adapter of the selected one.
 */
package viva.reader.fragment.discover;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import viva.reader.R;
import viva.reader.activity.SearchActivity;
import viva.reader.adapter.discover.DiscoverDetailAdapter;
import viva.reader.adapter.discover.DiscoverDetailExpandableAdapter;
import viva.reader.adapter.discover.DiscoverMenuAdapter;
import viva.reader.app.VivaApplication;
import viva.reader.db.DAOFactory;
import viva.reader.fragment.BaseFragment;
import viva.reader.meta.Login;
import viva.reader.meta.guidance.Subscription;
import viva.reader.meta.guidance.SubscriptionSet;
import viva.reader.meta.search.SearchAdModel;

public class DiscoverTotalFragment extends BaseFragment implements View.OnClickListener {

	private DiscoverMenuAdapter menuAdapter;
	public DiscoverDetailAdapter detailAdapter;
	public DiscoverDetailExpandableAdapter detailExpandableAdapter;
	ListView mMenuList;
	ListView mDetailList;
	ExpandableListView mDetailExpandableList;

	private ImageView discover_no_content;
	public Boolean isLocationMag;
	private boolean isExpandReport;

	private ArrayList<SubscriptionSet> mData;
	private EditText editText;
	private SearchAdModel searchAdModel;
	private RelativeLayout detail_list_layout;
	private TextView user_sub;

	public static DiscoverTotalFragment newInstance(ArrayList<SubscriptionSet> list, boolean isLocationMag) {
		DiscoverTotalFragment fragment = new DiscoverTotalFragment();
		// mData and isLocationMag are set as fields, not arguments, so they are lost if the system
		// recreates the fragment; mData then falls back to the user's data, and a null
		// isLocationMag is treated as false in initAdapter.
		fragment.mData = list;
		fragment.isLocationMag = isLocationMag;
		return fragment;
	}

	/**
	 * The host activity may implement this interface, and onAttach keeps it in
	 * subChangeToOfficial.
	 */
	public interface NodifySubChangeToOfficial{
		void nodifySubChangeToOfficial();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A failed cast is only printed, so subChangeToOfficial stays null when the activity does
		// not implement the interface.
		try {
			subChangeToOfficial=(NodifySubChangeToOfficial)activity;
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
	}
	public NodifySubChangeToOfficial subChangeToOfficial;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		LayoutInflater  mInflater = LayoutInflater.from(getActivity());
		View view = mInflater.inflate(R.layout.fragment_discover_total, null);
		editText = (EditText) view.findViewById(R.id.discover_more_search);
		// Input type 0 is InputType.TYPE_NULL, so the box takes no typed text, and search is
		// reached through discover_to_search.
		editText.setInputType(0);
		mMenuList = (ListView) view.findViewById(R.id.menu_list);
		mDetailList = (ListView) view.findViewById(R.id.detail_list);
		mDetailExpandableList = (ExpandableListView) view.findViewById(R.id.detail_list_expandable);
		detail_list_layout= (RelativeLayout) view.findViewById(R.id.detail_list_layout);
		user_sub=(TextView) view.findViewById(R.id.discover_user_sub);
		discover_no_content = (ImageView) view.findViewById(R.id.discover_no_content);
		view.findViewById(R.id.discover_back).setOnClickListener(this);
		view.findViewById(R.id.discover_to_search).setOnClickListener(this);

		if (mData == null) {
			// Index 1 of the user's subscription sets supplies the categories, so the user must
			// hold at least two sets.
			mData = (ArrayList<SubscriptionSet>) ((SubscriptionSet) VivaApplication.getUser(getActivity()).getSubscriptionSet().get(1)).getChildren();
		}
		initAdapter();
		return view;
	}

	/**
	 * A category with id 2 holds nested SubscriptionSets and feeds the expandable adapter, and
	 * other categories feed the flat adapter. Both adapters are built up front so menu clicks can
	 * later switch between them.
	 */
	private void initAdapter() {
		if (!Boolean.TRUE.equals(isLocationMag)) {
			menuAdapter = new DiscoverMenuAdapter(getActivity(), mData,0);
			// In normal mode the first category is selected. If it is not id 2, the flat list
			// shows it and the expandable adapter takes the first later id-2 category. For
			// example, ids [5, 2, 7] give the flat list category 5 and the expandable adapter
			// category 2.
			if (mData.get(0).getId()!=2) {
				detailAdapter = new DiscoverDetailAdapter(getActivity(), (ArrayList)mData.get(0).getChildren(),user_sub,getFragmentManager());
				for(int i=1;i<mData.size();i++){
					if (mData.get(i).getId()==2){
						detailExpandableAdapter = new DiscoverDetailExpandableAdapter(getActivity(), (ArrayList)mData.get(i).getChildren(),getFragmentManager());
						break;
					}
				}
				detail_list_layout.setVisibility(View.VISIBLE);
				mDetailExpandableList.setVisibility(View.GONE);
			} else {
				// If the first category is id 2, the expandable list shows it and the flat adapter
				// takes the first later category whose id is not 2.
				detailExpandableAdapter = new DiscoverDetailExpandableAdapter(getActivity(), (ArrayList)mData.get(0).getChildren(),getFragmentManager());
				for(int i=1;i<mData.size();i++){
					if (mData.get(i).getId()!=2){
						detailAdapter = new DiscoverDetailAdapter(getActivity(), (ArrayList)mData.get(i).getChildren(),user_sub,getFragmentManager());
						break;
					}
				}
				detail_list_layout.setVisibility(View.GONE);
				mDetailExpandableList.setVisibility(View.VISIBLE);
			}
		} else {
			// In location magazine mode, k is the index of the first id-2 category, or 0 if none
			// exists, and the menu opens with that row highlighted. For example, ids [5, 7, 2]
			// give k = 2. Both adapters are built from that same category, and only the expandable
			// list is shown.
			int k = 0;
			for (int i = 0; i < mData.size(); i++) {
				if (mData.get(i).getId() == 2) {
					detailExpandableAdapter = new DiscoverDetailExpandableAdapter(getActivity(), (ArrayList)mData.get(i).getChildren(),getFragmentManager());
					k = i;
					break;
				}
			}
			menuAdapter = new DiscoverMenuAdapter(getActivity(), mData, k);
			for(int i=0;i<mData.size();i++){
				if (mData.get(i).getId()==2){
					detailAdapter = new DiscoverDetailAdapter(getActivity(), (ArrayList)mData.get(i).getChildren(),user_sub,getFragmentManager());
					break;
				}
			}

			mDetailExpandableList.setVisibility(View.VISIBLE);
			user_sub.setVisibility(View.GONE);
			detail_list_layout.setVisibility(View.GONE);
		}

		mMenuList.setAdapter(menuAdapter);
		mDetailList.setAdapter(detailAdapter);
		mDetailExpandableList.setAdapter(detailExpandableAdapter);

		// Opens the first group so the expandable pane does not start fully collapsed.
		if (mDetailExpandableList.getCount() > 0) {
			mDetailExpandableList.expandGroup(0);
		}
		isExpandReport = true;

		mMenuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getChildAt works on visible rows only, so the previous row is looked up relative
				// to the first visible position and skipped when it is scrolled off screen.
				View c = parent.getChildAt(menuAdapter.lastSelect - parent.getFirstVisiblePosition());
				if (c != null) {
					((ImageView) c.findViewById(R.id.discover_menu_isSelect_left)).setVisibility(View.GONE);
					((TextView) c.findViewById(R.id.discover_menu_title)).setSelected(false);
				}
				View b = view;
				((ImageView) b.findViewById(R.id.discover_menu_isSelect_left)).setVisibility(View.VISIBLE);
				((TextView) b.findViewById(R.id.discover_menu_title)).setSelected(true);
				// syncData reads lastSelect to decide which category to refresh.
				menuAdapter.lastSelect = position;

				SubscriptionSet subscriptionSet = mData.get(position);
				int childCount = subscriptionSet.getChildCount();
				if (childCount > 0) {
					discover_no_content.setVisibility(View.GONE);
					Object o=subscriptionSet.getChildren().get(0);
					// The class of the first child chooses the pane. This relies on the matching
					// adapter having been built in initAdapter, since setData is called on it
					// directly.
					if(o instanceof SubscriptionSet){
						detailExpandableAdapter.setData((ArrayList<SubscriptionSet>) subscriptionSet.getChildren());
						detailExpandableAdapter.notifyDataSetChanged();
						if (mDetailExpandableList.getCount() > 0) {
							mDetailExpandableList.expandGroup(0);
						}
						detail_list_layout.setVisibility(View.GONE);
						mDetailExpandableList.setVisibility(View.VISIBLE);
					}
					else{
						ArrayList<Subscription> mList = (ArrayList<Subscription>)subscriptionSet.getChildren();
						detailAdapter.setData(mList);
						detailAdapter.notifyDataSetChanged();
						detail_list_layout.setVisibility(View.VISIBLE);
						mDetailExpandableList.setVisibility(View.GONE);
						int type=DAOFactory.getUserDAO().getUser(Login.getLoginId(getActivity())).getUser_type();
						// User types 2, 3, 4 and 5 never see the counter, which is the same set
						// initUserSub skips.
						if ((type==2||type==3||type==5||type==4)) {
							user_sub.setVisibility(View.GONE);
						}else{
						if (mList!=null) {
							int itemType=mList.get(0).getType();
							// The counter is shown only when the list starts with a type 1 or 8
							// subscription, which are the types initUserSub counts.
							if ((itemType==1||itemType==8)) {
								initUserSub();
								user_sub.setVisibility(View.VISIBLE);
							}else{
								user_sub.setVisibility(View.GONE);
							}
						}
					}
					}
				}else{
					// For an empty category both panes hide and the placeholder slides in. With
					// fillAfter false, the placeholder returns to its laid-out position when the
					// animation ends.
					Animation mAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.right_in);
					mAnimation.setFillAfter(false);
					discover_no_content.setVisibility(View.VISIBLE);
					discover_no_content.startAnimation(mAnimation);
					user_sub.setVisibility(View.GONE);
					mDetailExpandableList.setVisibility(View.GONE);
					detail_list_layout.setVisibility(View.GONE);
				}
			}
		});
		initUserSub();
	}

	// shows how many subscriptions of type 1 or 8 the user has out of the allowed total
	public void initUserSub(){
		int type=DAOFactory.getUserDAO().getUser(Login.getLoginId(getActivity())).getUser_type();
		if (!(type==3||type==2||type==4||type==5)) {
			// For example, three type-1 and one type-8 subscriptions with a stored count of 10
			// give a text ending "4/10个". For skipped user types the view is left as it was.
			int total=DAOFactory.getUserDAO().getUser(Login.getLoginId(getActivity())).getUser_sub_count();
			int sub_sum=0;
			for (Subscription subscription:VivaApplication.getUser(getActivity()).getmSubScription()) {
				if (subscription.getType()==1||subscription.getType()==8) {
					sub_sum++;
				}
			}
			user_sub.setVisibility(View.VISIBLE);
			user_sub.setText(getResources().getString(R.string.sub_you_have_sub)+sub_sum+"/"+total+"个");
		}
	}

	/**
	 * Rereads the same source as the fallback in onCreateView. The index lastSelect must still
	 * exist in the new list, and its id again chooses between the expandable and flat adapters.
	 */
	public void syncData() {
		mData =  (ArrayList<SubscriptionSet>) ((SubscriptionSet) VivaApplication.getUser(getActivity()).getSubscriptionSet().get(1)).getChildren();
		if (mData.get(menuAdapter.lastSelect).getId() == 2) {
			detailExpandableAdapter.syncData((ArrayList) mData.get(menuAdapter.lastSelect).getChildren());
		} else {
			detailAdapter.syncData((ArrayList) mData.get(menuAdapter.lastSelect).getChildren());
		}
		user_sub.setVisibility(View.GONE);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.discover_back:
				getActivity().finish();
				break;
			case R.id.discover_to_search:
				// When an ad model exists, its ad, its id as a string and its show url are passed
				// to SearchActivity.
				if (searchAdModel == null) {
					SearchActivity.invoke(getActivity(), null, null, null);
				} else {
					SearchActivity.invoke(getActivity(), searchAdModel.getAd(), String.valueOf(searchAdModel.getId()),
									searchAdModel.getShowurl());
				}
				break;
			default:
				break;
		}
	}
}
