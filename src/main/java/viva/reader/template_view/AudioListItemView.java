/*
 * Renders one row of an audio list from a MusicBean: the track name, plus an icon and text color
 * chosen by playStatus. initView only looks up two child views by id on this view, so those views
 * must already be part of it when it runs. The ad hooks of the base type are left as no-ops,
 * reporting no ad and template type 0.
 */
package viva.reader.template_view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnorix.model.AdData;

import viva.music.bean.MusicBean;
import viva.reader.R;
import viva.reader.util.StringUtil;

public class AudioListItemView extends BaseTemplateView {

    private ImageView mIvTypeIcon;
    private TextView mTvName;

    public AudioListItemView(Context context) {
        super(context);
    }

    public AudioListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AudioListItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override public void initView() {
        mIvTypeIcon = (ImageView) findViewById(R.id.audio_iv_icon);
        mTvName = (TextView) findViewById(R.id.audio_tv_name);
    }

    @Override public void onCreateAd() {

    }

    @Override
    public void getData(Object object, int width, int type) {
        // Returns without change for a missing context or any model that is not a MusicBean.
        if (mContext == null || object == null || !(object instanceof MusicBean)) {
            return;
        }
        MusicBean bean = (MusicBean) object;
        // An empty name hides the label rather than showing blank text.
        if (StringUtil.isEmpty(bean.name)) {
            mTvName.setVisibility(GONE);
        } else {
            mTvName.setVisibility(VISIBLE);
            mTvName.setText(bean.name);
        }

        // Playing rows use the highlight color and the playing icon; every other status uses the
        // grey color, with the stop icon for 4 and the play icon for all remaining values.
        int textColor = 0;
        int imgRes = 0;
        // 3: 播放中, 4: 暂停
        if (bean.playStatus == 3) {
            textColor = getResources().getColor(R.color.color_ef630a);
            imgRes = R.drawable.img_audio_details_item_playing;
        } else {
            textColor = getResources().getColor(R.color.color_666666);
            if (bean.playStatus == 4) {
                imgRes = R.drawable.img_audio_details_item_stop;
            } else {
                imgRes = R.drawable.img_audio_details_item_play;
            }
        }
        mIvTypeIcon.setImageResource(imgRes);
        mTvName.setTextColor(textColor);
    }

    @Override public void onDetached() {

    }

    /**
     * 得到 AdData对象
     */
    @Override
    public AdData getAData() {
        // Audio rows carry no ad, so callers get null here and 0 for the template type.
        return null;
    }

    /**
     * 得到模板类型
     */
    @Override
    public int getTemplateType() {
        return 0;
    }
}
