/*
 * Shows the topic items of a TopicBlock as a horizontal list in which each entry has a round
 * avatar, a title and a follow icon. getData fills the shared mListData that the inner adapter
 * reads. It also restores a scroll position kept on the block itself, so rebinding the same block
 * returns to where the user left it. A scroll listener writes that position back when scrolling
 * settles, and both the listener and onInterceptTouchEvent use it to tell TabHome whether the side
 * menu may open. Tapping a follow icon runs subscribeOther, which sends the follow or unfollow
 * request off the main thread and flips the item's subscribed flag on success.
 */
package viva.reader.template_view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnorix.model.AdData;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.glideutil.GlideUtil;
import viva.reader.home.TabHome;
import viva.reader.home.activity.MenuActivity;
import viva.reader.meta.topic.TopicBlock;
import viva.reader.meta.topic.TopicItem;
import viva.reader.mine.activity.UserLoginActivityNew;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.util.LoginUtil;
import viva.reader.util.TopicItemClickUtil;
import viva.reader.util.VivaLog;
import viva.reader.widget.ToastUtils;

/**
 * @desc 长度好列表
 */
public class Template227View extends BaseTemplateView {

    /**
     * Backing list for the adapter; getData clears and refills it, and onBindViewHolder and
     * getItemCount read it.
     */
    private List<TopicItem> mListData;
    private MyRecyclerViewAdapter myRecyclerViewAdapter;
    float density = VivaApplication.config.getDensity();
    private RecyclerView mRecyclerView;
    /**
     * Passed on to TopicItemClickUtil when an entry is tapped; it stays empty until the first
     * getData.
     */
    private String mTopicInfoId = "";

    /**
     * Last bound block; the scroll listener and onInterceptTouchEvent both read and write its
     * mScrollPostion, so the saved position travels with the data rather than with this view.
     */
    TopicBlock block = null;

    public Template227View(Context context) {
        super(context);
    }

