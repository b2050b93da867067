/*
 * Binds one TopicItem course entry: a rounded cover image, title, author, description, a price
 * area and a horizontal row of at most three tag chips. initView attaches the inner adapter to a
 * horizontal RecyclerView. That adapter reads mListData, which getData clears and refills with the
 * item's tags on each bind. The price area has two modes: inside PurchasedListActivity it shows a
 * lesson count, and elsewhere it shows a price, adding an original price and a discount image when
 * a distinct positive current price exists. onDetached drops the item and the context, and getData
 * takes the context from getContext again on the next bind.
 */
package viva.reader.member.template;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnorix.model.AdData;

import java.util.ArrayList;
import java.util.List;

import viva.reader.R;
import viva.reader.glideutil.GlideUtil;
import viva.reader.member.activity.CourseSortListActivity;
import viva.reader.member.bean.SortAndTagBean;
import viva.reader.member.util.SlantLineTextView;
import viva.reader.meta.topic.TopicItem;
import viva.reader.mine.activity.PurchasedListActivity;
import viva.reader.template_view.BaseTemplateView;
import viva.reader.template_view.TemplateUtils;

/**
 * 课程频道好课上新图标类型3-1标签型默认无标签
 * 最多展示3个标签 不需要换行
 */

public class Template252View extends BaseTemplateView{
    private ImageView mIvImg,mIvPlay,mIvZhekouImg;
    private TextView mTvName,mTvAuthor,mTvDesc,mTvPrice;
    private SlantLineTextView mTvOldPrice;
    private TopicItem item;
    private List<TopicItem> mListData;
    private View mLine;
    
    public Template252View(Context context) {
        super(context);
    }

