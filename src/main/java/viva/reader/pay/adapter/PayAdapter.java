package viva.reader.pay.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import viva.reader.pay.fragment.PayChoiceFragment;
import viva.reader.pay.fragment.PayConfirmFragment;

/**
 * The two pages of the pay dialog: confirming the payment (0) and choosing how to pay (1).
 */
public class PayAdapter extends FragmentPagerAdapter {
    /**
     * Filled in instantiateItem, because after a restore FragmentPagerAdapter reuses the existing
     * fragment rather than calling getItem, so getItem's new instance cannot be kept.
     */
    private SparseArray<Fragment> fragments = new SparseArray<>();

    public PayAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Any position other than 0 gives the choice page. getCount keeps positions to 0 and 1.
        return position == 0 ? new PayConfirmFragment() : new PayChoiceFragment();
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments.put(position, fragment);
        return fragment;
    }

    /**
     * The page's fragment, null while the pager has not created it.
     */
    public Fragment getItemAt(int position) {
        return fragments.get(position);
    }
}
