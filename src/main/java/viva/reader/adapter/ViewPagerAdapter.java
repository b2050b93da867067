/*
 * Builds one ChatFragment per live tag for a ViewPager and keeps weak references to the fragments
 * it creates, keyed by tag id. getItem packs the tag id, liveId and roomId into each fragment's
 * arguments. getCacheObject and getPrimaryItem let callers reach existing fragments without
 * holding them. Calling resetOldCount before notifyDataSetChanged makes the next five
 * getItemPosition calls report POSITION_NONE, so the pager rebuilds those pages.
 */
package viva.reader.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.SparseArray;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.List;

import viva.reader.liveroom.ChatFragment;
import viva.reader.liveroom.bean.LiveTag;
import viva.reader.widget.MyFragmentStatePagerAdapter;

public class ViewPagerAdapter extends MyFragmentStatePagerAdapter{
	
	private List<LiveTag> tags;
	FragmentManager fragmentManager;
	private int pendingRefreshCount;
	/**
	 * Weak references let fragments be collected once the pager drops them; a second getItem for
	 * the same tag replaces that tag's entry.
	 */
	private SparseArray<WeakReference<Fragment>> fragmentCache = new SparseArray<WeakReference<Fragment>>();
	private String liveId = "";
	private int roomId; 
	public ViewPagerAdapter(FragmentManager fm,List<LiveTag> tags,Activity activity,String liveId, int roomId) {
		super(fm,activity);
		fragmentManager = fm;
		this.tags = tags;
		pendingRefreshCount = 0;
		this.liveId = liveId;
		this.roomId = roomId;
	}

    @Override
    public Fragment getItem(int index) {
		// An index past the end falls back to the first tag, e.g. with three tags index 3 builds
		// tag 0's fragment; getCount returns 0 for an empty list, so no index is requested then.
		if(index >= tags.size()) index = 0;
    	ChatFragment instanceFragment = new ChatFragment();
    	Bundle bunlde = new Bundle();
    	bunlde.putInt("type", tags.get(index).tagId);
    	bunlde.putString("liveId", liveId);
    	bunlde.putInt("roomId", roomId);
    	instanceFragment.setArguments(bunlde);
    	fragmentCache.put(tags.get(index).tagId,new WeakReference<Fragment>(instanceFragment));
    	return instanceFragment;
    }
    
    /**
     * 通过position得到一个缓存的对象{@link Fragment}
     * @param position
     * @return 返回一个缓存的 Fragment或者null
     */
    public Fragment getCacheObject(int position){
    	// The cache is keyed by tagId as stored in getItem, so the argument has to be a tag id; an
    	// unknown key or an already collected fragment gives null.
    	WeakReference<Fragment> weakReference = fragmentCache.get(position);
		return weakReference == null ? null : weakReference.get();
    }
	/**
	 * 清空缓存对象的列表
	 */
	public void clearCacheObj(){
		fragmentCache.clear();
	}
    
    @Override
    public int getCount() {
        return tags.size();
    }
    
    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    	super.restoreState(state, loader);
    }
    @Override
    public Parcelable saveState() {
    	return null; //不存储，状态重置
    }
    @Override
    public void destroyItem(ViewGroup container, int position, Object object){
	    super.destroyItem(container,position,object); 
		// Uses the fragment being destroyed, so the cached reference for its tag is left as is.
		fragmentManager.beginTransaction().detach((Fragment) object);    
    }
    
    private Fragment primaryFragment; 
    @Override
    public void setPrimaryItem(ViewGroup container, int position,Object object) {
    	super.setPrimaryItem(container, position, object);
    	// Last page the pager marked as current; getPrimaryItem returns null until the first call.
    	primaryFragment = (Fragment)object;
    }
    public Fragment getPrimaryItem(){
    	return primaryFragment;
    }
    
    @Override
    public int getItemPosition(Object object) {
    	int result;
    	// Each call spends one pending refresh, e.g. after resetOldCount and a notify over three
    	// live pages, two remain for the next notify.
    	if(pendingRefreshCount>0){
    		pendingRefreshCount--;
    		result = POSITION_NONE;
    	}else {
    		result = POSITION_UNCHANGED;
		}
        return result;
    }
    public void resetOldCount(){
    	pendingRefreshCount = 5;
    }
}
