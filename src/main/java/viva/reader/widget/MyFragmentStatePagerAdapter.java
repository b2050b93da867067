/*
 * Keeps two lists indexed by page position: the live fragments, and the saved states of pages that
 * were removed. instantiateItem reuses a live fragment or builds one through getItem and gives it
 * its saved state. destroyItem saves that state and removes the fragment. All adds and removes of
 * one pager update go into a single transaction, opened lazily and committed in finishUpdate.
 * saveState and restoreState carry both lists across a recreation in a Bundle.
 */
package viva.reader.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Pager adapter that keeps one fragment per live page and saves the state of the pages it drops
 * (like the support library's state pager adapter), and lets subclasses reach the live fragments
 * through getmFragments, e.g. to rebuild their own caches after restoreState.
 */
public abstract class MyFragmentStatePagerAdapter extends PagerAdapter {

	private final FragmentManager mFragmentManager;
	private FragmentTransaction mCurTransaction;
	private final ArrayList<Fragment.SavedState> mSavedState = new ArrayList<>();
	private final ArrayList<Fragment> mFragments = new ArrayList<>();
	private Fragment mCurrentPrimaryItem;

	public MyFragmentStatePagerAdapter(FragmentManager fm, Context context) {
		mFragmentManager = fm;
	}

	public abstract Fragment getItem(int position);

	public ArrayList<Fragment> getmFragments() {
		return mFragments;
	}

	@Override
	public void startUpdate(ViewGroup container) {
		// Fragments are added to the container by its id, so a pager without an id cannot host
		// them.
		if (container.getId() == View.NO_ID) {
			throw new IllegalStateException("ViewPager with adapter " + this + " requires a view id");
		}
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// A page that is already live, such as one rebuilt by restoreState, is returned as it is,
		// with no new transaction entry.
		if (mFragments.size() > position) {
			Fragment f = mFragments.get(position);
			if (f != null) {
				return f;
			}
		}
		if (mCurTransaction == null) {
			mCurTransaction = mFragmentManager.beginTransaction();
		}
		Fragment fragment = getItem(position);
		// The saved state has to be set before the fragment is added, so a page rebuilt after
		// destroyItem comes back as it was.
		if (mSavedState.size() > position) {
			Fragment.SavedState fss = mSavedState.get(position);
			if (fss != null) {
				fragment.setInitialSavedState(fss);
			}
		}
		// Pads the list with nulls so set(position) works past its end. Page 3 on an empty list
		// leaves slots 0 to 2 null.
		while (mFragments.size() <= position) {
			mFragments.add(null);
		}
		// New pages start hidden; setPrimaryItem shows the current one.
		fragment.setMenuVisibility(false);
		fragment.setUserVisibleHint(false);
		mFragments.set(position, fragment);
		mCurTransaction.add(container.getId(), fragment);
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		Fragment fragment = (Fragment) object;
		if (mCurTransaction == null) {
			mCurTransaction = mFragmentManager.beginTransaction();
		}
		while (mSavedState.size() <= position) {
			mSavedState.add(null);
		}
		// A fragment that was never added has no state to save, so its slot is cleared instead.
		mSavedState.set(position, fragment.isAdded() ? mFragmentManager.saveFragmentInstanceState(fragment) : null);
		if (position < mFragments.size()) {
			mFragments.set(position, null);
		}
		mCurTransaction.remove(fragment);
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		Fragment fragment = (Fragment) object;
		// Visibility flips only when the primary page changes, so repeated calls for the same page
		// do nothing.
		if (fragment != mCurrentPrimaryItem) {
			if (mCurrentPrimaryItem != null) {
				mCurrentPrimaryItem.setMenuVisibility(false);
				mCurrentPrimaryItem.setUserVisibleHint(false);
			}
			if (fragment != null) {
				fragment.setMenuVisibility(true);
				fragment.setUserVisibleHint(true);
			}
			mCurrentPrimaryItem = fragment;
		}
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		if (mCurTransaction != null) {
			// Runs the transaction at once rather than posting it, and does not throw if the host
			// has already saved its state.
			mCurTransaction.commitNowAllowingStateLoss();
			mCurTransaction = null;
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return ((Fragment) object).getView() == view;
	}

	@Override
	public Parcelable saveState() {
		Bundle state = null;
		if (mSavedState.size() > 0) {
			state = new Bundle();
			// Null slots travel in the array and come back at the same positions.
			state.putParcelableArray("states", mSavedState.toArray(new Fragment.SavedState[mSavedState.size()]));
		}
		for (int i = 0; i < mFragments.size(); i++) {
			Fragment f = mFragments.get(i);
			if (f != null && f.isAdded()) {
				if (state == null) {
					state = new Bundle();
				}
				// Keys are "f" plus the page index, e.g. f2, and restoreState parses them back
				// into slot numbers.
				mFragmentManager.putFragment(state, "f" + i, f);
			}
		}
		return state;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
		if (state == null) {
			return;
		}
		Bundle bundle = (Bundle) state;
		bundle.setClassLoader(loader);
		mSavedState.clear();
		mFragments.clear();
		Parcelable[] fss = bundle.getParcelableArray("states");
		if (fss != null) {
			for (Parcelable p : fss) {
				mSavedState.add((Fragment.SavedState) p);
			}
		}
		for (String key : bundle.keySet()) {
			// The other key written, "states", does not start with f, so only fragment keys reach
			// parseInt.
			if (key.startsWith("f")) {
				int index = Integer.parseInt(key.substring(1));
				Fragment f = mFragmentManager.getFragment(bundle, key);
				if (f != null) {
					while (mFragments.size() <= index) {
						mFragments.add(null);
					}
					// Restored pages stay hidden until setPrimaryItem picks the current one.
					f.setMenuVisibility(false);
					mFragments.set(index, f);
				}
			}
		}
	}
}
