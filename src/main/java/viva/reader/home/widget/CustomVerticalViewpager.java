/*
 * Pages vertically through a list of submission beans, one inflated CustomDaySignItem per page. It
 * does this by swapping the x and y of each touch event, so the stock horizontal ViewPager logic
 * follows vertical drags, and by using a page transformer that replaces the horizontal slide with
 * a vertical one. setData creates the adapter on its first call and appends later batches. follow
 * and deleteData edit the loaded beans and refresh the pages. The view keeps its own list of all
 * loaded beans next to the adapter's list, and deleteData removes from both so positions stay in
 * step.
 */
package viva.reader.home.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

import viva.reader.R;
import viva.reader.event.VivaApplicationEvent;
import viva.reader.event.VivaEventID;
import viva.reader.home.bean.DaySignSubmitBean;
import viva.reader.home.bean.DaySignSubmitListBean;
import viva.reader.home.fragment.DaySignSubmitFragment;

public class CustomVerticalViewpager extends ViewPager {

    private MyPagerAdapter adapter;
    /**
     * Every bean loaded so far, across all setData calls, searched by uid or id. The adapter's
     * list holds the same bean objects, so edits to a bean show in both.
     */
    private ArrayList<DaySignSubmitListBean> listBeans = new ArrayList<>();
    private int index;
    /**
     * Cached listBeans.size(), read by the page listener to detect the last page. It is refreshed
     * after each append and each delete.
     */
    private int size = 0;
    /**
     * The ot of the most recent batch, handed back to the fragment when the next batch is
     * requested.
     */
    private long ot;
    private Context context;
    public CustomVerticalViewpager(Context context) {
        super(context);
        this.context = context;
    }

    public CustomVerticalViewpager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public void setData(final DaySignSubmitBean data, final DaySignSubmitFragment fragment, int personal) {
        if (data != null && data.list != null && fragment != null) {
            listBeans.addAll(data.list);
            size = listBeans.size();
            ot = data.ot;
            if (adapter == null) {
                // The first batch's list itself becomes the adapter's backing list, so later
                // batches are appended to that same list in notifyData.
                adapter = new MyPagerAdapter(context, data.list, personal);
                setAdapter(adapter);
                // ViewPager's own layout shifts a page sideways by position widths. Translating X
                // by -position*width cancels that shift, and translating Y by position*height
                // moves the page the same number of heights down. For example, the next page at
                // position 0.5 sits half a page below.
                setPageTransformer(false, new PageTransformer() {
                    @Override
                    public void transformPage(View view, float position) {
                        view.setTranslationX(-position * getWidth());//X轴方向上移动的距离
                        view.setTranslationY(position * getHeight());//Y轴方向上移动的距离
                    }
                });
                setOnPageChangeListener(new OnPageChangeListener() {
                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageSelected(int position) {
                        // When more than 10 items have loaded and the last page is selected, the
                        // fragment is asked for the next batch using the latest page's ot. Lists of 10 or fewer
                        // never request more.
                        if (size > 10 && position == (size-1)) {
                            fragment.getData(ot, 0);
                        }
                        // The selected page is remembered for getItemPosition on
                        // notifyDataSetChanged.
                        index = position;
                    }
                });
            } else {
                // Later calls only append. The listener and transformer set on the first call stay
                // in place and read the updated size and ot fields.
                adapter.notifyData(data.list);
            }
        }
    }

    /**
     * Applies a follow-state change to every loaded bean with the same uid, since one user can own
     * several pages, then rebuilds the pages. Does nothing before the first setData.
     */
    public void follow(DaySignSubmitListBean bean) {
        if (bean != null) {
            int uid = bean.uid;
            int isFollow = bean.isFollow;
            if (listBeans != null && adapter != null) {
                for (DaySignSubmitListBean data : listBeans) {
                    if (data != null && data.uid == uid) {
                        data.isFollow = isFollow;
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Removes the first bean whose id matches from both lists. The loop breaks right after the
     * removal, so iteration never continues over the changed list. When the list becomes empty, an
     * empty-data event is posted on the EventBus.
     */
    public void deleteData(long id) {
        if (listBeans != null && adapter != null) {
            for (DaySignSubmitListBean data : listBeans) {
                if (data != null && data.id == id) {
                    listBeans.remove(data);
                    adapter.deleteNotifyData(data);
                    break;
                }
            }
            size = listBeans.size();
            if (listBeans.size() == 0) {
                EventBus.getDefault().post(new VivaApplicationEvent(VivaEventID.DAYSIGN_EMPTY_DATA));
            }
        }
    }

    private class MyPagerAdapter extends PagerAdapter {
        private ArrayList<DaySignSubmitListBean> data;
        private Context context;
        private int personal;

        public MyPagerAdapter(Context context, ArrayList<DaySignSubmitListBean> data, int personal) {
            this.context = context;
            this.data = data;
            this.personal = personal;
        }

        /**
         * Appends a batch and refreshes. A null backing list is simply replaced by the batch.
         */
        public void notifyData(ArrayList<DaySignSubmitListBean> data) {
            if (this.data == null) {
                this.data = data;
            } else {
                this.data.addAll(data);
            }
            notifyDataSetChanged();
        }

        public void deleteNotifyData(DaySignSubmitListBean data) {
            if (this.data != null) {
                this.data.remove(data);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return data == null ? 0 : data.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {

            View itemView = getView(position);
            container.addView(itemView);

            return itemView;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }

        @Override
        public int getItemPosition(Object object) {
            if (data != null && data.size() != 0) {
                // The tag set in getView holds the page's position. Every cached page is
                // reported as changed, so refresh rebuilds the current page and its neighbours.
                if (((Integer) ((View)object).getTag()).intValue() == index) {
                    return PagerAdapter.POSITION_NONE;
                }
                return PagerAdapter.POSITION_NONE;
            }
            return PagerAdapter.POSITION_NONE;
        }

        /**
         * Inflates a fresh page view for every instantiate, casts the layout root to
         * CustomDaySignItem and binds the bean at position. The tag stores that position for
         * getItemPosition.
         */
        private View getView(int position) {
            View view = LayoutInflater.from(context).inflate(R.layout.fragment_daysign_submit_item, null, false);
            DaySignSubmitListBean bean = data.get(position);
            ((CustomDaySignItem)view).setData(bean, personal);
            view.setTag(position);
            return view;
        }
    }

    /**
     * Touch position of the last ACTION_DOWN, used as the origin for the swapped coordinates.
     */
    private float x;
    private float y;
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Interception and handling both receive the swapped event, so drag detection and paging
        // agree on direction.
        return super.onInterceptTouchEvent(changeMotionEvent(ev));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(changeMotionEvent(ev));
    }

    //手动更改触摸事件，实现上下滑动切换effect
    private MotionEvent changeMotionEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            x = event.getX();
            y = event.getY();
        }
        // A copy is altered, and the incoming event is left unchanged.
        MotionEvent n = MotionEvent.obtain(event);
        float x = n.getX();
        float y = n.getY();
        // The new x is the vertical distance from the down point and the new y is the horizontal
        // one. Example: down at (100, 200) and a move to (110, 150) give (-50, 10), so an upward
        // drag of 50 reads as a leftward drag of 50 and the pager advances.
        n.setLocation(y-this.y, x-this.x);
        return n;
    }
}
