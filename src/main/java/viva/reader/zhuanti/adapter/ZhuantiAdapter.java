/*
 * Supplies the pages of a view pager, one per title bean, each an OrigZhuantiFragment built from
 * the adapter's type and that bean's id. Every fragment made in getItem is recorded as a weak
 * reference under its position and dropped in destroyItem, so getOrigZhuantiFragment can reach the
 * page currently alive at a position. Returning POSITION_NONE makes the pager rebuild all pages on
 * every notifyDataSetChanged.
 */
package viva.reader.zhuanti.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.SparseArray;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import viva.reader.widget.MyFragmentStatePagerAdapter;
import viva.reader.zhuanti.bean.ZhuantiDayTopTitleBean;
import viva.reader.zhuanti.fragment.OrigZhuantiFragment;

public class ZhuantiAdapter extends MyFragmentStatePagerAdapter {
    private Activity activity;
    private ArrayList<ZhuantiDayTopTitleBean> arrayList;
    /**
     * Weak references mean this cache never keeps a page alive; an entry whose fragment has been
     * collected yields null from get().
     */
    private SparseArray<WeakReference<Fragment>> mFragmentCacheMap = new SparseArray<>();
 private int type ;
    public ZhuantiAdapter(FragmentManager fm, Activity activity, ArrayList<ZhuantiDayTopTitleBean> arrayList ,int type) {
        super(fm, activity);
        this.arrayList = arrayList;
        this.type = type;
    }

    @Override
    public int getCount() {
        return (arrayList == null ? 0 : arrayList.size());
    }

    @Override
    public Fragment getItem(int position) {
      // A null bean gets a plain empty Fragment, which getOrigZhuantiFragment will never return
      // because it is not an OrigZhuantiFragment.
      ZhuantiDayTopTitleBean zhuantiDayTopTitleBean = arrayList.get(position);
        Fragment fragment = null;
        if (zhuantiDayTopTitleBean != null) {
           fragment = OrigZhuantiFragment.invoke(type, zhuantiDayTopTitleBean.id);
        } else {
            fragment = new Fragment();
        }
        // A later getItem for the same position overwrites the earlier entry.
        mFragmentCacheMap.append(position, new WeakReference<Fragment>(fragment));
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        mFragmentCacheMap.remove(position);
    }

    /**
     * Returns null when nothing is cached at the position, the fragment was collected, or it is
     * not an OrigZhuantiFragment.
     */
    public OrigZhuantiFragment getOrigZhuantiFragment(int position) {
        if (mFragmentCacheMap != null) {
            WeakReference<Fragment> weak = mFragmentCacheMap.get(position);
            if (weak != null) {
                Fragment fragment = weak.get();
                if (fragment != null && fragment instanceof OrigZhuantiFragment) {
                    return (OrigZhuantiFragment) fragment;
                }
            }
        }
        return null;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Treats every existing page as gone, so the pager recreates it through getItem.
        return POSITION_NONE;
    }
}
