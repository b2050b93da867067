/*
 * Pager adapter that turns each EmjioBean in the list into one EmjioFragment page, created through
 * EmjioFragment.invoke. Fragments it creates are kept in a position-keyed SparseArray, which
 * destroyItem trims again, so the array holds only pages the pager has not destroyed.
 */
package viva.reader.widget.emjio;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import java.util.ArrayList;

public class EmjioAdapter extends FragmentStatePagerAdapter {
	ArrayList<EmjioBean> mList;
	SparseArray<Fragment> sparseArray;

	public EmjioAdapter(FragmentManager fm, ArrayList<EmjioBean> list) {
		super(fm);
		// A null list is replaced by an empty one, so getCount and getItem never see null.
		this.mList = (list == null) ? new ArrayList<EmjioBean>() : list;
		sparseArray = new SparseArray<Fragment>(3);
	}

	@Override
	public Fragment getItem(int position) {

		EmjioFragment fragment = EmjioFragment.invoke(mList.get(position));
		if (fragment != null) {
			// Records the page under its position, replacing any earlier entry for the same
			// position.
			sparseArray.append(position, fragment);
		}

		return fragment;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position,
			Object object) {
		super.destroyItem(container, position, object);
		// Drops the entry after the base class has removed the fragment.
		sparseArray.remove(position);
	}
}
