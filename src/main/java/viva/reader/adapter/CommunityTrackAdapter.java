/*
 * Backs a list of community activity rows. Each CommunityTrack is mapped by its type to one of two
 * row layouts, an article/video row or a collection row, which getView builds or recycles through
 * a view holder stored as the view's tag. Both row builders follow the same steps: turn items
 * whose uid is -12138 into invisible spacer rows, fill text, time and cover image, hide the
 * divider on the final row, and attach a click that opens an article screen or a record set
 * screen. Spacer rows read their height from the value last given to setHight.
 */
package viva.reader.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnorix.player.model.VivaVideo;

import java.text.SimpleDateFormat;
import java.util.List;

import viva.reader.R;
import viva.reader.activity.ArticleActivity;
import viva.reader.app.VivaApplication;
import viva.reader.glideutil.GlideUtil;
import viva.reader.meta.article.ArticleModel;
import viva.reader.meta.community.CommunityTrack;
import viva.reader.recordset.activity.RecordSetActivity;
import viva.reader.recordset.bean.RecordInovkeBean;
import viva.reader.util.AndroidUtil;
import viva.reader.util.VivaLog;

/**
 * class_name: CommunityTrackAdapter
 * package_name: viva.reader.adapter
 * discription: 动态 列表适配器
 *
 **/
public class CommunityTrackAdapter extends BaseAdapter{

    /**
     * View type ids returned by getItemViewType; they must stay in the range 0 to VIEW_TYPE_COUNT
     * - 1 for the list's view recycling to work.
     */
    private static final int TYPE_ITEM_ARTICLE = 0;
    private static final int TYPE_ITEM_ARTICLE_COLLECTION = 1;
    private static final int VIEW_TYPE_COUNT = 2;

    /**
     * Option value that labels an article row as released; any other option value shows the update
     * wording.
     */
    private static final int OPTION_RELEASE = 2;

    private Context mContext;
    private List<CommunityTrack> mList;

    /**
     * Font loaded once from assets in the constructor and applied only to collection row titles
     * when their view is first inflated.
     */
    private Typeface typeFace;

    /**
     * Height in pixels for spacer rows; stays 0 until setHight is called.
     */
    private int mHight;


    public CommunityTrackAdapter(Context context,List<CommunityTrack> list){
        this.mContext = context;
        this.mList = list;

        typeFace = Typeface.createFromAsset(mContext.getAssets(), "fonts/FZSSJW.TTF");
    }

    /**
     * 设置布局高度
     * @param hight
     */
    public void setHight(int hight){
        this.mHight = hight;
    }

    @Override
    public int getCount() {
        // A null list gives an empty adapter instead of failing.
        return mList != null ? mList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mList != null ? mList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever items move in the list.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        // Item types 1 and 4 share the article row and 20 uses the collection row. Any other type
        // falls back to the article row, keeping within the getViewTypeCount() contract.
        int itemType = mList.get(position).getType();
        // other item types fall back to the article row
        int viewType = itemType;
        switch (itemType){
            case 1:
            case 4:
                viewType = TYPE_ITEM_ARTICLE;
                break;
            case 20:
                viewType = TYPE_ITEM_ARTICLE_COLLECTION;
                break;
            default:
                viewType = TYPE_ITEM_ARTICLE;
                break;
        }
        return viewType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Only the two declared view types can come back, so every position gets a row from one of
        // the two builders.
        switch (getItemViewType(position)) {
            case TYPE_ITEM_ARTICLE:
                convertView = getArticleView(convertView,position);
                break;
            case TYPE_ITEM_ARTICLE_COLLECTION:
                convertView = getArticleCollectionView(convertView,position);
                break;
        }
        return convertView;
    }

