/*
 * Feeds a ViewPager one ChatFragment per LiveTag, passing the tag id as "type" together with the
 * live id and room id. Each new fragment is remembered in a weak-reference map keyed by tag id, so
 * callers can find a live fragment without the cache keeping it alive. setPrimaryItem records the
 * page currently shown. After resetOldCount, the next five getItemPosition calls report
 * POSITION_NONE, so a following notifyDataSetChanged rebuilds up to five pages. saveState returns
 * null.
 */
package viva.reader.liveroom.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.SparseArray;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.List;

import viva.reader.liveroom.bean.LiveTag;
import viva.reader.liveroom.fragment.ChatFragment;
import viva.reader.widget.MyFragmentStatePagerAdapter;

public class LiveViewPagerAdapter extends MyFragmentStatePagerAdapter {
    private Fragment mCurrentView;
    private List<LiveTag> liveTags;
    private int mOldCount;
    /**
     * The key is the tag id, not the page index. A collected fragment leaves a cleared reference
     * behind.
     */
    private SparseArray<WeakReference<Fragment>> mFragmentCacheMap = new SparseArray<WeakReference<Fragment>>();
    private String liveId = "";
    private int roomId;
    FragmentManager fm;
    public LiveViewPagerAdapter(FragmentManager fm, List<LiveTag> liveTags,Activity activty,String liveId,int roomId) {
        super(fm,activty);
        this.fm = fm;
        this.liveTags = liveTags;
        mOldCount = 0;
        this.liveId = liveId;
        this.roomId = roomId;
    }


    @Override
    public Fragment getItem(int position) {
        // An out-of-range position falls back to the first tag. An empty tag list still fails at
        // get(0).
        if (position >= liveTags.size()) {
            position = 0;
        }
        final Fragment bf = new ChatFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type",liveTags.get(position).tagId);
        bundle.putString("liveId",liveId);
        bundle.putInt("roomId",roomId);
        bf.setArguments(bundle);

        mFragmentCacheMap.put(liveTags.get(position).tagId, new WeakReference<Fragment>(bf));
        return bf;
    }

    /**
     * The argument is looked up as a tag id, matching the key that getItem stores. The result is
     * null if nothing was cached or the fragment was collected.
     */
    public Fragment getCacheObject(int position) {
        WeakReference<Fragment> fm = mFragmentCacheMap.get(position);
        if (fm == null) {
            return null;
        }
        return fm.get();
    }

    public void clearCacheObj(){
        mFragmentCacheMap.clear();
    }
    @Override
    public int getCount() {
        return liveTags.size();
    }

    @Override
    public Parcelable saveState() {
        // Returning null means this adapter hands no saved page state to the pager.
        return null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        super.restoreState(state, loader);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        mCurrentView = (Fragment) object;
    }

    public Fragment getPrimaryItem() {
        return mCurrentView;
    }

    @Override
    public int getItemPosition(Object object) {
        // Each call uses up one unit of the counter. With five set, the first five pages queried
        // are dropped and later ones stay.
        if (mOldCount > 0) {
            mOldCount--;
            return POSITION_NONE;
        }
        return POSITION_UNCHANGED;
    }

    public void resetOldCount() {
        mOldCount = 5;
    }
}
