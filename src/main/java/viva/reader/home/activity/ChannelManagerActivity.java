/*
 * Lets the user rearrange channel subscriptions in two grids: a draggable grid of subscribed
 * channels and a grid of the remaining channels that the presenter loads. In edit mode, tapping a
 * movable channel moves it to the other grid with a sliding snapshot. The snapshot is taken first
 * and the item is appended to the target adapter while that adapter is hidden. After 50 ms the
 * target's last visible cell gives the end point, and when the slide finishes the target is shown
 * again and the source adapter removes the position marked by setRemove. The isMove flag ignores
 * taps while a slide runs. Leaving saves and returns result 10 when the drag adapter reports a
 * change; otherwise it returns 11 or just finishes.
 */
package viva.reader.home.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.base.NewBaseFragmentActivity;
import viva.reader.home.adapter.DragAdapter;
import viva.reader.home.adapter.OtherAdapter;
import viva.reader.home.persenter.ChannelManagerPresenter;
import viva.reader.meta.guidance.Subscription;
import viva.reader.network.NetworkUtil;
import viva.reader.util.VivaLog;
import viva.reader.widget.channelManagerView.DragGrid;
import viva.reader.widget.channelManagerView.OtherGridView;

public class ChannelManagerActivity extends NewBaseFragmentActivity<ChannelManagerPresenter> implements
        View.OnClickListener, AdapterView.OnItemClickListener, DragGrid.ChangeEditStateListener {

    public static final String TAG = "ChannelManagerActivity";

    /**
     * Passed to both the DragAdapter and the DragGrid so the adapter and the grid use the same
     * count.
     */
    private int noDragCount = 1;
    /**
     * Filled from the "subscriptionList" intent extra, and never null after onCreate because a
     * missing extra falls back to an empty list.
     */
    ArrayList<Subscription> userSubscriptionList; // 用户订阅
    /**
     * Refilled in place by refreshAllChannelView rather than replaced, because this instance is
     * the one handed to OtherAdapter in initView.
     */
    ArrayList<Subscription> otherChannelList = new ArrayList<>(); // 其它频道
    /**
     * True from the start to the end of a move animation; onItemClick returns at once while it is
     * set, so two moves cannot overlap.
     */
    boolean isMove = false;

    private DragGrid userSubChannelView; // 用户频道列表
    private OtherGridView otherGridView; // 其它频道列表
    DragAdapter userSubChannelAdapter; // 用户频道列表对应的适配器，可以拖动
    OtherAdapter otherAdapter; // 其它频道对应的适配器
    /**
     * Toggled by the edit button; onChangeEditState can only turn it on.
     */
    private boolean isEdit = false;

    private TextView channelEditBtn;

    /**
     * Starts the screen for a result with request code 1; the caller gets 10 when the list
     * changed, 11 when a channel was picked without changes, or the default result when closed
     * unchanged.
     */
    public static void invoke(Activity activity, ArrayList<Subscription> userSubscriptionList) {

        Intent intent = new Intent(activity, ChannelManagerActivity.class);
        intent.putExtra("subscriptionList", userSubscriptionList);
        activity.startActivityForResult(intent, 1);
    }

    @Override
    protected ChannelManagerPresenter getPresenter() {
        return new ChannelManagerPresenter(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_manager);
        Intent intent = getIntent();
        if (intent != null) {
            userSubscriptionList = (ArrayList<Subscription>) intent.getSerializableExtra("subscriptionList");
        }

        if (userSubscriptionList == null) {
            userSubscriptionList = new ArrayList<>();
        }
        // initView runs before initData so that otherAdapter already exists when the loaded
        // channels reach refreshAllChannelView.
        initView();
        initData();
    }

    @Override
    protected void setStatusbarPaddingTop() {
    }

    /**
     * 拉取全部列表数据
     */
    private void initData() {
        // The argument is true when there is no network connection.
        mPresenter.loadAllChannelData(!NetworkUtil.isNetConnected(this));
    }

    private void initView() {
        ImageView imgClose = (ImageView) findViewById(R.id.close_button);
        imgClose.setOnClickListener(this);
        channelEditBtn = (TextView) findViewById(R.id.channel_edit_btn);
        channelEditBtn.setOnClickListener(this);
        // Runs before the adapters are created, so here only the button text changes; the null
        // checks inside skip the adapter updates.
        refreshEditBtnState();

        userSubChannelView = (DragGrid) findViewById(R.id.user_sub_channel_view);
        otherGridView = (OtherGridView) findViewById(R.id.user_un_sub_channel_view);

        userSubChannelAdapter = new DragAdapter(this, userSubscriptionList, noDragCount);
        userSubChannelView.setAdapter(userSubChannelAdapter);
        userSubChannelView.setNoDragCount(noDragCount);

        otherAdapter = new OtherAdapter(this, otherChannelList);
        otherGridView.setAdapter(otherAdapter);

        // 设置GRIDVIEW的ITEM的点击监听
        otherGridView.setOnItemClickListener(this);
        userSubChannelView.setOnItemClickListener(this);

        userSubChannelView.setChangeEditStateListener(this);
    }

    /**
     * Removes every already-subscribed channel from the given list, which changes the caller's
     * list, and shows the rest in the other grid. Matching uses contains and remove, so it depends
     * on Subscription equality. Example: all [A,B,C,D] with subscribed [A,C] leaves [B,D]. A null
     * or empty list leaves the other grid as it was.
     */
    public void refreshAllChannelView(ArrayList<Subscription> allChannelList) {
        if (allChannelList != null && allChannelList.size() > 0) {
            if (userSubscriptionList.size() > 0) {
                for (Subscription subscription : userSubscriptionList) {
                    if (allChannelList.contains(subscription)) {
                        allChannelList.remove(subscription);
                    }
                }
            }
            otherChannelList.clear();
            otherChannelList.addAll(allChannelList);
            otherAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Keeps the button label and both adapters' edit flag in step with isEdit; each adapter is
     * refreshed so its cells redraw in the new mode.
     */
    private void refreshEditBtnState() {
        if (isEdit) {
            channelEditBtn.setText(getResources().getText(R.string.homepage_finish));
        } else {
            channelEditBtn.setText(getResources().getText(R.string.homepage_edit));
        }
        if (userSubChannelAdapter != null) {
            userSubChannelAdapter.setEdit(isEdit);
            userSubChannelAdapter.notifyDataSetChanged();
        }

        if (otherAdapter != null) {
            otherAdapter.setEdit(isEdit);
            otherAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_button:
                // Closing saves through saveChannelData only when the drag adapter reports a
                // change; otherwise it just finishes.
                if (userSubChannelAdapter.isListChanged()) {
                    saveChannelData(null);
                } else finish();
                break;
            case R.id.channel_edit_btn:
                isEdit = !isEdit;
                refreshEditBtnState();
                break;
            default:
                break;
        }
    }

    /**
     * 点击ITEM移动动画
     */
    @Override
    public void onItemClick(AdapterView<?> parent, final View view, final int selectPositions,
                            long id) {    // 如果点击的时候，之前动画还没结束，那么就让点击事件无效
        if (isMove) {
            return;
        }
        switch (parent.getId()) {
            case R.id.user_sub_channel_view:
                // The clicked cell's tag holds its Subscription; a cell without one is ignored.
                final Subscription def_sub = (Subscription) view.getTag();
                if (def_sub == null) return;

                // Outside edit mode a tap picks that channel and closes the screen. If the list
                // changed, the save path returns result 10 with the channel; otherwise result 11
                // carries it.
                if (!isEdit) {
                    if (userSubChannelAdapter.isListChanged()) {
                        saveChannelData(def_sub);
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("def_sub", def_sub);
                        setResult(11, intent); // 11 标志数据未改变
                        finish();
                    }
                    return;
                }

                //固定的频道不可以进行任何操作
                if (def_sub.getFix() == 0) {
                    // The snapshot is taken while the cell is still in the grid, before anything
                    // is removed.
                    final ImageView moveImageView = getView(view);
                    if (moveImageView != null) {
                        TextView newTextView = (TextView) view.findViewById(R.id.text_item);
                        final int[] startLocation = new int[2];
                        // The start point is read now because the cell is about to be removed from
                        // this grid.
                        newTextView.getLocationInWindow(startLocation);
                        // The moved channel is read from the adapter by position; the later
                        // setRemove call uses the same position.
                        final Subscription channel = ((DragAdapter) parent.getAdapter()).getItem(selectPositions);

                        // The other adapter is put into a hidden state before the channel is
                        // appended, and setVisible(true) is only called when the slide ends.
                        otherAdapter.setVisible(false);
                        //添加到最后一个
                        otherAdapter.addItem(channel);
                        // The 50 ms delay gives the other grid time to lay out the appended item
                        // before its last visible child is measured as the end point. Any
                        // exception in this block, such as a null child, is caught, and the move
                        // then stops without animating or marking a removal.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                try {
                                    int[] endLocation = new int[2];
                                    //获取终点的坐标
                                    otherGridView.getChildAt(otherGridView.getLastVisiblePosition()).getLocationInWindow(endLocation);
                                    MoveAnim(moveImageView, startLocation, endLocation, channel, userSubChannelView);
                                    // Only marks the position; the item leaves this grid when
                                    // remove() is called in onAnimationEnd.
                                    userSubChannelAdapter.setRemove(selectPositions);
                                } catch (Exception e) {
                                }
                            }
                        }, 50L);
                    }
                }
                break;
            // Mirror of the case above: a channel from the other grid is appended to the
            // subscribed grid, and the other grid marks its position for removal.
            case R.id.user_un_sub_channel_view: {
                final ImageView moveImageView = getView(view);
                if (moveImageView != null) {
                    final TextView newTextView = (TextView) view.findViewById(R.id.text_item);
                    final int[] startLocation = new int[2];
                    newTextView.getLocationInWindow(startLocation);
                    final Subscription channel = ((OtherAdapter) parent.getAdapter()).getItem(selectPositions);//获取点击的频道内容
                    userSubChannelAdapter.setVisible(false);
                    //添加到最后一个
                    userSubChannelAdapter.addItem(channel);
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            try {
                                int[] endLocation = new int[2];
                                //获取终点的坐标
                                userSubChannelView.getChildAt(userSubChannelView.getLastVisiblePosition()).getLocationInWindow(endLocation);
                                MoveAnim(moveImageView, startLocation, endLocation, channel, otherGridView);
                                otherAdapter.setRemove(selectPositions);
                            } catch (Exception e) {
                            }
                        }
                    }, 50L);
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * 点击ITEM移动动画
     */
    private void MoveAnim(View moveView, int[] startLocation, int[] endLocation, final Subscription moveChannel,
                          final GridView clickGridView) {
        int[] initLocation = new int[2];
        //获取传递过来的VIEW的坐标
        moveView.getLocationInWindow(initLocation);
        //得到要移动的VIEW,并放入对应的容器中
        final ViewGroup moveViewGroup = getMoveViewGroup();
        final View mMoveView = getMoveView(moveViewGroup, moveView, initLocation);
        //创建移动动画
        TranslateAnimation moveAnimation = new TranslateAnimation(startLocation[0], endLocation[0], startLocation[1],
                endLocation[1]);
        moveAnimation.setDuration(300L);//动画时间
        //动画配置
        AnimationSet moveAnimationSet = new AnimationSet(true);
        // The copy is not kept at the end position; onAnimationEnd also detaches it from the
        // overlay.
        moveAnimationSet.setFillAfter(false);//动画效果执行完毕后，View对象不保留在终止的位置
        moveAnimationSet.addAnimation(moveAnimation);
        mMoveView.startAnimation(moveAnimationSet);
        moveAnimationSet.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // 点击之后的动画正在进行
                isMove = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                moveViewGroup.removeView(mMoveView);
                // 判断点击的是DragGrid还是OtherGridView
                if (clickGridView instanceof DragGrid) {
                    otherAdapter.setVisible(true);
                    otherAdapter.notifyDataSetChanged();
                    userSubChannelAdapter.remove();
                } else {
                    userSubChannelAdapter.setVisible(true);
                    userSubChannelAdapter.notifyDataSetChanged();
                    otherAdapter.remove();
                }
                // Taps are accepted again only after both adapters have been updated.
                isMove = false;
            }
        });

    }

    /**
     * 获取移动的VIEW，放入对应ViewGroup布局容器
     */
    private View getMoveView(ViewGroup viewGroup, View view, int[] initLocation) {
        // Places the view inside the overlay LinearLayout using margins, so it sits at
        // initLocation relative to the overlay.
        int x = initLocation[0];
        int y = initLocation[1];
        viewGroup.addView(view);
        LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        mLayoutParams.leftMargin = x;
        mLayoutParams.topMargin = y;
        view.setLayoutParams(mLayoutParams);
        return view;
    }

    /**
     * 创建移动的ITEM对应的ViewGroup布局容器
     */
    private ViewGroup getMoveViewGroup() {
        //window中最顶层的view
        ViewGroup moveViewGroup = (ViewGroup) getWindow().getDecorView();
        LinearLayout moveLinearLayout = new LinearLayout(this);
        moveLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
        moveViewGroup.addView(moveLinearLayout);
        return moveLinearLayout;
    }

    /**
     * 获取点击的Item的对应View的截图，用于做动画
     */
    private ImageView getView(View view) {
        // Rebuilds the cell's drawing cache and copies it into a separate bitmap, so the image
        // stays after the cache is turned off again.
        view.destroyDrawingCache();
        view.setDrawingCacheEnabled(true);
        Bitmap cache = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);
        ImageView iv = new ImageView(this);
        iv.setImageBitmap(cache);
        return iv;
    }

    @Override
    public void onBackPressed() {
        // Back behaves like the close button: it saves when the drag adapter reports a change,
        // otherwise it performs the normal back action.
        if (userSubChannelAdapter.isListChanged()) {
            saveChannelData(null);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Stores the drag adapter's current list in the user's cached data and hands the same list to
     * the presenter to submit, then sets result 10 with the picked channel if there is one and
     * finishes.
     */
    private void saveChannelData(Subscription def_sub) {
        // 设置用户数据缓存和服务器同步操作
        VivaApplication.getUser(this).setSubscriptionChannelList(userSubChannelAdapter.getChannnelLst());
        mPresenter.submitMySubData(userSubChannelAdapter.getChannnelLst());

        if (def_sub != null) {
            Intent intent = new Intent();
            intent.putExtra("def_sub", def_sub);
            setResult(10, intent);// 10标志数据发生变化
        } else {
            setResult(10);
        }
        finish();
        VivaLog.d(TAG, "数据发生改变");
    }

    /**
     * Called by the DragGrid; it only switches edit mode on, never off, and then refreshes the
     * button and adapters.
     */
    @Override
    public void onChangeEditState() {
        if (!isEdit) {
            isEdit = true;
        }
        refreshEditBtnState();
    }

    @Override
    protected void onDestroy() {
        // Lets the presenter clear its data before the activity is torn down.
        if (mPresenter != null) {
            mPresenter.clearData();
        }
        super.onDestroy();
    }
}
