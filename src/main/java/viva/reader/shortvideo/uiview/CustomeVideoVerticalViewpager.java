/*
 * ViewPager made into a vertical pager for a full-screen video list. Each touch event is copied
 * with x and y swapped, both measured from the down point, before the base class sees it. A page
 * transformer cancels the horizontal slide and moves pages vertically instead. setData flattens
 * TopicBlock lists into one TopicItem list shared with VideoListAdateper. When a scroll settles on
 * a new page, that page's VideoListItem starts and both neighbours stop. The author info in
 * VideoListActivity is updated, and on the last page more data is requested. On the first page, a
 * downward drag also drives the activity's pull-to-refresh view. The context is cast to
 * VideoListActivity without checks, so it must be one.
 */
package viva.reader.shortvideo.uiview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import viva.reader.meta.topic.TopicBlock;
import viva.reader.meta.topic.TopicItem;
import viva.reader.shortvideo.activity.VideoListActivity;
import viva.reader.shortvideo.adapter.VideoListAdateper;

public class CustomeVideoVerticalViewpager extends ViewPager {
    private Context context;
    private ArrayList<TopicItem> data;
    /**
     * Used as a setData status and as a setDataIndex position; in both it means appending to the
     * end of the list.
     */
    public static final int REFLUSH_STATUS = -1;
    private VideoListAdateper adateper;
    /**
     * The index passed to setData; setDataIndex may lower it while skipping special-topic items.
     */
    private int currentIndex;
    private boolean isAkbl;
    private boolean isShowDelete;

    public CustomeVideoVerticalViewpager(Context context) {
        super(context);
        this.context = context;
    }

    public CustomeVideoVerticalViewpager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Item count after the last setData; the page listener compares the settled page with size - 1
     * to trigger loadMore.
     */
    private int size;

