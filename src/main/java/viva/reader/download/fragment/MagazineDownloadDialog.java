/*
 * Bottom dialog for choosing how to pay for a magazine download, either with VB balance or through
 * tasks, filled from a DownloadMagVerifyBean passed in the fragment arguments. showView stores the
 * bean before showing, onCreate reads it back, and onCreateView sizes the window and fills the
 * view. The two radio buttons set currentSelected, which both setConfirmBtn and onClick read.
 * Confirming builds a DownloadMagBean in startDownloadMag and hands it to DownloadMagUtil, after a
 * mobile-network prompt when on mobile data. The task button instead leaves for TabHome.
 */
package viva.reader.download.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnorix.utils.AppConfigUtils;

import viva.reader.R;
import viva.reader.download.bean.DownloadMagBean;
import viva.reader.download.bean.DownloadMagTaskBean;
import viva.reader.download.bean.DownloadMagVerifyBean;
import viva.reader.download.service.DownloadMagUtil;
import viva.reader.home.TabHome;
import viva.reader.mine.fragment.MobileNetHintDialog;
import viva.reader.util.AndroidUtil;
import viva.reader.util.StringUtil;

public class MagazineDownloadDialog extends DialogFragment implements CompoundButton.OnCheckedChangeListener ,View.OnClickListener{

    /**
     * Values of currentSelected; the radio listener writes the matching literals 0 and 1 rather
     * than these names.
     */
    public static final int VB_PAY_DOWNLOAD = 0;
    public static final int TASK_PAY_DOWNLOAD = 1;
    /**
     * Starts in VB mode, so a dialog opened with enough balance has its confirm button enabled at
     * once.
     */
    private int currentSelected = 0;
    /**
     * Set in onAttach and used only to convert the window height to pixels.
     */
    private Context context;
    private RadioButton vbDownloadCB;
    private RadioButton taskDownloadCB;
    private LinearLayout taskFinishLayout;
    private RelativeLayout task1Layout;
    private RelativeLayout task2Layout;
    private RelativeLayout task3Layout;
    private TextView taskFinishBtn;
    private TextView downloadPrice;
    private TextView accountBalance;
    private Button confirmBtn;
    private TextView taskTitle1;
    private TextView taskTitle2;
    private TextView taskTitle3;
    private TextView taskContent1;
    private TextView taskContent2;
    private TextView taskContent3;
    /**
     * Read from the arguments in onCreate. It stays null if none were set, and then initData fills
     * nothing and the confirm button stays disabled.
     */
    private DownloadMagVerifyBean downloadMagVerifyBean;
    public static MagazineDownloadDialog newInstance() {

        return new MagazineDownloadDialog();
    }

    /**
     * The bean goes into the arguments rather than straight into the field, so it comes back when
     * the system recreates the fragment and onCreate runs again.
     */
    public synchronized void showView(FragmentManager manager , DownloadMagVerifyBean downloadMagVerifyBean){
        Bundle arg = new Bundle();
        arg.putSerializable("downloadMagVerifyBean" , downloadMagVerifyBean);
        setArguments(arg);
        this.show(manager , "alert");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle runs here, before the dialog is built, so the custom theme applies to it.
        setStyle(STYLE_NORMAL , R.style.custom_fragment_dialog);
        Bundle bundle = getArguments();
        if (bundle != null) {
            downloadMagVerifyBean = (DownloadMagVerifyBean) bundle.getSerializable("downloadMagVerifyBean");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);
        Window window = getDialog().getWindow();
        // The decor is made first: a floating theme's decor, made with the content, sizes the window to
        // wrap it and would undo the width and height set below.
        window.getDecorView();
        // Full width at the bottom of the screen. 359 dp is converted to pixels for this density;
        // without a context the height keeps the window's own value.
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.gravity = Gravity.BOTTOM;
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        if (context != null)
            attributes.height = AndroidUtil.dip2px(context , 359);
        window.setAttributes(attributes);

        View view = inflater.inflate(R.layout.dialog_magazine_download , container , false);
        initView(view);
        initData();
        return view;
    }