    public Template227View(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Template227View(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initView() {
        // getData returns early while mRecyclerView is null, so this lookup must have run before
        // any data is bound.
        mRecyclerView = (RecyclerView) findViewById(R.id.m_recycler_view);
        mListData = new ArrayList<>();
        // Horizontal and not reversed, so position 0 is the leftmost entry that the menu check
        // compares against.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        myRecyclerViewAdapter = new MyRecyclerViewAdapter();
        mRecyclerView.setAdapter(myRecyclerViewAdapter);
    }

    @Override
    public void getData(Object data, Bundle bundle, LayoutInflater inflater, String topicInfoId) {
        // Null data, non-TopicBlock data or an unset list leaves the previous content untouched.
        if (mContext == null || data == null || !(data instanceof TopicBlock) || mRecyclerView == null) {
            return;
        } else {
            mTopicInfoId = topicInfoId;
            block = (TopicBlock) data;
            // Cleared first so a rebind replaces the entries instead of appending to them.
            mListData.clear();
            if (block.getTopicItems() != null && !block.getTopicItems().isEmpty()) {
                mRecyclerView.setVisibility(View.VISIBLE);
                mListData.addAll(block.getTopicItems());
                myRecyclerViewAdapter.notifyDataSetChanged();
                // setOnScrollListener holds a single listener, so each bind replaces the previous
                // one, and the new one closes over the current block.
                mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                        // Only the idle state is handled, so the position is read once the drag or
                        // fling has settled rather than on every frame.
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            int firstPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                            // Any position other than the first disables the menu; at position 0
                            // it is enabled again.
                            if (firstPosition != 0) {
                                TabHome.tabHomeInstance.setCanOpenMenu(false);
                            } else if (firstPosition < 10 || firstPosition > -10 || firstPosition == 0) {
                                TabHome.tabHomeInstance.setCanOpenMenu(true);
                            }
                            // Saved on the block so a later getData with the same block can
                            // restore it below.
                            block.mScrollPostion = firstPosition;
                        }
                    }
                });
                // Restores the saved position; if the user left entry 5 first on screen, the
                // rebound list starts there.
                mRecyclerView.getLayoutManager().scrollToPosition(block.mScrollPostion);
            } else {
                // A null or empty item list hides the whole row.
                mRecyclerView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public AdData getAData() {
        return null;
    }

    @Override
    public int getTemplateType() {
        return 227;
    }

    @Override
    public void onCreateAd() {

    }

    @Override
    public void onDetached() {
        // Drops the listener so it no longer writes into the block or toggles the menu once the
        // view is detached.
        mRecyclerView.setOnScrollListener(null);
    }

    // The side menu may only open while the list is scrolled back to its first item
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (block != null) {
            // Uses the position saved at the last idle state, not the live one, so while a drag is
            // still moving the decision follows where the list last settled.
            boolean isScrollAllLeft = block.mScrollPostion != 0;
            TabHome.tabHomeInstance.setCanOpenMenu(!isScrollAllLeft);
            // The MenuActivity flag is set true only when the saved position is 0, matching the
            // menu permission above.
            if (mContext != null && mContext instanceof MenuActivity) {
                ((MenuActivity) mContext).setIsTouchScrollTemplateView(!isScrollAllLeft);
            }
        }
        // Interception itself is left to the superclass; this override only updates the flags.
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Adapter over mListData; every bind reads the item at its position afresh, so
     * notifyDataSetChanged is enough to show a changed subscribed flag.
     */
    class MyRecyclerViewAdapter extends RecyclerView.Adapter<MyRecyclerViewAdapter.MyViewHolder> {

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_template_227_view_layout, parent, false));
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {
            final TopicItem item = mListData.get(position);
            GlideUtil.loadCircleImage(mContext, item.getImg(), holder.ivHeadImg);
            holder.tvName.setText(item.getTitle());
            // A subscribed value of 0 shows the not-following icon; every other value shows the
            // following icon.
            if (item.getSubscribed() == 0) {
                holder.ivFollow.setImageResource(R.drawable.temp_changduhao_guanzhu_false);
            } else {
                holder.ivFollow.setImageResource(R.drawable.temp_changduhao_guanzhu_true);
            }
            // Hides the divider after the last entry only; with four entries, position 3 has none.
            if (position == mListData.size() - 1) {
                holder.fengeLine.setVisibility(View.GONE);
            } else {
                holder.fengeLine.setVisibility(View.VISIBLE);
            }
            // The click reads getSubscribed when tapped, not when bound, so a flag changed by an
            // earlier request is used.
            holder.ivFollow.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    subscribeOther(item.getSubscribed(), item);
                }
            });

            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    TopicItemClickUtil.onFocusClick(item, mContext, 0, false, mTopicInfoId);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Returns 0 for a null or empty list.
            return mListData != null && !mListData.isEmpty() ? mListData.size() : 0;
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            private View itemView;
            private View fengeLine;
            private ImageView ivHeadImg;
            private TextView tvName;
            private ImageView ivFollow;

            public MyViewHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                fengeLine = itemView.findViewById(R.id.item_temp_ht_fenge);
                ivHeadImg = (ImageView) itemView.findViewById(R.id.item_temp_iv_cdh_two_head_img);
                tvName = (TextView) itemView.findViewById(R.id.item_temp_tv_cdh_two_name);
                ivFollow = (ImageView) itemView.findViewById(R.id.item_temp_iv_cdh_two_follow);
            }
        }

    }

    /**
     * Returns without a request when status is -1 or the item has no uid, shows a toast when
     * offline, and opens the login screen when the user is not logged in; that screen opens only
     * from a FragmentActivity context.
     */
    private void subscribeOther(int status, final TopicItem item) {
        if (status == -1 || item.getUid() == 0) {
            return;
        }
        if (!NetworkUtil.isNetConnected(mContext)) {
            ToastUtils.instance().showTextToast(mContext, R.string.network_not_available);
            return;
        } else if (!LoginUtil.isLogin(mContext)) {
            if (mContext instanceof FragmentActivity) {
                UserLoginActivityNew.invoke((Activity) mContext);
            }
            return;
        }
        // Inverts the current state: status 1 sends followType 0, and status 0 sends 1.
        final int followType = status == 1 ? 0 : 1;
        // The emitted value is ignored; map runs HttpHelper.follow on the io scheduler, and the
        // Result is delivered on the main thread, where views can be updated.
        Observable.just("")
                .map(new Function<String, Result<Boolean>>() {
                    @Override
                    public Result<Boolean> apply(@NonNull String s) throws Exception {
                        return new HttpHelper().follow(followType, item.getUid());
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result<Boolean>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull Result<Boolean> booleanResult) {
                        // Code 0 flips the local flag. The listed negative codes each log or toast
                        // a fixed string resource, and any other code toasts a failure message
                        // chosen by whether a follow or an unfollow was tried.
                        switch (booleanResult.getCode()) {
                            case 0:
                                // If status was 0 and the request succeeded, the item becomes
                                // subscribed 1; otherwise it becomes 0.
                                if (status == 0) {
                                    item.setSubscribed(1);
                                } else {
                                    item.setSubscribed(0);
                                }
                                // Rebinds all entries so the follow icon picks up the new flag.
                                myRecyclerViewAdapter.notifyDataSetChanged();
                                break;
                            case -9201:
                                VivaLog.e("TAG", "错误信息：" + getResources().getString(R.string.vcomm_follow_id_null));
                                break;
                            case -9202:
                                VivaLog.e("TAG", "错误信息：" + getResources().getString(R.string.vcomm_follow_type_null));
                                break;
                            case -9203:
                                ToastUtils.instance().showTextToast(R.string.v_maxnum);
                                break;
                            case -9204:
                                ToastUtils.instance().showTextToast(R.string.vcomm_follow_no_self);
                                break;
                            case -9205:
                                ToastUtils.instance().showTextToast(R.string.vcomm_follow_ok);
                                break;
                            case -9206:
                                ToastUtils.instance().showTextToast(R.string.vcomm_follow_cancel);
                                break;
                            default:
                                if (status == 0) {
                                    ToastUtils.instance().showTextToast(R.string.sub_fail);
                                } else {
                                    ToastUtils.instance().showTextToast(R.string.cancel_sub_fail);
                                }
                                break;
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // Errors only produce a toast when the device is offline; other failures
                        // show nothing.
                        if (!NetworkUtil.isNetConnected(mContext)) {
                            ToastUtils.instance().showTextToast(mContext, R.string.network_not_available);
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
