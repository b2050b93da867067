/*
 * Supplies one pager fragment per Subscription and picks the fragment class from the subscription
 * id. Each fragment it creates is kept by position as a weak reference, so callers can reach a
 * live page through getCacheFragment without holding it in memory. destroyItem drops that entry,
 * and restoreState rebuilds the map from the superclass's fragment list after a state restore.
 * getItemPosition returns POSITION_NONE, so every notifyDataSetChanged recreates all pages. A
 * per-position flag list starts as nulls, becomes "feed" once a feed page is built, and
 * resetCacheData puts it back to nulls.
 */
package viva.reader.home.adapter;

import android.app.Activity;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.SparseArray;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import viva.reader.home.fragment.ClassStudentClassFragment;
import viva.reader.home.fragment.ClassStudentHomeFragment;
import viva.reader.home.fragment.FeedFragment;
import viva.reader.home.fragment.FilterFragment;
import viva.reader.home.phb.CompeteConfig;
import viva.reader.home.phb.fragment.PhbHomeFragment;
import viva.reader.meta.guidance.Subscription;
import viva.reader.widget.MyFragmentStatePagerAdapter;

public class ChangduViewPagerAdapter extends MyFragmentStatePagerAdapter{

    private ArrayList<Subscription> arrayList ;
    /**
     * Keyed by page position; weak references let fragments the FragmentManager has released be
     * collected.
     */
    private SparseArray<WeakReference<Fragment>> mFragmentCacheMap = new SparseArray<>();
    // Per-page flag handed to FeedFragment; set to "feed" once the page has been created
    private ArrayList<String> stringArrayList = new ArrayList<>(10);

    public ChangduViewPagerAdapter(FragmentManager fm , Activity activity , ArrayList<Subscription> list) {
        super(fm, activity);
        this.arrayList = list;
        // Fills one null slot per subscription so the set(position, ...) calls in getItem stay in
        // range for the list's size at this point.
        for (int i = 0; i < this.arrayList.size(); i++) {
            stringArrayList.add(null);
        }
    }

    @Override
    public Fragment getItem(int position) {

        Fragment fragment ;
        // A position at or past the count yields a blank Fragment, which is not cached.
        if (position < getCount()){
            final long id = arrayList.get(position).getId();
            // The ids are checked in this order, so a competition-feed id is handled before the
            // two class-page ids are tested.
            if (id == 50025L){
                fragment  = FilterFragment.invoke();
            }else if (CompeteConfig.isCompeteFeedPage(id)){
                fragment  = PhbHomeFragment.invoke(id);
            }else if (id == 111118L){
                fragment  = ClassStudentHomeFragment.invoke();
                if (position < stringArrayList.size()){
                    stringArrayList.set(position , "feed");
                }
            }else if (id == 111119L){
                fragment = ClassStudentClassFragment.invoke();
            }else{
                // The first build of a page passes null, and a later rebuild passes "feed". For
                // example, page 2 gets null the first time and "feed" after being destroyed and
                // recreated; a position past the flag list gets "".
                fragment = FeedFragment.invoke(arrayList.get(position), position < stringArrayList.size() ? stringArrayList.get(position) : "");
                if (position < stringArrayList.size()){
                    stringArrayList.set(position, "feed");
                }
            }
            // SparseArray.append is cheapest for increasing keys and behaves like put otherwise.
            mFragmentCacheMap.append(position , new WeakReference<>(fragment));
        }else {
            fragment = new Fragment();
        }
        return fragment ;
    }

    @Override
    public int getCount() {
        return arrayList == null ? 0 : arrayList.size();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Since no page keeps its position, destroyItem runs for every page on a refresh, and that
        // is what clears the cache entries.
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Removed before the superclass tears the page down, so getCacheFragment returns null for
        // a page being destroyed.
        mFragmentCacheMap.remove(position);
        super.destroyItem(container, position, object);
    }

    public Fragment getCacheFragment(int position){
        WeakReference<Fragment> fragment = mFragmentCacheMap.get(position);
        if (fragment == null){
            return null;
        }
        return fragment.get();
    }

    @Override
    public void restoreState(Parcelable parcelable, ClassLoader classLoader) {
        super.restoreState(parcelable, classLoader);

        // The map is refilled only when empty, and each fragment's index in the restored list is
        // used as its position.
        if (mFragmentCacheMap == null || mFragmentCacheMap.size() ==0 ){
            ArrayList<Fragment> list = getmFragments();

            if (list != null){
                for (int i = 0 ; i < list.size() ; i ++){
                    if (list.get(i) != null){
                        mFragmentCacheMap.append(i, new WeakReference<>(list.get(i)));
                    }
                }
            }

        }
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {

        if (arrayList != null){
            // Returns the subscription's name, or "" when the list or the element at that position
            // is null.
            Subscription subscription = arrayList.get(position);
            if (subscription != null){
                return subscription.getName();
            }
        }

        return "";
    }

    /**
     * Only forgets the references; the fragments stay with the FragmentManager.
     */
    public void clearCache() {
        if (mFragmentCacheMap != null) {
            mFragmentCacheMap.clear();
        }
    }

    /**
     * Rebuilt to the current subscription count, so each page created next receives a null flag
     * again.
     */
    public void resetCacheData(){
        stringArrayList.clear();
        for (int i = 0; i < arrayList.size() ; i++) {
            stringArrayList.add(null);
        }
    }
}