    private void initView(View view){
        vbDownloadCB = (RadioButton) view.findViewById(R.id.vb_download_check);
        taskDownloadCB = (RadioButton) view.findViewById(R.id.task_download_check);
        vbDownloadCB.setOnCheckedChangeListener(this);
        taskDownloadCB.setOnCheckedChangeListener(this);
        taskFinishLayout = (LinearLayout) view.findViewById(R.id.ll_task_finish);
        downloadPrice = (TextView) view.findViewById(R.id.download_price);
        accountBalance = (TextView) view.findViewById(R.id.account_balance);
        task1Layout = (RelativeLayout) view.findViewById(R.id.rl_task1);
        task2Layout = (RelativeLayout) view.findViewById(R.id.rl_task2);
        task3Layout = (RelativeLayout) view.findViewById(R.id.rl_task3);
        taskTitle1 = (TextView) view.findViewById(R.id.task_title1);
        taskTitle2 = (TextView) view.findViewById(R.id.task_title2);
        taskTitle3 = (TextView) view.findViewById(R.id.task_title3);
        taskContent1 = (TextView) view.findViewById(R.id.task_content1);
        taskContent2 = (TextView) view.findViewById(R.id.task_content2);
        taskContent3 = (TextView) view.findViewById(R.id.task_content3);
        taskFinishBtn = (TextView) view.findViewById(R.id.task_finish_btn);
        taskFinishBtn.setOnClickListener(this);
        confirmBtn = (Button) view.findViewById(R.id.dialog_right_button);
        // Stays disabled until initData has the bean and setConfirmBtn finds the balance is
        // enough.
        confirmBtn.setEnabled(false);
        confirmBtn.setOnClickListener(this);
    }

    private void initData(){
        if (downloadMagVerifyBean != null) {
            // The price is narrowed to int before display, while vb is appended as text unchanged.
            int buyVb = (int) downloadMagVerifyBean.buyVb;
            downloadPrice.setText(buyVb + "VB");
            String account = getString(R.string.account_balance_str, downloadMagVerifyBean.vb + "");
            accountBalance.setText(account);
            // Only the first three tasks get a row. Later entries still get a taskProcess string
            // but fall to the default case and are not shown. For example, count 2 and limit 5
            // fill task_num_str with "2" and "5".
            if (downloadMagVerifyBean.tasks != null)
                for (int i = 0; i < downloadMagVerifyBean.tasks.size(); i++) {
                    DownloadMagTaskBean downloadMagTaskBean = downloadMagVerifyBean.tasks.get(i);
                    String taskProcess = getString(R.string.task_num_str , downloadMagTaskBean.count + "" , downloadMagTaskBean.limit + "");
                    switch (i) {
                        case 0:
                            task1Layout.setVisibility(View.VISIBLE);
                            taskTitle1.setText(downloadMagTaskBean.name);
                            taskContent1.setText(taskProcess);
                            break;
                        case 1:
                            task2Layout.setVisibility(View.VISIBLE);
                            taskTitle2.setText(downloadMagTaskBean.name);
                            taskContent2.setText(taskProcess);
                            break;
                        case 2:
                            task3Layout.setVisibility(View.VISIBLE);
                            taskTitle3.setText(downloadMagTaskBean.name);
                            taskContent3.setText(taskProcess);
                            break;
                        default:
                            break;
                    }
                }

            // Called only inside the null check because setConfirmBtn reads the bean's fields
            // without checking them.
            setConfirmBtn();
        }

    }

