/*
 * Shows one row of a day-sign list, inflated from XML. onFinishInflate looks up the child views,
 * and setData fills them from a DaySignSubmitListBean and wires the share, profile, follow, delete
 * and like clicks. Follow and like change both the bean and the views inside their success
 * callbacks, and follow and delete also post EventBus events. The last bean and type are kept so
 * that onAttachedToWindow can bind them again after onDetachedFromWindow has cleared most
 * listeners. Share images go through one file at AppConfig.SHARE_IMG_PATH, which is deleted by
 * setData and by each share click.
 */
package viva.reader.home.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

import viva.reader.R;
import viva.reader.app.AppConfig;
import viva.reader.app.VivaApplication;
import viva.reader.event.VivaApplicationEvent;
import viva.reader.event.VivaEventID;
import viva.reader.fragment.ShareMenuFragment;
import viva.reader.glideutil.GlideUtil;
import viva.reader.home.bean.DaySignSubmitListBean;
import viva.reader.home.fragment.DaySignSubmitFragment;
import viva.reader.home.util.DaySignCreateBitmapUtil;
import viva.reader.meta.ShareModel;
import viva.reader.mine.activity.PersonalHomePageActivity;
import viva.reader.network.HttpHelper;
import viva.reader.network.Result;
import viva.reader.template_view.TemplateUtils;
import viva.reader.util.AndroidUtil;
import viva.reader.util.AppUtil;
import viva.reader.util.DateUtil;
import viva.reader.widget.ToastUtils;

/**
 * Keeps the child views found after inflation, plus the last bound bean and type.
 */
public class CustomDaySignItem extends RelativeLayout {

    private RelativeLayout item_top_layout;
    private ImageView item_img;
    private TextView item_name;
    private TextView item_time;
    private ImageView item_follow;
    private TextView item_desc_txt;
    private TextView item_name_txt;
    private ImageView item_big_img;

    private TextView item_like;
    private ImageView item_like_img;
    private RelativeLayout item_like_layout;
    private ImageView item_share;
    private RelativeLayout item_share_layout;
    private ImageView item_delete;
    private ImageView item_big_img_icon;

    private View item_empty_layout;

    /**
     * The constructor context, used for assets, image loading and the casts in the click handlers.
     */
    private Context context;

    /**
     * The last bean and type passed to setData, kept so onAttachedToWindow can bind them again.
     * boundBean is null until the first successful setData.
     */
    private DaySignSubmitListBean boundBean;
    private int boundType;

    public CustomDaySignItem(Context context) {
        super(context);
        this.context =context;
    }

