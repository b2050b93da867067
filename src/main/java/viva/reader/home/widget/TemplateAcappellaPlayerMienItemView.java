/*
 * Shows one card for a single TopicItem: a cover image, a follow badge, a description line and a
 * vote button. The constructors call initView, which inflates the layout and fixes the cover size
 * to half the screen width minus a margin. getData then fills the views and stores the item and
 * its id. Later, onClick and getVideoId read those stored values. The parent template passes one
 * Bundle to each card in turn, so this class writes the image size into it and clears it again on
 * every bind.
 */
package viva.reader.home.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import viva.reader.R;
import viva.reader.activity.BaseFragmentActivity;
import viva.reader.app.VivaApplication;
import viva.reader.glideutil.GlideUtil;
import viva.reader.meta.topic.TopicItem;
import viva.reader.recordset.bean.AlbumSet;
import viva.reader.serch.activity.SearchActivity;
import viva.reader.template_view.TemplateUtils;

public class TemplateAcappellaPlayerMienItemView extends LinearLayout implements
        View.OnClickListener {

    /**
     * Pixel size of the cover, set by setImgWh and handed to the image loader through the bundle
     * in getData.
     */
    private int getW;
    private int getH;
    private ImageView acappella_player_mien_img, acappella_player_mien_follow_view;
    private TextView acappella_player_mien_desc_view;
    private Button acappella_player_mien_submit;


    private TopicItem item;
    private String videoId;

    public TemplateAcappellaPlayerMienItemView(Context context) {
        super(context);
        initView();
    }

    public TemplateAcappellaPlayerMienItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public TemplateAcappellaPlayerMienItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public void initView() {
        // Inflated without a parent, then attached as this view's child by addView at the end of
        // the method.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_template_acappella_player_mien_view_layout, null);
        acappella_player_mien_img = (ImageView) view.findViewById(R.id.acappella_player_mien_img);
        acappella_player_mien_follow_view = (ImageView) view.findViewById(R.id.acappella_player_mien_follow_view);
        acappella_player_mien_desc_view = (TextView) view.findViewById(R.id.acappella_player_mien_desc_view);
        acappella_player_mien_submit = (Button) view.findViewById(R.id.acappella_player_mien_submit);
        // Half the usable width. For example, with a 1080-pixel screen and a margin of 60, the
        // width is (1080 - 60) / 2 = 510.
        setImgWh((VivaApplication.config.getWidth() - TemplateUtils.getTempMargin(30)) / 2);
        addView(view);
    }

    private String coverImage;
    private String title;

    public void getData(Object object, Bundle mBundle, LayoutInflater inflater, String pageForm) {
        // Returns before touching any view, so a null context or null object leaves the card as it
        // was.
        if (getContext() == null || object == null)
            return;
        if (!(object instanceof TopicItem) && !(object instanceof AlbumSet))
            return;

        if (object instanceof TopicItem) {
            item = (TopicItem) object;
            videoId = String.valueOf(item.getId());
            coverImage = item.getImg();
            title = item.getDesc();
            if (item.getSubscribed() == 1) {
                acappella_player_mien_follow_view.setVisibility(View.VISIBLE);
            } else {
                acappella_player_mien_follow_view.setVisibility(View.GONE);
            }
        }
        // In search results, the search text from the activity is marked in red inside the title.
        if (getContext() instanceof SearchActivity) {
            SearchActivity activity = (SearchActivity) getContext();
            acappella_player_mien_desc_view.setText(TemplateUtils.setKeyRed(title, activity.getText(), Color.RED));
        } else {
            acappella_player_mien_desc_view.setText(title);
        }
        // The size goes in only for this one load call. The clear below stops these keys from
        // carrying over to the next card bound with the same bundle.
        mBundle.putInt("width", getW);
        mBundle.putInt("height", getH);
        GlideUtil.loadRoundImage(getContext(), coverImage, 0.1f, 0, acappella_player_mien_img, 5, mBundle, RoundedCornersTransformation.CornerType.TOP);

        mBundle.clear();
        // Set again on each bind because onDetachedFromWindow removes it.
        acappella_player_mien_submit.setOnClickListener(this);
    }

    public void setImgWh(int width) {

        // Guards the case where the layout lacked the image view.
        if (acappella_player_mien_img == null)
            return;
        getW = width;
        // Keeps an 826:466 aspect ratio using integer division. For example, a width of 510 gives
        // 510 * 826 / 466 = 903.
        getH = (width * 826) / 466;
        // The cast requires the image's parent in the layout to be a RelativeLayout; otherwise it
        // throws ClassCastException.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) acappella_player_mien_img.getLayoutParams();
        params.width = getW;
        params.height = getH;
        acappella_player_mien_img.setLayoutParams(params);

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        acappella_player_mien_submit.setOnClickListener(null);
    }

    public String getVideoId() {
        return videoId;
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.acappella_player_mien_submit) {
            // A vote is sent only when the host is a BaseFragmentActivity and a TopicItem has been
            // bound. The arguments 31 and 1 are passed to akblVote unchanged.
            if (getContext() != null && getContext() instanceof BaseFragmentActivity) {
                if (item != null) {
                    BaseFragmentActivity activity = (BaseFragmentActivity) getContext();
                    activity.akblVote(item.getUid(), String.valueOf(item.getId()), 31, 1, null);
                }
            }

        }
    }
}
