/*
 * Non-cancellable dialog that shows a download limit in a message, with one button that closes it.
 * showView puts the limit in the arguments, onCreate reads it back, initView formats it into the
 * message, and onStart fixes the window size.
 */
package viva.reader.download.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import viva.reader.R;
import viva.reader.util.AndroidUtil;

public class NoDownloadMagazineDialog extends DialogFragment {

    /**
     * Stays 0 when no arguments were set, since the field keeps its default.
     */
    private int downloadLimit;
    private LinearLayout container;
    public static NoDownloadMagazineDialog newInstance() {

        return new NoDownloadMagazineDialog();
    }

    private Button dialogConfirmButton;
    private TextView desc;
    public synchronized void showView(FragmentManager manager , int downloadLimit){
        Bundle arg = new Bundle();
        arg.putInt("downloadLimit" , downloadLimit);
        setArguments(arg);
        this.show(manager ,"dialog");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            this.downloadLimit = bundle.getInt("downloadLimit");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The no-title feature is requested before the view is inflated and returned, because
        // Android needs window features set before content is added.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Neither the back key nor a tap outside can close it; the confirm button is the only way
        // out.
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.dialog_shape);
        View view = inflater.inflate(R.layout.dialog_no_download_magazine, container, false);
        initView(view);
        return view;
    }

    private void initView(View v){
        container = (LinearLayout) v.findViewById(R.id.container);
        dialogConfirmButton = (Button) v.findViewById(R.id.dialog_confirm_btn);
        desc = (TextView) v.findViewById(R.id.des);
        // The limit is turned into text for the format string, so a limit of 5 fills in "5".
        String downloadNumStr = getString(R.string.no_download_magazine_str , downloadLimit+"");
        desc.setText(downloadNumStr);

        dialogConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs after super.onStart, which shows the dialog, so the fixed 280 by 176 dp size,
        // converted for this density, replaces the layout's own size.
        getDialog().getWindow().setLayout(AndroidUtil.dip2px(getActivity(), 280), AndroidUtil.dip2px(getActivity(), 176));
    }
}
