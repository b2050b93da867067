/*
 * Shows a title-less dialog about a given URL, with two buttons, that the back key and taps
 * outside cannot close. Callers go through showView, which stores both listeners, passes the URL
 * as an argument and shows the dialog; onCreateView then reads the URL back in initData. Each
 * button dismisses the dialog before calling its listener, and the right button hands the URL to
 * its listener.
 */
package viva.reader.fragment.article;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import viva.reader.R;

public class QrCodeIdentifyDialog extends DialogFragment {
    private TextView tv;
    private Button btnLeft;
    private Button btnRight;
    private String url;

    /**
     * Returns a bare instance; the URL must still be supplied through showView, since initData
     * reads it from the arguments.
     */
    public static QrCodeIdentifyDialog newInstance(){
        return new QrCodeIdentifyDialog();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // requestFeature has to run before any content is added to the window, which is why it
        // comes first.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // 设置禁止返回键和外部取消
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.dialog_shape_1);
        View view = inflater.inflate(R.layout.dialog_qrcode_identify, container, false);
        // initData expects arguments set by showView; the url field it fills is read later when
        // the right button is clicked.
        initData();
        initView(view);
        return view;
    }
    private void initData() {
        Bundle bundle = getArguments();
        url = bundle.getString("url");
    }

    private void initView(View view){
        tv = (TextView) view.findViewById(R.id.tv_qrcode_identify_and_jump);
        btnLeft = (Button) view.findViewById(R.id.dialog_left_button);
        btnRight = (Button) view.findViewById(R.id.dialog_right_button);

        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before the callback, so the listener runs with the dialog already
                // closing.
                QrCodeIdentifyDialog.this.dismiss();
                if(onDialogLeftButtonListener != null){
                    onDialogLeftButtonListener.onClickLeftButton();
                }
            }
        });
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QrCodeIdentifyDialog.this.dismiss();
                if(onDialogRightButtonListener != null){
                    onDialogRightButtonListener.onClickRightButton(url);
                }
            }
        });

    }

    /**
     * Held only in fields, not in the arguments, so a recreated instance has null listeners and
     * its buttons just dismiss.
     */
    private OnDialogLeftButtonListener onDialogLeftButtonListener;
    private OnDialogRightButtonListener onDialogRightButtonListener;

    /**
     * Stores the listeners and sets the arguments before show, so onCreateView finds the URL;
     * "qrcode" is the fragment tag.
     */
    public synchronized void showView(FragmentManager fragmentManager, String url, OnDialogLeftButtonListener onDialogLeftButtonListener, OnDialogRightButtonListener onDialogRightButtonListener){
        this.onDialogLeftButtonListener = onDialogLeftButtonListener;
        this.onDialogRightButtonListener = onDialogRightButtonListener;
        Bundle bundle = new Bundle();
        bundle.putString("url",url);
        setArguments(bundle);
        show(fragmentManager,"qrcode");
    }

    public interface OnDialogLeftButtonListener {
        void onClickLeftButton();
    }

    public interface OnDialogRightButtonListener {
        void onClickRightButton(String url);
    }
}