    public Template252View(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Template252View(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initView() {
        mIvImg=findViewById(R.id.item_252_course_iv_img);
        mIvZhekouImg=findViewById(R.id.item_252_course_iv_zhe);
        mTvName=findViewById(R.id.item_252_course_tv_name);
        mTvAuthor=findViewById(R.id.item_252_course_tv_author);
        mTvDesc=findViewById(R.id.item_252_course_tv_desc);
        mTvPrice=findViewById(R.id.item_252_course_tv_price);
        mTvOldPrice=findViewById(R.id.item_252_course_tv_old_price);
        mIvPlay=findViewById(R.id.item_252_course_iv_play);
        mLine =findViewById(R.id.view_252_line);
        
        tagRecyclerView=(RecyclerView)findViewById(R.id.item_252_course_tag_recycler_view);
        // The list is created once here. getData only clears and refills it, so the adapter always
        // reads this same instance.
        mListData=new ArrayList<>();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext,
                LinearLayoutManager.HORIZONTAL, false);
        tagRecyclerView.setLayoutManager(linearLayoutManager);
        myRecyclerViewAdapter=new MyRecyclerViewAdapter();
        tagRecyclerView.setAdapter(myRecyclerViewAdapter);
        // Sets the colour and a height of 1 for the line that the SlantLineTextView holding the
        // original price draws.
        mTvOldPrice.setLineColor(mContext.getResources().getColor(R.color.color_999999));
        mTvOldPrice.setLineHeight(1);
    }

    private RecyclerView tagRecyclerView;
    private MyRecyclerViewAdapter myRecyclerViewAdapter;

    @Override
    public void getData(Object o, Bundle bundle, LayoutInflater layoutInflater, String s) {
        if (!(o instanceof TopicItem))return;
        // mContext may have been cleared by onDetached, so it is fetched from the view before
        // anything is bound.
        if (mContext==null){
            mContext=getContext();
        }
        if (mContext==null)return;
        item= (TopicItem) o;
        if (item.isLast()){
            mLine.setVisibility(View.VISIBLE);
        }else {
            mLine.setVisibility(View.GONE);
        }
        // The bundle passes the target image size to GlideUtil and is cleared afterwards. It must
        // therefore be non-null, and the caller gets it back empty.
        bundle.putInt("width",TemplateUtils.getTempMargin(100.0F));
        bundle.putInt("height",TemplateUtils.getTempMargin(142.0F));
        GlideUtil.loadRoundImage(mContext,item.getImg(),0.1f,R.drawable.img_course_default_icon, mIvImg,3,bundle);
        bundle.clear();
        mTvName.setText(item.getTitle());
        mTvAuthor.setText(item.getNickname());
        mTvDesc.setText(item.getDesc());
        // In the purchased list, the separator, the discount image and the old price are hidden, a
        // different play icon is used, and the price text becomes a lesson count.
        if (mContext instanceof PurchasedListActivity) {
            mLine.setVisibility(View.GONE);
            mIvZhekouImg.setVisibility(View.GONE);
            mIvPlay.setImageResource(R.drawable.course_play_selector);
            mTvOldPrice.setVisibility(View.GONE);
            mTvPrice.setText("");
            // For a count of 12 this builds "共 12 节". The two spans cover the first and the last
            // character.
            String desc="共 "+item.getCount()+" 节";
            SpannableStringBuilder style = new SpannableStringBuilder(desc);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.color_333333));
            ForegroundColorSpan foregroundColorSpan1 = new ForegroundColorSpan(getResources().getColor(R.color.color_333333));
            style.setSpan(foregroundColorSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            style.setSpan(foregroundColorSpan1, desc.length() - 1, desc.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            mTvPrice.setText(style.toString());
            style.clear();
        } else {
            mIvPlay.setImageResource(R.drawable.course_shidu_selector);
            double priceRMB = item.getPriceRMB();
            double currPriceRMB = item.getCurrPriceRMB();
            // A discount needs a positive current price that differs from the list price. With
            // 99.0 and 49.0 the view shows "￥49.0", the old price "￥99.0" and the discount image.
            // With a current price of 0, or one equal to 99.0, it shows only "￥99.0". The doubles
            // are concatenated directly, so whole prices print with ".0".
            if (currPriceRMB>0&&priceRMB!=currPriceRMB){
                mIvZhekouImg.setVisibility(View.VISIBLE);
                mTvOldPrice.setVisibility(View.VISIBLE);
                mTvPrice.setText("￥"+currPriceRMB);
                mTvOldPrice.setText("￥"+priceRMB);
            }else {
                mTvPrice.setText("￥"+priceRMB);
                mTvOldPrice.setVisibility(View.GONE);
                mIvZhekouImg.setVisibility(View.GONE);
            }
        }
        // Clearing comes before the tag check, so an item without tags keeps none of the previous
        // item's tags. In that branch the adapter is not notified and the row is simply hidden.
        mListData.clear();
        if (item.getTags()== null ||item.getTags().isEmpty()){
            tagRecyclerView.setVisibility(View.GONE);
        }else {
            tagRecyclerView.setVisibility(View.VISIBLE);
            mListData.addAll(item.getTags());
            myRecyclerViewAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds one chip per tag from the enclosing view's mListData, inflating
     * item_template_266_view_layout for each.
     */
    class MyRecyclerViewAdapter extends RecyclerView.Adapter<MyRecyclerViewAdapter.MyViewHolder> {


        @Override
        @NonNull
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            MyViewHolder holder = new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_template_266_view_layout, parent, false));
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
            final TopicItem item = mListData.get(position);
            holder.hotTagName.setText(item.getName());
            // Even positions are selected and odd ones are not, so with three chips, 0 and 2 are
            // selected and 1 is not.
            switch (position % 2) {
                case 0:
                    holder.hotTagName.setSelected(true);
                    break;
                case 1:
                    holder.hotTagName.setSelected(false);
                    break;
            }
            // The local item shadows the outer field. A tap opens CourseSortListActivity with mode
            // 1 and a SortAndTagBean built from the tag's id, converted to a string, and its
            // title.
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    SortAndTagBean sortAndTagBean = new SortAndTagBean();
                    sortAndTagBean.setId(String.valueOf(item.getId()));
                    sortAndTagBean.setName(item.getTitle());
                    CourseSortListActivity.invoke(getContext(), 1, sortAndTagBean);
                }
            });

        }

        @Override
        public int getItemCount() {
            // The count is capped at three, so five tags show only the first three and the row
            // stays on one line, as the class comment requires.
            if (mListData == null || mListData.isEmpty()) {
                return 0;
            } else if (mListData.size() > 3) {
                return 3;
            }
            return mListData.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Returning the position as the view type gives each position its own type, so a
            // holder is only reused for the same position.
            return position;
        }


        class MyViewHolder extends RecyclerView.ViewHolder {
            private View itemView;
            private TextView hotTagName;

            MyViewHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                hotTagName = itemView.findViewById(R.id.hot_tag_name);
            }
        }
    }
    
  

    @Override
    public void onDetached() {
        // Clearing mContext is safe for later binds because getData restores it from getContext.
        item=null;
        mContext=null;
    }

    @Override
    public AdData getAData() {
        return null;
    }

    @Override
    public int getTemplateType() {
        return 252;
    }

    @Override
    public void onCreateAd() {

    }
}
