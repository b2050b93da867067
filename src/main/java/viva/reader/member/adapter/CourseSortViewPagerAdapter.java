/*
 * Supplies a pager with one CourseFragment per category in the list given at construction, each
 * built with CourseSortListActivity.PAGE_TYPE_SORT. Pages created in getItem are remembered by
 * position through weak references, so callers can reach a live page with getCacheFragment.
 * destroyItem drops that entry, and getItemPosition makes every page rebuild whenever the data set
 * changes.
 */
package viva.reader.member.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.SparseArray;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import viva.reader.member.activity.CourseSortListActivity;
import viva.reader.member.bean.SortAndTagBean;
import viva.reader.member.fragment.CourseFragment;
import viva.reader.widget.MyFragmentStatePagerAdapter;

public class CourseSortViewPagerAdapter extends MyFragmentStatePagerAdapter {
   private ArrayList<SortAndTagBean> sortTags;

   private Activity activity;

   private FragmentManager fragmentManager;

   /**
    * Weak references let a page be collected once the pager releases it, so a lookup can return
    * null even before destroyItem runs.
    */
   private SparseArray<WeakReference<Fragment>> mFragmentCacheMap = new SparseArray<WeakReference<Fragment>>();

   /**
    * Holds one slot per category, seeded with nulls here and in resetCacheData so that set in
    * getItem stays in range.
    */
   private ArrayList<String> fragmentStates = new ArrayList<String>(10);

   public CourseSortViewPagerAdapter(FragmentManager fm, Activity context, ArrayList<SortAndTagBean> sortTags){
	   super(fm, context);
	   this.sortTags = sortTags;
	   this.activity = context;
	   this.fragmentManager = fm;
	   // The constructor reads sortTags.size() directly, so the list must be non-null here even
	   // though getCount tolerates null.
	   for(int i = 0; i<this.sortTags.size(); i++){
		   fragmentStates.add(null);
	   }
   }

   @Override
   public Fragment getItem(int position) {

     Fragment fragment = null;
      // A position past the end, e.g. 5 with three categories, yields an empty Fragment instead of
      // reading sortTags out of range.
      if (position < getCount()) {
        fragment =  CourseFragment.invoke(sortTags.get(position), CourseSortListActivity.PAGE_TYPE_SORT) ;
        fragmentStates.set(position, "feed");
        // append replaces any earlier reference stored for the same position.
        mFragmentCacheMap.append(position, new WeakReference<Fragment>(fragment));
      } else {
        fragment = new Fragment();
      }

     return fragment;

   }

   @Override
   public int getCount() {
     return sortTags == null ? 0 : sortTags.size();
   }
   @Override
   public void destroyItem(ViewGroup container, int position, Object object) {
     super.destroyItem(container, position, object);
     mFragmentCacheMap.remove(position);
   }

   public Fragment getCacheFragment(int position) {
     WeakReference<Fragment> reference = mFragmentCacheMap.get(position);
     if (reference == null) {
       return null;
     }
     return reference.get();
   }

   public void clearCache(){
     if(mFragmentCacheMap != null){
         mFragmentCacheMap.clear();
     }
   }

   public void resetCacheData() {
	   fragmentStates.clear();
	   // The slots are rebuilt from the current list size, e.g. a list grown from 3 to 5 gives
	   // five slots, so getItem's set stays within range.
	   for(int i = 0; i<sortTags.size(); i++){
		   fragmentStates.add(null);
	   }
   }

   @Override
   public int getItemPosition(Object object) {
	 // Returning POSITION_NONE for every object tells the pager that no page keeps its place, so
	 // notifyDataSetChanged destroys each page and recreates it through getItem.
	 return POSITION_NONE;
   }

}
