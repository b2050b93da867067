/*
 * Supplies a two-page fragment pager whose titles come from TITLES. Both pages use
 * SubscriptionAndReaderFragment, which receives the uid and a flag choosing which list it shows.
 */
package viva.reader.mine.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.github.ksoichiro.android.observablescrollview.CacheFragmentStatePagerAdapter;

import viva.reader.mine.activity.SubscriptionAndReaderFragment;

public class SubAndReaderPagerAdapter extends CacheFragmentStatePagerAdapter {

	/**
	 * The length of this array sets the page count, and its entries are returned as the page
	 * titles.
	 */
	private static final String[] TITLES = { "我的关注", "我的读者" };

	private long uid;
	private Activity activity;

	public SubAndReaderPagerAdapter(FragmentManager fm, long uid,
			Activity activity) {
		super(fm);
		this.uid = uid;
		this.activity = activity;
	}

	/**
	 * Position 0 passes flag 0 and position 1 passes flag 1, both with the same uid; any other
	 * position returns the plain Fragment created first, with no arguments.
	 */
	@Override
	protected Fragment createItem(int position) {
		Fragment f = new Fragment();
		Bundle b;
		switch (position) {
		case 0:
			f = new SubscriptionAndReaderFragment();
			b = new Bundle();
			b.putInt("subscriptionOrReader", 0);// 区分是我的关注还是我的读者
																	// 0是我的关注
			b.putLong("uid", uid);
			f.setArguments(b);
			break;
		case 1:
			f = new SubscriptionAndReaderFragment();
			b = new Bundle();
			b.putInt("subscriptionOrReader", 1);// 区分是我的关注还是我的读者
																// 1是我的读者
			b.putLong("uid", uid);
			f.setArguments(b);
			break;
		}
		return f;
	}

	@Override
	public int getCount() {
		return TITLES.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return TITLES[position];
	}
}
