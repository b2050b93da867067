/*
 * Implements the first step of the same flow: a grid of options from which at most one can be
 * picked. On view creation it asks the presenter for data, and setData receives the list, attaches
 * the adapter and binds the activity's shared next button. That button sends a step-1
 * FreeTestMessageBean carrying the picked id as the device type. The adapter keeps the current
 * pick in selectorId and enables or disables the next button as picks change. setUserVisibleHint
 * rebinds the button whenever this page is shown again.
 */
package viva.reader.classlive.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;

import viva.reader.R;
import viva.reader.base.NewBaseFragment;
import viva.reader.classlive.activity.ClassFreeTestActivity;
import viva.reader.classlive.bean.FreeTestMessageBean;
import viva.reader.classlive.bean.FreeTestSelectorBean;
import viva.reader.classlive.presenter.FreetestSelectorFragmentPresenter;
import viva.reader.util.StringUtil;

/**
 * 描述：约课页面1/4
 */

public class FreetestSelectorFragment extends NewBaseFragment<FreetestSelectorFragmentPresenter> {
    private GridView gridView;
    private MyAdapter adapter;
    /**
     * Cast from the host in onAttach; its freetest_next button is also rebound by the message
     * step.
     */
    public ClassFreeTestActivity activity;

    @Override
    protected FreetestSelectorFragmentPresenter getmFragmentPresenter() {
        return new FreetestSelectorFragmentPresenter(this);
    }

    @Override
    public void onAttach(Activity activity1) {
        super.onAttach(activity1);
        activity = (ClassFreeTestActivity) activity1;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return initView(inflater);
    }

    private View initView(LayoutInflater inflater) {
        // A null parent means layout_* attributes on the XML root are not applied.
        View view = inflater.inflate(R.layout.fragment_freetest_selector, null, false);
        gridView = (GridView) view.findViewById(R.id.fragment_freetest_gridview);
        // Data is requested while the view is built; the grid stays empty until setData runs.
        getData();
        return view;
    }

    private void getData() {
        mFragmentPresenter.getData();
    }

    public void setData(ArrayList<FreeTestSelectorBean> list) {
        // The adapter is built only on the first call; later calls reattach that same adapter and
        // its original list.
        if (adapter == null) {
            adapter = new MyAdapter(list, activity);
        }
        gridView.setAdapter(adapter);
        // Reads adapter.selectorId at click time, so it sends whatever is selected then. That
        // value is 0 before any tap and -1 after a deselect.
        activity.freetest_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FreeTestMessageBean bean = new FreeTestMessageBean();
                bean.step = 1;
                bean.devicetype = adapter.selectorId;
                mFragmentPresenter.sendData(bean);
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The message step replaces the shared button's listener, so this reclaims it each time
        // the page becomes visible.
        if (isVisibleToUser) {
            activity.freetest_next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FreeTestMessageBean bean = new FreeTestMessageBean();
                    bean.step = 1;
                    bean.devicetype = adapter.selectorId;
                    mFragmentPresenter.sendData(bean);
                }
            });
        }
    }

    /**
     * Holds a single selection as the id of the chosen item in selectorId, not as its position.
     */
    private class MyAdapter extends BaseAdapter {
        private ArrayList<FreeTestSelectorBean> arrayList;
        private Context context;
        /**
         * Starts at 0, so an item whose id is 0 appears selected before any tap.
         */
        private int selectorId;

        private MyAdapter(ArrayList<FreeTestSelectorBean> arrayList, Context context) {
            this.arrayList = arrayList;
            this.context = context;
        }

        @Override
        public int getCount() {
            // A null list yields an empty grid instead of an exception.
            return arrayList == null ? 0 : arrayList.size();
        }

        @Override
        public Object getItem(int position) {
            return arrayList == null ? null : arrayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            ViewHolder holder = null;
            // Inflates a new cell and caches its text view only when there is no recycled view;
            // otherwise it reuses the cached holder.
            if (convertView == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.freetest_selector_item, null, false);
                holder.textView = (TextView) view.findViewById(R.id.freetext_selector_item_text);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();

            }
            final FreeTestSelectorBean bean = arrayList.get(position);
            if (bean != null) {
                if (!StringUtil.isEmpty(bean.name)) {
                    holder.textView.setText(bean.name);
                } else {
                    // The text is cleared so a recycled cell does not show a previous item's name.
                    holder.textView.setText("");
                }
                // A non-zero used value locks the cell: it is disabled, loses its listener and
                // gets the same text color as a selected cell.
                if (bean.used != 0) {
                    holder.textView.setEnabled(false);
                    holder.textView.setOnClickListener(null);
                    holder.textView.setTextColor(getResources().getColor(R.color.color_fffff));
                } else {
                    holder.textView.setEnabled(true);
                    // Selection is decided by comparing ids, so the highlight follows the item
                    // when cells are recycled.
                    if (selectorId == bean.id) {
                        holder.textView.setSelected(true);
                        holder.textView.setTextColor(getResources().getColor(R.color.color_fffff));
                    } else {
                        holder.textView.setSelected(false);
                        holder.textView.setTextColor(getResources().getColor(R.color.color_333333));
                    }
                    // A final copy is needed so the click listener below can reach this holder.
                    final ViewHolder viewHolder = holder;
                    holder.textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping the selected item clears the pick to -1 and disables next;
                            // tapping another item makes it the pick. For example, after picking
                            // id 5 and then id 7, selectorId becomes 7 and the refresh removes the
                            // highlight from 5.
                            if (selectorId == bean.id) {
                                viewHolder.textView.setSelected(false);
                                viewHolder.textView.setTextColor(getResources().getColor(R.color.color_333333));
                                selectorId = -1;
                                activity.freetest_next.setEnabled(false);
                            } else {
                                viewHolder.textView.setSelected(true);
                                viewHolder.textView.setTextColor(getResources().getColor(R.color.color_fffff));
                                selectorId = bean.id;
                                // Only this branch checks the button for null before enabling it.
                                if (activity.freetest_next != null) {
                                    activity.freetest_next.setEnabled(true);
                                }
                            }
                            // Redraws every cell so that at most one shows as selected.
                            notifyDataSetChanged();
                        }
                    });
                }
            }
            return view;
        }

        private class ViewHolder {
            TextView textView;
        }
    }

    /**
     * Builds the fragment without arguments.
     */
    public static FreetestSelectorFragment invoke() {
        return new FreetestSelectorFragment();
    }
}
