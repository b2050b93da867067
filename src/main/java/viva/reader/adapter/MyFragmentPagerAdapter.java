/*
 * Supplies the pages of a ViewPager from a list of integer type tags, each naming one of the
 * fragments handed to a constructor. The four constructors fill different subsets of the fragment
 * fields. getItem calls methods on the chosen fragment directly, so the types list must hold only
 * tags whose fragment that constructor received. getItem also records each page in
 * scrollTabHolders by position and gives it the shared ScrollTabHolder, which
 * setTabHolderScrollingContent must set first. getItemPosition uses a countdown armed by
 * resetOldCount, so the next notifyDataSetChanged recreates up to four pages.
 */
package viva.reader.adapter;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.util.SparseArrayCompat;
import android.util.SparseArray;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.List;

import viva.reader.fragment.community.CommunityFansFragment;
import viva.reader.fragment.community.CommunityFriendsFragement;
import viva.reader.fragment.community.CommunityGgBoyFragment;
import viva.reader.fragment.community.CommunityHomepPageFragement;
import viva.reader.fragment.community.CommunityMasterFragement;
import viva.reader.fragment.community.CommunitySquareFragement;
import viva.reader.fragment.community.CommunityTrackFragment;
import viva.reader.fragment.topic.TopicFragment;
import viva.reader.widget.ScrollTabHolder;

public class MyFragmentPagerAdapter extends FragmentStatePagerAdapter {
	/**
	 * Listener passed to each fragment in getItem; null until setTabHolderScrollingContent is
	 * called.
	 */
	ScrollTabHolder scrollTabHolder;
	
	private CommunityHomepPageFragement homepageFragment;
	private CommunityTrackFragment trackFragment;
	private CommunityGgBoyFragment ggBoyFragment;
	private CommunityFansFragment fansFragment;
	
	private CommunityMasterFragement masterFragment;
	
	/**
	 * Weak references keyed by position, so an entry reads as null once its fragment has been
	 * garbage-collected.
	 */
	private SparseArray<WeakReference<Fragment>> cachedFragments = new SparseArray<WeakReference<Fragment>>();
	List<Integer> types;
	/**
	 * Number of getItemPosition calls still to answer POSITION_NONE.
	 */
	private int pendingResets;
	private Fragment primaryFragment;
	private int userType;
	private int uid;
	/**
	 * Maps page position to the fragment getItem returned for it, as its ScrollTabHolder.
	 */
	private SparseArrayCompat<ScrollTabHolder> scrollTabHolders;
	
	private TopicFragment topicFragment;
	private CommunitySquareFragement squareFragment;
	private CommunityFriendsFragement friendsFragment;

	FragmentManager fragmentManager;
	/**
	 * The fragment chosen by the last getItem call.
	 */
	Fragment currentFragment;

	/**
	 * Assigns none of the fragment fields, so any tag that getItem has a case for would
	 * dereference null.
	 */
	public MyFragmentPagerAdapter(FragmentManager fm, List<Integer> types, int userType, int uid) {
		super(fm);
		this.fragmentManager = fm;
		this.types = types;
		this.userType = userType;
		this.uid = uid;
		
		pendingResets = 0;
		scrollTabHolders = new SparseArrayCompat<ScrollTabHolder>();
	}

	public MyFragmentPagerAdapter(FragmentManager fm, List<Integer> types, int userType, int uid, CommunityHomepPageFragement homepageFragment,  CommunityTrackFragment trackFragment, CommunityGgBoyFragment ggBoyFragment, CommunityFansFragment fansFragment) {
		super(fm);
		this.fragmentManager = fm;
		this.types = types;
		this.userType = userType;
		this.uid = uid;
		// Supplies the fragments for tags 4, 9, 5 and 6.
		this.homepageFragment = homepageFragment;
		
		this.trackFragment = trackFragment;
		this.ggBoyFragment = ggBoyFragment;
		this.fansFragment = fansFragment;
		
		pendingResets = 0;
		scrollTabHolders = new SparseArrayCompat<ScrollTabHolder>();
	}
	
	//认知大师
	public MyFragmentPagerAdapter(FragmentManager fm, List<Integer> types, int userType, int uid, CommunityMasterFragement masterFragment) {
		super(fm);
		this.fragmentManager = fm;
		this.types = types;
		this.userType = userType;
		this.uid = uid;
		// Only masterFragment is set, so the types list should hold only tag 3.
		this.masterFragment = masterFragment;
		
		pendingResets = 0;
		scrollTabHolders = new SparseArrayCompat<ScrollTabHolder>();
	}
	
	//社区首页
	public MyFragmentPagerAdapter(FragmentManager fm, List<Integer> types, int userType, int uid, TopicFragment topicFragment, 
			CommunityMasterFragement masterFragment, CommunitySquareFragement squareFragment, CommunityFriendsFragement friendsFragment) {
		super(fm);
		this.fragmentManager = fm;
		this.types = types;
		this.userType = userType;
		this.uid = uid;
		// Supplies the fragments for tags 8, 3, 1 and 2.
		this.topicFragment = topicFragment;
		this.masterFragment = masterFragment;
		this.squareFragment = squareFragment;
		this.friendsFragment = friendsFragment;
		
		pendingResets = 0;
		scrollTabHolders = new SparseArrayCompat<ScrollTabHolder>();
	}

