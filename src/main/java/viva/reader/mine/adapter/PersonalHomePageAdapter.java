/*
 * Supplies pages for a user's home page pager. userType 2 gives a single BrandFragment page titled
 * 杂志, built from the constructor bundle. userType 20 gives the four TITLES tabs, each page
 * receiving the user id as "uid". Any other type gives no pages. Each created fragment is stored
 * by position in sparseArray so notifyData and cleanData can push a new user id into live pages or
 * empty them.
 */
package viva.reader.mine.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.SparseArray;

import com.github.ksoichiro.android.observablescrollview.CacheFragmentStatePagerAdapter;

import viva.reader.home.fragment.BrandFragment;
import viva.reader.mine.fragment.PersonalAlbumSetFragment;
import viva.reader.mine.fragment.PersonalArticleFragment;
import viva.reader.mine.fragment.PersonalDynamicFragment;
import viva.reader.mine.fragment.ShortVideoListFragment;

public class PersonalHomePageAdapter extends CacheFragmentStatePagerAdapter {
	private static final String magTitle="杂志";
	private int userType;
	private long userId;
	private static final String[] TITLES = {"动态","畅拍","文章","文集"};
	/**
	 * Keys are page positions and values are the fragments that createItem built most recently.
	 */
	private SparseArray<Fragment> sparseArray = new SparseArray<Fragment>(TITLES.length);
	private Bundle bundle;
	private Activity activity;
	
	public PersonalHomePageAdapter(FragmentManager fm,int userType,Bundle b, Activity activity) {
		super(fm);
		this.userType = userType;
		this.bundle = b;
		this.activity = activity;
	}

	public PersonalHomePageAdapter(FragmentManager fm,long userId,int userType, Activity activity) {
		super(fm);
		this.userId=userId;
		this.userType=userType;
		this.activity = activity;
	}

	/**
	 * Leaves userType at 0, so getCount returns 0 until notifyData sets a type.
	 */
	public PersonalHomePageAdapter(FragmentManager fm, Activity activity) {
		super(fm);
		this.activity = activity;
	}

	@Override
	protected Fragment createItem(int position) {
		// A plain Fragment is returned only when neither branch below replaces it, for example for
		// a userType other than 2 or 20.
		Fragment f = new Fragment();
		if(userType == 2){
			f = new BrandFragment();
			f.setArguments(bundle);
		}else if(userType == 20){
			switch (position) {
				case 0://动态
					f = new PersonalDynamicFragment();
					Bundle bundle1 = new Bundle();
					bundle1.putLong("uid",userId);
					f.setArguments(bundle1);
					break;
				case 1://畅拍
					f = ShortVideoListFragment.invokeFragment(0,userId);
					break;
				case 2://文章
					f = new PersonalArticleFragment();
					Bundle b = new Bundle();
					b.putLong("uid",userId);
					f.setArguments(b);
					break;
				case 3://文集
					f = new PersonalAlbumSetFragment();
					Bundle bundle2 = new Bundle();
					bundle2.putLong("uid",userId);
					f.setArguments(bundle2);
					break;
			}
		}
		// SparseArray.append is fastest for rising keys and replaces an existing key, so a
		// re-created page overwrites its old entry.
		sparseArray.append(position,f);
		return f;
	}

	@Override
	public int getCount() {
		switch (userType){
			case 2:
				return 1;
			case 20:
				// Must stay equal to the number of cases in createItem's switch so every tab gets
				// its fragment.
				return TITLES.length;
			default:
				return 0;
		}
	}

	@Override
	public CharSequence getPageTitle(int position) {
		switch (userType){
			case 2:
				return magTitle;
			case 20:
				// Valid only for positions 0 to 3, which getCount guarantees for type 20.
				return TITLES[position];
			default:
				return "";
		}
	}

	/**
	 * 切换查看的用户，用于切换查看其他用户
	 * @param userId 即将查看的用户pid
	 * @param userType 即将查看的用户的用户类型
	 * @param currentPosition TabBar上选中的posotion
	 */
	public void notifyData(long userId,int userType,int currentPosition){
		this.userId=userId;
		this.userType=userType;
		if(sparseArray!=null){
			Fragment f;
			int size = sparseArray.size();
			for(int i=0;i<size;i++){
				// Looks up by key i, which is the page position used in createItem.
				f = sparseArray.get(i);
				if(f!=null){
					// Once the current tab is a short-video page, it is refreshed and the loop
					// moves on. Tabs after it are still updated.
					if(currentPosition == i && f instanceof ShortVideoListFragment){
						((ShortVideoListFragment)f).notifyData(userId);
						continue;
					}
					// Fragments of other classes, such as BrandFragment, are skipped.
					if(f instanceof PersonalDynamicFragment){
						((PersonalDynamicFragment)f).notifyData(userId);
					}else if(f instanceof ShortVideoListFragment){
						((ShortVideoListFragment)f).notifyData(userId);
					}else if(f instanceof PersonalArticleFragment){
						((PersonalArticleFragment)f).notifyData(userId);
					}else if(f instanceof PersonalAlbumSetFragment){
						((PersonalAlbumSetFragment)f).notifyData(userId);
					}
				}
			}
		}
	}

	/**
	 * Uses the same walk as notifyData, but calls clearData instead.
	 */
	public void cleanData(int currentPosition){
		if(sparseArray!=null){
			Fragment f;
			int size = sparseArray.size();
			for(int i=0;i<size;i++){
				f = sparseArray.get(i);
				if(f!=null){
					if(currentPosition == i && f instanceof ShortVideoListFragment){
						((ShortVideoListFragment)f).clearData();
						continue;
					}
					// Each known page class empties its own data, and BrandFragment and plain
					// fragments are left unchanged.
					if(f instanceof PersonalDynamicFragment){
						((PersonalDynamicFragment)f).clearData();
					}else if(f instanceof ShortVideoListFragment){
						((ShortVideoListFragment)f).clearData();
					}else if(f instanceof PersonalArticleFragment){
						((PersonalArticleFragment)f).clearData();
					}else if(f instanceof PersonalAlbumSetFragment){
						((PersonalAlbumSetFragment)f).clearData();
					}
				}
			}
		}
	}
}
