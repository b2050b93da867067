/*
 * Shows a TopicBlock's items as a horizontally scrolling row of round avatars with a name and a
 * badge, where an item can carry an ad instead of a user. getData hands the block's list to the
 * inner adapter and scrolls back to the block's saved first visible position. A scroll listener
 * writes that position back into the block when scrolling stops, so it survives rebinding. The
 * same position decides whether TabHome may open its menu, both on touch and when scrolling stops.
 * Ad rows are passed to the base class ad handlers, and user rows open TemplateUtils.invoke with
 * the item's uid and user type.
 */
package viva.reader.template_view;

import android.content.Context;
import android.os.Bundle;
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

import com.solnorix.api.AdApi;
import com.solnorix.model.AdData;

import java.util.List;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.glideutil.GlideUtil;
import viva.reader.home.TabHome;
import viva.reader.home.activity.MenuActivity;
import viva.reader.meta.topic.TopicBlock;
import viva.reader.meta.topic.TopicItem;
import viva.reader.util.AndroidUtil;
import viva.reader.util.StringUtil;

public class Template242View extends BaseTemplateView {

    private RecyclerView mRecyclerView;
    /**
     * List of the last non-empty block, read by the adapter for count and rows.
     */
    private List<TopicItem> mListData;
    private MyRecyclerViewAdapter myRecyclerViewAdapter;

    float density = VivaApplication.config.getDensity();
    /**
     * Last bound block; its mScrollPostion keeps the first visible position between binds.
     */
    TopicBlock block = null;

    @Override
    public AdData getAData() {
        return null;
    }

    @Override
    public void onCreateAd() {

    }

    @Override
    public void getData(Object obj, int position, int height) {
        super.getData(obj, position, height);
    }

    @Override
    public void setAdData(AdData aData, View view) {
        super.setAdData(aData, view);
    }

