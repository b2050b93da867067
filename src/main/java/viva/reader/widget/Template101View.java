/*
 * Shows a TopicBlock's items as a swipeable banner carousel with a position indicator and a
 * caption strip. getData hands the items to an inner adapter. With two or more items the adapter
 * repeats them over 500 extra positions, and the gallery starts on a multiple of the item count
 * near 250. On every selection, a modulo maps the gallery position back to an item index to update
 * the indicator and caption. Each row is built by one of three helpers: one for items with ad
 * data, one for live items (stype 18) and one for plain images. The inflater, bundle and topic id
 * saved by getData are shared state that these helpers read, so getData must run before the
 * gallery asks for views.
 */
package viva.reader.widget;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnorix.listeners.OnShareListener;
import com.solnorix.model.AdData;
import com.solnorix.view.AdFocusView;

import java.util.List;

import viva.reader.R;
import viva.reader.ad.util.GetAd;
import viva.reader.app.VivaApplication;
import viva.reader.glideutil.GlideUtil;
import viva.reader.interface_viva.TopicFragmentData;
import viva.reader.meta.topic.TopicBlock;
import viva.reader.meta.topic.TopicItem;
import viva.reader.util.DataTools;
import viva.reader.util.DateUtil;
import viva.reader.util.StringUtil;
import viva.reader.util.TopicItemClickUtil;

public class Template101View extends RelativeLayout implements TopicFragmentData{

    private Context mContext;
    private TipGallery tipGallery;
    private CountView countView;
    /**
     * Read once when the view is constructed; every banner row is as wide as the screen.
     */
    private int screenWidth = VivaApplication.config.getWidth();
    private LinearLayout template101_bottom;
    private TextView template101_textview;

    /**
     * These three are stored by getData and read by the row builders, and they stay null until the
     * first getData call.
     */
    private LayoutInflater mLayoutInflater;
    private Bundle bundle;
    private String mTopicInfoId;

    public Template101View(Context context) {
        super(context);
        mContext = context;
    }