    public CustomDaySignItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context =context;
    }

    public CustomDaySignItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context =context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (isInEditMode()) {
            return;
        }
        initView();

    }


    private void initView(){
        item_top_layout=findViewById(R.id.item_top_layout);
        item_img=findViewById(R.id.item_img);
        item_name=findViewById(R.id.item_name);
        item_time=findViewById(R.id.item_time);
        item_follow=findViewById(R.id.item_follow);
        item_big_img=findViewById(R.id.item_big_img);
        item_desc_txt=findViewById(R.id.item_desc_txt);
        item_name_txt=findViewById(R.id.item_name_txt);
        item_like=findViewById(R.id.item_like);
        item_like_img=findViewById(R.id.item_like_img);
        item_like_layout=findViewById(R.id.item_like_layout);
        item_share=findViewById(R.id.item_share);
        item_share_layout=findViewById(R.id.item_share_layout);
        item_delete=findViewById(R.id.item_delete);
        item_big_img_icon=findViewById(R.id.item_big_img_icon);
        item_empty_layout=findViewById(R.id.item_empty_layout);

        // The typeface is loaded from assets on each inflation and applied to the description and
        // name text.
        Typeface typeFace = Typeface.createFromAsset(context.getAssets(), "fonts/FZSSJW.TTF");
        item_desc_txt.setTypeface(typeFace);
        item_name_txt.setTypeface(typeFace);
    }

    public void setData(final DaySignSubmitListBean bean, int type){
        // With no context or bean, the call returns before boundBean is updated, so the previous
        // binding stays.
        if(context==null||bean==null||!(bean instanceof DaySignSubmitListBean)){
            return;
        }
        boundBean=bean;
        boundType=type;

        // Any old share image is removed on every bind, including the rebind from
        // onAttachedToWindow.
        File fileShare = new File(AppConfig.SHARE_IMG_PATH);
        if(fileShare.exists()){
            fileShare.delete();
        }

        // Only type 1 changes these four visibilities. Other types leave them as the layout or an
        // earlier bind set them.
        if(type==1){//我的作业
            item_top_layout.setVisibility(GONE);
            item_delete.setVisibility(VISIBLE);
            item_like_layout.setVisibility(GONE);
            item_empty_layout.setVisibility(VISIBLE);
        }

        Bundle bundle = new Bundle();
        bundle.putInt("width", AndroidUtil.dip2px(context, 39));
        bundle.putInt("height", AndroidUtil.dip2px(context, 39));
        GlideUtil.loadCircleImage(context, bean.headIcon, 1, R.drawable.me_default_img_login, item_img, bundle);
        bundle.clear();
        item_time.setText(DateUtil.formatDynamicTime(bean.checkTime));

        // isFollow 0 shows the not-following icon, and any other value shows the following icon.
        if(bean.isFollow==0){
            item_follow.setImageResource(R.drawable.temp_changduhao_guanzhu_false);
        }else{
            item_follow.setImageResource(R.drawable.temp_changduhao_guanzhu_true);
        }

        // The big image fills the configured width at a 1.2 to 1 ratio, so a width of 1080 gives a
        // height of 900. The new params replace the XML ones, so the rule placing it below the top
        // bar is added again here.
        int width_big=VivaApplication.config.getWidth();
        int height_big= (int) (VivaApplication.config.getWidth() / 1.2);
        RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(width_big,height_big);
        params.addRule(RelativeLayout.BELOW,R.id.item_top_layout);
        item_big_img.setLayoutParams(params);
        bundle.putInt("width", width_big);
        bundle.putInt("height", height_big);
        GlideUtil.loadImage(context, bean.picUrl, 1, R.color.color_f5f5f5, item_big_img, bundle);
        bundle.clear();

        if(bean.isOriginal==1){
            item_big_img_icon.setVisibility(View.VISIBLE);
        }else{
            item_big_img_icon.setVisibility(View.GONE);
        }

        item_desc_txt.setText(bean.content);
        item_name_txt.setText(bean.nickname);

        try {
            // Shows the part after the first full-width colon, so 'A：B' shows 'B' and 'A：B：C' also
            // shows 'B'. If nothing follows the colon or nickname is null, the exception is caught
            // and item_name keeps its previous text.
            if(bean.nickname.contains("：")){
                item_name.setText(bean.nickname.split("：")[1]);
            }else{
                item_name.setText(bean.nickname);
            }
        }catch (Exception e){
        }


        // The like count and icon come straight from the bean, where like 1 means already liked.
        item_like.setText(String.valueOf(bean.likeCount));
        if(bean.like==1){
            item_like_img.setBackgroundResource(R.drawable.daysign_like);
        }else{
            item_like_img.setBackgroundResource(R.drawable.daysing_unlike);
        }

       item_share.setOnClickListener(new OnClickListener() {
           @Override
           public void onClick(View view) {
               File fileShare = new File(AppConfig.SHARE_IMG_PATH);
               // Any existing file is deleted first, so each share renders the bitmap for this
               // bean.
               fileShare.delete();
               // If the delete does not take effect, setOptions is skipped and the share uses the
               // image already at that path.
               if(!fileShare.exists()){
                   DaySignCreateBitmapUtil.setOptions(item_share_layout,context,false);
               }
               ShareModel shareModel = new ShareModel(3);
               shareModel.setDayLabelUrl( bean.picUrl );
               shareModel.picPath=AppConfig.SHARE_IMG_PATH;
               shareModel.setId("" + bean.nickname);

               ShareMenuFragment fragment = ShareMenuFragment.newInstance(shareModel,
                       DaySignSubmitFragment.TAG);
               // The context must be a FragmentActivity for the share menu to be shown.
               fragment.show(((FragmentActivity)context).getSupportFragmentManager());
           }
       });

       item_img.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                PersonalHomePageActivity.invoke(context, bean.uid, 20);
            }
        });

       item_follow.setOnClickListener(new OnClickListener() {
           @Override
           public void onClick(View view) {
               // The current isFollow is sent with the request. The bean and icon change only
               // inside onSuccess, so nothing changes here unless that callback runs.
               TemplateUtils.subscribeOther(context, bean.isFollow ,bean.uid, new TemplateUtils.OnCustomListener() {
                   @Override
                   public void onSuccess(Object obj) {
                       // Flips the state so that 0 becomes 1 and any other value becomes 0. The
                       // event then carries the updated bean.
                       bean.isFollow=bean.isFollow==0?1:0;
                       if(bean.isFollow==0){
                           item_follow.setImageResource(R.drawable.temp_changduhao_guanzhu_false);
                       }else{
                           item_follow.setImageResource(R.drawable.temp_changduhao_guanzhu_true);
                       }
                       EventBus.getDefault().post(new VivaApplicationEvent<>(VivaEventID.DAYSIGN_FOLLOW, bean));
                   }
               });
           }
       });

       item_delete.setOnClickListener(new OnClickListener() {
           @Override
           public void onClick(View view) {
               // The delete runs as an AppUtil.startUnImportTask task. On code 0 only an EventBus
               // event with the bean id is posted, so this row itself stays unchanged here.
               AppUtil.startUnImportTask(new Runnable() {
                   @Override
                   public void run() {
                       Result result=new HttpHelper().deleteDaySign(bean.id);
                       if(result!=null&&result.getCode()==0){
                           EventBus.getDefault().post(new VivaApplicationEvent<>(VivaEventID.DAYSIGN_DELETE, bean.id));
                       }
                   }
               });

           }
       });

       item_like_layout.setOnClickListener(new OnClickListener() {
           @Override
           public void onClick(View view) {
               // Posts that are already liked are not sent again, and the like cannot be undone
               // from this view.
               if(bean.like==1){
                   ToastUtils.instance().showTextToast("已喜欢");
                   return;
               }

               // After onSuccess, the bean and views update locally without a reload. For example,
               // likeCount 5 becomes 6 and the liked icon is shown.
               TemplateUtils.topicLike(context, String.valueOf(bean.id), 23, false, bean.uid, new TemplateUtils.OnCustomListener() {
                   @Override
                   public void onSuccess(Object obj) {
                       if(bean!=null){
                           bean.like=1;
                           bean.likeCount+=1;
                           item_like.setText(String.valueOf(bean.likeCount));
                           item_like_img.setBackgroundResource(R.drawable.daysign_like);
                       }
                   }
               });
           }
       });

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A null boundBean means nothing was bound yet. Rebinding re-runs all of setData, so the
        // share file is deleted and the images are requested again on each attach.
        if(boundBean!=null){
            setData(boundBean, boundType);
        }
    }

    /**
     * Listeners are dropped on detach, but the like listener is not. The last bound data is bound
     * again on attach to restore clicks after reattaching.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        item_share.setOnClickListener(null);
        item_follow.setOnClickListener(null);
        item_img.setOnClickListener(null);
        item_delete.setOnClickListener(null);
        // Resource 0 clears the follow icon, and setData sets it again from isFollow on reattach.
        item_follow.setImageResource(0);
    }
}
