/*
 * Binds a topic block to a header and a horizontal list of cards. The header is either a banner
 * image or a title, and the title may carry a date prefix. Each card shows an image, an optional
 * audio play button, an avatar, a name, a hot count and a follow badge. getData must follow
 * initView: it fills block, mListData and mTopicInfoId, which the adapter, the scroll listener,
 * the touch interception and the event handler all read. The block's mScrollPostion is restored on
 * each bind and rewritten whenever scrolling settles. EventBus is registered in getData and
 * unregistered in onDetached, and its music events update playStates on the cards before the list
 * is redrawn.
 */
package viva.reader.template_view;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnorix.model.AdData;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.event.VivaApplicationEvent;
import viva.reader.event.VivaEventID;
import viva.reader.glideutil.GlideUtil;
import viva.reader.home.TabHome;
import viva.reader.meta.topic.TopicBlock;
import viva.reader.meta.topic.TopicItem;
import viva.reader.template_view.widget.Template243ViewLinearLayout;
import viva.reader.template_view.widget.Template243ViewRecyclerView;
import viva.reader.util.AndroidUtil;
import viva.reader.util.DataTools;
import viva.reader.util.DateUtil;
import viva.reader.util.StringUtil;
import viva.reader.util.TopicItemClickUtil;
import viva.reader.zhuanti.HotZhuantiActivity;
import viva.reader.zhuanti.OrigZhuantiActivity;
import viva.reader.zhuanti.ZhuantiActivity;
import viva.reader.zhuanti.ZhuantiConfig;

public class Template243View extends BaseTemplateView {

    /**
     * Created in initView but attached to the RecyclerView only in getData; the scroll listener
     * asks it for the last completely visible position.
     */
    private LinearLayoutManager manager;
    private Template243ViewLinearLayout viewGroupScrollview;
    private Template243ViewRecyclerView mRecyclerView;
    private TextView mTvTitle;
    private ImageView mImgTitle;
    private MyRecyclerViewAdapter myRecyclerViewAdapter;
    private List<TopicItem> mListData;
    private TextView checkMore;
    private RelativeLayout layout_243_top;
    /**
     * Read once when the view is constructed; onBindViewHolder multiplies it by the card image
     * size in dp to get pixels.
     */
    float density = VivaApplication.config.getDensity();
    private String mTopicInfoId = "";//专题id
    /**
     * Scratch bundle shared by every image load: width and height are put, the load is started,
     * then the bundle is cleared so the sizes cannot carry into the next load.
     */
    private Bundle bundle;

    public Template243View(Context context) {
        super(context);
    }

    public Template243View(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Template243View(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void initView() {
        viewGroupScrollview = findViewById(R.id.m_template243_view_linearlayout);
        mRecyclerView = findViewById(R.id.m_recycler_view_243);
        mTvTitle = findViewById(R.id.m_tv_243_title);
        mImgTitle = findViewById(R.id.m_iv_243_img);
        checkMore = findViewById(R.id.m_tv_243_more);
        layout_243_top = findViewById(R.id.layout_243_top);
        bundle = new Bundle();
        myRecyclerViewAdapter = new MyRecyclerViewAdapter();
        mRecyclerView.setAdapter(myRecyclerViewAdapter);
        manager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        manager.setAutoMeasureEnabled(true);
    }


    /**
     * Touch position recorded on ACTION_DOWN; each later ACTION_MOVE is measured against it.
     */
    private float downX, downY;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        //横向滑动为主时，禁止父布局拦截事件
        if (block != null && mRecyclerView != null) {
            // With no cards laid out yet, the gesture is left entirely to the default handling.
            if (mRecyclerView.getChildCount() <= 0) {
                return super.onInterceptTouchEvent(ev);
            }
            final int scrollPostion = block.mScrollPostion;
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = ev.getX();
                    downY = ev.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
                // Only DOWN and MOVE reach the ratio check below; UP, CANCEL and every other
                // action go straight to the default handling.
                default:
                    return super.onInterceptTouchEvent(ev);
            }
            final double spanX = Math.abs(ev.getX() - downX);
            final double spanY = Math.abs(ev.getY() - downY);
            // A drag that is more than twice as wide as it is tall keeps parents from
            // intercepting. For example, 60 px across and 20 px down gives 3, so the list keeps
            // the gesture, while 30 px and 20 px gives 1.5, so parents may take it. On DOWN both
            // spans are 0, 0/0 is NaN, and the comparison is false, so each gesture starts by
            // allowing interception again.
            if (spanX / spanY > 2) {
                requestDisallowInterceptTouchEvent(true);
            } else {
                requestDisallowInterceptTouchEvent(false);
            }
        }
        return super.onInterceptTouchEvent(ev);
    }


