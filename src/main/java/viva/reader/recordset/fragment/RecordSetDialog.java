/*
 * Shows one of 21 dialog variants, chosen by the int `type` that a `showView` overload puts into
 * the arguments Bundle along with title, content and limits, while it stores the caller's
 * listeners directly on the instance. `onCreateView` reads the Bundle back into fields, and
 * `initView` reveals the matching section of one shared layout and wires both buttons. The left
 * button notifies its listener and closes. The right button either notifies the right listener and
 * closes, or validates the text of the shared EditText and passes it to `sendNetRequest`. That
 * method calls the backend on an io thread, runs `parseResult` on the main thread to update local
 * stores and notify the listener, then saves any `MiracleUserInfoBean` that `parseResult` built,
 * back on io. Three other types run their own request instead: reporting the agreement as read,
 * deleting a dynamic, and deleting a short video.
 */
package viva.reader.recordset.fragment;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;

import viva.reader.R;
import viva.reader.activity.WebActivity;
import viva.reader.app.VivaApplication;
import viva.reader.db.DAOFactory;
import viva.reader.event.VivaApplicationEvent;
import viva.reader.event.VivaEventID;
import viva.reader.fragment.LoadingDialogFragment;
import viva.reader.home.api.HttpApiMyMiracle;
import viva.reader.home.phb.CompeteConfig;
import viva.reader.home.phb.bean.MiracleUserInfoBean;
import viva.reader.meta.Login;
import viva.reader.mine.bean.PersonalDynamicListBean;
import viva.reader.network.HttpAddressUtil;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.recordset.bean.AlbumSet;
import viva.reader.shortvideo.activity.VideoListActivity;
import viva.reader.store.VivaDBContract;
import viva.reader.util.AndroidUtil;
import viva.reader.util.AppUtil;
import viva.reader.util.CheckPhoneNumberUtils;
import viva.reader.util.DataTools;
import viva.reader.util.LoginUtil;
import viva.reader.util.NoUnderLineSpan;
import viva.reader.util.StringUtil;
import viva.reader.widget.ToastUtils;

/**
 * Implements the checked-change callback only so that the agreement checkbox can enable or disable
 * the right button; no other type registers this listener.
 */
public class RecordSetDialog extends DialogFragment implements CompoundButton.OnCheckedChangeListener {
    /**
     * Holds the last text accepted by a right-button click for every input type, not only album
     * names; `parseResult` reads it after the request returns to fill local stores and the
     * AlbumSet handed to the listener.
     */
    private String albumSetName;
    /**
     * The left and right listeners are set by the first four `showView` overloads, and the "New"
     * listener only by the last one; none of them go into the Bundle, so they live only on this
     * instance and `onDestroy` clears them.
     */
    private RecordSetDialog.OnDialogLeftButtonListener onDialogLeftButtonListener;
    private RecordSetDialog.OnDialogRightButtonListener onDialogRightButtonListener;
    private RecordSetDialog.OnDialogRightButtonNewListener onDialogRightButtonNewListener;

    /**
     * Each constant is a case in `initView` and in the right-button switch; the input types also
     * appear in `sendNetRequest` and `parseResult`, so a new type must be added to every switch it
     * needs.
     */
    public static final int CREATE_ALBUM_SET_DIALOG = 0;
    public static final int DELETE_ARTICLE_DIALOG = 1;
    public static final int USER_AGREEMENT_DIALOG = 2;
    public static final int CHANGE_NICKNAME_DIALOG = 3;
    public static final int DELETE_DYNAMIC_DIALOG = 4;
    public static final int BALANCE_NOT_ENOUGH_DIALOG = 5;
    public static final int CHANGE_PHONE_DIALOG = 6;
    public static final int PERMISSION_CHECK_DIALOG = 7;
    public static final int CHANGE_EMAIL_DIALOG = 8;
    public static final int AKBL_VOTE_DIALOG = 9;
    public static final int DELETE_AKBLA_VIDEO_DIALOG = 10;
    public static final int CHANGE_NATION_DIALOG = 11;
    public static final int CHANGE_COMPANY_DIALOG = 12;
    public static final int CHANGE_POSTAL_CODE_DIALOG = 13;
    public static final int CHANGE_BACKUP_TEL_DIALOG = 14;
    public static final int CHANGE_TUTOR_DIALOG = 15;
    public static final int BACK_SIGNUP_DIALOG = 16;
    //更改年级
    public static final int SGLS_GRADE_DAILOG = 17;
    //更改学校
    public static final int SGLS_SCHOOL_DAILOG = 18;
    //编辑完成-编辑标题
    public static final int CHANGE_COMPLETE_PROUDCTION_MSG = 19;
    //更改身份证号
    public static final int XGZ_ID_NUMBER_DIALOG = 20;

    /**
     * Read from the arguments. If no Bundle was set it stays 0, so a dialog shown without
     * `showView` behaves as `CREATE_ALBUM_SET_DIALOG`.
     */
    private int type;
    /**
     * `dynamicId` and `deletePosition` are filled only in the `DELETE_DYNAMIC_DIALOG` branch of
     * `initView`, and they are used only when that type's request is sent.
     */
    private int dynamicId;
    private int deletePosition;
    /**
     * Length cap for the input types that pass it; it is -1 when the overload used does not set
     * it, and `inputDialogInitView` treats any value of 0 or less as no cap.
     */
    private int maxNum;
    /**
     * Kept as a field because `onCheckedChanged` toggles its enabled state after `initView` has
     * returned.
     */
    private Button dialogRightButton;
    /**
     * The one EditText reused by every input type, including phone, email and ID number. It stays
     * null for confirm-only types, which is why each input click case checks it for null before
     * reading.
     */
    private EditText inputAlbumSetName;
    /**
     * The heading above the shared EditText; `inputDialogInitView` sets its text and makes it
     * visible.
     */
    private TextView createAlbumSetTv;
    /**
     * Serves several roles depending on the type: message text for the delete confirmations, the
     * value inserted into the balance hint, prefilled text for input types, the video id for
     * `DELETE_AKBLA_VIDEO_DIALOG`, and the initial description for
     * `CHANGE_COMPLETE_PROUDCTION_MSG`. It is never null after `onCreateView` reads the arguments.
     */
    private String content;

    /**
     * The heading for input types. `CHANGE_COMPLETE_PROUDCTION_MSG` uses it instead as the initial
     * name text and as an argument to the hint format.
     */
    private String title;

    /**
     * The name and description fields, used only by `CHANGE_COMPLETE_PROUDCTION_MSG`; they stay
     * null for every other type.
     */
    private EditText ed1, ed2;
    private int competitionType;//choose which type of compete user