	public void setTabHolderScrollingContent(ScrollTabHolder scrollTabHolder) {
		this.scrollTabHolder = scrollTabHolder;
	}

	@Override
	public int getCount() {
		return types.size();
	}

	/**
	 * Returns null both when no reference is stored for the position and when its fragment has
	 * been collected.
	 */
	public Fragment getCacheObject(int pos) {
		WeakReference<Fragment> ref = cachedFragments.get(pos);
		return ref == null ? null : ref.get();
	}

	@Override
	public Fragment getItem(int position) {
		// An out-of-range position falls back to the first page; for example, position 5 with 4
		// types reads types.get(0).
		if(position >= types.size()){
			position = 0;
		}
		int tag = types.get(position);
		Bundle args = null;
		// Tags map to fragments: 1 square, 2 friends, 3 master with userType, 4 homepage, 5 ggBoy,
		// 6 fans and 9 track with userType and uid, and 8 topic with type 0. A tag with no case
		// returns the previous currentFragment, which is null before the first match.
		switch(tag){
		case 1:
			scrollTabHolders.put(position, squareFragment);
			squareFragment.setListener(scrollTabHolder);
			squareFragment.setPosition(position);
			currentFragment = squareFragment;
			// Each case gives the fragment a new Bundle, replacing any arguments it had.
			args = new Bundle();
			currentFragment.setArguments(args);
			break;
		case 2:
			scrollTabHolders.put(position, friendsFragment);
			friendsFragment.setListener(scrollTabHolder);
			friendsFragment.setPosition(position);
			currentFragment = friendsFragment;
			args = new Bundle();
			currentFragment.setArguments(args);
			break;
		case 3:
			scrollTabHolders.put(position, masterFragment);
			masterFragment.setListener(scrollTabHolder);
			masterFragment.setPosition(position);
			currentFragment = masterFragment;
			args = new Bundle();
			args.putInt("userType", userType);
			currentFragment.setArguments(args);
			break;
		case 4:
			scrollTabHolders.put(position, homepageFragment);
			homepageFragment.setListener(scrollTabHolder);
			homepageFragment.setPosition(position);
			currentFragment = homepageFragment;
			args = new Bundle();
			args.putInt("userType", userType);
			args.putInt("uid", uid);
			currentFragment.setArguments(args);
			break;
		case 5:
			scrollTabHolders.put(position, ggBoyFragment);
			ggBoyFragment.setListener(scrollTabHolder);
			ggBoyFragment.setPosition(position);
			currentFragment = ggBoyFragment;
			args = new Bundle();
			args.putInt("userType", userType);
			args.putInt("uid", uid);
			currentFragment.setArguments(args);
			break;
		case 6:
			scrollTabHolders.put(position, fansFragment);
			fansFragment.setListener(scrollTabHolder);
			fansFragment.setPosition(position);
			currentFragment = fansFragment;
			args = new Bundle();
			args.putInt("userType", userType);
			args.putInt("uid", uid);
			currentFragment.setArguments(args);
			break;
		case 9:
			scrollTabHolders.put(position, trackFragment);
			trackFragment.setListener(scrollTabHolder);
			trackFragment.setPosition(position);
			currentFragment = trackFragment;
			args = new Bundle();
			args.putInt("userType", userType);
			args.putInt("uid", uid);
			currentFragment.setArguments(args);
			break;
		case 8:
			scrollTabHolders.put(position, homepageFragment);
			currentFragment = topicFragment;
			args = new Bundle();
			args.putInt("type", 0);
			currentFragment.setArguments(args);
			break;
		}
		// The same fragment instance comes back each time its tag is requested; none is created
		// here.
		return currentFragment;
	}
	
	/**
	 * Drops every weak reference; the fragments themselves are untouched.
	 */
	public void clearCacheObj(){
		cachedFragments.clear();
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
		super.restoreState(state, loader);

	}

	@Override
	public Parcelable saveState() {
		// Returning null means the pager stores no page state from this adapter, so restoreState
		// later receives nothing from it.
		return null;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
		// Uses the fragment being destroyed, so getItem does not re-set the arguments of a live one.
		fragmentManager.beginTransaction().detach((Fragment) object);
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		// Kept so getPrimaryItem can report the page currently shown; null until the pager first
		// sets it.
		primaryFragment = (Fragment) object;
	}

	public Fragment getPrimaryItem() {
		return primaryFragment;
	}

	@Override
	public int getItemPosition(Object object) {
		// Example: after resetOldCount, notifyDataSetChanged over three pages makes three calls
		// that return POSITION_NONE and leaves one pending. Once the count reaches zero, every
		// page reports POSITION_UNCHANGED.
		int result = POSITION_NONE;
		if (pendingResets > 0) {
			result = POSITION_NONE;
			pendingResets--;
		} else {
			result = POSITION_UNCHANGED;
		}
		return result;
	}

	public void resetOldCount() {
		// Arms four POSITION_NONE answers; call it before notifyDataSetChanged so those pages are
		// recreated.
		pendingResets = 4;
	}

	/**
	 * Returns the live map, so callers see later getItem registrations.
	 */
	public SparseArrayCompat<ScrollTabHolder> getScrollTabHolders() {
		return scrollTabHolders;
	}
}
