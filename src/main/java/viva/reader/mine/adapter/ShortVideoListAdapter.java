/*
 * Shows TopicItem short videos in a RecyclerView grid, three columns per row with a fixed aspect
 * ratio. When openLoadMore is set, an extra footer row after the last item shows the load state,
 * and onAttachedToRecyclerView makes that footer span the full grid width. Binding shows the like
 * count, the cover image, the selection mark and the edit-mode visibility, and attaches click
 * callbacks if a listener was set. The adapter shares the caller's list, and the add and remove
 * methods change that list and send the matching item notifications.
 */
package viva.reader.mine.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.bean.UserInfo;
import viva.reader.glideutil.GlideUtil;
import viva.reader.meta.topic.TopicItem;
import viva.reader.template_view.TemplateUtils;
import viva.reader.util.AndroidUtil;
import viva.reader.util.DataTools;
import viva.reader.util.StringUtil;
import viva.reader.widget.CircularProgress;

public class ShortVideoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final int NORMALLAYOUT = 0;
    private final int FOOTERLAYOUT = 1;
    private Context context ;
    private List<TopicItem> dataBeanList ;
    private boolean openLoadMore ;
    private boolean isEdit ;
    private int getW ;
    private int getH ;
    private int fromWhere ;
    private OnRecyclerItemClickListener onRecyclerItemClickListener ;
    public FooterHolder footerHolder ;
    private Bundle bundle ;
    public MyViewHolder myViewHolder;

    public ShortVideoListAdapter(Context context, List<TopicItem> dataBeanList,boolean openLoadMore,boolean isEdit,int fromWhere){
        this.context = context ;
        this.dataBeanList = dataBeanList ;
        this.openLoadMore = openLoadMore ;
        this.isEdit = isEdit ;
        this.fromWhere = fromWhere;
        bundle = new Bundle();
        // The screen width minus a margin is split into three equal cells. The height keeps a
        // 354:472 ratio, with the multiply done before the integer divide; for example, getW 300
        // gives 300*472/354 = 400.
        getW = (VivaApplication.config.getWidth()-TemplateUtils.getTempMargin(6f))/3;
        getH = getW*472/354 ;

    }

    /**
     * The public footerHolder and myViewHolder fields always point to the most recently created
     * holder of each kind, not to any particular row.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType == FOOTERLAYOUT){
            View view = LayoutInflater.from(context).inflate(R.layout.foot_holder_view,parent,false);
            footerHolder = new FooterHolder(view);
            return footerHolder;
        }else{
            View view = LayoutInflater.from(context).inflate(R.layout.short_video_list_item,parent,false);
            myViewHolder = new MyViewHolder(view);
            return myViewHolder;
        }

    }

    class MyViewHolder extends RecyclerView.ViewHolder{

        ImageView coverPic ;
        ImageView selectState ;
        TextView likeNum ;
        ImageView likeBtn ;
        LinearLayout likeLayout ;
        public MyViewHolder(View view) {
            super(view);
            likeLayout = (LinearLayout)view.findViewById(R.id.bottom_layout);
            coverPic = (ImageView)view.findViewById(R.id.cover_img);
            likeNum = (TextView)view.findViewById(R.id.like_num);
            selectState = (ImageView)view.findViewById(R.id.select_state);
            likeBtn = (ImageView)view.findViewById(R.id.like_btn);
            setWh(view,getW,getH);
        }
        /**
         * The cast needs the view to carry GridLayoutManager params. Inflating with the parent and
         * attach set to false supplies params from the RecyclerView's layout manager.
         */
        private void setWh(View v,int w,int h){
            GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) v.getLayoutParams();
            params.width = w ;
            params.height = h ;
            v.setLayoutParams(params);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // Footer positions fail this check, so footer content is driven only through
        // FooterHolder.setData.
        if(getItemViewType(position) == NORMALLAYOUT){
            MyViewHolder myViewHolder = (MyViewHolder)holder ;
            TopicItem topicItem = dataBeanList.get(position);
            if(topicItem != null ){
                UserInfo userInfo = topicItem.getUserInfo();
                if(userInfo != null ){
                    // With no user info the count falls back to the text "0" instead of keeping a
                    // stale value from a recycled row.
                    myViewHolder.likeNum.setText(DataTools.shortVideoFormatShowNum(userInfo.getUserCount()));
                }else{
                    myViewHolder.likeNum.setText("0");
                }

                String thumUrl = topicItem.getImg();
                // An empty or missing image URL is turned into "" before being passed to
                // GlideUtil.
                if(StringUtil.isEmpty(thumUrl)){
                    thumUrl = "";
                }
                // One shared Bundle is filled with the target size, used for this load and then
                // cleared, so the next bind starts from an empty bundle.
                bundle.putInt("width",getW);
                bundle.putInt("height",getH);
                GlideUtil.loadImage(context,thumUrl,0.1f,0,myViewHolder.coverPic,bundle);
                bundle.clear();

                // Edit mode hides the whole like row; both branches set visibility because holders
                // are recycled.
                if(isEdit){
                    myViewHolder.likeLayout.setVisibility(View.GONE);
                }else{
                    myViewHolder.likeLayout.setVisibility(View.VISIBLE);
                }

                if(topicItem.isSelected()){
                    myViewHolder.selectState.setVisibility(View.VISIBLE);
                }else{
                    myViewHolder.selectState.setVisibility(View.GONE);
                }

                // Only fromWhere 2 shows the like button in its selected state; every other value
                // resets it.
                if(fromWhere == 2){
                    myViewHolder.likeBtn.setSelected(true);
                }else{
                    myViewHolder.likeBtn.setSelected(false);
                }
                // Listeners are attached only if one is registered at bind time, and each captures
                // the position passed to this call.
                if(onRecyclerItemClickListener != null ){
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            onRecyclerItemClickListener.onItemClick(v,position);
                        }
                    });
                    holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            onRecyclerItemClickListener.onItemLongClick(v,position);
                            // Returning false leaves the long press unconsumed, so the view may
                            // still deliver a normal click when the touch ends.
                            return false;
                        }
                    });
                }
            }
        }

    }

    /**
     * The status constants are the values accepted by setData: 0 normal, 1 loading, 2 end, 3
     * network error.
     */
    public class FooterHolder extends RecyclerView.ViewHolder {
        public static final int Normal = 0;
        public static final int Loading = 1;
        public static final int TheEnd = 2;
        public static final int NetWorkError = 3;

        CircularProgress footerProgress;
        TextView footerText;
        View containerView;

        public FooterHolder(View itemView) {
            super(itemView);
            containerView = itemView;
            footerProgress = (CircularProgress) itemView.findViewById(R.id.footer_holder_view_progress);
            footerText = (TextView) itemView.findViewById(R.id.footer_holder_view_text);
        }

        /**
         * Only Normal restores the 60dp height and only TheEnd collapses it to 0. Loading and
         * NetWorkError leave the height as it was, so after TheEnd they stay hidden until Normal
         * is set again.
         */
        public void setData(int status) {
            switch (status) {
                case Normal:
                    ShowContainerView();
                    showView("上拉加载更多", View.GONE);
                    break;
                case Loading:
                    showView("努力加载中", View.VISIBLE);
                    break;
                case NetWorkError:
                    showView("加载失败，请稍后重试", View.GONE);
                    break;
                case TheEnd:
                    hiddenContainerView();
                    break;
            }

        }
        private void ShowContainerView(){
            GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) containerView.getLayoutParams();
            params.height = AndroidUtil.dip2px(context,60) ;
            containerView.setLayoutParams(params);
        }

        private void hiddenContainerView() {
            GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) containerView.getLayoutParams();
            params.height = 0 ;
            containerView.setLayoutParams(params);
        }

        /**
         * Setting empty text also hides the label, so a blank message takes no space.
         */
        private void showView(String text, int progressVisibility) {
            footerText.setText(text);
            if(StringUtil.isEmpty(text)){
                footerText.setVisibility(View.GONE);
            }else{
                footerText.setVisibility(View.VISIBLE);
            }
            footerProgress.setVisibility(progressVisibility);
        }
    }

    /**
     * The footer slot is added only when load-more is on; a null list gives 0 with no footer. For
     * example, 9 items give 10 rows.
     */
    @Override
    public int getItemCount() {

        if(openLoadMore){
            return dataBeanList == null?0:dataBeanList.size()+1;
        }else{
            return dataBeanList == null?0:dataBeanList.size();
        }

    }

    public interface OnRecyclerItemClickListener{
        void onItemClick(View view, int position);
        void onItemLongClick(View view, int position);
    }

    public void setOnRecyclerItemClickListener(OnRecyclerItemClickListener onRecyclerItemClickListener) {
        this.onRecyclerItemClickListener = onRecyclerItemClickListener;
    }

    /**
     * Inserting at a position shifts the later items, and notifyItemInserted animates just that
     * one slot.
     */
    public void addItem(TopicItem dataBean,int position) {
        dataBeanList.add(position, dataBean);
        notifyItemInserted(position);
    }

    /**
     * The index is read before removal because afterwards the item can no longer be found in the
     * list.
     */
    public void removeItem(TopicItem dataBean ) {
        int index = dataBeanList.indexOf(dataBean) ;
        dataBeanList.remove(dataBean) ;
        notifyItemRemoved(index);
    }

    public void removeData(int position) {
        dataBeanList.remove(position) ;
        notifyItemRemoved(position);
    }

    /**
     * With a grid layout, footer-type rows take every span so the footer fills the row; data rows
     * take one span each.
     */
    @Override
    public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) manager);
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    return isFullSpanType(adapter.getItemViewType(position)) ?
                            gridManager.getSpanCount() : 1;
                }
            });
        }
    }

    /**
     * The footer sits one past the last data item; with 5 items, positions 0 to 4 are normal and
     * position 5 is the footer.
     */
    @Override
    public int getItemViewType(int position) {

        if (openLoadMore) {
            if (position == dataBeanList.size()) {
                return FOOTERLAYOUT ;//footer的type为1
            }
            return NORMALLAYOUT;//item的type为0
        }
        return NORMALLAYOUT;
    }

    private boolean isFullSpanType(int type) {
        return type == FOOTERLAYOUT ;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public boolean isEdit() {
        return isEdit;
    }

    /**
     * Changing edit mode does not refresh anything; the caller must notify the adapter so rows are
     * bound again with the new visibility.
     */
    public void setEdit(boolean edit) {
        isEdit = edit;
    }

    /**
     * Clears the caller's shared list and then always triggers a full refresh.
     */
    public void clearData(){
        if(dataBeanList != null && !dataBeanList.isEmpty()){
            dataBeanList.clear();
        }
        notifyDataSetChanged();
    }
}
