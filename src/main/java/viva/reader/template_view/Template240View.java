/*
 * Lays out a TopicBlock of one to three items as a row of equally wide rounded images and opens a
 * screen when one is tapped. getData takes a block and a shared Bundle, stores the block and picks
 * up to three items by list size. It works out the image width from the screen width and the
 * height from a per-count ratio, passes both to GlideUtil through the Bundle, and then registers
 * this view as the click listener for the three image slots. onClick reads the items stored by the
 * last getData, so getData must run first. Blocks with template 263 switch the first and third
 * slots to fixed subscription and coupon artwork with text instead of loaded images.
 */
package viva.reader.template_view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnorix.model.AdData;

import java.util.List;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.glideutil.GlideUtil;
import viva.reader.home.activity.AcappellaRankActivity;
import viva.reader.home.activity.RankingActivity;
import viva.reader.member.activity.MySubMagazineListActivity;
import viva.reader.meta.topic.TopicBlock;
import viva.reader.meta.topic.TopicItem;
import viva.reader.mine.activity.AccountActivity;
import viva.reader.mine.activity.UserLoginActivityNew;
import viva.reader.util.StringUtil;
import viva.reader.util.ViewSetDataUtil;

public class Template240View extends BaseTemplateView {

    /**
     * Block from the most recent getData; onClick returns early while it is null.
     */
    private TopicBlock topicBlock = null;

    float density = VivaApplication.config.getDensity();

    private List<TopicItem> topicItemList = null;

    /**
     * Slot size in pixels, recomputed on every getData and shared by all visible slots.
     */
    int imgW = 0;
    int imgH = 0;

    protected ImageView rankingListImgOne,rankingListImgTwo,rankingListImgThree;

    /**
     * Items bound to slots one, two and three; with two items the second item goes to slot three
     * and slot two stays empty.
     */
    private TopicItem topicItemOne,topicItemTwo, topicItemThree;

    protected ImageView subMagIv,couponsIv;
    private LinearLayout subMagLayout,couponLayout;
    private TextView titleOne,titleTwo,descOne,descTwo;

    /**
     * Template number of the last bound block, returned by getTemplateType; it is 0 until getData
     * has accepted a block.
     */
    private int template;

    @Override
    public AdData getAData() {
        return null;
    }

    @Override
    public void onCreateAd() {

    }