    /**
     * 获取视频/文章动态
     * @param view
     * @param position
     * @return
     */
    private View getArticleView(View view, final int position){

        ViewHolderArticle viewHolder;

        // A fresh row is inflated without a parent, so its layout params come from the
        // setLayoutParams calls below rather than from the layout file's root.
        if(view == null){
            viewHolder = new ViewHolderArticle();
            view = LayoutInflater.from(mContext).inflate(R.layout.community_track_article_item,null);
            viewHolder.tvOptionAndType = (TextView)view.findViewById(R.id.tv_community_track_article_item_option_and_type);
            viewHolder.tvTime = (TextView)view.findViewById(R.id.tv_community_track_article_item_time);
            viewHolder.tvTitle = (TextView)view.findViewById(R.id.tv_community_track_article_item_title);
            viewHolder.iv = (ImageView) view.findViewById(R.id.iv_community_track_article_item_img);
            viewHolder.divider = view.findViewById(R.id.view_community_track_article_item_divider);
            view.setTag(viewHolder);
        }else{
            // Recycled rows come back for the same view type, so the tag here is always an article
            // holder.
            viewHolder = (ViewHolderArticle) view.getTag();
        }

        final CommunityTrack item = (CommunityTrack) getItem(position);
        // add header & footer
        // every listview has on header & footer ,mHight is the height they have
        if(item.getUid() == -12138){
            // The params stay on the recycled view until a real item bound into it resets them.
            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,(int)(mHight - 1.5 * VivaApplication.config.getDensity())));
            // Example: with mHight 120 and density 2 the spacer is 120 - 3 = 117 pixels tall; the
            // row stays invisible so it takes space without drawing, and binding stops here.
            view.setVisibility(View.INVISIBLE);
            return view;
        }

        // Resetting params and visibility undoes any spacer state left on a recycled row.
        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        view.setVisibility(View.VISIBLE);

        // Example: option 2 gives the release wording, while 1 or any other value gives the update
        // wording.
        String optionStr = item.getOption() == OPTION_RELEASE ? "发布" : "更新";

        viewHolder.tvOptionAndType.setText(optionStr + "了文章");
        String time = getTime(item.getTime());
        viewHolder.tvTime.setText(time);
        viewHolder.tvTitle.setText(item.getTitle());

        // The cover is requested at 41 x 41 dp, converted to pixels for the device density.
        int imgWidth = (int) AndroidUtil.dip2px(mContext, 41);
        int imgHeight = (int) AndroidUtil.dip2px(mContext, 41);

        GlideUtil.loadImage(mContext,item.getImg(),0,R.drawable.ic_article_cover_detault,viewHolder.iv,imgWidth,imgHeight,null);

        // 最后一行分割线不显示
        if(position == (mList.size() - 1)){
            // The divider is hidden for the final list position and shown again otherwise, because
            // recycled rows keep whatever state they last had.
            viewHolder.divider.setVisibility(View.GONE);
        }else{
            viewHolder.divider.setVisibility(View.VISIBLE);
        }

        // The listener captures this position's item and is replaced on each rebind, so a recycled
        // row opens the item it currently shows.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArticleModel model;
                // Type 4 items open as videos, with a VivaVideo built from the item's video
                // fields; every other type goes through normalArticle.
                if (item.getType() != 4){
                    model = ArticleModel.normalArticle(item.getObjId(), item.getType(), item.getAuthor(), "-505", item.getUrl(), "");
                    VivaLog.w("TAG","动态所传参数：" + item.getObjId() + "," + item.getType() + ",false," + item.getAuthor() + ",-505,null," + item.getUrl() + "," + item.getType());
                } else {
                    VivaVideo video = new VivaVideo();
                    video.videoTitle = item.getTitle();
                    video.videoSource = item.getVideoUrl();
                    video.videoCoverUrl = item.getImg();
                    video.videoDuration = item.getVideoDuration();
                    model = ArticleModel.videoArticle(item.getObjId(), item.getType(), item.getAuthor(), "-505", item.getUrl(), video, false, false);
                }
                // Both branches pass the same object id, type, author, fixed string argument and
                // url, and differ only in the video payload.
                ArticleActivity.invoke(mContext,model,null);
            }
        });

        return view;
    }

    /**
     * 获取文集动态view
     * @param view
     * @param position
     * @return
     */
    private View getArticleCollectionView(View view, int position){

        ViewHolderArticleCollection viewHolder;

        if(view == null){
            viewHolder = new ViewHolderArticleCollection();
            view = LayoutInflater.from(mContext).inflate(R.layout.community_track_article_collection_item,null);
            viewHolder.tvOptionAndType = (TextView)view.findViewById(R.id.tv_community_track_article_collection_item_option_and_type);
            viewHolder.tvTime = (TextView)view.findViewById(R.id.tv_community_track_article_collection_item_time);
            viewHolder.tvTitle = (TextView)view.findViewById(R.id.tv_community_track_article_collection_item_title);
            // The typeface is set only on inflation, since every collection row title uses it and
            // recycling keeps it.
            viewHolder.tvTitle.setTypeface(typeFace);
            viewHolder.tvCount = (TextView)view.findViewById(R.id.tv_community_track_article_collection_item_count);
            viewHolder.iv = (ImageView) view.findViewById(R.id.iv_community_track_article_collection_item_img);
            viewHolder.divider = view.findViewById(R.id.view_community_track_article_collection_item_divider);
            view.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolderArticleCollection) view.getTag();
        }

        final CommunityTrack item = (CommunityTrack) getItem(position);
        // add header & footer
        // every listview has on header & footer ,mHight is the height they have
        if(item.getUid() == -12138){
            // Same spacer sizing as the article row: mHight minus 1.5 times the screen density,
            // truncated to int.
            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,(int)(mHight - 1.5 * VivaApplication.config.getDensity())));
            view.setVisibility(View.INVISIBLE);
            return view;
        }

        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        view.setVisibility(View.VISIBLE);

        // Collection rows have no option check and always show the update wording.
        viewHolder.tvOptionAndType.setText("更新了文集");

        String time = getTime(item.getTime());
        viewHolder.tvTime.setText(time);
        viewHolder.tvTitle.setText(item.getTitle());
        // The item count is shown as a plain decimal number.
        viewHolder.tvCount.setText(Integer.toString(item.getCount()));

        int imgWidth = (int) AndroidUtil.dip2px(mContext, 108);
        int imgHeight = (int) AndroidUtil.dip2px(mContext, 144);
        // Collection covers use a 108 x 144 dp portrait box and a transparent placeholder instead
        // of the article default cover.
        GlideUtil.loadImage(mContext,item.getImg(),0,R.color.transparent1,viewHolder.iv,imgWidth,imgHeight,null);

        // 最后一行分割线不显示
        if(position == (mList.size() - 1)){
            viewHolder.divider.setVisibility(View.GONE);
        }else{
            viewHolder.divider.setVisibility(View.VISIBLE);
        }

        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String objId = item.getObjId();

                // The 20 matches the item type that getItemViewType routes to this collection row.
                RecordInovkeBean recordInovkeBean = new RecordInovkeBean(objId,20,false);
                RecordSetActivity.invoke(mContext, recordInovkeBean);
            }

        });

        return view;
    }

    /**
     * Caches the row's child views so that rebinding a recycled row skips findViewById.
     */
    class ViewHolderArticle {
        TextView tvOptionAndType;
        TextView tvTime;
        TextView tvTitle;
        ImageView iv;
        View divider;
    }

    class ViewHolderArticleCollection{
        TextView tvOptionAndType;
        TextView tvTime;
        TextView tvTitle;
        TextView tvCount;
        ImageView iv;
        View divider;
    }

    /**
     * Builds a new formatter on each call with the default locale and time zone, giving
     * hour:minute, two spaces, then month and day without leading zeros.
     */
    private String getTime(long time) {

        final SimpleDateFormat formatter = new SimpleDateFormat("HH:mm  M月d日");
        // Boxing to Long lets the value go through DateFormat.format(Object), which treats a
        // Number as epoch milliseconds.
        Long timestamp = time;
        String timeStr = formatter.format(timestamp);

        return timeStr;
    }

}