    /**
     * Set by `parseResult` on the main thread, and only on the competition branch after a
     * successful update. The next stage of the chain reads it on an io thread to save it. Nothing
     * clears it afterwards.
     */
    private MiracleUserInfoBean miracleUserInfoBean;
    /**
     * -1 unless the last `showView` overload supplies it; it decides which description layout is
     * hidden and which group text appears in the edit hint.
     */
    private int group;
    /**
     * Created lazily on the first agreement report and reused on later attempts from the same
     * dialog.
     */
    private LoadingDialogFragment mLoadingDialog;//加载框

    /**
     * Returns a bare instance with no arguments; callers then call a `showView` overload, which
     * sets the arguments and listeners and shows the dialog.
     */
    public static RecordSetDialog newInstance() {
        return new RecordSetDialog();
    }

    /**
     * Type-only form: title and content read back as "", competitionType as 0 and maxNum as -1.
     */
    public void showView(FragmentManager fm, int type, RecordSetDialog.OnDialogLeftButtonListener onDialogLeftButtonListener, RecordSetDialog.OnDialogRightButtonListener onDialogRightButtonListener) {
        this.onDialogLeftButtonListener = onDialogLeftButtonListener;
        this.onDialogRightButtonListener = onDialogRightButtonListener;
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        setArguments(bundle);
        this.show(fm, "dialog");
    }

    /**
     * Adds `content`, which is the confirm message, the prefill value or the video id, depending
     * on the type.
     */
    public void showView(FragmentManager fm, int type, String content, RecordSetDialog.OnDialogLeftButtonListener onDialogLeftButtonListener, RecordSetDialog.OnDialogRightButtonListener onDialogRightButtonListener) {
        this.onDialogLeftButtonListener = onDialogLeftButtonListener;
        this.onDialogRightButtonListener = onDialogRightButtonListener;
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putString("content", content);
        setArguments(bundle);
        this.show(fm, "dialog");
    }

    /**
     * Full input form. Passing competitionType -1 makes `sendNetRequest` skip the network and hand
     * the text straight to the right listener.
     */
    public void showView(FragmentManager fm, int type, int competitionType, String title, String content, int maxNum, RecordSetDialog.OnDialogLeftButtonListener onDialogLeftButtonListener, RecordSetDialog.OnDialogRightButtonListener onDialogRightButtonListener) {
        this.onDialogLeftButtonListener = onDialogLeftButtonListener;
        this.onDialogRightButtonListener = onDialogRightButtonListener;
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putInt("competitionType", competitionType);
        bundle.putString("title", title);
        bundle.putString("content", content);
        bundle.putInt("maxNum", maxNum);
        setArguments(bundle);
        this.show(fm, "dialog");
    }

    /**
     * Delete-dynamic form; `initView` reads `dynamicId` and `deletePosition` back out of the
     * arguments for `DELETE_DYNAMIC_DIALOG`.
     */
    public void showView(FragmentManager fm, int type, String content, int dynamicId, int deletePosition, RecordSetDialog.OnDialogLeftButtonListener onDialogLeftButtonListener, RecordSetDialog.OnDialogRightButtonListener onDialogRightButtonListener) {
        this.onDialogLeftButtonListener = onDialogLeftButtonListener;
        this.onDialogRightButtonListener = onDialogRightButtonListener;
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putString("content", content);
        bundle.putInt("dynamicId", dynamicId);
        bundle.putInt("deletePosition", deletePosition);
        setArguments(bundle);
        this.show(fm, "dialog");
    }

