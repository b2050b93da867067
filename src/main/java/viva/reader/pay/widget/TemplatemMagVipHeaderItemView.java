/*
 * Shows the user's avatar, nickname and membership status in a header, with a renewal button whose
 * click handler and visibility the host supplies. initView inflates the layout and hides the VIP
 * logo; setData then fills the header from the given user info and shows the logo only for a VIP
 * user.
 */
package viva.reader.pay.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import viva.reader.R;
import viva.reader.fragment.me.data.MeUserInfo;
import viva.reader.glideutil.GlideUtil;
import viva.reader.template_view.TemplateUtils;
import viva.reader.util.StringUtil;

public class TemplatemMagVipHeaderItemView extends LinearLayout {

  private ImageView header;
  private ImageView logo;
  private TextView name;
  private TextView desc;
  private ImageView immediaterenwalButton;

  public TemplatemMagVipHeaderItemView(Context context) {
    super(context);
    initView();
  }

  public TemplatemMagVipHeaderItemView(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    initView();
  }

  public TemplatemMagVipHeaderItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initView();
  }

  private void initView() {
    View view = LayoutInflater.from(getContext()).inflate(R.layout.mag_vip_header, null, false);

    header = (ImageView) view.findViewById(R.id.magvip_vip_header_header);
    logo = (ImageView) view.findViewById(R.id.magvip_vip_head_logo);
    name = (TextView) view.findViewById(R.id.magvip_vip_header_name);
    desc = (TextView) view.findViewById(R.id.magvip_vip_header_desc);
    immediaterenwalButton = (ImageView) view.findViewById(R.id.magvip_vip_header_immediaterenwal_button);

    // Clearing first means this view holds only the inflated header.
    removeAllViews();
    addView(view);
    logo.setVisibility(View.GONE);
    // Being focusable and clickable lets the whole header take clicks.
    setFocusable(true);
    setClickable(true);
  }

  public void setData(MeUserInfo userInfo) {

    // A null user leaves the previous content in place.
    if (null == userInfo) {
      return;
    }

    GlideUtil.loadCircleImage(getContext(), userInfo.mImgUrl, header, null);
    // An empty nickname keeps whatever text was shown before.
    if (!StringUtil.isEmpty(userInfo.mNickname)) {
      name.setText(userInfo.mNickname);
    }

    if (userInfo.isVip()) {
      logo.setVisibility(View.VISIBLE);
      desc.setTextColor(getResources().getColor(R.color.color_333333));
      // Without an expiry date the description keeps its old text and only its color changes; with
      // one, the date is drawn in red inside the formatted string.
      if (!StringUtil.isEmpty(userInfo.vipExpire)) {
        String printDataStr = String.format(getResources().getString(R.string.vip_time), userInfo.vipExpire);
        desc.setText(TemplateUtils.setKeyRed(printDataStr, userInfo.vipExpire, getResources().getColor(R.color.color_e45b5b)));
      }
    } else {
      logo.setVisibility(View.GONE);
      // This is a fixed Chinese message saying the user has not opened a membership yet.
      desc.setText("您还未开通会员");
      desc.setTextColor(getResources().getColor(R.color.color_999999));
    }

  }

  /**
   * Unlike the visibility setter there is no null check; every constructor runs initView, so the
   * button is always set here.
   */
  public void setImmediaterenwalButtonClick(OnClickListener onClickListener) {
    immediaterenwalButton.setOnClickListener(onClickListener);
  }

  public void setImmediaterenwalButtonVisible(int visible) {
    if (null != immediaterenwalButton) {
      immediaterenwalButton.setVisibility(visible);
    }
  }


}
