/*
 * Shows a single-choice list of gender options in a dialog and saves the one the user picks.
 * Callers open it through one of the showView overloads, which store the listener in a field and
 * the starting selection, plus the competition type for the second overload, in arguments.
 * onCreate reads them back, and onCreateView builds the SexBean list and binds it to a
 * SingleChoiceAdapter. Tapping a row moves the selected flag and currentSelected. The button then
 * either hands the choice straight to the listener, or sends it to one of two server endpoints on
 * an io thread and reports it only when the server accepts it.
 */
package viva.reader.mine.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.db.DAOFactory;
import viva.reader.home.api.HttpApiMyMiracle;
import viva.reader.home.phb.CompeteConfig;
import viva.reader.home.phb.bean.MiracleUserInfoBean;
import viva.reader.mine.adapter.SingleChoiceAdapter;
import viva.reader.mine.bean.SexBean;
import viva.reader.network.HttpHelper;
import viva.reader.network.Result;
import viva.reader.util.AndroidUtil;
import viva.reader.widget.ToastUtils;

public class ChangeSexDialog extends DialogFragment implements AdapterView.OnItemClickListener{


    /**
     * Set in onAttach and used for dp-to-pixel conversion.
     */
    private Context mContext;
    private LinearLayout contentPanel;
    private ListView singleListView;
    private LinearLayout container;
    private SingleChoiceAdapter singleChoiceAdapter;
    private OnDialogButtonListener onDialogButtonListener;
    private List<SexBean> sexBeanList;
    /**
     * Parallel arrays indexed together: list position i takes sexNames[i], sexId[i] and
     * sexIcons[i]. Ids are not positions: position 0 has id 1 and position 1 has id 0.
     */
    private String[] sexNames = new String[]{"男", "女", "外星人", "喵星人", "汪星人", "秘密"};
    private int[] sexId = new int[]{1, 0, 2, 3, 4, 5};
    private int[] sexIcons = new int[]{R.drawable.me_info_sex_male, R.drawable.me_info_sex_female,
            R.drawable.me_info_sex_et, R.drawable.me_info_sex_cat,
            R.drawable.me_info_sex_dog, R.drawable.me_info_sex_secret};
    /**
     * Holds a sex id, not a list position; the default 1 is the id of the first row.
     */
    private int currentSelected = 1;
    private Button dialogButton;
    /**
     * Stays -1 when no arguments are set, becomes 0 through the first showView overload (getInt's
     * default), and otherwise holds the caller's type; it selects the save path.
     */
    private int competitionType = -1;

    public static ChangeSexDialog newInstance() {
        ChangeSexDialog changeSexDialog = new ChangeSexDialog();
        return changeSexDialog;
    }

    /**
     * The listener is held in a field, and only the selection is placed in the arguments.
     */
    public synchronized void showView(FragmentManager manager, int sex, OnDialogButtonListener onDialogButtonListener) {
        this.onDialogButtonListener = onDialogButtonListener;
        Bundle bundle = new Bundle();
        bundle.putInt("currentSelected", sex);
        setArguments(bundle);
        this.show(manager, "alert");
    }