    public Template101View(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public Template101View(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    /**
     * Called from onFinishInflate, so getData depends on inflation having finished; in edit mode
     * these fields stay null.
     */
    private void loadTemplate101ViewId(){
        tipGallery = (TipGallery) findViewById(R.id.template101_flipper);
        countView = (CountView) findViewById(R.id.template101_radio);
        template101_bottom = (LinearLayout) findViewById(R.id.template101_bottom);
        template101_textview = (TextView) findViewById(R.id.template101_textview);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (isInEditMode()) {
            return;
        }
        loadTemplate101ViewId();
        // Stops the gallery's timer while nothing is bound yet.
        if(tipGallery!=null){
            tipGallery.cancelTimer();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // On detach, the item click listener is dropped and the timer is stopped before the
        // superclass runs.
        if(tipGallery!=null){
            tipGallery.setOnItemClickListener(null);
            tipGallery.cancelTimer();
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void getData(Object object, Bundle bundle, LayoutInflater mLayoutInflater, String topicInfoId) {
        // Falls back to the view's own context when none was kept from the constructor.
        if (mContext == null) {
            if (this.getContext() == null)
                return;
            else
                mContext = this.getContext();
        }
        if (object != null && object instanceof TopicBlock) {
            this.mLayoutInflater = mLayoutInflater;
            this.bundle = bundle;
            mTopicInfoId = topicInfoId;
            final List<TopicItem> topicItems = ((TopicBlock) object).getTopicItems();
            // A null or empty list leaves the previous adapter, indicator and listener in place.
            if(topicItems != null && topicItems.size() > 0) {
                countView.setCount(topicItems.size());
                tipGallery.setAdapter(new Template05Adapter(topicItems));
                int pos = 0;
                // With two or more items, the start is the first multiple of the count at or after
                // 250, so there is room to swipe far either way. Example: with 3 items the loop
                // tries 250, 251 and 252 and stops at 252, which is item 0, in an adapter of 503
                // positions. A single item stays at position 0, hides the indicator and stops the
                // timer.
                if (topicItems != null && topicItems.size() > 1) {
                    pos = 250;
                    while(pos%topicItems.size()!= 0){
                        pos++;
                    }
                    countView.setVisibility(View.VISIBLE);
                } else {
                    countView.setVisibility(View.GONE);
                    tipGallery.cancelTimer();
                }
                tipGallery.setSelection(pos);
                if(topicItems.size() != 0) {
                    countView.setSelected(pos % topicItems.size());
                }

                // Inside this listener, pos shadows the outer variable and is the raw gallery
                // position, not an item index.
                tipGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                        // Reaching gallery position 0 jumps back to the middle start (252 for 3
                        // items), so swiping left never reaches the end of the adapter.
                        if(pos == 0 && topicItems.size()>1){
                            int position = 250;
                            while (position % topicItems.size() != 0) {
                                position++;
                            }
                            tipGallery.setSelection(position);
                        }
                        if(topicItems.size()>0){
                            // Maps the gallery position to an item index: for example, 253 % 3 = 1
                            // selects the second item. An empty title clears the strip background
                            // and hides the caption text.
                            int position = pos%topicItems.size();
                            countView.setSelected(position);

                            String title = topicItems.get(position).getTitle();
                            if (StringUtil.isEmpty(title)) {
                                template101_bottom.setBackgroundColor(0);
                                template101_textview.setVisibility(GONE);
                            }else {
                                template101_bottom.setBackgroundResource(R.drawable.gallery_banner_view_bac);
                                template101_textview.setVisibility(VISIBLE);
                                template101_textview.setText(title);
                            }
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            }

        }
    }

    @Override
    public void getData(Object object, int pos, int listsize) {

    }

    @Override
    public void getData(Object object, ArticleCommentBar acb, XListView xListView, int newsId, int commentCount, boolean isCollected,int pos, int listsize) {

    }

    /**
     * Gallery adapter: with two or more items it reports size + 500 positions and wraps each
     * position by modulo; with one item it maps positions one to one.
     */
    private class Template05Adapter extends BaseAdapter {

        List<TopicItem> mTopicItems;
        int mTotalCount;
        public Template05Adapter(List<TopicItem> topicItems){
            mTopicItems = topicItems;
            mTotalCount = 0;
            if(mTopicItems != null){
                // The padded total is only reported when there are at least two items; getCount
                // returns the plain size otherwise.
                mTotalCount = mTopicItems.size() + 500;
            }
        }
        @Override
        public int getCount() {
            return mTopicItems.size() > 1 ? mTotalCount : mTopicItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mTopicItems.size()>1?(TopicItem)mTopicItems.get(position%mTopicItems.size()):(TopicItem)mTopicItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return mTopicItems.size() > 1 ? position % mTopicItems.size() : position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            TopicItem data;
            View view = null;
            if(mTopicItems.size()>1){
                data = mTopicItems.get(position%mTopicItems.size());
            }else{
                data = mTopicItems.get(position);
            }
            // The height is screenWidth*183/360 in integer math, so a 1080 px screen gives 549.
            int width = (int) screenWidth;
            int height = (int) (screenWidth * 183 / 360);

            // Ad data is checked before the stype, so an item with ad data is always drawn as an
            // ad banner even if its stype is 18.
            if(data.getAdData() != null){	//广告
                view = adBannerView(convertView, data.getAdData(),width,height);
            }else{
                if(data.getStypeid() == 18){
                    view = liveBannerImageView(convertView, width, height, data);
                }else{
                    view = bannerImageView(convertView, width, height, data);
                }
            }

            return view;
        }

    }

    /**
     * Builds or refreshes an AdFocusView row. A view passed in must be one this method created,
     * because its tag is read back as a HolderBannerView and the view is cast to AdFocusView. The
     * size, data, listener and create() are applied on every call, so a reused view shows the new
     * ad.
     */
    private View adBannerView(View view, AdData data,int width,int height) {
        HolderBannerView holder = null;
        if(view==null){
            holder = new HolderBannerView();
            view = new AdFocusView(getContext());
            view.setId(R.id.adBannerViewId);
            view.setTag(holder);
        }else{
            holder = (HolderBannerView) view.getTag();
        }
        AdFocusView bannerView = (AdFocusView) view;
        holder.bannerView = bannerView;
        // Gallery.LayoutParams is used because the row is placed directly in the gallery.
        holder.bannerView.setLayoutParams(new Gallery.LayoutParams(width, height));
        holder.bannerView.setAdData(data);
        // Share goes through GetAd; a jump uses this view's context and the topic id saved by the
        // most recent getData.
        holder.bannerView.setShareListener(new OnShareListener() {
            @Override
            public void onShare(AdData shareData) {
                GetAd.instance().adShare(mContext, shareData);
            }
            @Override
            public void onJumpApp(Context context, AdData jumpData) {
                TopicItemClickUtil.adOnClick(mContext, jumpData, mTopicInfoId);
            }
        });
        holder.bannerView.create();
        return view;
    }


    /**
     * Builds a live-item row from template101_live_item and keeps its holder in a tag keyed by the
     * image id. It needs mLayoutInflater, which is set only by getData.
     */
    private View liveBannerImageView(View view, final int width, int height,
                                     TopicItem data) {
        HolderLiveBanner liveHolder = null;
        if (view == null) {
            view = mLayoutInflater.inflate(R.layout.template101_live_item, null);
            liveHolder = new HolderLiveBanner();
            liveHolder.liveStateLayout = (LinearLayout) view.findViewById(R.id.ll_live_state);
            liveHolder.template101_live_image = (ImageView) view.findViewById(R.id.template101_live_image);
            liveHolder.template101_live_state_text = (TextView) view.findViewById(R.id.template101_live_state_text);
            liveHolder.template101_live_person_text = (TextView) view.findViewById(R.id.template101_live_person_text);
            liveHolder.live_person_iv = (ImageView) view.findViewById(R.id.live_person_iv);
            liveHolder.play_Img = (ImageView) view.findViewById(R.id.tempalte101_play_button);
            view.setTag(R.id.template101_live_image, liveHolder);
        } else {
            liveHolder = (HolderLiveBanner) view.getTag(R.id.template101_live_image);
        }
        liveHolder.template101_live_image.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
        // setPadding works in pixels: the state block sits 70 px above the bottom when the title
        // is empty and 150 px when there is a title.
        if(data.getTitle().equals("")){
            liveHolder.liveStateLayout.setPadding(0,0,0,70);
        }else {
            liveHolder.liveStateLayout.setPadding(0,0,0,150);
        }
        // Only network URLs are loaded; for any other value no load call is made, so the image
        // view keeps whatever it last showed.
        if (URLUtil.isNetworkUrl(data.getImg())) {
            bundle.putInt("width", width);
            bundle.putInt("height", height);
            GlideUtil.loadImage(mContext, data.getImg(), 0.1f,0,liveHolder.template101_live_image, bundle,width,height);
            // The bundle is a shared field, so it is cleared right after each load so that one
            // row's size keys do not remain for the next.
            bundle.clear();
        }

        switch (data.getStatus()) {		//直播状态 1：正在直播 2：直播预告 5：正在收录 6、20：直播回顾
            // Live (1) and replay (20) rows show the play button unless the follow count is
            // exactly 1; statuses 2, 5 and 6 always hide it. In statuses 1, 5, 6 and 20, a
            // negative subscriber count hides the person text.
            case 1:
                if(data.getSubCount()<0){
                    liveHolder.template101_live_person_text.setVisibility(View.GONE);
                }else{
                    liveHolder.template101_live_person_text.setVisibility(View.VISIBLE);
                    liveHolder.template101_live_person_text.setText(DataTools.getLivePersonNum(data.getSubCount()));
                }
                liveHolder.live_person_iv.setImageResource(R.drawable.live_num_img);
                liveHolder.template101_live_state_text.setText("正在直播");
                if (data.getFollowCount() == 1){
                    liveHolder.play_Img.setVisibility(View.GONE);
                }else {
                    liveHolder.play_Img.setVisibility(View.VISIBLE);
                }
                break;
            case 2:
                // A preview shows its start time, with the clock icon, only when a positive time
                // is given.
                if(data.getTime()>0){
                    liveHolder.template101_live_person_text.setVisibility(View.VISIBLE);
                    liveHolder.template101_live_person_text.setText(DateUtil.getLiveTime(data.getTime())+"");
                }else{
                    liveHolder.template101_live_person_text.setVisibility(View.GONE);
                }
                liveHolder.live_person_iv.setImageResource(R.drawable.live_time_img);
                liveHolder.template101_live_state_text.setText("直播预告");
                    liveHolder.play_Img.setVisibility(View.GONE);
                break;
            case 5:
                if(data.getSubCount()<0){
                    liveHolder.template101_live_person_text.setVisibility(View.GONE);
                }else{
                    liveHolder.template101_live_person_text.setVisibility(View.VISIBLE);
                    liveHolder.template101_live_person_text.setText(DataTools.getLivePersonNum(data.getSubCount()));
                }
                liveHolder.live_person_iv.setImageResource(R.drawable.live_num_img);
                liveHolder.template101_live_state_text.setText("正在收录");
                liveHolder.play_Img.setVisibility(View.GONE);
                break;
            case 6:
                if(data.getSubCount()<0){
                    liveHolder.template101_live_person_text.setVisibility(View.GONE);
                }else{
                    liveHolder.template101_live_person_text.setVisibility(View.VISIBLE);
                    liveHolder.template101_live_person_text.setText(DataTools.getLivePersonNum(data.getSubCount()));
                }
                liveHolder.live_person_iv.setImageResource(R.drawable.live_num_img);
                liveHolder.template101_live_state_text.setText("直播回顾");
                liveHolder.play_Img.setVisibility(View.GONE);
                break;
            case 20:
                if(data.getSubCount()<0){
                    liveHolder.template101_live_person_text.setVisibility(View.GONE);
                }else{
                    liveHolder.template101_live_person_text.setVisibility(View.VISIBLE);
                    liveHolder.template101_live_person_text.setText(DataTools.getLivePersonNum(data.getSubCount()));
                }
                liveHolder.live_person_iv.setImageResource(R.drawable.live_num_img);
                liveHolder.template101_live_state_text.setText("直播回顾");
                if (data.getFollowCount() == 1) {
                    liveHolder.play_Img.setVisibility(View.GONE);
                }else {
                    liveHolder.play_Img.setVisibility(View.VISIBLE);
                }
                break;
            // Any other status leaves the state text, icons and play button as this view last set
            // them.
            default:
                break;
        }
        return view;
    }

    /**
     * Plain image banner: the root of template101_item must be an ImageView, because the inflated
     * view is cast to one.
     */
    private View bannerImageView(View view, final int width, int height,
                                 TopicItem data) {
        if (view == null) {
            view = mLayoutInflater.inflate(R.layout.template101_item, null);
        }
        ImageView image = (ImageView)view;
        image.setLayoutParams(new Gallery.LayoutParams(width, height));
        if (URLUtil.isNetworkUrl(data.getImg())) {
            bundle.putInt("width", width);
            bundle.putInt("height", height);
            // Unlike the live row, which passes 0, this load passes R.color.transparent1 as its
            // fourth argument.
            GlideUtil.loadImage(mContext, data.getImg(), 0.1f, R.color.transparent1, image,bundle,width, height);
            bundle.clear();
        }
        return view;
    }
    class HolderBannerView {
        AdFocusView bannerView;
    }

    class HolderLiveBanner {
        LinearLayout liveStateLayout;
        ImageView template101_live_image;
        TextView template101_live_state_text;
        TextView template101_live_person_text;
        ImageView live_person_iv;
        ImageView play_Img;
    }
    /**
     * Returns the gallery field, which is null before inflation has finished or in edit mode.
     */
    public TipGallery getTipGallery(){
        if(tipGallery != null){
            return tipGallery;
        }
        return null;
    }



}