    /**
     * currentStatus -1 appends. 0 clears the list and then appends, but only when data is
     * non-null. 1 appends when addHead is true and otherwise inserts at the front. Any other value
     * adds nothing. isAkbl and isShowDelete are stored on every call but reach the adapter only
     * when it is first created.
     */
    public void setData(ArrayList<TopicBlock> data, int currentStatus, boolean addHead, boolean isAkbl, boolean isShowDelete, int index) {
        if (this.data == null) {
            this.data = new ArrayList<>(100);
        }
        this.currentIndex = index;
        this.isAkbl = isAkbl;
        this.isShowDelete = isShowDelete;
        if (currentStatus == REFLUSH_STATUS) {
            setDataIndex(data, REFLUSH_STATUS);
        } else if (currentStatus == 0) {
            if (data != null) {
                this.data.clear();
                setDataIndex(data, REFLUSH_STATUS);
            }
        } else if (currentStatus == 1) {
            if (addHead) {
                setDataIndex(data, REFLUSH_STATUS);
            } else {
                if (data != null) {
                    setDataIndex(data, 0);
                }
            }
        }
        size = this.data.size();
        //如果适配器未初始化，进行初始化
        if (adateper == null) {
            // The adapter holds this.data itself, so later setData calls change its content in
            // place and only need notifyDataSetChanged.
            adateper = new VideoListAdateper(context, this.data, isAkbl, isShowDelete);
            setAdapter(adateper);
            setPageTransformer(false, new PageTransformer() {
                @Override
                public void transformPage(View page, float position) {
                    // position is the page's offset from the current page, in pages. For example,
                    // position 1 on a 1080x1920 view gets translationX -1080, which undoes
                    // ViewPager's slide, and translationY 1920, which places the page one screen
                    // below.
                    page.setTranslationX(position * -getWidth());
                    page.setTranslationY(position * getHeight());
                }
            });
            setOnPageChangeListener(new OnPageChangeListener() {
                // position is the last selected page; oldPostion is the page that was current at
                // the last idle state, so each settle acts only once.
                private int position;
                private int oldPostion;

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // The adapter learns the selection at once, but playback changes wait until
                    // scrolling goes idle.
                    adateper.setIndex(position);
                    this.position = position;
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    //滑动停止后再切换播放
                    if (state == ViewPager.SCROLL_STATE_IDLE) {
                        // Acts only when the settled page differs from the last idle page, so a
                        // drag that snaps back to the same page does not restart playback.
                        if (oldPostion != position) {
                            //播放当前页面
                            int playposition = position;
                            // Pages are found by their position tag, and a page that is not laid
                            // out returns null and is skipped.
                            VideoListItem item = getVideoListItem(playposition);
                            if (item != null)
                                item.setPlayUrl();
                            //停止上一个页面
                            item = getVideoListItem(playposition - 1);
                            if (item != null)
                                item.stopPlay();
                            //停止下一个页面
                            item = getVideoListItem(playposition + 1);
                            if (item != null)
                                item.stopPlay();

                            //更新当前视频作者信息
                            try {
                                // The try block covers an out-of-range index and the activity
                                // cast; any exception is printed and the page-change handling
                                // continues.
                                TopicItem topicItem = CustomeVideoVerticalViewpager.this.data.get(playposition);
                                if (topicItem != null) {
                                    ((VideoListActivity) (context)).initSimpleHomePageData(topicItem.getUid(), topicItem.getNickname(), topicItem.getPortrait());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                            //判断是否进行数据请求
                            if (!((VideoListActivity) context).isGetSimpleData()) {
                                //进行数据请求
                                if (playposition == size - 1) {
                                    ((VideoListActivity) context).loadMore();
                                }
                            }

                        }
                        // Updated at every idle, including when the page did not change.
                        oldPostion = position;
                    }

                }

            });
        } else {
            adateper.notifyDataSetChanged();
        }
        // 100 ms after setData, the current page's item is resumed. Play status -1 sets the URL to
        // start playback, and any other status calls goOnPlay.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                VideoListItem item = getVideoListItem(getCurrentItem());
                if (item != null)
                    if (item.getPlayStatus() == -1) {
                        item.setPlayUrl();
                    } else {
                        item.goOnPlay();
                    }
            }
        }, 100);

    }

    /**
     * Expects each page view to be tagged with its position; a tagged view that is not a
     * VideoListItem would throw ClassCastException.
     */
    public VideoListItem getVideoListItem(int position) {
        View item = findViewWithTag(position);
        if (item == null) {
            return null;
        }
        return (VideoListItem) item;
    }

    private float y;
    private float x;
    /**
     * Becomes true once a pull is judged vertical; it is reset on DOWN and on release.
     */
    private boolean isDownVertical = false;
    private float mMoveY;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Interception also sees the swapped event, so vertical finger movement is what starts the
        // pager's drag.
        MotionEvent event = changeMotionEvent(ev);
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Pull-to-refresh applies only on the first page, outside simple-data mode and when isAkbl
        // is false.
        if (getCurrentItem() == 0 && !((VideoListActivity) context).isGetSimpleData() && !isAkbl) {
            //第一页下拉刷新
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_MOVE:
                    float currentX = ev.getX();
                    float currentY = ev.getY();
                    // Downward distance from the DOWN point minus a 20-pixel dead zone; for
                    // example, down at y=100 and now at y=250 gives 130.
                    mMoveY = currentY - y - 20;
                    if (mMoveY > 0 && mMoveY <= 180) {
                        if (!isDownVertical) {
                            // 130 down over 50 sideways gives 2.6 > 2, which counts as vertical;
                            // no sideways movement gives infinity, which also counts.
                            float tanxiz = mMoveY / Math.abs(x - currentX);
                            if (tanxiz > 2.0f) {
                                isDownVertical = true;
                            }
                        }
                    } else {
                        // Past 180 the refresh view is no longer updated, but mMoveY keeps the
                        // larger value, so release still triggers a refresh.
                        break;
                    }
                    if (isDownVertical) {
                        if (((VideoListActivity) context).getVideo_list_reflush_layout().getVisibility() != View.VISIBLE) {
                            ((VideoListActivity) context).getVideo_list_reflush_layout().setVisibility(View.VISIBLE);
                        }
                        ((VideoListActivity) context).getReflush().setRx(mMoveY);
                        ((VideoListActivity) context).getReflush().setTY(mMoveY);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // Cancel is handled like up. At 180 or more the refresh starts and the
                    // indicator is reset and set rotating; below 180 the indicator is reset and
                    // the layout is hidden.
                    if (mMoveY >= 180) {
                        ((VideoListActivity) context).reflush();
                        ((VideoListActivity) context).getReflush().setRx(0);
                        ((VideoListActivity) context).getReflush().setTY(0);
                        ((VideoListActivity) context).getReflush().startRotation();
                    } else {
                        ((VideoListActivity) context).getReflush().setRx(0);
                        ((VideoListActivity) context).getReflush().setTY(0);
                        ((VideoListActivity) context).getVideo_list_reflush_layout().setVisibility(GONE);
                    }
                    isDownVertical = false;
                    mMoveY = 0;
                    break;
            }
        }
        // The refresh handling never consumes the event: the swapped copy always goes to ViewPager
        // as well.
        MotionEvent event = changeMotionEvent(ev);
        return super.onTouchEvent(event);
    }

    /**
     * On DOWN the origin is stored and the vertical latch is reset. The copy is then placed at (y
     * - y0, x - x0). For example, down at (300,800) and moved to (310,500) gives (-300,10), a
     * leftward drag that ViewPager reads as moving to the next page.
     */
    private MotionEvent changeMotionEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            x = ev.getX();
            y = ev.getY();
            isDownVertical = false;
        }

        MotionEvent event = MotionEvent.obtain(ev);
        float tempX = event.getX();
        float tempY = event.getY();
        event.setLocation(tempY - y, tempX - x);
        return event;
    }

    public ArrayList<TopicItem> getData() {
        return data;
    }

    /**
     * Empties the list the adapter shares and refreshes the adapter; before the first setData,
     * data is null and nothing happens.
     */
    public void realse() {
        if (data != null) {
            data.clear();
            adateper.notifyDataSetChanged();
        }
    }

    /**
     * Returns null before any data exists or when index is past the end; a negative index reaches
     * data.get and throws.
     */
    public TopicItem getTopicItem(int index) {
        if (data != null) {
            int arraySize = data.size();
            if (arraySize > index) {
                return data.get(index);
            }
        }
        return null;
    }

    public int getcurrentIndex() {
        return currentIndex;
    }

    /**
     * Adds the non-null items of each non-null block in order, skipping special-topic items and
     * template 269. REFLUSH_STATUS appends. Any other position inserts there and moves forward one
     * place per item, so the batch keeps its order. An insert happens only while the position is
     * below the list size, so nothing is inserted into an empty list.
     */
    private void setDataIndex(ArrayList<TopicBlock> block, int postion) {
        if (data == null) {
            data = new ArrayList<>();
        }
        if (block == null) {
            return;
        }
        int index = currentIndex;
        for (int i = 0, size = block.size(); i < size; i++) {
            if (block.get(i) == null) {
                continue;
            }
            ArrayList<TopicItem> topicItems = block.get(i).getTopicItems();
            if (topicItems != null) {
                for (TopicItem topicItem : topicItems) {
                    if (topicItem == null) {
                        continue;
                    }
                    // index is compared with the block number i. Each special item in a block
                    // before index lowers currentIndex by one. In block index itself nothing
                    // changes. The first later block sets index to -1, which stops further
                    // changes. For example, with currentIndex 5, a special item in block 2 makes
                    // it 4.
                    if (topicItem.isChangPaiZhuanTi) {
                        if (currentIndex != -1) {
                            if (index <= i || index == -1) {
                                if (index < i) {
                                    index = -1;
                                }
                                continue;
                            } else {
                                currentIndex--;
                            }
                        }
                        continue;
                    }
                    if (topicItem.getTemplate() == 269) {
                        continue;
                    }
                    if (postion == REFLUSH_STATUS) {
                        data.add(topicItem);
                    } else {
                        if (data.size() > postion) {
                            data.add(postion, topicItem);
                            postion++;
                        }
                    }
                }
            }
        }
    }
}