    /**
     * Same as the overload above, but it also stores the type that switches the dialog into
     * competition mode.
     */
    public synchronized void showView(FragmentManager manager, int type, int sex, OnDialogButtonListener onDialogButtonListener) {
        this.onDialogButtonListener = onDialogButtonListener;
        Bundle bundle = new Bundle();
        bundle.putInt("currentSelected", sex);
        bundle.putInt("competitionType", type);
        setArguments(bundle);
        this.show(manager, "alert");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.custom_fragment_dialog);
        sexBeanList = new ArrayList<>();
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing key returns -1, which falls back to id 1.
            currentSelected = bundle.getInt("currentSelected", -1);
            // getInt without a default returns 0 when the key is absent.
            competitionType = bundle.getInt("competitionType");
            if (currentSelected == -1) {
                currentSelected = 1;
            }

        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The title feature is requested before the inflated view becomes the dialog's content,
        // because requestFeature fails once content has been set.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.dialog_shape_2);
        View v = inflater.inflate(R.layout.fragment_change_sex_dialog, container, false);
        // initData must run before initView, because the adapter is built from sexBeanList.
        initData();
        initView(v);
        return v;
    }

    private void initView(View v) {
        container = (LinearLayout) v.findViewById(R.id.container);
        singleListView = (ListView) v.findViewById(R.id.list_view);
        if (isCompetetionType()) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) container.getLayoutParams();
            // In competition mode only two rows are listed, so the list area is shortened to 96dp.
            params.height = AndroidUtil.dip2px(mContext, 96);
        }
        if (sexBeanList != null) {
            singleChoiceAdapter = new SingleChoiceAdapter(getActivity(), sexBeanList);
            singleListView.setAdapter(singleChoiceAdapter);
            singleListView.setOnItemClickListener(this);
        }
        dialogButton = (Button) v.findViewById(R.id.dialog_left_button);
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Sends the id selected at the moment of the click.
                sendNetRequestToChangeSex(currentSelected);
            }
        });
    }

    private void initData() {
        // In competition mode only the first two entries (ids 1 and 0) are built; otherwise all
        // six are.
        int length = isCompetetionType() ? 2 : sexNames.length;
        for (int i = 0; i < length; i++) {
            SexBean sexBean = new SexBean();
            sexBean.setSexId(sexId[i]);
            // Marks the row whose id equals the incoming selection; if no id matches, no row
            // starts selected.
            if (currentSelected == sexId[i]) {
                sexBean.setSelected(true);
            } else {
                sexBean.setSelected(false);
            }

            sexBean.setSexIcon(sexIcons[i]);
            sexBean.setSexName(sexNames[i]);
            sexBeanList.add(sexBean);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clears every flag before setting the tapped row, so at most one row is selected.
        for (SexBean sexBean : sexBeanList) {
            if (sexBean != null) {
                sexBean.setSelected(false);
            }
        }
        SexBean sexBean = sexBeanList.get(position);
        if (sexBean != null) {
            sexBean.setSelected(true);
            singleChoiceAdapter.notifyDataSetChanged();
            currentSelected = sexBean.getSexId();
        }
    }

    /**
     * Code 0 dismisses and notifies the listener; -12 or -13 dismisses without notifying; any
     * other code, or a null result, shows a failure toast and leaves the dialog open.
     */
    private void parseResult(Result result) {
        if (result != null) {
            if (result.getCode() == 0) {
                dismiss();
                if (onDialogButtonListener != null) {
                    onDialogButtonListener.onClickButton(currentSelected);
                }
            } else if (result.getCode() == -12 || result.getCode() == -13) {
                dismiss();
            } else {
                ToastUtils.instance().showTextToast(R.string.personal_info_change_fail);
            }
        } else {
            ToastUtils.instance().showTextToast(R.string.personal_info_change_fail);
        }
    }

    private void sendNetRequestToChangeSex(final int sex) {
        // With no arguments set, nothing is sent: the dialog closes and the id goes straight to
        // the listener.
        if (competitionType == -1) {
            dismiss();
            if (onDialogButtonListener != null) {
                onDialogButtonListener.onClickButton(sex);
            }
            return;
        }
        Observable
                .just(sex)
                .map(new Function<Integer, Result>() {
                    @Override
                    public Result apply(@NonNull Integer integer) throws Exception {
                        // Competition path: saves the sex as field 6 of the competition profile
                        // and, on code 0, writes currentSelected into the local record, so the
                        // cache changes only after the server accepts.
                        if (isCompetetionType()) {
                            Result result = HttpApiMyMiracle.ins().changeMiracleUserInfo(competitionType, 6, String.valueOf(integer));
                            if (result != null && result.getCode() == 0) {
                                MiracleUserInfoBean bean = new MiracleUserInfoBean();
                                bean.setGender(currentSelected);
                                bean.setDesc("-1");
                                bean.setCompetitionType(competitionType);
                                DAOFactory.getMiracleUserDAO().addOrUpdateMiracleUser(bean);
                            }
                            return result;

                        } else {
                            // Reached for type 0 or for types that isAkblCompeteType accepts; only
                            // the sex argument carries a value.
                            return new HttpHelper().getOrSetPersonalEditInfo(false,"", integer,"","","","");
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        // The progress dialog is shown on subscribe and closed in both onNext and
                        // onError; an error shows no message and leaves this dialog open.
                        VivaApplication.config.showDialogP(R.string.login_loading, getActivity());
                    }

                    @Override
                    public void onNext(@NonNull Result result) {
                        VivaApplication.config.dismissDialogP();
                        parseResult(result);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        VivaApplication.config.dismissDialogP();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private boolean isCompetetionType() {
        // True for every type except 0 and those isAkblCompeteType accepts, including -1, so a
        // dialog opened without arguments also lists only two rows.
        return competitionType != 0 && !CompeteConfig.isAkblCompeteType(competitionType);
    }


    public interface OnDialogButtonListener {
        /**
         * Receives the chosen sex id, not the list position.
         */
        void onClickButton(int sex);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sets the width to 287dp with wrapped height; this is done in onStart, once the dialog's
        // window has been created.
        getDialog().getWindow().setLayout(AndroidUtil.dip2px(getActivity(), 287), ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
