/*
 * Builds the three pages of a fragment pager on demand from their position, while the
 * CacheFragmentStatePagerAdapter base class keeps track of the fragments it has created.
 */
package viva.reader.mine.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.github.ksoichiro.android.observablescrollview.CacheFragmentStatePagerAdapter;

import viva.reader.app.VivaApplication;
import viva.reader.meta.Login;
import viva.reader.meta.guidance.Subscription;
import viva.reader.mine.fragment.PurchaseCourseFragment;
import viva.reader.mine.fragment.PurchaseMagazineFragment;
import viva.reader.mine.fragment.PuserchaseClassOnlineCourseFragment;

public class PurchasedListViewPagerAdapter extends CacheFragmentStatePagerAdapter{

    private long uid;

    public PurchasedListViewPagerAdapter(FragmentManager fm ){
        super(fm);
        this.uid = uid;
    }
    /**
     * Positions 0, 1 and 2 map to the magazine, course and online-class fragments; any other
     * position falls through and returns the plain Fragment created first.
     */
    @Override
    protected Fragment createItem(int position) {
        Fragment f = new Fragment();
        switch (position) {
            case 0:
                f = new PurchaseMagazineFragment();
                break;
            case 1:
                // The course page gets a Subscription whose last field is the login id, read from
                // the application context when this page is built.
                f = PurchaseCourseFragment.invoke( new Subscription(1, "课程", 50006L, Login.getLoginId(VivaApplication.getAppContext())));
                break;
            case 2:
            	f = PuserchaseClassOnlineCourseFragment.invoke();
            	
                break;
        }
        return f;
    }

    /**
     * Must match the cases in createItem, because positions past 2 would come back as an empty
     * Fragment.
     */
    @Override
    public int getCount() {
        return 3;
    }
}
