/*
 * A non-cancelable dialog that announces an app update, read from the current user's
 * UpdateInfoModel. Its type decides the flow. A normal update hands the URL to installApk. A
 * forced update blocks the back key, starts DownloadService once the network and permission checks
 * pass, and exits the app. When it is hosted by VersionUpdateActivity, the buttons and the back
 * key for a normal update also finish that activity.
 */
package viva.reader.mine.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.solnorix.model.AppDownLoadModel;
import com.solnorix.service.DownloadService;

import viva.reader.R;
import viva.reader.activity.BaseFragmentActivity;
import viva.reader.app.VivaApplication;
import viva.reader.home.TabHome;
import viva.reader.meta.me.UpdateInfoModel;
import viva.reader.mine.activity.VersionUpdateActivity;
import viva.reader.network.NetworkUtil;
import viva.reader.util.AndroidUtil;
import viva.reader.util.FileUtils;
import viva.reader.widget.ToastUtils;

public class VersionUpdateDialog extends DialogFragment {

    /**
     * Compared with UpdateInfoModel.getType(). FORCE_UPDATE blocks the back key, changes the
     * confirm label and makes both buttons end in exitApp.
     */
    public static final int NORMAL_UPDATE = 0;
    public static final int FORCE_UPDATE = 1;

    private Context context;
    private Button dialogLeftButton, dialogRightButton;
    private TextView updateTitle, updateDes;
    private UpdateInfoModel updateInfo;
    private OnDialogLeftButtonListener onDialogLeftButtonListener;
    private OnDialogRightButtonListener onDialogRightButtonListener;

    public static VersionUpdateDialog newInstance() {
        VersionUpdateDialog dialog = new VersionUpdateDialog();
        return dialog;
    }


    /**
     * Shows the dialog under the fixed tag "dialog". synchronized only serializes calls on the
     * same instance.
     */
    public synchronized void showView(FragmentManager manager) {
        show(manager, "dialog");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // requestFeature has to run before the dialog's content is set, which is why it sits at
        // the top of onCreateView.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // With cancel disabled, neither back nor an outside touch dismisses the dialog, so the key
        // listener below is the only handler for back.
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.dialog_shape);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // For a forced update, back is consumed and nothing happens. Otherwise a
                // VersionUpdateActivity host is finished. The listener returns false in every
                // other case.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    //强制升级，返回键屏蔽
                    if (updateInfo != null && updateInfo.getType() == FORCE_UPDATE) {
                        return true;
                    } else {
                        if (context != null && context instanceof VersionUpdateActivity) {
                            ((VersionUpdateActivity) context).finish();
                        }
                    }
                }
                return false;
            }
        });
        View v = inflater.inflate(R.layout.dialog_version_update, container, false);
        initView(v);
        return v;
    }

    private void initView(View v) {
        dialogLeftButton = (Button) v.findViewById(R.id.dialog_left_button);
        dialogRightButton = (Button) v.findViewById(R.id.dialog_right_button);
        updateTitle = (TextView) v.findViewById(R.id.update_title);
        updateDes = (TextView) v.findViewById(R.id.update_des);

        // Read each time the view is built. When it is null, the layout's default texts stay, the
        // left button just dismisses, and the right button returns right after dismissing.
        updateInfo = VivaApplication.getUser(getActivity()).getUpdateInfoModel();
        if (updateInfo != null){
            String newVersionStr = String.format(getString(R.string.new_version_str), updateInfo.getVersion());
            updateTitle.setText(newVersionStr);
            updateDes.setText(updateInfo.getMsg());
            if (updateInfo.getType() == FORCE_UPDATE){
                dialogRightButton.setText(getString(R.string.force_update_confirm_str));
            }
        }
        // Dismisses, finishes a VersionUpdateActivity host and, for a forced update, also exits
        // the app.
        dialogLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    dismissAllowingStateLoss();
                    if (context != null && context instanceof VersionUpdateActivity) {
                        ((VersionUpdateActivity) context).finish();
                    }
                    if ( updateInfo != null && updateInfo.getType() == FORCE_UPDATE) {
                        exitApp();
                    }
            }
        });
        dialogRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                    dismissAllowingStateLoss();
                    if (context != null && context instanceof VersionUpdateActivity) {
                        ((VersionUpdateActivity) context).finish();
                    }
                    if ( updateInfo == null) {
                        return;
                    }
                    if ( updateInfo.getType() == FORCE_UPDATE){
                        if (!NetworkUtil.isNetConnected(getActivity())) {
                            ToastUtils.instance().showTextToast(R.string.network_not_available);
                            return;
                        }
                        // The download starts only when requestPermission returns true. Otherwise
                        // the dialog is already dismissed and nothing downloads from here.
                        if (((BaseFragmentActivity) context).requestPermission(109, -1)) {
                            AppDownLoadModel modle = new AppDownLoadModel();
                            modle.appLink = updateInfo.getUrl();
                            modle.isForceUpdate = true;
                            modle.isShowDownloadProgress = true;
                            // The service is started before exitApp, with force and progress flags
                            // set on the model.
                            DownloadService.startService(getActivity(), modle);
                            exitApp();
                        }
                    }else {
                        // A normal update passes the update URL straight to installApk.
                        FileUtils.installApk(getActivity(), updateInfo.getUrl());
                    }
            }
        });
    }

    /**
     * Acts only when the context is a BaseFragmentActivity: it finishes that activity, then asks
     * the TabHome instance to exit if one exists.
     */
    private void exitApp() {
        if (context != null && context instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) context).finish();
            if (TabHome.tabHomeInstance != null) {
                TabHome.tabHomeInstance.exitApp();
            }
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // Fixed size of 270 × 337 dp, converted to pixels and applied in onStart, when the dialog
        // window exists.
        getDialog().getWindow().setLayout( AndroidUtil.dip2px(getActivity(),270),AndroidUtil.dip2px(getActivity(),337) );
    }

    public interface OnDialogLeftButtonListener {
        void onClickLeftButton();
    }

    public interface OnDialogRightButtonListener {
        void onClickRightButton();
    }

}