    public Template240View(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public Template240View(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Template240View(Context context) {
        super(context);
    }

    @Override
    public void initView() {
        rankingListImgOne = (ImageView) findViewById(R.id.temp_ranking_list_one);
        rankingListImgTwo = (ImageView) findViewById(R.id.temp_ranking_list_two);
        rankingListImgThree = (ImageView) findViewById(R.id.temp_ranking_list_three);
        subMagLayout = (LinearLayout) findViewById(R.id.sub_mag_layout);
        couponLayout = (LinearLayout) findViewById(R.id.coupons_layout);
        subMagIv = (ImageView) findViewById(R.id.temp_sub_mag_iv);
        couponsIv = (ImageView) findViewById(R.id.temp_coupons_iv);
        titleOne = (TextView)findViewById(R.id.temp_title_one);
        titleTwo = (TextView) findViewById(R.id.temp_title_two);
        descOne = (TextView)findViewById(R.id.temp_desc_one);
        descTwo = (TextView) findViewById(R.id.temp_desc_two);

    }

    @Override
    public void onDetached() {

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops the context held in the base class once the view leaves the window.
        mContext = null;
    }

    @Override
    public int getTemplateType() {
        return template;
    }

    @Override
    public void getData(Object data, Bundle bundle, LayoutInflater layoutinflater, String templateName) {

        // Anything other than a TopicBlock, including null, is ignored and leaves the previous
        // binding on screen.
        if (data == null || !(data instanceof TopicBlock)) return;

        topicBlock = (TopicBlock) data;
        template = topicBlock.getTemplate();
        topicItemList = topicBlock.getTopicItems();

        // An empty or missing item list returns before any view is touched, so the division by
        // size below never sees zero.
        if (topicItemList == null || topicItemList.isEmpty()) return;
        int size = topicItemList.size();
        // Template 263 shows the subscription and coupon panels; every other template hides them.
        if (topicBlock.getTemplate() == 263) {
            subMagIv.setVisibility(VISIBLE);
            couponsIv.setVisibility(VISIBLE);
            subMagLayout.setVisibility(VISIBLE);
            couponLayout.setVisibility(VISIBLE);
        } else {
            subMagIv.setVisibility(GONE);
            couponsIv.setVisibility(GONE);
            subMagLayout.setVisibility(GONE);
            couponLayout.setVisibility(GONE);
        }
        // Gaps between slots count 13 each: 26 for three items, 13 for two, 0 for one. Another 20
        // is added before TemplateUtils turns the sum into a margin, and the remaining screen
        // width is split evenly by item count.
        int padding = (size-1)*13;
        imgW = (int) (VivaApplication.config.getWidth()- TemplateUtils.getTempMargin(20+padding))/size;
        // The Bundle carries the target size to the GlideUtil loads below.
        bundle.putInt("width", imgW);


        // Clears the items and hides all three slots first, so slots from a previous, larger block
        // neither stay visible nor act on stale items when clicked.
        topicItemOne = null;
        topicItemTwo = null;
        topicItemThree = null;
        rankingListImgOne.setVisibility(GONE);
        rankingListImgTwo.setVisibility(GONE);
        rankingListImgThree.setVisibility(GONE);

        // Heights keep a per-count aspect ratio with integer truncation: three items use 50/104
        // (width 312 gives 150), two use 55/168 (width 504 gives 165).
        if (size == 3) {
            topicItemOne = topicItemList.get(0);
            topicItemTwo = topicItemList.get(1);
            topicItemThree = topicItemList.get(2);

            imgH = imgW*50/ 104;
            bundle.putInt("height", imgH);
        } else if(size == 2) {
            topicItemOne = topicItemList.get(0);
            topicItemThree = topicItemList.get(1);

            imgH = imgW*55/168;
            bundle.putInt("height", imgH);

        } else {
            // Any other count, including more than three, shows only the first item at 60/244
            // (width 488 gives 120), while the width above was still divided by the full count.
            imgH = imgW *60/244;
            bundle.putInt("height", imgH);

            topicItemOne = topicItemList.get(0);

        }

        if (topicItemOne != null) {
            // In template 263 slot one is a fixed subscription graphic titled with the item's
            // title, described by the item's count formatted into a string resource; no image is
            // loaded.
            if (topicBlock.getTemplate() == 263) {
                rankingListImgOne.setBackgroundResource(R.drawable.my_sub_mag_bg_icon);
                setImgWh(rankingListImgOne, imgW, imgH);
                rankingListImgOne.setVisibility(VISIBLE);
                ViewSetDataUtil.setTextViewData(titleOne, topicItemOne.getTitle(), "");
                String num = String.format(getResources().getString(R.string.vip_mag_update_num_str),topicItemOne.getCount());
                ViewSetDataUtil.setTextViewData(descOne, num, "");

            } else if (!StringUtil.isEmpty(topicItemOne.getImg())) {
                // Otherwise the slot appears only if the item has an image URL; an empty URL
                // leaves it hidden.
                GlideUtil.loadRoundImage(getContext(), topicItemOne.getImg(), rankingListImgOne, bundle);
                setImgWh(rankingListImgOne, imgW, imgH);
                rankingListImgOne.setVisibility(VISIBLE);
            }
        }
        if(topicItemTwo != null) {
            if( !StringUtil.isEmpty(topicItemTwo.getImg()) ){
                GlideUtil.loadRoundImage(getContext(), topicItemTwo.getImg(), rankingListImgTwo, bundle);
                setImgWh(rankingListImgTwo, imgW, imgH);
                rankingListImgTwo.setVisibility(VISIBLE);
            }
        }
        if(topicItemThree != null) {
            if (topicBlock.getTemplate() == 263) {
                // Slot three mirrors slot one for template 263, using the coupon graphic and a
                // coupon-count string.
                rankingListImgThree.setBackgroundResource(R.drawable.my_coupons_bg_icon);
                setImgWh(rankingListImgThree, imgW, imgH);
                rankingListImgThree.setVisibility(VISIBLE);
                ViewSetDataUtil.setTextViewData(titleTwo, topicItemThree.getTitle(), "");
                String num = String.format(getResources().getString(R.string.vip_have_coupons_num_str),topicItemThree.getCount());
                ViewSetDataUtil.setTextViewData(descTwo, num, "");
            } else if (!StringUtil.isEmpty(topicItemThree.getImg())) {
                GlideUtil.loadRoundImage(getContext(), topicItemThree.getImg(), rankingListImgThree, bundle);
                setImgWh(rankingListImgThree, imgW, imgH);
                rankingListImgThree.setVisibility(VISIBLE);
            }
        }
        // Removes the width and height keys once all loads are issued, so they do not remain in
        // the caller's Bundle.
        bundle.clear();

        // Listeners are set on all three slots, hidden ones included; onClick decides from the
        // stored items.
        rankingListImgOne.setOnClickListener(this);
        rankingListImgTwo.setOnClickListener(this);
        rankingListImgThree.setOnClickListener(this);

    }

    /**
     * Applies an explicit pixel size; the cast requires the image's parent to be a RelativeLayout,
     * otherwise it throws ClassCastException.
     */
    protected void setImgWh(ImageView imageView, int w, int h) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView
                .getLayoutParams();
        layoutParams.width = w;
        layoutParams.height = h;
        imageView.setLayoutParams(layoutParams);
    }

    @Override
    public void onClick(View view) {
        // Returns while no block has been bound or the view has no context.
        if(getContext() == null || topicBlock == null) return;
        // The action of the first item; slots two and three act on their own item's action.
        int action = topicItemOne.getAction();
        switch (view.getId()){
            case R.id.temp_ranking_list_one:
                if (topicItemOne != null) {
                    // A first item with template 263 sends a signed-out user to login and a
                    // signed-in user to the subscribed-magazine list, then returns without looking
                    // at actions.
                    if(topicItemOne.getTemplate() == 263){
                        if(!VivaApplication.config.isLogin()){
                            UserLoginActivityNew.invoke((Activity)getContext());
                        }else {
                            MySubMagazineListActivity.invoke(getContext());
                        }
                        return;
                    }
                    // Actions 1 and 5 open the ranking page at the item URL; openAkblVote still
                    // runs afterwards but does nothing for these two values.
                    if(action == 1||action == 5){
                        RankingActivity.invoke(getContext(), topicItemOne.getUrl());
                    }
                    openAkblVote(action);
                }
                break;

            case R.id.temp_ranking_list_two:
                if (topicItemTwo != null) {
                    if(topicItemTwo.getAction() == 1||topicItemTwo.getAction() == 5) {
                        RankingActivity.invoke(getContext(), topicItemTwo.getUrl());
                    }
                    openAkblVote(topicItemTwo.getAction());
                }
                break;

            case R.id.temp_ranking_list_three:
                if (topicItemThree != null) {
                    // Slot three takes the 263 path when the first item, not the third, has
                    // template 263; signed-in users get the coupon list.
                    if(topicItemOne.getTemplate() == 263){
                        if(!VivaApplication.config.isLogin()){
                            UserLoginActivityNew.invoke((Activity)getContext());
                        }else {
                            AccountActivity.invokeCouponsList(getContext(),true);
                        }
                        return;
                    }
                    if(topicItemThree.getAction() == 1||topicItemThree.getAction() == 5) {
                        RankingActivity.invoke(getContext(), topicItemThree.getUrl());
                    }
                    openAkblVote(topicItemThree.getAction());
                }
                break;

            default:
                break;
        }

    }

    /**
     * Maps action 131 to AcappellaRankActivity with index 0 and action 132 with index 1; any other
     * action is ignored.
     */
    private void openAkblVote(int action){
        if(action == 131){
            AcappellaRankActivity.invoke(getContext(),0);
        }else if(action == 132){
            AcappellaRankActivity.invoke(getContext(),1);
        }
    }

}