    /**
     * Enables confirm only in VB mode when the price fits the balance. With buyVb 30, a vb of 25
     * disables it and a vb of 30 or more enables it. Task mode always disables it, so only a VB
     * download can be confirmed.
     */
    private void setConfirmBtn() {
        switch (currentSelected) {
            case VB_PAY_DOWNLOAD:
                if (downloadMagVerifyBean.buyVb <= downloadMagVerifyBean.vb)
                    confirmBtn.setEnabled(true);
                else
                    confirmBtn.setEnabled(false);
                break;
            case TASK_PAY_DOWNLOAD:
                confirmBtn.setEnabled(false);
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only taps are handled. The setChecked(false) calls below fire this listener on the other
        // button with isPressed false, and returning here stops them from switching the mode back.
        if (!buttonView.isPressed())
            return;
        // The code keeps the two buttons exclusive itself. Each branch unchecks the other button,
        // shows or hides the task list and sets currentSelected, then rechecks the confirm button.
        switch (buttonView.getId()) {
            case R.id.vb_download_check:
                taskDownloadCB.setChecked(false);
                taskFinishLayout.setVisibility(View.GONE);
                currentSelected = 0;
                setConfirmBtn();
                break;
            case R.id.task_download_check:
                vbDownloadCB.setChecked(false);
                taskFinishLayout.setVisibility(View.VISIBLE);
                currentSelected = 1;
                setConfirmBtn();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.task_finish_btn:
                // The dialog closes before TabHome is invoked. Tab 0 is then selected through the
                // static tabHomeInstance, which must already exist when this runs.
                dismissAllowingStateLoss();
                TabHome.invokeFromDownLoadMag(getActivity());
                TabHome.tabHomeInstance.setCurrentTabOrRefershData(0 , false);
                break;
            case R.id.dialog_right_button:
                // The dialog is dismissed first, but the code below still uses getActivity and
                // getFragmentManager from this fragment. The activity is kept for the hint's
                // callback, which runs after this fragment is detached.
                final FragmentActivity activity = getActivity();
                dismissAllowingStateLoss();

                // On mobile data the download waits for the right button of MobileNetHintDialog;
                // on any other connection it starts at once. In both paths only VB mode
                // (currentSelected 0) starts a download, which matches confirm being enabled only
                // there.
                if (AppConfigUtils
                        .isNetworkConnectedByMobile(getActivity())) {
                    MobileNetHintDialog.newInstance().showView(
                            getFragmentManager(), 1,
                            new MobileNetHintDialog.OnDialogRightButtonListener() {
                                @Override
                                public void onClickRightButton() {
                                    if (currentSelected == 0)
                                        startDownloadMag(activity, downloadMagVerifyBean);
                                }
                            });
                } else {
                    if (currentSelected == 0)
                        startDownloadMag(getActivity(), downloadMagVerifyBean);
                }
                break;
        }
    }

    /**
     * Static and given the activity explicitly, so the hint callback can call it after this
     * fragment is gone. It copies the id and type, and it stores an empty string for each text
     * field that StringUtil.isEmpty rejects, so those fields of the new bean never hold null.
     */
    private static void startDownloadMag(FragmentActivity context , DownloadMagVerifyBean downloadMagVerifyBean){
        DownloadMagBean downloadMagBean = new DownloadMagBean();
        downloadMagBean.magId = downloadMagVerifyBean.magId;
        downloadMagBean.type = downloadMagVerifyBean.type;
        downloadMagBean.downloadType = "20";// VB下载
                /**
                 * 往下载列表中添加一个杂志
                 */
        if (!StringUtil.isEmpty(downloadMagVerifyBean.title))
            downloadMagBean.file_title = downloadMagVerifyBean.title;
        else
            downloadMagBean.file_title = "";

        if (!StringUtil.isEmpty(downloadMagVerifyBean.subTitle))
            downloadMagBean.file_desc = downloadMagVerifyBean.subTitle;
        else
            downloadMagBean.file_desc = "";

        if (!StringUtil.isEmpty(downloadMagVerifyBean.coverImgPath))
            downloadMagBean.file_img = downloadMagVerifyBean.coverImgPath;
        else
            downloadMagBean.file_img = "";
        if (!StringUtil.isEmpty(downloadMagVerifyBean.coverImgUrl))
            downloadMagBean.onLineUrl = downloadMagVerifyBean.coverImgUrl;
        else
            downloadMagBean.onLineUrl = "";

        // The finished bean goes to the download service through DownloadMagUtil with its ADD
        // action.
        DownloadMagUtil.startDownloadServiceAdd(context, downloadMagBean, DownloadMagUtil.ADD);
    }
}