    /**
     * Unlike the other overloads, `competitionType` comes before `type` here. Only the "New"
     * listener is set, so the left and right listeners keep whatever they held before (null on a
     * fresh instance), and maxNum is read back as -1.
     */
    public void showView(FragmentManager fm, int competitionType, int type, int group, String title, String content, RecordSetDialog.OnDialogRightButtonNewListener onDialogRightButtonNewListener) {
        this.onDialogRightButtonNewListener = onDialogRightButtonNewListener;
        Bundle bundle = new Bundle();
        bundle.putInt("competitionType", competitionType);
        bundle.putInt("type", type);
        bundle.putString("content", content);
        bundle.putString("title", title);
        bundle.putInt("group", group);
        setArguments(bundle);
        this.show(fm, "dialog");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Window features must be requested before any content is added to the window;
        // DialogFragment installs the returned view only after `onCreateView`, so this call has to
        // come first.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getInt("type");
            // Without a competitionType the dialog is for no competition (0): sendNetRequest sends
            // the plain request; a caller passes -1 to keep the value local. maxNum -1 (not
            // given) means no length filter in inputDialogInitView.
            competitionType = bundle.getInt("competitionType");
            // The "" defaults keep `StringUtil.isEmpty` checks and `content.length()` away from
            // null; a group of -1 matches none of the values that hide the description field.
            title = bundle.getString("title", "");
            content = bundle.getString("content", "");
            maxNum = bundle.getInt("maxNum", -1);
            group = bundle.getInt("group", -1);
        }
        // With both flags off, neither the back key nor an outside tap closes the dialog; it
        // closes only through the `dismiss` calls in the click handlers and result callbacks.
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().getWindow().setBackgroundDrawableResource((R.drawable.dialog_shape_1));
        // One layout holds every section hidden; `initView` makes visible only the part the
        // current type needs.
        View view = inflater.inflate(R.layout.dialog_record_set, container, false);
        initView(view);
        return view;
    }

    /**
     * Reveals and configures the section for `type`, then attaches both click listeners. A type
     * that matches no case shows only the buttons, and its right click does nothing.
     */
    private void initView(View view) {
        Button dialogLeftButton = (Button) view.findViewById(R.id.dialog_left_button);
        dialogRightButton = (Button) view.findViewById(R.id.dialog_right_button);
        switch (type) {
            case CREATE_ALBUM_SET_DIALOG:
                createAlbumSetTv = (TextView) view.findViewById(R.id.create_album_set);
                inputAlbumSetName = (EditText) view.findViewById(R.id.et_input_album_set_name);
                // Caps the album name at 15 characters as counted by the filter in UTF-16 units;
                // longer pasted text is cut to fit.
                inputAlbumSetName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
                createAlbumSetTv.setVisibility(View.VISIBLE);
                inputAlbumSetName.setVisibility(View.VISIBLE);
                inputAlbumSetName.setFocusable(true);
                inputAlbumSetName.setFocusableInTouchMode(true);
                // Asks for the keyboard 50 ms later, through the view's message queue, so the
                // request runs after `onCreateView` has returned the view and the EditText has
                // been made focusable.
                inputAlbumSetName.postDelayed(new Runnable() {
                    public void run() {
                        AndroidUtil.showSoftInput(getActivity(), inputAlbumSetName);
                    }
                }, 50);
                break;
            case DELETE_ARTICLE_DIALOG:
                TextView deleteArticleTv = (TextView) view.findViewById(R.id.delete_article);
                deleteArticleTv.setVisibility(View.VISIBLE);
                // An empty content keeps the text set in the layout.
                if (!StringUtil.isEmpty(content)) {
                    deleteArticleTv.setText(content);
                }
                break;

            case USER_AGREEMENT_DIALOG:
                LinearLayout userAgreementLayout = view.findViewById(R.id.record_set_user_agreement_layout);
                // The height is 4/3 of the 287 dp width that `onStart` gives the window, so the
                // agreement box is 3:4. For example, a `dip2px` result of 574 gives 574 × 4/3 =
                // 765.33, which the int cast truncates to 765.
                userAgreementLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (AndroidUtil.dip2px(getActivity(), 287) * (4.0 / 3))));
                userAgreementLayout.setVisibility(View.VISIBLE);
                view.findViewById(R.id.line_view).setVisibility(View.GONE);

                LinearLayout bottomLayout = view.findViewById(R.id.bottom_button_layout);
                LinearLayout.LayoutParams bParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                int hSpace = DataTools.dip2px(getContext(), 10);
                bParams.setMargins(hSpace, hSpace, hSpace, DataTools.dip2px(getContext(), 15));
                bottomLayout.setLayoutParams(bParams);
                TextView descTv = (TextView) view.findViewById(R.id.record_set_user_agreement_desc_tv);
                CheckBox checkBox = (CheckBox) view.findViewById(R.id.record_set_user_agreement_check);
                checkBox.setOnCheckedChangeListener(this);
                checkBox.setChecked(true);
                TextView checkTv = (TextView) view.findViewById(R.id.record_set_user_agreement_check_tv);
                createLink(descTv);
                underLineHight(checkTv);
                dialogRightButton.setEnabled(checkBox.isChecked());
                break;
            case CHANGE_NICKNAME_DIALOG:
            case CHANGE_TUTOR_DIALOG://更改导师名称
                // `CHANGE_TUTOR_DIALOG` shares this path: with no title given it gets the same
                // fallback heading and the same 12-character cap as the nickname dialog.
                if (StringUtil.isEmpty(title)) {
                    title = "修改昵称";
                }
                inputDialogInitView(view, title, 12, InputType.TYPE_CLASS_TEXT, "最多12个中英文或数字");
                break;
            case DELETE_DYNAMIC_DIALOG:
                dynamicId = getArguments().getInt("dynamicId");
                deletePosition = getArguments().getInt("deletePosition");
                TextView deleteDynamicTv = (TextView) view.findViewById(R.id.delete_article);
                deleteDynamicTv.setVisibility(View.VISIBLE);
                if (!StringUtil.isEmpty(content)) {
                    deleteDynamicTv.setText(content);
                }
                break;
            case BALANCE_NOT_ENOUGH_DIALOG:
                TextView balanceTv = (TextView) view.findViewById(R.id.delete_article);
                balanceTv.setVisibility(View.VISIBLE);
                if (!StringUtil.isEmpty(content)) {
                    // `content` is inserted into the format string resource; with an empty content
                    // the layout text is left unchanged.
                    balanceTv.setText(String.format(getString(R.string.balance_not_enough_hint), content));
                }
                break;
            case CHANGE_BACKUP_TEL_DIALOG:
            case CHANGE_PHONE_DIALOG://更改手机号、备注手机号
                // Both phone types ignore the passed title and `maxNum` and use a fixed heading,
                // an 11-character cap and a numeric keyboard.
                inputDialogInitView(view, "修改手机号", 11, InputType.TYPE_CLASS_NUMBER, "请输入正确的手机号");
                break;
            case PERMISSION_CHECK_DIALOG:
                RelativeLayout permissionLayout = (RelativeLayout) view.findViewById(R.id.permission_layout);
                permissionLayout.setVisibility(View.VISIBLE);
                dialogLeftButton.setText("暂不播放");
                dialogRightButton.setText("去开启");
                break;
            case CHANGE_EMAIL_DIALOG:
                // Email takes `maxNum` from the arguments; if it was not given (-1) no length
                // filter is applied.
                inputDialogInitView(view, title, maxNum, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, "请输入正确的邮箱地址");
                break;
            case AKBL_VOTE_DIALOG:
                RelativeLayout akblVoteLayout = (RelativeLayout) view.findViewById(R.id.permission_layout);
                TextView permissionTitleTv = (TextView) view.findViewById(R.id.permission_title);
                permissionTitleTv.setText("票数不足");
                TextView permissionDescTv = (TextView) view.findViewById(R.id.permission_desc);
                permissionDescTv.setText("喜欢就去为他投票吧，现在就去赚选票？");
                akblVoteLayout.setVisibility(View.VISIBLE);
                dialogLeftButton.setText("过会儿");
                dialogRightButton.setText("马上去");
                break;
            case DELETE_AKBLA_VIDEO_DIALOG:
                TextView deleteAkblaTv = (TextView) view.findViewById(R.id.delete_article);
                deleteAkblaTv.setVisibility(View.VISIBLE);
                // The message is fixed here because `content` carries the video id that the right
                // button deletes.
                deleteAkblaTv.setText("删除视频后，将不可恢复,确定要删除么？");
                dialogLeftButton.setText("再想想");
                break;
            case CHANGE_NATION_DIALOG://更改国籍
            case CHANGE_COMPANY_DIALOG://更改担当
                // Nation and company use the caller's title and cap, with an empty hint.
                inputDialogInitView(view, title, maxNum, InputType.TYPE_CLASS_TEXT, "");
                break;
            case BACK_SIGNUP_DIALOG://注册返回的确认
                TextView loseEditTv = (TextView) view.findViewById(R.id.delete_article);
                loseEditTv.setVisibility(View.VISIBLE);
                loseEditTv.setText("确定退出么，退出后，填写信息将不再保存");
                dialogLeftButton.setText("取消");
                break;
            case CHANGE_POSTAL_CODE_DIALOG:
                // The postal code gets a numeric keyboard and the caller's cap.
                inputDialogInitView(view, title, maxNum, InputType.TYPE_CLASS_NUMBER, "");
                break;
            case XGZ_ID_NUMBER_DIALOG:
                // The three-argument overload applies no length filter and no input type, and does
                // not move the cursor.
                inputDialogInitView(view, "修改身份证号", "请输入正确的身份证号");
                break;
            case SGLS_GRADE_DAILOG:
                if (StringUtil.isEmpty(title)) {
                    title = "修改年级";
                }
                inputDialogInitView(view, title, 30, InputType.TYPE_CLASS_TEXT, "最多30个中英文或数字");
                break;
            case SGLS_SCHOOL_DAILOG:
                if (StringUtil.isEmpty(title)) {
                    title = "修改学校";
                }
                inputDialogInitView(view, title, 30, InputType.TYPE_CLASS_TEXT, "最多30个中英文或数字");
                break;
            case CHANGE_COMPLETE_PROUDCTION_MSG://完成编辑修改
                view.findViewById(R.id.change_complete_production_msg_layout).setVisibility(View.VISIBLE);
                TextView hintTv = (TextView) view.findViewById(R.id.change_complete_hint);
                ed1 = (EditText) view.findViewById(R.id.change_complete_name_ed);
                ed2 = (EditText) view.findViewById(R.id.change_complete_desc_ed);


                //这些分组及作品类型不显示描述输入
                if (group == 5 || group == 6 || group == 9 ||
                        competitionType == 6) {
                    view.findViewById(R.id.change_complete_desc_layout).setVisibility(View.GONE);
                }
                dialogLeftButton.setVisibility(View.GONE);

                // Once the left button is gone, weight 0 and a fixed 144 dp width stop the right
                // button from stretching across the row.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) dialogRightButton.getLayoutParams();
                layoutParams.width = AndroidUtil.dip2px(getContext(), 144);
                layoutParams.height = AndroidUtil.dip2px(getContext(), 38.666f);
                layoutParams.weight = 0.0f;
                dialogRightButton.setText("确定修改");
                dialogRightButton.setTextSize(15.333f);
                if (!StringUtil.isEmpty(title)) {
                    ed1.setText(title);
                }
                if (!StringUtil.isEmpty(content)) {
                    ed2.setText(content);
                }
                // The hint is built from the title, the group text returned by `CompeteConfig` for
                // `group`, and `content`, in that order of format arguments.
                hintTv.setText(String.format(getResources().getString(R.string.phb_feed_title), title, CompeteConfig.getPHBGroupText(group), content));
                break;
        }


        // The left button always closes the dialog, whether or not a listener is set, and calls
        // the listener first.
        dialogLeftButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (onDialogLeftButtonListener != null) {
                    onDialogLeftButtonListener.onClickLeftButton();
                }
                dismiss();
            }
        });

        // Input cases share one order of checks: EditText present, network available, trimmed text
        // not empty, then a type-specific format check, and only then `sendNetRequest`. Any failed
        // check shows a toast (except the null check) and leaves the dialog open.
        dialogRightButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                switch (type) {
                    case CREATE_ALBUM_SET_DIALOG:
                        if (inputAlbumSetName == null) {
                            return;
                        }
                        if (!NetworkUtil.isNetConnected(getActivity())) {
                            ToastUtils.instance().showTextToast(R.string.network_not_available);
                            return;
                        }
                        albumSetName = inputAlbumSetName.getText().toString().trim();
                        if (StringUtil.isEmpty(albumSetName)) {
                            ToastUtils.instance().showTextToast(R.string.please_input_album_name);
                            return;
                        }
                        // A name is rejected when `CheckPhoneNumberUtils.verifyInput` returns
                        // true.
                        if (CheckPhoneNumberUtils.verifyInput(albumSetName)) {
                            ToastUtils.instance().showTextToast(R.string.create_album_set_toast);
                            return;
                        }
                        sendNetRequest(albumSetName);
                        break;
                    case DELETE_ARTICLE_DIALOG:
                        if (onDialogRightButtonListener != null) {
                            // Confirm-only types pass null because there is no AlbumSet to report.
                            onDialogRightButtonListener.onClickRightButton(null);
                        }
                        dismiss();
                        break;
                    case USER_AGREEMENT_DIALOG:
                        sendNetRequestToReportUserAgreementRead();
                        break;
                    case CHANGE_NICKNAME_DIALOG:
                        if (inputAlbumSetName == null) {
                            return;
                        }
                        if (!NetworkUtil.isNetConnected(getActivity())) {
                            ToastUtils.instance().showTextToast(R.string.network_not_available);
                            return;
                        }
                        albumSetName = inputAlbumSetName.getText().toString().trim();
                        if (StringUtil.isEmpty(albumSetName)) {
                            ToastUtils.instance().showTextToast(R.string.me_nickname_empty);
                            return;
                        }
                        sendNetRequest(albumSetName);
                        break;
                    case DELETE_DYNAMIC_DIALOG:         //刪除動態列表
                        if (onDialogRightButtonListener != null) {
                            onDialogRightButtonListener.onClickRightButton(null);
                        }
                        dismiss();
                        // The request starts after `dismiss`; its observer only shows toasts and
                        // posts an event carrying the position, so it does not depend on this
                        // dialog's views.
                        sendNetRequestToDeleteDynamic(dynamicId, deletePosition);
                        break;
                    case BALANCE_NOT_ENOUGH_DIALOG:
                        if (onDialogRightButtonListener != null) {
                            onDialogRightButtonListener.onClickRightButton(null);
                        }
                        dismiss();
                        break;
                    case CHANGE_BACKUP_TEL_DIALOG:
                    case CHANGE_PHONE_DIALOG:
                        if (inputAlbumSetName == null) {
                            return;
                        }
                        if (!NetworkUtil.isNetConnected(getActivity())) {
                            ToastUtils.instance().showTextToast(R.string.network_not_available);
                            return;
                        }
                        albumSetName = inputAlbumSetName.getText().toString().trim();
                        if (StringUtil.isEmpty(albumSetName)) {
                            ToastUtils.instance().showTextToast(R.string.enter_the_correct_phone_number);
                            return;
                        }
                        // Both the main and the backup phone pass through `isMobileNum` before any
                        // request is sent.
                        if (!CheckPhoneNumberUtils.isMobileNum(albumSetName)) {
                            ToastUtils.instance().showTextToast(VivaApplication.getAppContext(), R.string.enter_the_correct_phone_number);
                            return;
                        }
                        sendNetRequest(albumSetName);
                        break;
                    case PERMISSION_CHECK_DIALOG:
                        if (onDialogRightButtonListener != null) {
                            onDialogRightButtonListener.onClickRightButton(null);
                        }
                        dismiss();
                        Intent intent = new Intent();
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // On devices where `hasGingerbread` is true, the app-details settings
                        // screen is opened with a package URI. Otherwise, on SDK 8 or lower, the
                        // legacy InstalledAppDetails class is targeted with the package name as an
                        // extra.
                        if (AppUtil.hasGingerbread()) {// >= 2.3
                            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                            Uri uri = Uri.fromParts("package", VivaApplication.getAppContext().getPackageName(), null);
                            intent.setData(uri);
                        } else if (Build.VERSION.SDK_INT <= 8) {
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                            intent.putExtra("com.android.settings.ApplicationPkgName", VivaApplication.getAppContext().getPackageName());
                        }
                        startActivity(intent);
                        break;
                    case CHANGE_EMAIL_DIALOG:
                        if (inputAlbumSetName == null) {
                            return;
                        }
                        if (!NetworkUtil.isNetConnected(getActivity())) {
                            ToastUtils.instance().showTextToast(R.string.network_not_available);
                            return;
                        }
                        albumSetName = inputAlbumSetName.getText().toString().trim();
                        if (StringUtil.isEmpty(albumSetName)) {
                            ToastUtils.instance().showTextToast(R.string.enter_the_correct_email);
                            return;
                        }
                        if (!CheckPhoneNumberUtils.checkEmail(albumSetName)) {
                            ToastUtils.instance().showTextToast(VivaApplication.getAppContext(), R.string.enter_the_correct_email);
                            return;
                        }
                        sendNetRequest(albumSetName);
                        break;
                    case AKBL_VOTE_DIALOG:
                        if (onDialogRightButtonListener != null) {
                            onDialogRightButtonListener.onClickRightButton(null);
                        }
                        dismiss();
                        break;
                    case DELETE_AKBLA_VIDEO_DIALOG:
                        // `content` holds the video id here; with an empty id `deleteAkblaVideo`
                        // returns at once and the dialog stays open.
                        deleteAkblaVideo(content);
                        break;
                    case CHANGE_NATION_DIALOG:
                    case CHANGE_COMPANY_DIALOG:
                    case CHANGE_POSTAL_CODE_DIALOG:
                    case CHANGE_TUTOR_DIALOG://更改导师
                        if (inputAlbumSetName == null) {
                            return;
                        }
                        if (!NetworkUtil.isNetConnected(getActivity())) {
                            ToastUtils.instance().showTextToast(R.string.network_not_available);
                            return;
                        }
                        albumSetName = inputAlbumSetName.getText().toString().trim();
                        if (StringUtil.isEmpty(albumSetName)) {
                            ToastUtils.instance().showTextToast("输入不能为空");
                            return;
                        }
                        sendNetRequest(albumSetName);
                        break;
                    // This case only notifies the listener and has no `dismiss`, so closing the
                    // dialog is left to the caller.
                    case BACK_SIGNUP_DIALOG:
                        if (onDialogRightButtonListener != null) {
                            onDialogRightButtonListener.onClickRightButton(null);
                        }
                        break;
                    case SGLS_GRADE_DAILOG:
                        if (inputAlbumSetName == null) {
                            return;
                        }
                        if (!NetworkUtil.isNetConnected(getActivity())) {
                            ToastUtils.instance().showTextToast(R.string.network_not_available);
                            return;
                        }
                        albumSetName = inputAlbumSetName.getText().toString().trim();
                        if (StringUtil.isEmpty(albumSetName)) {
                            ToastUtils.instance().showTextToast("年级不能为空");
                            return;
                        }
                        sendNetRequest(albumSetName);
                        break;
                    case SGLS_SCHOOL_DAILOG:
                        if (inputAlbumSetName == null) {
                            return;
                        }
                        if (!NetworkUtil.isNetConnected(getActivity())) {
                            ToastUtils.instance().showTextToast(R.string.network_not_available);
                            return;
                        }
                        albumSetName = inputAlbumSetName.getText().toString().trim();
                        if (StringUtil.isEmpty(albumSetName)) {
                            ToastUtils.instance().showTextToast("学校不能为空");
                            return;
                        }
                        sendNetRequest(albumSetName);
                        break;
                    case CHANGE_COMPLETE_PROUDCTION_MSG://完成编辑修改
                        if (!NetworkUtil.isNetConnected(getActivity())) {
                            ToastUtils.instance().showTextToast(R.string.network_not_available);
                            return;
                        }
                        // The name and description are passed as typed, without trimming or an
                        // empty check, and the dialog closes even when no listener is set.
                        if (onDialogRightButtonNewListener != null && ed1 != null && ed2 != null) {
                            onDialogRightButtonNewListener.onClickRightButton(ed1.getText().toString(), ed2.getText().toString());
                        }
                        dismiss();
                        break;
                    case XGZ_ID_NUMBER_DIALOG:
                        if (inputAlbumSetName == null) {
                            return;
                        }
                        // The ID number is taken without trimming, and this case has no network
                        // check before `sendNetRequest`.
                        albumSetName = inputAlbumSetName.getText().toString();
                        if (StringUtil.isEmpty(albumSetName)) {
                            ToastUtils.instance().showTextToast("输入不能为空");
                            return;
                        }
                        sendNetRequest(albumSetName);
                }
            }
        });
    }

    /**
     * 修改网络请求dialog弹框初始化
     *
     * @param view
     * @param title
     * @param maxNum
     */
    private void inputDialogInitView(View view, String title, int maxNum, int inputType, String hint) {
        createAlbumSetTv = (TextView) view.findViewById(R.id.create_album_set);
        inputAlbumSetName = (EditText) view.findViewById(R.id.et_input_album_set_name);
        // A `maxNum` of 0 or less leaves whatever filters the layout defines.
        if (maxNum > 0) {
            inputAlbumSetName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxNum)});
        }
        // The input type and hint are set before the prefilled text, so the text is shown with the
        // keyboard type and hint the caller chose.
        inputAlbumSetName.setInputType(inputType);
        inputAlbumSetName.setHint(hint);
        if (!StringUtil.isEmpty(content)) {
            inputAlbumSetName.setText(content);
            if (maxNum > 0) {
                if (content.length() > maxNum) {
                    inputAlbumSetName.setSelection(maxNum);
                } else {
                    inputAlbumSetName.setSelection(content.length());
                }
            } else {
                inputAlbumSetName.setSelection(content.length());
            }
        }
        createAlbumSetTv.setText(title);
        createAlbumSetTv.setVisibility(View.VISIBLE);
        inputAlbumSetName.setVisibility(View.VISIBLE);
        inputAlbumSetName.setFocusable(true);
        inputAlbumSetName.setFocusableInTouchMode(true);
        inputAlbumSetName.postDelayed(new Runnable() {
            public void run() {
                AndroidUtil.showSoftInput(getActivity(), inputAlbumSetName);
            }
        }, 50);
    }

    /**
     * Leaves the layout's input type and filters unchanged and only prefills the text, without
     * moving the cursor.
     */
    private void inputDialogInitView(View view, String title, String hint) {
        createAlbumSetTv = (TextView) view.findViewById(R.id.create_album_set);
        inputAlbumSetName = (EditText) view.findViewById(R.id.et_input_album_set_name);
        inputAlbumSetName.setHint(hint);
        if (!StringUtil.isEmpty(content)) {
            inputAlbumSetName.setText(content);
        }
        createAlbumSetTv.setText(title);
        createAlbumSetTv.setVisibility(View.VISIBLE);
        inputAlbumSetName.setVisibility(View.VISIBLE);
        inputAlbumSetName.setFocusable(true);
        inputAlbumSetName.setFocusableInTouchMode(true);
        inputAlbumSetName.postDelayed(new Runnable() {
            public void run() {
                AndroidUtil.showSoftInput(getActivity(), inputAlbumSetName);
            }
        }, 50);
    }

    /**
     * `just("")` only triggers the `map`, so the `HttpHelper` call runs on io and the result
     * returns to the main thread. On code 0 the agreement is marked with `LoginUtil`, the right
     * listener is notified and the dialog closes. Any other code, or an error, shows a toast and
     * leaves the dialog open so the user can tap again.
     */
    private void sendNetRequestToReportUserAgreementRead() {
        Observable.just("").map(new Function<String, Result>() {
            @Override
            public Result apply(@NonNull String s) throws Exception {
                HttpHelper httpHelper = new HttpHelper();
                return httpHelper.reportUserAgreementRead();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        // The loading dialog is shown from `onSubscribe`, which runs on the thread
                        // that called `subscribe`, here the click handler's main thread.
                        if (mLoadingDialog == null) {
                            mLoadingDialog = LoadingDialogFragment.getLoadingDialogInstance();
                        }
                        mLoadingDialog.setText("");
                        mLoadingDialog.show(getFragmentManager(), "dialog");
                    }

                    @Override
                    public void onNext(@NonNull Result result) {
                        if (mLoadingDialog != null) {
                            // Allowing state loss lets the result close the loader even when it
                            // arrives after the activity has saved its state.
                            mLoadingDialog.dismissAllowingStateLoss();
                        }
                        if (result != null && result.getCode() == 0) {
                            LoginUtil.noShowUserAgreement(getActivity());
                            if (onDialogRightButtonListener != null) {
                                onDialogRightButtonListener.onClickRightButton(null);
                            }
                            dismiss();
                        } else {
                            ToastUtils.instance().showTextToast(R.string.record_set_user_agreement_error);
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        if (mLoadingDialog != null) {
                            mLoadingDialog.dismissAllowingStateLoss();
                        }
                        ToastUtils.instance().showTextToast(R.string.record_set_user_agreement_error);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * An error ends in the empty `onError`, so only a returned Result produces a toast; on code 0
     * the event carries the list position of the removed item.
     */
    private void sendNetRequestToDeleteDynamic(final int dynamicId, final int position) {
        Observable.just("").map(new Function<String, Result<PersonalDynamicListBean>>() {
            @Override
            public Result apply(@NonNull String str) throws Exception {
                HttpHelper httpHelper = new HttpHelper();
                return httpHelper.deleteDynamic(dynamicId);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result<PersonalDynamicListBean>>() {
                    public void onSubscribe(@NonNull Disposable d) {
                    }

                    public void onError(@NonNull Throwable e) {
                    }

                    public void onComplete() {
                    }

                    public void onNext(@NonNull Result<PersonalDynamicListBean> result) {
                        if (result != null && result.getCode() == 0) {
                            ToastUtils.instance().showTextToast("删除动态成功");
                            EventBus.getDefault().post(new VivaApplicationEvent(VivaEventID.DELETE_DYNAMIC, position));
                        } else {
                            ToastUtils.instance().showTextToast("删除动态失败");
                        }
                    }
                });
    }

    /**
     * competitionType -1, passed by a caller that keeps the value local, sends no request: the
     * trimmed text is handed to the right listener wrapped in an AlbumSet and the dialog closes.
     * If that listener is null the click does nothing and the dialog stays open.
     */
    private void sendNetRequest(final String albumSetName) {
        if (competitionType == -1) {
            if (onDialogRightButtonListener != null) {
                AlbumSet albumSet = new AlbumSet();
                albumSet.setCreateName(albumSetName);
                onDialogRightButtonListener.onClickRightButton(albumSet);
                dismiss();
            }
            return;
        }


        // The stages switch threads in order: request on io, `parseResult` on main for toasts,
        // views and listeners, saving on io, then hiding the progress dialog on main. Saving must
        // come after `parseResult`, because that is where `miracleUserInfoBean` is created.
        Observable.just(albumSetName).map(new Function<String, Result>() {
            @Override
            public Result apply(@NonNull String s) {
                HttpHelper httpHelper = new HttpHelper();
                Result result = null;
                // A type with no case here leaves `result` null. RxJava 2 does not accept null
                // from `map`, so a null from the switch or from a request method ends the chain in
                // `onError` rather than in `parseResult`.
                switch (type) {
                    case CREATE_ALBUM_SET_DIALOG:
                        result = httpHelper.createAlbumSet(s);
                        break;
                    case CHANGE_NICKNAME_DIALOG:
                        // For a competition type the nickname goes to the HttpApiMyMiracle update
                        // with its own numeric code. Otherwise `getOrSetPersonalEditInfo` gets it
                        // in the second argument, with the other fields blank or -1; the phone
                        // case below passes its value in the sixth argument instead.
                        if (CompeteConfig.isCompeteType(competitionType)) {
                            result = HttpApiMyMiracle.ins().changeMiracleUserInfo(competitionType, 0, s);
                        } else {
                            result = httpHelper.getOrSetPersonalEditInfo(false, s, -1, "", "", "", "");
                        }
                        break;
                    case CHANGE_PHONE_DIALOG:
                        if (CompeteConfig.isCompeteType(competitionType)) {
                            result = HttpApiMyMiracle.ins().changeMiracleUserInfo(competitionType, 2, s);
                        } else {
                            result = httpHelper.getOrSetPersonalEditInfo(false, "", -1, "", "", s, "");
                        }
                        break;
                    case CHANGE_EMAIL_DIALOG:
                        // From here on each type always calls the HttpApiMyMiracle update with the
                        // dialog's `competitionType` and a fixed numeric code per type, whatever
                        // that `competitionType` is.
                        result = HttpApiMyMiracle.ins().changeMiracleUserInfo(competitionType, 4, s);
                        break;
                    case CHANGE_NATION_DIALOG:
                        result = HttpApiMyMiracle.ins().changeMiracleUserInfo(competitionType, 11, s);
                        break;
                    case CHANGE_COMPANY_DIALOG:
                        result = HttpApiMyMiracle.ins().changeMiracleUserInfo(competitionType, 12, s);
                        break;
                    case CHANGE_POSTAL_CODE_DIALOG:
                        result = HttpApiMyMiracle.ins().changeMiracleUserInfo(competitionType, 13, s);
                        break;
                    case CHANGE_BACKUP_TEL_DIALOG:
                        result = HttpApiMyMiracle.ins().changeMiracleUserInfo(competitionType, 14, s);
                        break;
                    case CHANGE_TUTOR_DIALOG:
                        result = HttpApiMyMiracle.ins().changeMiracleUserInfo(competitionType, 15, s);
                        break;

                    case SGLS_GRADE_DAILOG:
                        result = HttpApiMyMiracle.ins().changeMiracleUserInfo(competitionType, 19, s);
                        break;
                    case SGLS_SCHOOL_DAILOG:
                        result = HttpApiMyMiracle.ins().changeMiracleUserInfo(competitionType, 18, s);
                        break;
                    case XGZ_ID_NUMBER_DIALOG:
                        result = HttpApiMyMiracle.ins().changeMiracleUserInfo(competitionType, 20, s);
                        break;
                }
                return result;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Function<Result, Result>() {

                    @Override
                    public Result apply(Result result) throws Exception {
                        // Runs on the main thread because `parseResult` shows toasts, calls
                        // listeners and dismisses the dialog.
                        parseResult(result);
                        return result;
                    }
                })
                .observeOn(Schedulers.io())
                .map(new Function<Result, Result>() {
                    @Override
                    public Result apply(Result result) throws Exception {
                        // Saves only when `parseResult` built a bean, which happens only for a
                        // competition type after a successful update; the bean is stamped with
                        // `competitionType` before the DAO call.
                        if (miracleUserInfoBean != null) {
                            miracleUserInfoBean.setDesc("-1");
                            miracleUserInfoBean.setCompetitionType(competitionType);
                            DAOFactory.getMiracleUserDAO().addOrUpdateMiracleUser(miracleUserInfoBean);
                        }

                        return result;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result>() {
                    public void onSubscribe(@NonNull Disposable d) {
                        // The shared progress dialog shown here is hidden in both `onNext` and
                        // `onError`; `onComplete` has nothing left to do.
                        VivaApplication.config.showDialogP(R.string.login_loading, getActivity());
                    }

                    public void onError(@NonNull Throwable e) {
                        VivaApplication.config.dismissDialogP();
                        // The error toast depends on the type, and the dialog stays open so the
                        // input can be sent again.
                        switch (type) {
                            case CREATE_ALBUM_SET_DIALOG:
                                ToastUtils.instance().showTextToast(R.string.create_album_set_fail);
                                break;
                            case CHANGE_NICKNAME_DIALOG:
                                ToastUtils.instance().showTextToast(R.string.me_net_nickname_error);
                                break;
                            case CHANGE_PHONE_DIALOG:
                            case CHANGE_EMAIL_DIALOG:
                            case CHANGE_NATION_DIALOG:
                            case CHANGE_COMPANY_DIALOG:
                            case CHANGE_POSTAL_CODE_DIALOG:
                            case CHANGE_BACKUP_TEL_DIALOG:
                            case CHANGE_TUTOR_DIALOG:


                            case SGLS_GRADE_DAILOG:
                            case SGLS_SCHOOL_DAILOG:
                            case XGZ_ID_NUMBER_DIALOG:
                                ToastUtils.instance().showTextToast(R.string.personal_info_change_fail);
                                break;
                        }
                    }

                    public void onComplete() {
                    }

                    public void onNext(@NonNull Result result) {
                        VivaApplication.config.dismissDialogP();
                    }
                });
    }

    /**
     * Code 0 updates local data, notifies the right listener and closes the dialog. Codes -12 and
     * -13 only close the dialog, with no toast. A null result or any other code shows a
     * type-specific failure toast and keeps the dialog open.
     */
    private void parseResult(Result result) {
        AlbumSet albumSet;
        switch (type) {
            case CREATE_ALBUM_SET_DIALOG:
                if (result == null) {
                    ToastUtils.instance().showTextToast(R.string.create_album_set_fail);
                    return;
                }
                if (result.getCode() == 0) {
                    // An AlbumSet is used only if the data really is one; otherwise a success code
                    // is still reported as a failure.
                    if (result.getData() != null && result.getData() instanceof AlbumSet) {
                        albumSet = (AlbumSet) result.getData();
                    } else {
                        albumSet = null;
                    }
                    if (albumSet != null) {
                        if (onDialogRightButtonListener != null) {
                            onDialogRightButtonListener.onClickRightButton(albumSet);
                        }
                        dismiss();
                        ToastUtils.instance().showTextToast(R.string.create_album_set_success);
                        // The new album is handed both to the listener and to EventBus
                        // subscribers, through the `ADD_RECORDSET_SUCCESS` event.
                        EventBus.getDefault().post(new VivaApplicationEvent(VivaEventID.ADD_RECORDSET_SUCCESS, albumSet));
                    } else {
                        ToastUtils.instance().showTextToast(R.string.create_album_set_fail);
                    }
                } else if (result.getCode() == -12 || result.getCode() == -13) {
                    dismiss();
                } else {
                    ToastUtils.instance().showTextToast(R.string.create_album_set_fail);
                }
                break;
            case CHANGE_NICKNAME_DIALOG:
                if (result == null) {
                    ToastUtils.instance().showTextToast(R.string.me_net_nickname_error);
                    return;
                }
                if (result.getCode() == 0) {
                    if (CompeteConfig.isCompeteType(competitionType)) {
                        miracleUserInfoBean = new MiracleUserInfoBean();
                        miracleUserInfoBean.setName(albumSetName);
                    } else {
                        // Outside a competition, the nickname is written both to the user row in
                        // the content provider, keyed by login id converted to a string, and to
                        // the in-memory Login object, so both hold the new name.
                        ContentValues values = new ContentValues();
                        values.put("nickname", albumSetName);
                        String loginId = Login.getLoginId(VivaApplication.getAppContext()) + "";
                        getActivity().getContentResolver().update(VivaDBContract.USER_URI, values, "user_id =?", new String[]{loginId});
                        Login loginUser = VivaApplication.getUser(getActivity());
                        if (loginUser != null && loginUser.getmUserInfo() != null) {
                            loginUser.getmUserInfo().setNickName(albumSetName);
                        }
                    }
                    // The listener gets the new text wrapped as the AlbumSet's create name, or
                    // null if the text is empty.
                    if (!StringUtil.isEmpty(albumSetName)) {
                        albumSet = new AlbumSet();
                        albumSet.setCreateName(albumSetName);
                    } else {
                        albumSet = null;
                    }

                    if (onDialogRightButtonListener != null) {
                        onDialogRightButtonListener.onClickRightButton(albumSet);
                    }
                    dismiss();
                } else if (result.getCode() == -6602) {
                    ToastUtils.instance().showTextToast(R.string.me_nickname_length_exceed);
                } else if (result.getCode() == -6603) {
                    ToastUtils.instance().showTextToast(R.string.me_nicknmae_same);
                } else if (result.getCode() == -6604) {
                    ToastUtils.instance().showTextToast(R.string.me_nickname_ban);
                } else if (result.getCode() == -12 || result.getCode() == -13) {
                    dismiss();
                } else {
                    ToastUtils.instance().showTextToast(R.string.me_net_nickname_error);
                }
                break;

            case CHANGE_PHONE_DIALOG:
            case CHANGE_EMAIL_DIALOG:
            case CHANGE_NATION_DIALOG:
            case CHANGE_COMPANY_DIALOG:
            case CHANGE_POSTAL_CODE_DIALOG:
            case CHANGE_BACKUP_TEL_DIALOG:
            case CHANGE_TUTOR_DIALOG:

            case SGLS_GRADE_DAILOG:
            case SGLS_SCHOOL_DAILOG:
            case XGZ_ID_NUMBER_DIALOG:
                if (result == null) {
                    ToastUtils.instance().showTextToast(R.string.personal_info_change_fail);
                    return;
                }
                if (result.getCode() == 0) {

                    // For a competition type the bean gets only the changed field; every other
                    // field keeps its default, and how `addOrUpdateMiracleUser` treats those is
                    // decided in that DAO. The final `else` covers `CHANGE_PHONE_DIALOG`.
                    if (CompeteConfig.isCompeteType(competitionType)) {
                        miracleUserInfoBean = new MiracleUserInfoBean();
                        if (type == CHANGE_EMAIL_DIALOG) {
                            miracleUserInfoBean.setEMail(albumSetName);
                        } else if (type == CHANGE_BACKUP_TEL_DIALOG) {
                            miracleUserInfoBean.setTelBackup(albumSetName);
                        } else if (type == CHANGE_NATION_DIALOG) {
                            miracleUserInfoBean.setNation(albumSetName);
                        } else if (type == CHANGE_COMPANY_DIALOG) {
                            miracleUserInfoBean.setCompany(albumSetName);
                        } else if (type == CHANGE_POSTAL_CODE_DIALOG) {
                            miracleUserInfoBean.setPostcode(albumSetName);
                        } else if (type == CHANGE_TUTOR_DIALOG) {
                            miracleUserInfoBean.setTutor(albumSetName);
                        } else if (type == SGLS_GRADE_DAILOG) {
                            miracleUserInfoBean.setGrade(albumSetName);
                        } else if (type == SGLS_SCHOOL_DAILOG) {
                            miracleUserInfoBean.setSchool(albumSetName);
                        } else if (type == XGZ_ID_NUMBER_DIALOG) {
                            miracleUserInfoBean.setIdcard(albumSetName);
                        } else {
                            miracleUserInfoBean.setTel(albumSetName);
                        }

                    }
                    if (!StringUtil.isEmpty(albumSetName)) {
                        albumSet = new AlbumSet();
                        albumSet.setCreateName(albumSetName);
                    } else {
                        albumSet = null;
                    }

                    if (onDialogRightButtonListener != null) {
                        onDialogRightButtonListener.onClickRightButton(albumSet);
                    }
                    dismiss();
                    // The success toast comes after `dismiss`; `ToastUtils` is called without this
                    // fragment, so the toast does not depend on the closed dialog.
                    ToastUtils.instance().showTextToast(R.string.personal_info_change_success);
                } else if (result.getCode() == -12 || result.getCode() == -13) {
                    dismiss();
                } else {
                    ToastUtils.instance().showTextToast(R.string.personal_info_change_fail);
                }
                break;
        }
    }

    /**
     * Public so that it can be called with a video id directly. An empty id returns before any
     * request. On code 0 it posts `DELETE_AKBLA_VIDEO_SUCCESS` with the id, closes the dialog even
     * if state was already saved, and calls the activity's hook when it is a VideoListActivity. A
     * failure only shows a toast.
     */
    public void deleteAkblaVideo(final String videoId) {
        if (StringUtil.isEmpty(videoId)) {
            return;
        }
        Observable.just(videoId).map(new Function<String, Result<PersonalDynamicListBean>>() {
            @Override
            public Result apply(@NonNull String str) throws Exception {
                HttpHelper httpHelper = new HttpHelper();
                return httpHelper.deleteShortVideo(str);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result<PersonalDynamicListBean>>() {
                    public void onSubscribe(@NonNull Disposable d) {
                        VivaApplication.config.showDialogP(R.string.login_loading, getActivity());
                    }

                    public void onError(@NonNull Throwable e) {
                        VivaApplication.config.dismissDialogP();
                        ToastUtils.instance().showTextToast("删除失败");
                    }

                    public void onComplete() {
                    }

                    public void onNext(@NonNull Result<PersonalDynamicListBean> result) {
                        VivaApplication.config.dismissDialogP();
                        if (result != null && result.getCode() == 0) {
                            ToastUtils.instance().showTextToast("删除成功");
                            EventBus.getDefault().post(new VivaApplicationEvent(VivaEventID.DELETE_AKBLA_VIDEO_SUCCESS, "", videoId));
                            dismissAllowingStateLoss();
                            if (getActivity() != null && getActivity() instanceof VideoListActivity) {
                                ((VideoListActivity) getActivity()).deleteAkablaVideoSuccess();
                            }
                        } else {
                            ToastUtils.instance().showTextToast("删除失败");
                        }
                    }
                });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set after `super.onStart`, which shows the dialog, so the 287 dp width and wrap-content
        // height apply to the window actually shown.
        getDialog().getWindow().setLayout(AndroidUtil.dip2px(getActivity(), 287), WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // Keeps the agree button usable only while the agreement box is checked.
        dialogRightButton.setEnabled(b);
    }

    /**
     * Marks the text from the first 《 to the first 》 inclusive: it becomes a link to the protocol
     * page, is colored, and gets the underline-free span. For "…《X》…" with 《 at 5 and 》 at 7, the
     * span covers [5, 8). If either bracket is missing, `indexOf` returns -1 and `setSpan` throws,
     * so the string resource must contain both.
     */
    private void createLink(TextView textView) {
        NoUnderLineSpan noUnderlineSpan = new NoUnderLineSpan();
        String desc = getResources().getString(R.string.record_set_user_agreement_desc);
        SpannableString spannableString = new SpannableString(desc);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                WebActivity.invoke(getActivity(), HttpAddressUtil.instance().getH5Url("html/protocol.html"), getResources().getString(R.string.record_set_user_agreement_hint), false);
            }
        }, desc.indexOf("《"), desc.indexOf("》") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#5989eb")), desc.indexOf("《"), desc.indexOf("》") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(noUnderlineSpan, desc.indexOf("《"), desc.indexOf("》") + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString);
        // A ClickableSpan only receives taps when the TextView has `LinkMovementMethod`.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Makes the whole hint string a clickable, colored, underlined link to the same protocol page
     * that `createLink` opens.
     */
    private void underLineHight(TextView textView) {
        String desc = getResources().getString(R.string.record_set_user_agreement_hint);
        SpannableString spannableString = new SpannableString(desc);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                WebActivity.invoke(getActivity(), HttpAddressUtil.instance().getH5Url("html/protocol.html"), getResources().getString(R.string.record_set_user_agreement_hint), false);
            }
        }, 0, desc.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_333333)), 0, desc.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new UnderlineSpan(), 0, desc.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Dropping the listeners stops this fragment from keeping the caller's objects reachable once
     * it is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (onDialogLeftButtonListener != null) {
            onDialogLeftButtonListener = null;
        }
        if (onDialogRightButtonListener != null) {
            onDialogRightButtonListener = null;
        }
        if (onDialogRightButtonNewListener != null) {
            onDialogRightButtonNewListener = null;
        }
    }

    public interface OnDialogLeftButtonListener {
        void onClickLeftButton();
    }

    /**
     * Confirm types pass null. Input types pass an AlbumSet whose create name holds the new text,
     * or null if that text is empty. Album creation passes the AlbumSet returned by the server.
     */
    public interface OnDialogRightButtonListener {
        void onClickRightButton(AlbumSet albumSet);
    }

    /**
     * Called only by `CHANGE_COMPLETE_PROUDCTION_MSG`, with the untrimmed name text and
     * description text.
     */
    public interface OnDialogRightButtonNewListener {
        void onClickRightButton(String name, String propertyMark);
    }
}
