/*
 * Binds one work, a TopicItem, into a two-column grid cell that shows a cover image with rounded
 * top corners, a description, a vote count and a vote button. The constructor fixes the cover size
 * once from the screen width. setData loads the image at that size, fills the texts and stores the
 * item. onClick then votes for the stored item through the hosting BaseFragmentActivity.
 */
package viva.reader.template_view;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import viva.reader.R;
import viva.reader.activity.BaseFragmentActivity;
import viva.reader.app.VivaApplication;
import viva.reader.glideutil.GlideUtil;
import viva.reader.meta.topic.TopicItem;
import viva.reader.util.StringUtil;
import viva.reader.util.ViewSetDataUtil;

/**
 * 作品列表内容item
 */

public class TemplateProductListItemView extends RecyclerView.ViewHolder implements View.OnClickListener {
    private Context mContext;
    private TextView production_des, production_vote_num, production_vote_btn;
    private ImageView production_icon;
    private RelativeLayout production_bg;
    private int getW, getH;
    private TopicItem productionBean;
    private int mPosition;

    public TemplateProductListItemView(View itemView) {
        super(itemView);
        mContext = itemView.getContext();
        this.production_vote_num = (TextView) itemView.findViewById(R.id.production_vote_num);
        this.production_vote_btn = (TextView) itemView.findViewById(R.id.production_vote_btn);
        this.production_icon = (ImageView) itemView.findViewById(R.id.production_icon);
        this.production_des = (TextView) itemView.findViewById(R.id.production_des);
        this.production_bg = (RelativeLayout) itemView.findViewById(R.id.production_bg);
        // Takes half of the screen width left after subtracting the margin from TemplateUtils, so
        // two cells fit side by side.
        getW = (VivaApplication.config.getWidth() - TemplateUtils.getTempMargin(29.0F)) / 2;
        // Keeps a fixed 826:467 height-to-width ratio using integer division; for example, a
        // 400-pixel width gives 400 * 826 / 467 = 707.
        getH = getW * 826 / 467;
        setWh(production_icon, getW, getH);

    }

    private void setWh(View v, int w, int h) {
        // The cast requires the cover view to sit inside a RelativeLayout; a parent of any other
        // type would make this throw ClassCastException.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
        layoutParams.width = w;
        layoutParams.height = h;
        v.setLayoutParams(layoutParams);
    }

    public void setData(Object data, Bundle bundle, int position) {
        if (data == null || !(data instanceof TopicItem))
            return;
        productionBean = (TopicItem) data;
        mPosition = position;
        String img = productionBean.getImg();
        img = StringUtil.isEmpty(img) ? "" : img;
        // The bundle must be non-null, because the computed cover size is written into it before
        // it is passed to GlideUtil.loadRoundImage along with the image URL.
        bundle.putInt("width", getW);
        bundle.putInt("height", getH);
        //加载图片
        GlideUtil.loadRoundImage(mContext, img, 0.1F, 0, production_icon, 5, bundle, RoundedCornersTransformation.CornerType.TOP);
        ViewSetDataUtil.setTextViewData(production_des, productionBean.getDesc(), "");
        production_vote_num.setText(productionBean.getVoteCount() + "");
        production_vote_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.production_vote_btn:
                // Voting needs both a bound item and a context that is a BaseFragmentActivity;
                // otherwise the tap is ignored.
                if (null != mContext && mContext instanceof BaseFragmentActivity && productionBean != null) {
                    ((BaseFragmentActivity) mContext).akblVote(productionBean.getUid(), productionBean.getUrl(), 31, 1, null);
                }
                break;
        }
    }
}