    @Override
    public void onDetached() {
        // Pairs with the conditional register in getData.
        EventBus.getDefault().unregister(this);
        mContext = null;
    }


    /**
     * Null until getData receives a TopicBlock, and while it is null onInterceptTouchEvent only
     * calls the default handling.
     */
    TopicBlock block = null;

    @Override
    public void getData(Object object, Bundle bundle, LayoutInflater inflater, String topicInfoId) {
        // Anything other than a TopicBlock, or a call made before initView has found the
        // RecyclerView, is ignored.
        if (object instanceof TopicBlock && mRecyclerView != null) {
            // A recycled view may be bound many times, so the isRegistered check makes sure it
            // registers only once.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
            mTopicInfoId = topicInfoId;
            block = (TopicBlock) object;
            // A block with no items hides the header, the title and the list, then returns before
            // the adapter, the listeners or the more link are touched.
            if (block.getTopicItems() == null || block.getTopicItems().isEmpty()) {
                layout_243_top.setVisibility(GONE);
                mRecyclerView.setVisibility(GONE);
                mTvTitle.setVisibility(GONE);
                return;
            }
            // Inside HotZhuantiActivity the header is always text with a date prefix. Elsewhere a
            // non-empty main image replaces the title with a banner. In both cases an empty
            // trimmed title hides the header and moves the list down 15 dp instead.
            if (getContext() instanceof HotZhuantiActivity) {
                mImgTitle.setVisibility(GONE);
                if (StringUtil.isEmpty(block.getTitle().trim())) {
                    layout_243_top.setVisibility(GONE);
                    setViewGroupScrollviewMargin(AndroidUtil.dip2px(getContext(), 15));
                } else {
                    layout_243_top.setVisibility(VISIBLE);
                    setViewGroupScrollviewMargin(AndroidUtil.dip2px(getContext(), 0));
                    mTvTitle.setVisibility(VISIBLE);
                    // For a block dated today the format takes only the title; on any other day
                    // the format also takes the date from getZhuantiTemplateDate.
                    if (DateUtil.isToday(block.getTime())) {
                        mTvTitle.setText(String.format(getResources().getString(R.string.zhuanti_template_time2), block.getTitle()));
                    } else {
                        mTvTitle.setText(String.format(getResources().getString(R.string.zhuanti_template_time), DateUtil.getZhuantiTemplateDate(block.getTime()), block.getTitle()));
                    }
                }
            } else {
                if (StringUtil.isEmpty(block.getMainImg())) {
                    mImgTitle.setVisibility(GONE);
                    if (StringUtil.isEmpty(block.getTitle().trim())) {
                        layout_243_top.setVisibility(GONE);
                        setViewGroupScrollviewMargin(AndroidUtil.dip2px(getContext(), 15));
                    } else {
                        layout_243_top.setVisibility(VISIBLE);
                        setViewGroupScrollviewMargin(AndroidUtil.dip2px(getContext(), 0));
                        mTvTitle.setVisibility(VISIBLE);
                        mTvTitle.setText(block.getTitle());
                        // Outside HotZhuantiActivity the date prefix is added only when the
                        // context is not ZhuantiActivity and the type is none of ORI_ZHUANTI,
                        // DAY_ZHUANTI or 0; otherwise the plain title set above stays.
                        if (!(getContext() instanceof ZhuantiActivity) && block.getType() != ZhuantiConfig.ORI_ZHUANTI && block.getType() != ZhuantiConfig.DAY_ZHUANTI && block.getType() != 0) {
                            if (DateUtil.isToday(block.getTime())) {
                                mTvTitle.setText(String.format(getResources().getString(R.string.zhuanti_template_time2), block.getTitle()));
                            } else {
                                mTvTitle.setText(String.format(getResources().getString(R.string.zhuanti_template_time), DateUtil.getZhuantiTemplateDate(block.getTime()), block.getTitle()));
                            }
                        }
                    }
                } else {
                    layout_243_top.setVisibility(VISIBLE);
                    setViewGroupScrollviewMargin(AndroidUtil.dip2px(getContext(), 15));
                    mImgTitle.setVisibility(VISIBLE);
                    mTvTitle.setVisibility(GONE);
                    // The banner spans the screen width less getTempMargin(30) and keeps a 990:132
                    // ratio. A 1000 px width gives 1000*132/990 = 133 px after integer division.
                    int imgWidth = VivaApplication.config.getWidth() - TemplateUtils.getTempMargin(30);
                    int imgHeight = (imgWidth * 132 / 990);
                    int picWidth = imgWidth;
                    int picHeight = imgHeight;
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mImgTitle.getLayoutParams();
                    params.width = picWidth;
                    params.height = picHeight;
                    mImgTitle.setLayoutParams(params);

                    bundle.putInt("width", picWidth);
                    bundle.putInt("height", picHeight);
                    GlideUtil.loadImage(getContext(), block.getMainImg(), 0.1f, 0, mImgTitle, bundle);
                    bundle.clear();
                }
            }
            mRecyclerView.setVisibility(VISIBLE);
            // The same manager is set again on each bind, and the adapter reads mListData
            // directly, so assigning the field and then notifying is enough to redraw.
            mRecyclerView.setLayoutManager(manager);
            mListData = block.getTopicItems();
            myRecyclerViewAdapter.notifyDataSetChanged();
            // This replaces any listener set by an earlier bind, so only the current block's
            // position gets saved.
            mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {

                        // When scrolling settles on the last card fully visible and the container
                        // reports a positive horizontal velocity, the container is nudged by
                        // velocity/97 px and its nested scroll is ended. A velocity of 1940 moves
                        // it by 20 px.
                        if (viewGroupScrollview.getVelocityX() > 0 && manager.findLastCompletelyVisibleItemPosition() == mListData.size() - 1) {//scroll to right side
                            viewGroupScrollview.scrollBy((int) viewGroupScrollview.getVelocityX() / 97, 0);
                            viewGroupScrollview.onStopNestedScroll(mRecyclerView);
                        }
                        // TabHome may open its menu only while the first card is the first visible
                        // one.
                        int pos = ((LinearLayoutManager) (recyclerView
                                .getLayoutManager())).findFirstVisibleItemPosition();
                        if (pos != 0) {
                            TabHome.tabHomeInstance.setCanOpenMenu(false);
                        } else {
                            TabHome.tabHomeInstance.setCanOpenMenu(true);
                        }
                        // Saved on the block so the scrollToPosition call below puts the list back
                        // at the same card when the block is bound again.
                        block.mScrollPostion = pos;
                    }
                }
            });
            mRecyclerView.getLayoutManager().scrollToPosition(block.mScrollPostion);
            int type = block.getType();
            // Only ORI_ZHUANTI, DAY_ZHUANTI and HOT_ZHUANTI blocks get the more link. Any other
            // type hides it, clears both listeners and flags the container through
            // setOrigTemplte(true).
            if (type == ZhuantiConfig.ORI_ZHUANTI || type == ZhuantiConfig.DAY_ZHUANTI || type == ZhuantiConfig.HOT_ZHUANTI) {
                checkMore.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startZhuanti(block.getType());
                    }
                });
                // More than five entries turns on the container's "查看更多" overscroll, whose
                // listener opens the same page as the link; 6 enables it and 5 does not. Five or
                // fewer shows "暂无更多" with no listener.
                if (block.getNumber() > 5) {
                    viewGroupScrollview.setHasMoreContent(true);
                    viewGroupScrollview.setMoreText("查看更多");
                    viewGroupScrollview.setScrollListener(new Template243ViewLinearLayout.ScrollListener() {
                        @Override
                        public void onScroll(int scrollX) {
                            startZhuanti(block.getType());
                        }
                    });
                } else {
                    viewGroupScrollview.setHasMoreContent(false);
                    viewGroupScrollview.setMoreText("暂无更多");
                    viewGroupScrollview.setScrollListener(null);
                }
                checkMore.setVisibility(VISIBLE);
                viewGroupScrollview.setOrigTemplte(false);
            } else {
                checkMore.setVisibility(GONE);
                checkMore.setOnClickListener(null);
                viewGroupScrollview.setScrollListener(null);
                viewGroupScrollview.setOrigTemplte(true);
            }
        }
    }

    /**
     * Sets the top margin and resets the left, right and bottom margins to 0.
     */
    private void setViewGroupScrollviewMargin(int topMargin) {
        if (viewGroupScrollview != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewGroupScrollview.getLayoutParams();
            layoutParams.setMargins(0, topMargin, 0, 0);
            viewGroupScrollview.setLayoutParams(layoutParams);
        }
    }

    /**
     * ORI_ZHUANTI and HOT_ZHUANTI open OrigZhuantiActivity. DAY_ZHUANTI opens ZhuantiActivity,
     * which takes the url and model id in the opposite order. Any other type does nothing.
     */
    private void startZhuanti(int type) {
        if (type == ZhuantiConfig.ORI_ZHUANTI || type == ZhuantiConfig.HOT_ZHUANTI) {
            OrigZhuantiActivity.invoke(getContext(), type, block.getModelId(), block.getUrl());
        } else if (type == ZhuantiConfig.DAY_ZHUANTI) {
            ZhuantiActivity.invoke(getContext(), block.getUrl(), block.getModelId(), type);
        }
    }

    @Override
    public void onCreateAd() {

    }

    @Override
    public AdData getAData() {
        return null;
    }

    @Override
    public int getTemplateType() {
        return 243;
    }

    /**
     * UPDATE_MUSIC_PLAYSTATUS flips playStates between 1 and 0 on the first item whose url equals
     * TabHome's current music article id, redraws, and stops looking. UPDATE_MUSIC_NOTIFY and
     * UPDATE_MUSIC_DATA set every non-null item back to 0.
     */
    @Subscribe
    public void onEvent(VivaApplicationEvent event) {
        if (event == null) return;
        int eventID = event.getEventId();
        if (eventID == VivaEventID.UPDATE_MUSIC_PLAYSTATUS) {
            if (mListData != null && myRecyclerViewAdapter != null) {
                String id = TabHome.tabHomeInstance.getMusicBeanArticleId();
                for (TopicItem s : mListData) {
                    if (s != null && id.equals(s.getUrl())) {
                        if (s.playStates == 1) {
                            s.playStates = 0;
                        } else {
                            s.playStates = 1;
                        }
                        myRecyclerViewAdapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        } else if (eventID == VivaEventID.UPDATE_MUSIC_NOTIFY || eventID == VivaEventID.UPDATE_MUSIC_DATA) {
            if (mListData != null) {
                for (TopicItem s : mListData) {
                    if (s != null) {
                        s.playStates = 0;
                        myRecyclerViewAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * Reads mListData, density and the shared bundle from the enclosing view, so it shows whatever
     * the latest getData assigned.
     */
    class MyRecyclerViewAdapter extends RecyclerView.Adapter<MyRecyclerViewAdapter.MyViewHolder> {

        @Override
        @NonNull
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            MyViewHolder holder = new MyViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_template_243_view_layout, parent, false));
            ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
            // Because getItemViewType returns the position, viewType 0 is only the first card.
            // That card is 312 dp wide with 14 dp of left padding, and every later card is 298 dp
            // wide with no padding.
            if (viewType == 0) {
                params.width = DataTools.dip2px(getContext(), 312);
                holder.itemView.setPadding(DataTools.dip2px(getContext(), 14), 0, 0, 0);
            } else {
                params.width = DataTools.dip2px(getContext(), 298);
                holder.itemView.setPadding(0, 0, 0, 0);
            }
            holder.itemView.setLayoutParams(params);
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {

            final TopicItem item = mListData.get(position);
            //set img
            int imgwidth = (int) (density * 288);
            int imgheight = (int) (density * 172);
            bundle.putInt("width", imgwidth);
            bundle.putInt("height", imgheight);
            GlideUtil.loadRoundImage(getContext(), item.getImg(), holder.ivImg, bundle);
            bundle.clear();

            //set img play
            if (StringUtil.isEmpty(item.getAudioUrl())) {
                holder.ivImgPlay.setVisibility(GONE);
                holder.ivImgPlay.setOnClickListener(null);
            } else {
                if (!StringUtil.isEmpty(item.getUrl()) && item.getUrl().equals(TabHome.tabHomeInstance.getMusicBeanArticleId())) {
                    boolean isPlaying = TabHome.tabHomeInstance.getMusicPlayStates() == 3;
                    if (isPlaying) {
                        item.playStates = 1;
                        holder.ivImgPlay.setBackgroundResource(R.drawable.audio_playing);
                    } else {
                        item.playStates = 0;
                        holder.ivImgPlay.setBackgroundResource(R.drawable.audio_pause);
                    }
                } else {
                    item.playStates = 0;
                    holder.ivImgPlay.setBackgroundResource(R.drawable.audio_pause);
                }
                holder.ivImgPlay.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A tap on a card that is already playing is ignored. Any other tap hands
                        // the music to TabHome, then repaints the icon from playStates.
                        if (item.playStates == 1) {
                            return;
                        }
                        TabHome.tabHomeInstance.setmusicData(item.getMusicData(), item);
                        setmusicPlayImgStatus(item, holder);
                    }
                });
                holder.ivImgPlay.setVisibility(VISIBLE);
            }

            //set title
            holder.tvTitle.setText(item.getTitle());

            //set head img
            if (item.getUid() != 0) {
                holder.ivHeadImg.setVisibility(VISIBLE);
                GlideUtil.loadCircleImage(getContext(), item.getPortrait(), holder.ivHeadImg);

                holder.layoutInfo.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TemplateUtils.invoke(getContext(), item.getUid(), item.getUserType());
                    }
                });
            } else {
                holder.ivHeadImg.setVisibility(GONE);
                holder.layoutInfo.setOnClickListener(null);
            }

            //set nickname
            holder.tvName.setText(item.getNickname());

            //set hot num
            TemplateUtils.setHot(holder.ivHotIcon, holder.tvHotNum, item.getHot(), getContext().getResources());
            // Any non-zero subscribed value shows the follow badge.
            if (item.getSubscribed() == 0) {
                holder.ivFollow.setVisibility(GONE);
            } else {
                holder.ivFollow.setVisibility(VISIBLE);
            }

            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The click passes the bound position and the block's topic id along with the
                    // item.
                    TopicItemClickUtil.onFocusClick(item, getContext(), position, false, mTopicInfoId);
                }
            });
        }

        @Override
        public int getItemCount() {
            return
                    (mListData == null || mListData.isEmpty()) ? 0
                            : mListData.size();
        }

        /**
         * Each position is its own view type, so holders are never reused across positions and the
         * first card's width and padding never reach another card.
         */
        @Override
        public int getItemViewType(int position) {
            return position;
        }

        /**
         * playStates 1 shows the playing icon and any other value shows the pause icon; a null
         * holder or item does nothing.
         */
        private void setmusicPlayImgStatus(TopicItem item, MyViewHolder holder) {
            if (holder == null || item == null) {
                return;
            }
            if (item.playStates == 1) {
                holder.ivImgPlay.setBackgroundResource(R.drawable.audio_playing);

            } else {
                holder.ivImgPlay.setBackgroundResource(R.drawable.audio_pause);
            }
        }

        /**
         * Looks up every child view once when the card is inflated, so binding only sets values.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {

            private ImageView ivImgPlay;
            private ImageView ivImg;
            private TextView tvTitle;
            private RelativeLayout layoutInfo;
            private ImageView ivHeadImg;
            private ImageView ivFollow;
            private TextView tvName;
            private ImageView ivHotIcon;
            private TextView tvHotNum;
            private View itemLine;
            private View itemView;

            public MyViewHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                ivImgPlay = itemView.findViewById(R.id.item_iv_wz_play_img);
                ivImg = itemView.findViewById(R.id.item_iv_wz_img);
                tvTitle = itemView.findViewById(R.id.item_tv_wz_title);
                layoutInfo = itemView.findViewById(R.id.temp_rl_info);
                ivHeadImg = itemView.findViewById(R.id.temp_iv_head_img);
                ivFollow = itemView.findViewById(R.id.temp_iv_head_follow);
                tvName = itemView.findViewById(R.id.temp_tv_user_name);
                ivHotIcon = itemView.findViewById(R.id.temp_iv_hot_img);
                tvHotNum = itemView.findViewById(R.id.temp_tv_hot_num);
                itemLine = itemView.findViewById(R.id.item_view_right);
            }
        }
    }
}
