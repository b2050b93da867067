/*
 * Binds one assistant entry, a name and a phone number held in two edit fields, to a bind or
 * unbind action. The child views are looked up once inflation from XML finishes, so setData must
 * come after that. The click handler calls back into the hosting settings activity by casting the
 * context, so this view only works inside that activity.
 */
package viva.reader.classlive.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import viva.reader.R;
import viva.reader.classlive.activity.ClassAssisTantSettingActivty;
import viva.reader.classlive.bean.ClassAssisTantItemBean;

public class ClassAssistantSetingItemView extends LinearLayout {

    private TextView textView;
    private EditText editText;
    private EditText editText1;
    public ClassAssistantSetingItemView(Context context) {
        super(context);
    }

    public ClassAssistantSetingItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ClassAssistantSetingItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Skips the view lookups in the layout editor preview. Outside the editor the three fields are
     * filled here, and setData depends on them.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (isInEditMode()){
            return;
        }
        editText = (EditText) findViewById(R.id.class_assistant_bottom_edittext1);
        editText1 = (EditText) findViewById(R.id.class_assistant_bottom_edittext2);
        textView = (TextView) findViewById(R.id.class_assistant_bind);
    }

    public void setData(final ClassAssisTantItemBean bean){
        if (bean == null){
            return;
        }
        editText.setText(bean.getName());
        editText1.setText(bean.getTel());
        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A bind value of 0 binds using whatever the user has typed at click time and
                // passes -1 as the id. Any other value unbinds the bean's stored id and sends no
                // name or phone.
                if (bean.bind == 0){
                    ((ClassAssisTantSettingActivty)getContext()).bindData(true, editText.getText().toString(), editText1.getText().toString(), -1L);
                }else{
                    ((ClassAssisTantSettingActivty)getContext()).bindData(false, null, null, bean.getId());
                }
            }
        });
        setBindStatus(bean.bind == 1);
    }

    /**
     * true shows the unbind label and false shows the bind label.
     */
    public void setBindStatus(boolean isBind){
        textView.setText(isBind ? "解除绑定" : "绑定");
    }
}
