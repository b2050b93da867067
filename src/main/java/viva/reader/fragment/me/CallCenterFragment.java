/*
 * Builds the customer-service screen in the host's "me" section, reusing the host's header views
 * and hiding the tab bar while resumed. Tapping the phone icon copies its tag text to the
 * clipboard. The two messaging rows call copy, which places a fixed ID on the clipboard and shows
 * an AlertDialogFragment; its right button calls openApp to launch that package's launcher
 * activity. Two further rows open fixed pages in WebActivity with their own titles.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Iterator;
import java.util.List;

import viva.reader.R;
import viva.reader.activity.WebActivity;
import viva.reader.fragment.AlertDialogFragment;
import viva.reader.fragment.BaseFragment;
import viva.reader.home.TabHome;
import viva.reader.widget.ToastUtils;

public class CallCenterFragment extends BaseFragment implements View.OnClickListener {
    private ImageView ivCallPhone;
    private static final long MIN_CLICK_INTERVAL = 3000;
    private long mLastClickTime;
    private int clickCount = 0;
    private ImageView back_image;

    public static CallCenterFragment newInstance() {
        return new CallCenterFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The header views are looked up in the host activity, so its layout must provide
        // me_header, me_center_title and me_title.
        getActivity().findViewById(R.id.me_header).setVisibility(View.VISIBLE);
        ((TextView) getActivity().findViewById(R.id.me_center_title)).setText("客服中心");
        back_image = (ImageView)getActivity().findViewById(R.id.me_title);
        back_image.setBackgroundResource(R.drawable.my_activity_left_btn);
        back_image.setVisibility(View.VISIBLE);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_call_center, null);
        ivCallPhone = (ImageView)view.findViewById(R.id.iv_phone_icon);
        view.findViewById(R.id.iv_wx_icon).setOnClickListener(this);
        view.findViewById(R.id.rl_with_qq).setOnClickListener(this);
        view.findViewById(R.id.rl_with_wb).setOnClickListener(this);
        view.findViewById(R.id.rl_with_xq).setOnClickListener(this);
        ivCallPhone.setOnClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with TabHome.show() in onDestroyView, so the tab bar stays hidden only while this
        // screen is shown.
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
            case R.id.iv_phone_icon:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    // The copied text is the phone icon's tag cast to String. Versions before
                    // Honeycomb use the older android.text.ClipboardManager.
                    ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    cm.setPrimaryClip(ClipData
                            .newPlainText("simple text", (String) ivCallPhone.getTag()));
                } else {
                    android.text.ClipboardManager cm = (android.text.ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    cm.setText((String) ivCallPhone.getTag());
                }
                ToastUtils.instance().showTextToast(getActivity(), R.string.copy_line);
                break;
            case R.id.iv_wx_icon:
                // mode false gives the account wording and the "follow" button; the dialog then
                // launches WeiXinPackageName.
                copy(WEIXIN_SERVICE, WeiXinPackageName, false);
                break;
            case R.id.rl_with_qq:
                // mode true gives the group-number wording and the "join" button; the dialog then
                // launches QQPackageName.
                copy(QQ, QQPackageName, true);
                break;
            case R.id.rl_with_wb:
                // Opens the page inside the app's WebActivity with the given title instead of an
                // external browser.
                WebActivity.invoke(getActivity(), "http://weibo.com/1000000000", "VIVA官方微博");
                break;
            case R.id.rl_with_xq:
                String url = "https://buluo.qq.com/p/barindex.html?bid=100000&from=";
                WebActivity.invoke(getActivity(), url, "兴趣部落");
                break;
            default:
                break;
        }
    }

    /**
     * IDs copied to the clipboard and the package names launched after the user confirms.
     */
    private static final String QQ = "10000001";
    private static final String WEIXIN = "demo_magazine";
    private static final String WEIXIN_SERVICE = "demo-service";
    private static final String QQPackageName = "com.tencent.mobileqq";
    private static final String WeiXinPackageName = "com.tencent.mm";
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
                                // packageName is final so the anonymous listener can capture it
                                // for use after this method returns.
                                openApp(packageName);
                            }

                            @Override
                            public void onClickLeft(String name) {

                            }
                        });
    }

    PackageInfo pi;
    private void openApp(String packageName){
        try {
            // A package that is not installed throws NameNotFoundException, which shows a toast
            // and launches nothing.
            pi = getActivity().getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            ToastUtils.instance().showTextToast("未安装此应用");
            return;
        }
        Intent launcherIntent = new Intent("android.intent.action.MAIN", null);
        launcherIntent.addCategory("android.intent.category.LAUNCHER");
        // Limiting the launcher query to this package keeps other apps' launcher activities out of
        // the results.
        if (pi != null){
            launcherIntent.setPackage(pi.packageName);
        }
        List<ResolveInfo> apps = getActivity().getPackageManager().queryIntentActivities(launcherIntent, 0);
        Iterator<ResolveInfo> iterator = apps.iterator();

        // Only the first matching launcher activity is started; without one nothing opens.
        ResolveInfo info = iterator.hasNext() ? iterator.next() : null;
        if (info != null) {
            String pName = info.activityInfo.packageName;
            String className = info.activityInfo.name;
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // NEW_TASK with RESET_TASK_IF_NEEDED is how the home screen starts apps, so an already
            // running task of that app is brought forward.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            ComponentName cn=new ComponentName(pName, className);
            intent.setComponent(cn);
            getActivity().startActivity(intent);
        }
    }
}
