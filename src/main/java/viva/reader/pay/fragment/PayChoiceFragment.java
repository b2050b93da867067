/*
 * Lists four payment methods and a back button, and hands each choice to the parent PayDialog:
 * back goes to back(), and a method goes to changePay with the matching PayConfirmFragment
 * constant. Clicks do nothing when the parent fragment is not a PayDialog. setPaymentType lets the
 * owner mark which method is currently in use.
 */
package viva.reader.pay.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import viva.reader.R;

public class PayChoiceFragment extends DialogFragment implements View.OnClickListener {

    private ImageView backButton;

    private LinearLayout vbButton;

    private LinearLayout vzButton;

    private LinearLayout wxButton;

    private LinearLayout alipayButton;

    private LinearLayout choicePayContainer;

    private LinearLayout choicePayTop;

    private int type;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_pay_choice_dialog, container, false);
        initView(root);
        return root;
    }

    private void initView(View rootView) {
        choicePayTop = (LinearLayout) rootView.findViewById(R.id.choice_pay_top);
        // The top bar and the method list are made visible explicitly, whatever the layout sets as
        // their default visibility.
        choicePayTop.setVisibility(View.VISIBLE);
        choicePayContainer = (LinearLayout) rootView.findViewById(R.id.choice_pay_container);
        choicePayContainer.setVisibility(View.VISIBLE);
        backButton = (ImageView) rootView.findViewById(R.id.back_button);
        vbButton = (LinearLayout) rootView.findViewById(R.id.vb_button);
        vzButton = (LinearLayout) rootView.findViewById(R.id.vz_button);
        wxButton = (LinearLayout) rootView.findViewById(R.id.wx_button);
        alipayButton = (LinearLayout) rootView.findViewById(R.id.alipay_button);
        // All five views share this fragment as their listener; onClick tells them apart by view
        // id.
        backButton.setOnClickListener(this);
        vbButton.setOnClickListener(this);
        vzButton.setOnClickListener(this);
        wxButton.setOnClickListener(this);
        alipayButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                // The instanceof test also covers a null parent, so a fragment hosted outside a
                // PayDialog ignores the click.
                if (getParentFragment() instanceof PayDialog) {
                    ((PayDialog) getParentFragment()).back();
                }
                break;
            case R.id.vb_button:
                if (getParentFragment() instanceof PayDialog) {
                    ((PayDialog) getParentFragment()).changePay(PayConfirmFragment.PAY_TYPE_VB);
                }
                break;
            case R.id.vz_button:
                if (getParentFragment() instanceof PayDialog) {
                    ((PayDialog) getParentFragment()).changePay(PayConfirmFragment.PAY_TYPE_VZ);
                }
                break;
            case R.id.wx_button:
                if (getParentFragment() instanceof PayDialog) {
                    ((PayDialog) getParentFragment()).changePay(PayConfirmFragment.PAY_TYPE_WX);
                }
                break;
            case R.id.alipay_button:
                if (getParentFragment() instanceof PayDialog) {
                    ((PayDialog) getParentFragment()).changePay(PayConfirmFragment.PAY_TYPE_ALI);
                }

            default:
                break;
        }
    }

    /**
     * Marks exactly one of the four methods as selected and clears the other three. Unknown values
     * leave every state unchanged. The buttons are assigned in initView, so this must be called
     * only after onCreateView has run.
     */
    public void setPaymentType(int type) {
        switch (type) {
            case PayConfirmFragment.PAY_TYPE_VB:
                vbButton.setSelected(true);
                vzButton.setSelected(false);
                wxButton.setSelected(false);
                alipayButton.setSelected(false);
                break;
            case PayConfirmFragment.PAY_TYPE_VZ:
                vbButton.setSelected(false);
                vzButton.setSelected(true);
                wxButton.setSelected(false);
                alipayButton.setSelected(false);
                break;
            case PayConfirmFragment.PAY_TYPE_WX:
                vbButton.setSelected(false);
                vzButton.setSelected(false);
                wxButton.setSelected(true);
                alipayButton.setSelected(false);
                break;
            case PayConfirmFragment.PAY_TYPE_ALI:
                vbButton.setSelected(false);
                vzButton.setSelected(false);
                wxButton.setSelected(false);
                alipayButton.setSelected(true);
                break;
            default:
                break;
        }
    }


}
