/*
 * Shows the result screen after a diamond purchase or a money exchange and gives two ways out of
 * it. When its view is created it tells an AccountActivity host to handle the back key and posts
 * GET_ACCOUNTBEAN_DATA, so a subscribed VoucherCenterFragment reloads its balances. The next
 * button goes back one step, and the back button either finishes a RechargeActivity or clears the
 * whole back stack. onDestroyView removes the click listeners and gives back-key handling back to
 * AccountActivity.
 */
package viva.reader.mine.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.event.VivaApplicationEvent;
import viva.reader.event.VivaEventID;
import viva.reader.fragment.BaseFragment;
import viva.reader.mine.activity.AccountActivity;
import viva.reader.pay.activity.RechargeActivity;
import viva.reader.util.AppUtil;

public class VoucherSuccessFragment extends BaseFragment {
    private TextView next;
    private TextView back;
    private ImageView img;
    /**
     * Picks the diamond artwork and color when true and the money versions when false; it defaults
     * to true when arguments exist without the key.
     */
    private boolean isDiamond;
    private Activity activity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            isDiamond = bundle.getBoolean("isDiamond", true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vouchersuccess,null, false);

        initView(view);

        // The back-key flag set here is reset in onDestroyView, so it is only active while this
        // view exists.
        if (activity instanceof AccountActivity){
            ((AccountActivity) activity).setFragmentOnBackKey(true);
        }
        // The event is posted each time the view is created, and each post makes a registered
        // VoucherCenterFragment fetch the account data again.
        EventBus.getDefault().post(new VivaApplicationEvent<>(VivaEventID.GET_ACCOUNTBEAN_DATA));

        return view;
    }

    private void initView(View view) {
        next = (TextView) view.findViewById(R.id.vouchersuccess_next);
        back = (TextView) view.findViewById(R.id.vouchersuccess_back);
        img = (ImageView) view.findViewById(R.id.vouchersuccess_img);
        int screenWidth = VivaApplication.config.getWidth();
        int screenHeight = VivaApplication.config.getHeight();
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) next.getLayoutParams();
        // Sizes are scaled from a 720x1280 design: on a 1080 px wide screen next is 480 px wide,
        // back is 255 px wide, and the gap between them is 45 px.
        layoutParams.width = screenWidth * 320 / 720;
        layoutParams.height = screenHeight * 80 / 1280;
        next.setLayoutParams(layoutParams);

        LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) back.getLayoutParams();
        layoutParams2.width = screenWidth * 170 / 720;
        // Back takes the same height as next so both buttons line up in the row.
        layoutParams2.height = layoutParams.height;
        layoutParams2.setMargins(screenWidth * 30 / 720, 0, 0, 0);
        back.setLayoutParams(layoutParams2);

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes back one step, which returns to the screen the purchase started from.
                AppUtil.back(getFragmentManager());
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity != null && activity instanceof RechargeActivity){
                    activity.finish();
                }else{
                    FragmentManager fragmentManager = getFragmentManager();
                    // The count is read once before the loop; each popBackStackImmediate removes
                    // one entry at once, so after the loop the back stack is empty.
                    int count = fragmentManager.getBackStackEntryCount();
                    for (int i = 0; i < count; i++) {
                        fragmentManager.popBackStackImmediate();
                    }
                    TextView textView = (TextView) getActivity().findViewById(R.id.me_center_title);
                    // After the stack is cleared, the activity's shared title view is reset to the
                    // account title because the voucher title no longer applies.
                    textView.setText(getString(R.string.my_account_top_center_title));
                }
            }
        });

        if (isDiamond){
            img.setBackgroundResource(R.drawable.vouchersuccess_diamond);
            next.setBackgroundColor(getResources().getColor(R.color.color_fdcd7f));
            next.setText(R.string.pay_success_next);
        }else{
            img.setBackgroundResource(R.drawable.vouchersuccess_money);
            next.setBackgroundColor(getResources().getColor(R.color.color_77c4fb));
            next.setText(R.string.pay_success_next_change);
        }
    }

    /**
     * The flag is stored in the arguments so onCreate reads the same value again after the
     * fragment is recreated.
     */
    public static VoucherSuccessFragment voucherSuccessFragmentInvoke(boolean isDiamond){
        VoucherSuccessFragment fragment = new VoucherSuccessFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isDiamond",isDiamond);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        next.setOnClickListener(null);
        back.setOnClickListener(null);
        if (activity != null && activity instanceof AccountActivity){
            ((AccountActivity) activity).setFragmentOnBackKey(false);
        }
    }
}
