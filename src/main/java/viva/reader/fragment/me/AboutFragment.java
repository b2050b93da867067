/*
 * Builds the About screen in the host's "me" section. It reuses the host activity's header views
 * and hides the tab bar while the screen is resumed, showing it again when the view is destroyed.
 * The update row uses an UpdateInfoModel read from the user once in onCreateView. Depending on
 * that snapshot and the network, it shows a toast, opens the forced-update screen, offers to
 * install a finished download, starts DownloadService, or shows a mobile-data prompt. Other rows
 * open the official site, the privacy and user-agreement screens, or copy the phone row's tag text
 * to the clipboard. copy and openApp form a further chain: copy text, ask in a dialog, then launch
 * another app's launcher activity by package name.
 */
package viva.reader.fragment.me;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnorix.model.AppDownLoadModel;
import com.solnorix.service.DownloadService;
import com.solnorix.utils.AppConfigUtils;

import java.util.Iterator;
import java.util.List;

import viva.reader.R;
import viva.reader.activity.BaseFragmentActivity;
import viva.reader.activity.WebActivity;
import viva.reader.app.VivaApplication;
import viva.reader.fragment.AlertDialogFragment;
import viva.reader.fragment.BaseFragment;
import viva.reader.home.TabHome;
import viva.reader.meta.me.UpdateInfoModel;
import viva.reader.mine.activity.SecretActivity;
import viva.reader.mine.activity.UserAgreementActivity;
import viva.reader.mine.activity.VersionUpdateActivity;
import viva.reader.mine.fragment.MobileNetHintDialog;
import viva.reader.mine.fragment.VersionUpdateDialog;
import viva.reader.network.HttpAddressUtil;
import viva.reader.network.NetworkUtil;
import viva.reader.util.AndroidUtil;
import viva.reader.util.FileUtils;
import viva.reader.widget.ToastUtils;

public class AboutFragment extends BaseFragment implements View.OnClickListener {
    private TextView app_version;
    private LinearLayout llCallPhone;
    /**
     * Window in milliseconds within which consecutive taps on the launcher icon are counted as a
     * run.
     */
    private static final long MIN_CLICK_INTERVAL = 3000;
    private long mLastClickTime;
    /**
     * Taps in the current quick run. It goes back to 0 when it reaches 4 or after a pause.
     */
    private int clickCount = 0;
    private ImageView back_image;

    private TextView currentVersion;
    private ImageView updateBtn;
    private RelativeLayout appUpdateLayout;
    /**
     * Snapshot taken in onCreateView. onClick decides from this object, so changes to the user's
     * update info after the view is built are not seen here.
     */
    private UpdateInfoModel model;

    public static AboutFragment newInstance() {
        return new AboutFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The header views are looked up in the host activity, so its layout must contain
        // me_header, me_center_title and me_title, or these calls hit null.
        getActivity().findViewById(R.id.me_header).setVisibility(View.VISIBLE);
        ((TextView) getActivity().findViewById(R.id.me_center_title)).setText(R.string.me_about);
        back_image = (ImageView)getActivity().findViewById(R.id.me_title);
        back_image.setBackgroundResource(R.drawable.my_activity_left_btn);
        back_image.setVisibility(View.VISIBLE);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_about, null);
        app_version = (TextView)view.findViewById(R.id.app_version);
        llCallPhone = (LinearLayout)view.findViewById(R.id.ll_call_phone) ;
        String version = viva.reader.app.VivaApplication.sVersion;
        app_version.setText("版本号：" + version);
        view.findViewById(R.id.rl_app_web).setOnClickListener(this);
        view.findViewById(R.id.iv_launcher).setOnClickListener(this);
        view.findViewById(R.id.rl_app_secret).setOnClickListener(this);
        view.findViewById(R.id.rl_app_user_agreement).setOnClickListener(this);
        llCallPhone.setOnClickListener(this);