    public Template242View(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public Template242View(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Template242View(Context context) {
        super(context);
    }

    @Override
    public void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.m_recycler_view_242);
        // Orientation 0 is horizontal; reverse layout is off.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), 0, false));
        myRecyclerViewAdapter = new MyRecyclerViewAdapter();
        mRecyclerView.setAdapter(myRecyclerViewAdapter);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While the saved position is past the first item the home tab may not open its menu;
        // otherwise it may. A MenuActivity host is told the touch is not a template scroll, and
        // the event still goes to super, so interception itself is unchanged.
        if (null != block && block.mScrollPostion != 0) {
            TabHome.tabHomeInstance.setCanOpenMenu(false);
        } else
            TabHome.tabHomeInstance.setCanOpenMenu(true);

        if(getContext() != null && getContext() instanceof MenuActivity) {
            ((MenuActivity)getContext()).setIsTouchScrollTemplateView(false);
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public void onDetached() {
        mContext = null;
    }

    @Override
    public int getTemplateType() {
        return 242;
    }

    @Override
    public void getData(Object data, Bundle bundle,
                        LayoutInflater layoutinflater, String templateName) {
        if (data == null || !(data instanceof TopicBlock)) return;
        if (mRecyclerView == null) return;
        block = (TopicBlock) data;
        if (block.getTopicItems() == null || block.getTopicItems().isEmpty()) {  //当数据为空时，模板不显示
            mRecyclerView.setVisibility(GONE);
        } else {
            mRecyclerView.setVisibility(VISIBLE);
            mListData = block.getTopicItems();
            // Makes the adapter recount and rebind using the newly assigned list.
            myRecyclerViewAdapter.notifyDataSetChanged();
            // setOnScrollListener holds a single listener, so each bind replaces the previous one
            // rather than adding another.
            mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    if (newState == RecyclerView.SCROLL_STATE_IDLE ) {//滚动停止
                        LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                        int firstVisibleItemPosition = manager.findFirstVisibleItemPosition();//获取第一个可见项位置

                        // Any position other than 0, including -1 when nothing is visible, blocks
                        // the menu. For 0 the inner test is false because it also requires a
                        // non-zero value, so the menu is allowed.
                        if(firstVisibleItemPosition != 0) {
                            TabHome.tabHomeInstance.setCanOpenMenu(false);
                        } else {
                            if (firstVisibleItemPosition < 10 && firstVisibleItemPosition > -10 && firstVisibleItemPosition != 0) {
                            } else {
                                TabHome.tabHomeInstance.setCanOpenMenu(true);
                            }
                        }
                        // Stored in the block rather than this view, so the scroll at the end of
                        // the next getData for the same block returns to it.
                        block.mScrollPostion = firstVisibleItemPosition;
                    }
                }
            });
            mRecyclerView.getLayoutManager().scrollToPosition(block.mScrollPostion);
        }
    }

    class MyRecyclerViewAdapter extends RecyclerView.Adapter<MyRecyclerViewAdapter.MyViewHolder> {

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_template_242_view_layout, parent, false));
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {
            final TopicItem item = mListData.get(position);
            AdData adData = item.getAdData();
            // An item with ad data is drawn as an ad: image URL from AdApi, title from the ad
            // content, and a small badge with the ad subscript or a default label.
            if(adData != null) {
                final String imageUrl ;
                imageUrl = AdApi.getInstance(getContext()).getImageUrl(adData);
                // An empty URL falls back to the default avatar drawable, as it does for user
                // items.
                if(StringUtil.isEmpty(imageUrl)) {
                    holder.ivHeadImg.setImageResource(R.drawable.me_default_img_login);
                } else {
                    GlideUtil.loadCircleImage(getContext(), imageUrl,1.0f , R.drawable.me_default_img_login, holder.ivHeadImg, null);
                }
                if(adData.content != null && !StringUtil.isEmpty(adData.content.title)) {
                    holder.tvName.setText(adData.content.title);
                }
                holder.tvNum.setVisibility(View.VISIBLE);
                holder.tvNum.setBackgroundResource(R.drawable.msg_tv_ad_circle_select);
                if(StringUtil.isEmpty(adData.subscript)) {
                    holder.tvNum.setText("广告");
                } else {
                    holder.tvNum.setText(adData.subscript);
                }
                // The ad badge uses text size 7 and a 13 dp height.
                holder.tvNum.setTextSize(7);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.tvNum.getLayoutParams();
                params.height = AndroidUtil.dip2px(getContext(), 13);
                holder.tvNum.setLayoutParams(params);

                // Passes the ad and this row's view to the base class handlers, then sets
                // feedAd_refersh to 1 on the ad.
                getData(adData, -1, -1);
                setAdData(adData, holder.itemView);
                adData.feedAd_refersh = 1;
            } else {
                String imgUrl = item.getImg();
                if (StringUtil.isEmpty(imgUrl)) {
                    holder.ivHeadImg.setImageResource(R.drawable.me_default_img_login);
                } else {
                    GlideUtil.loadCircleImage(getContext(), imgUrl,1.0f , R.drawable.me_default_img_login, holder.ivHeadImg, null);
                }

                String name = item.getTitle();
                holder.tvName.setText(name);

                // Subscriber badge: 0 or less hides it, 1 to 99 shows the number at size 11, and
                // anything larger shows "99+" at size 8, so 150 gives "99+". Visible badges are 17
                // dp square.
                int num = item.getSubCount();
                if(num <= 0) {
                    holder.tvNum.setVisibility(View.GONE);
                } else {
                    holder.tvNum.setBackgroundResource(R.drawable.msg_tv_circle_select);
                    holder.tvNum.setVisibility(View.VISIBLE);
                    if (num <= 99) {
                        holder.tvNum.setTextSize(11);
                        holder.tvNum.setText(String.valueOf(num));
                    } else {
                        holder.tvNum.setTextSize(8);
                        holder.tvNum.setText("99+");
                    }
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.tvNum.getLayoutParams();
                    params.height = AndroidUtil.dip2px(getContext(), 17);
                    params.width = AndroidUtil.dip2px(getContext(), 17);
                    holder.tvNum.setLayoutParams(params);
                }

                // Clears any touch listener left on the recycled view and sets a click that opens
                // the item's user by uid and user type.
                holder.itemView.setOnTouchListener(null);
                holder.itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TemplateUtils.invoke(getContext(), item.getUid(), item.getUserType());
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // No rows before any data is set or for an empty list.
            if (mListData == null || mListData.isEmpty()) return 0;
            return mListData.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {

            /**
             * Holds the same view as the inherited itemView field.
             */
            private View itemView;
            private ImageView ivHeadImg;
            private TextView tvName, tvNum;

            public MyViewHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                ivHeadImg = (ImageView) itemView.findViewById(R.id.item_temp_iv_242_head_img);
                tvName = (TextView) itemView.findViewById(R.id.item_temp_tv_242_name);
                tvNum = (TextView) itemView.findViewById(R.id.item_temp_tv_242_num);
            }
        }
    }



}
