/*
 * Lets the user pick one of four report reasons and send a report about the item that the hosting
 * ReportActivity names. onCreate copies the item ids from that activity, and initView wires the
 * four reason buttons, submit and back to the single onClick handler, which records the chosen
 * reason in curSelected. Submit checks that a reason is chosen and the network is up, then starts
 * submitReport and closes the activity without waiting. submitReport builds a GET URL on an IO
 * thread and shows the outcome as a toast on the main thread.
 */
package viva.reader.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.Toast;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONObject;

import viva.reader.R;
import viva.reader.activity.ReportActivity;
import viva.reader.app.VivaApplication;
import viva.reader.network.DataUtil;
import viva.reader.network.HttpAddressUtil;
import viva.reader.network.HttpUtil;
import viva.reader.network.NetworkUtil;

public class ReportFragment extends BaseFragment implements View.OnClickListener {
    private RadioButton rbReportSex;
    private RadioButton rbReportFraud;
    private RadioButton rbReportAbuse;
    private RadioButton rbReportViolence;

    private String topicId;
    private String commentId;
    private String secCommentId;
    private String uid;
    boolean isLive;

    /**
     * Reason code sent as the reason parameter. -1 means nothing is chosen yet and blocks
     * submitting; 1 to 4 map to the sex, fraud, abuse and violence buttons in that order.
     */
    private int curSelected;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the host to be ReportActivity, or it throws ClassCastException. The
        // ids are copied once here, so later changes to the activity's fields are not seen.
        topicId = ((ReportActivity) getActivity()).topicId;
        commentId = ((ReportActivity) getActivity()).commentId;
        secCommentId = ((ReportActivity) getActivity()).secCommentId;
        uid = ((ReportActivity) getActivity()).uid;
        isLive =  ((ReportActivity) getActivity()).isLive;

    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return initView(inflater,container,savedInstanceState);
    }

    private View initView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_report, null);
        view.findViewById(R.id.report_submit).setOnClickListener(this);
        view.findViewById(R.id.back).setOnClickListener(this);

        rbReportSex = (RadioButton) view.findViewById(R.id.report_sex_rb);
        rbReportFraud = (RadioButton) view.findViewById(R.id.report_fraud_rb);
        rbReportAbuse = (RadioButton) view.findViewById(R.id.report_abuse_rb);
        rbReportViolence = (RadioButton) view.findViewById(R.id.report_violence_rb);
        rbReportSex.setOnClickListener(this);
        rbReportFraud.setOnClickListener(this);
        rbReportAbuse.setOnClickListener(this);
        rbReportViolence.setOnClickListener(this);

        // Reset each time the view is created, so a recreated view starts with no reason chosen
        // and submit shows the error toast until one is picked.
        curSelected =-1;
        rbReportSex.setChecked(false);

        return view;
    }

    @Override
    public void onClick(View v) {
        // Each reason branch both moves the highlight and sets the code, so curSelected always
        // matches the one checked button.
        switch (v.getId()) {
            case R.id.report_sex_rb:
                setViewState(rbReportSex);
                curSelected = 1;
                break;
            case R.id.report_fraud_rb:
                setViewState(rbReportFraud);
                curSelected = 2;
                break;
            case R.id.report_abuse_rb:
                setViewState(rbReportAbuse);
                curSelected = 3;
                break;
            case R.id.report_violence_rb:
                setViewState(rbReportViolence);
                curSelected = 4;
                break;
            case R.id.report_submit:
                // curSelected stays -1 until a reason button is clicked, so this is the no-reason
                // guard.
                if (curSelected < 0){
                    Toast.makeText(getActivity(),getResources().getString(R.string.report_reason_error), Toast.LENGTH_SHORT).show();
                }else {
                    if(NetworkUtil.isNetConnected(getActivity())) {
                        // submitReport only schedules the request, so the activity can finish at
                        // once. The request reads its fields later on the IO thread.
                        submitReport();
                        getActivity().finish();
                    }else{
                        Toast.makeText(getActivity(),getResources().getString(R.string.network_not_available), Toast.LENGTH_SHORT).show();
                    }

                }
                break;
            case R.id.back:
                getActivity().finish();
                break;
        }
    }

    /**
     * All four buttons are unchecked by hand before one is checked, so exactly one of them is
     * checked afterwards.
     */
    private void setViewState(RadioButton rb) {
        rbReportSex.setChecked(false);
        rbReportFraud.setChecked(false);
        rbReportAbuse.setChecked(false);
        rbReportViolence.setChecked(false);
        rb.setChecked(true);
        setViewTextColor(rb);
    }

    /**
     * Order matters: all four are first reset to the neutral color and only then is the chosen one
     * given the highlight color. Reversing it would leave the chosen button neutral.
     */
    private void setViewTextColor(RadioButton rb ){
        rbReportSex.setTextColor(Color.parseColor("#333333"));
        rbReportFraud.setTextColor(Color.parseColor("#333333"));
        rbReportAbuse.setTextColor(Color.parseColor("#333333"));
        rbReportViolence.setTextColor(Color.parseColor("#333333"));
        rb.setTextColor(Color.parseColor("#f03637"));

    }


    private void submitReport() {
        // The screen closes at once, so the request is not tied to it: it runs to its end and its
        // toasts use the application context.
        Observable.just("")
                .map(new Function<String, JSONObject>() {
                    @Override
                    public JSONObject apply(String s) throws Exception {
                        // The empty string from Observable.just only triggers this function.
                        // Because of subscribeOn below, URL building and the blocking request both
                        // run on Schedulers.io.
                        StringBuilder sb = new StringBuilder();
                        sb.append(HttpAddressUtil.instance().getHostUrl("report.json?", false));
                        sb.append(DataUtil.buildPublicParams(VivaApplication.getAppContext(), null, false));
                        // The target is picked by priority: second-level comment, then comment,
                        // then topic, then user. For example, secCommentId "s" and commentId "c"
                        // with isLive false give "&type=3&commentId=c&secondCommentId=s"; the same
                        // ids with isLive true give type 4.
                        if (!TextUtils.isEmpty(secCommentId)) {
                            if (isLive) {
                                sb.append("&type=4");
                                sb.append("&commentId=");
                                sb.append(commentId);
                                sb.append("&secondCommentId=");
                                sb.append(secCommentId);
                            } else {
                                sb.append("&type=3");
                                sb.append("&commentId=");
                                sb.append(commentId);
                                sb.append("&secondCommentId=");
                                sb.append(secCommentId);
                            }

                        } else if (!TextUtils.isEmpty(commentId)) {
                            // For a plain comment, live content is type 4 and other content is
                            // type 2, and no secondCommentId is added.
                            if (isLive) {
                                sb.append("&type=4");
                                sb.append("&commentId=");
                                sb.append(commentId);
                            } else {
                                sb.append("&type=2");
                                sb.append("&commentId=");
                                sb.append(commentId);
                            }
                        } else if (!TextUtils.isEmpty(topicId)) {
                            sb.append("&type=1");
                            sb.append("&objectId=");
                            sb.append(topicId);
                        } else if (!TextUtils.isEmpty(uid)) {
                            // Reached only when the three other ids are all empty; a user report
                            // uses type 5 with the uid as objectId.
                            sb.append("&type=5");
                            sb.append("&objectId=");
                            sb.append(uid);
                        }
                        // If every id is empty, no type or id is added and only the public params
                        // and the reason are sent. curSelected is read here, when the request
                        // actually runs.
                        sb.append("&reason=" + curSelected);
                        // An exception thrown in this function, and in RxJava 2 also a null
                        // result, goes to onError and its fail toast instead of onNext.
                        JSONObject jsonObject = HttpUtil.getGetData1(VivaApplication.getAppContext(), sb.toString(), null, false);
                        sb.setLength(0);
                        return jsonObject;
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<JSONObject>() {
                    @Override
                    public void onNext(JSONObject jsonObject) {
                        if(jsonObject != null){
                            // optInt returns 0 when "code" is missing or not numeric, so such a
                            // response counts as success. Any other code shows no toast.
                            int code = jsonObject.optInt("code");
                            if(code == 0){
                                Toast.makeText(VivaApplication.getAppContext(), R.string.topic_report_succeed, Toast.LENGTH_SHORT).show();
                            }
                        }else {
                            Toast.makeText(VivaApplication.getAppContext(), R.string.topic_report_fail, Toast.LENGTH_SHORT).show();
                        }

                    }
                    @Override
                    public void onError(Throwable e) {
                        // Any exception raised while building or sending the request lands here,
                        // so the user still sees the fail toast after the screen has closed.
                        Toast.makeText(VivaApplication.getAppContext(), R.string.topic_report_fail, Toast.LENGTH_SHORT).show();
                    }
                    @Override
                    public void onComplete() {

                    }
                });
    }
}