        updateBtn = (ImageView) view.findViewById(R.id.update_btn);
        currentVersion = (TextView) view.findViewById(R.id.current_version_num);
        // The version string fills the placeholder in the current_version_num resource.
        String currentStr = String.format(getString(R.string.current_version_num), version);
        currentVersion.setText(currentStr);
        model = VivaApplication.getUser(getActivity()).getUpdateInfoModel();
        // When an update is available, the version text is placed to the left of update_btn,
        // centred vertically, and the button is shown. Otherwise both keep their layout defaults.
        if (model != null && model.isUpd()) {
            RelativeLayout.LayoutParams currentParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            currentParams.addRule(RelativeLayout.LEFT_OF, R.id.update_btn);
            currentParams.addRule(RelativeLayout.CENTER_VERTICAL);
            currentVersion.setLayoutParams(currentParams);
            updateBtn.setVisibility(View.VISIBLE);
        }
        appUpdateLayout = (RelativeLayout)view.findViewById(R.id.rl_app_update);
        appUpdateLayout.setOnClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with TabHome.show() in onDestroyView, so the tab bar is hidden only while this
        // screen is in use.
        TabHome.hide();
    }

    @Override
    public void onDestroyView() {
        TabHome.show();
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_launcher: {
                // uptimeMillis counts from boot and is not moved by wall-clock changes, so gaps
                // between taps stay accurate.
                long lastClickTime = SystemClock.uptimeMillis();
                long timeElapse = lastClickTime - mLastClickTime;
                mLastClickTime = lastClickTime;
                // Example: taps at 10000, 11500, 13000 and 14500 ms are each 1500 ms apart, so the
                // count goes 1, 2, 3 and then 4, which resets it to 0. A gap of 3000 ms or more
                // also resets it.
                if (timeElapse < MIN_CLICK_INTERVAL) {
                    clickCount++;
                    if (4 <= clickCount){
                        clickCount = 0;
                    }
                } else {
                    clickCount = 0;
                }
                break;
            }
            case R.id.rl_app_update:
            case R.id.update_btn:
                // Without update info the tap does nothing at all.
                if (model == null) {
                    return;
                }
                if (!model.isUpd()) {
                    ToastUtils.instance().showTextToast(R.string.current_version_is_latest);
                    return;
                }
                // This is checked before the download state, so a type 1 update always goes to
                // VersionUpdateActivity even when a package is already on disk.
                if (model.getType() == 1) { // 强制更新
                    VersionUpdateActivity.invoke(getActivity());
                    return;
                }
                // Both checks must pass. A file that exists but did not finish downloading falls
                // through to a new download.
                if (FileUtils.downloadFileIsExists(model.getUrl()) && FileUtils.apkIsDownloadFinish(getActivity(),model.getUrl())){ // 安装包已下载完成
                    VersionUpdateDialog.newInstance().showView(getFragmentManager());
                    return;
                }
                // Downloads start only on Wi-Fi. On mobile data the user is asked first, and with
                // neither connection the tap does nothing.
                if (AndroidUtil.isNetworkConnectedByWifi(getActivity())) {
                    if (!NetworkUtil.isNetConnected(getActivity())) {
                        ToastUtils.instance().showTextToast(R.string.network_not_available);
                        return;
                    }
                    // The download starts only when requestPermission returns true; otherwise
                    // nothing starts from this tap.
                    if (((BaseFragmentActivity)AboutFragment.this.getContext()).requestPermission(109, -1)){
                        final AppDownLoadModel modelD = new AppDownLoadModel();
                        modelD.appLink = model.getUrl();
                        // A user-chosen update, not forced, with the progress display turned on.
                        modelD.isForceUpdate = false;
                        modelD.isShowDownloadProgress = true;
                        DownloadService.startService(getActivity(), modelD);
                    }
                } else if (AppConfigUtils.isNetworkConnectedByMobile(getActivity())) {
                    MobileNetHintDialog.newInstance().showView(getFragmentManager(),0,null);
                }
                break;
            case R.id.rl_app_web:
                // The site address comes from HttpAddressUtil rather than from this class.
                String url = HttpAddressUtil.instance().getMasterUrlNew();
                WebActivity.invoke(getActivity(), url, "VIVA官方网站");
                break;
            case R.id.rl_app_secret:
                SecretActivity.invoke(AboutFragment.this.getContext());
                break;
                case R.id.rl_app_user_agreement:
                UserAgreementActivity.invoke(AboutFragment.this.getContext());
                break;
            case R.id.ll_call_phone: {
                //将文本内容放到系统剪贴板里。
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    // The text copied is whatever object the phone row carries as its tag, cast to
                    // String. Versions before Honeycomb use the older
                    // android.text.ClipboardManager.
                    ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    cm.setPrimaryClip(ClipData
                            .newPlainText("simple text", (String) llCallPhone.getTag()));
                } else {
                    android.text.ClipboardManager cm = (android.text.ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    cm.setText((String) llCallPhone.getTag());
                }
                // The confirmation toast shows after either clipboard branch.
                ToastUtils.instance().showTextToast(getActivity(), R.string.copy_line);
                break;
            }

            default:
                break;
        }
    }

    /**
     * Copies text to the clipboard, then shows a dialog. mode true selects the group-number
     * wording with a "join" button, and false the account wording with a "follow" button. The
     * right button calls openApp(packageName); the left one only closes the dialog.
     */
    @SuppressLint("NewApi")
    @TargetApi(11)
    public void copy(final String text, final String packageName, final boolean mode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            cm.setPrimaryClip(ClipData.newPlainText("simple text", text));
        } else {
            android.text.ClipboardManager cm = (android.text.ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            cm.setText(text);
        }
        AlertDialogFragment.newInstance()
                .showView(
                        getFragmentManager(),
                        mode ? "QQ群号复制成功，现在去加入？" : "微信号复制成功，现在去关注？",
                        "取消",
                        mode ? "加入" : "关注",
                        new AlertDialogFragment.OnButtonListener() {
                            @Override
                            public void onClickRight() {
                                openApp(packageName);
                            }

                            @Override
                            public void onClickLeft(String name) {
                }
                        });
    }

    /**
     * Set by each openApp call to the package looked up last.
     */
    PackageInfo pi;
    private void openApp(String packageName){
        // getPackageInfo throws NameNotFoundException for a package that is not installed. That
        // path shows a toast and stops.
        try {
            pi = getActivity().getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            ToastUtils.instance().showTextToast("未安装此应用");
            return;
        }
        // A MAIN/LAUNCHER query limited to that package finds the activities the home screen would
        // list for it.
        Intent launcherIntent = new Intent("android.intent.action.MAIN", null);
        launcherIntent.addCategory("android.intent.category.LAUNCHER");
        if (pi != null){
            launcherIntent.setPackage(pi.packageName);
        }
        List<ResolveInfo> apps = getActivity().getPackageManager().queryIntentActivities(launcherIntent, 0);
        Iterator<ResolveInfo> iterator = apps.iterator();

        // Without a launcher activity there is nothing to open.
        if (!iterator.hasNext()) {
            return;
        }
        // Only the first launcher activity returned is started. NEW_TASK with RESET_TASK_IF_NEEDED
        // matches how the home screen starts apps, so a running task of that app comes to the
        // front.
        ResolveInfo info = iterator.next();
        if (info != null) {
            String pName = info.activityInfo.packageName;
            String className = info.activityInfo.name;
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            ComponentName cn=new ComponentName(pName, className);
            intent.setComponent(cn);
            getActivity().startActivity(intent);
        }
    }
}
