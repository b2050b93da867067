/*
 * Asks the user to confirm a download over mobile data, in one of two modes chosen by a type
 * constant. showView stores the type in the arguments, keeps the right-button callback and shows
 * the dialog. onCreate reads the type back, and initView uses it to pick the message and the
 * confirm action. The confirm button checks connectivity first. It then either starts an app
 * download through DownloadService after a permission check on the host activity, or calls the
 * caller's listener; the left button only dismisses.
 */
package viva.reader.mine.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.solnorix.model.AppDownLoadModel;
import com.solnorix.service.DownloadService;

import viva.reader.R;
import viva.reader.activity.BaseFragmentActivity;
import viva.reader.app.VivaApplication;
import viva.reader.meta.me.UpdateInfoModel;
import viva.reader.network.NetworkUtil;
import viva.reader.util.AndroidUtil;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.widget.ToastUtils;

public class MobileNetHintDialog extends DialogFragment implements CompoundButton.OnCheckedChangeListener {
    /**
     * Type codes passed to showView. With any other value the message is empty and the confirm
     * button only dismisses.
     */
    public final static int APP_DOWNLOAD_MOBILE_DIALOG = 0;
    public final static int MAG_DOWNLOAD_MOBILE_DIALOG = 1;

    private Button dialogLeftButton;
    private Button dialogRightButton;
    private TextView netDes;
    private int type;
    /**
     * Host activity from onAttach. It is cast to BaseFragmentActivity for the permission request,
     * so the host must be one; the field is cleared in onDestroy.
     */
    private Context context;

    public OnDialogRightButtonListener onDialogRightButtonListener;

    public static MobileNetHintDialog newInstance() {
        return new MobileNetHintDialog();
    }


    /**
     * Must be called on a new instance before it is added, since the type reaches onCreate only
     * through the arguments. The listener is used only for type 1.
     */
    public synchronized void showView(FragmentManager fm, int type,  OnDialogRightButtonListener rightButtonListener){
        Bundle args = new Bundle();
        args.putInt("type", type);
        setArguments(args);
        this.onDialogRightButtonListener = rightButtonListener;
        show(fm,"dialog");
    }
    

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle!= null) {
            type = bundle.getInt("type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // FEATURE_NO_TITLE must be requested before the dialog's content view is set, which
        // happens after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Back presses and outside touches cannot close the dialog, so only the two buttons
        // dismiss it.
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.dialog_shape);
        View view = inflater.inflate(R.layout.dialog_mobile_net_hint, container,false);
        initView(view);
        return view;
    }

    private void initView(View view){
        dialogLeftButton = (Button) view.findViewById(R.id.dialog_left_button);
        dialogRightButton = (Button) view.findViewById(R.id.dialog_right_button);
        netDes = (TextView) view.findViewById(R.id.net_des);
        String desStr = "";
        switch (type) {
            case APP_DOWNLOAD_MOBILE_DIALOG:
                desStr = getString(R.string.mobile_net_str, getString(R.string.install_akp_str));
                break;
            case MAG_DOWNLOAD_MOBILE_DIALOG:
                // Type 1 fills the message's placeholder with an empty string, while type 0
                // inserts the install text.
                desStr = getString(R.string.mobile_net_str, "");
                break;
        }
        netDes.setText(desStr);
        dialogLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });

        dialogRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An offline tap keeps the dialog open and shows a toast, so the user can try
                // again or cancel.
                if (!NetworkUtil.isNetConnected(getActivity())) {
                    ToastUtils.instance().showTextToast(R.string.network_not_available);
                    return;
                }
                // dismissAllowingStateLoss avoids the IllegalStateException that dismiss() throws
                // after the host has saved its state.
                dismissAllowingStateLoss();
                switch (type) {
                    case APP_DOWNLOAD_MOBILE_DIALOG:
                        // The download starts only when requestPermission returns true.
                        if(((BaseFragmentActivity)context).requestPermission(109, -1))
                            startDownload();
                        break;
                    case MAG_DOWNLOAD_MOBILE_DIALOG:
                        if (onDialogRightButtonListener !=null)
                            onDialogRightButtonListener.onClickRightButton();
                        break;
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // The size is set in onStart because the dialog window is shown by then, so the 260 by 163
        // dp size, converted to pixels, takes effect.
        int width = AndroidUtil.dip2px(getActivity(),260);
        int height = AndroidUtil.dip2px(getActivity(),163);
        getDialog().getWindow().setLayout(width,height);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        SharedPreferencesUtil.setIsShowRewardDialog(VivaApplication.getAppContext(), isChecked);
    }


    private void startDownload(){
        // The download link comes from the current user's update info; the download is not forced
        // and shows its progress.
        UpdateInfoModel updateInfoModel = VivaApplication.getUser(getActivity()).getUpdateInfoModel();
        AppDownLoadModel downLoadModel = new AppDownLoadModel();
        downLoadModel.appLink = updateInfoModel.getUrl();
        downLoadModel.isForceUpdate = false;
        downLoadModel.isShowDownloadProgress = true;
        DownloadService.startService(getActivity(), downLoadModel);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the activity reference so the dialog does not keep it after destruction.
        context = null;
    }

    public interface OnDialogLeftButtonListener{
        void onClickLeftButton();
    }

    public interface OnDialogRightButtonListener{
        void onClickRightButton();
    }
}
