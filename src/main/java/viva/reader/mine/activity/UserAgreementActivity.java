/*
 * Opens a static user-agreement screen from its layout, and its back button only finishes the
 * activity.
 */
package viva.reader.mine.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import viva.reader.R;
import viva.reader.base.BasePresenter;
import viva.reader.base.NewBaseFragmentActivity;

public class UserAgreementActivity extends NewBaseFragmentActivity {

    public static void invoke(Context context) {
        Intent intent = new Intent(context, UserAgreementActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_agreement);

        findViewById(R.id.activity_agreement_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected BasePresenter getPresenter() {
        // No presenter is used by this screen.
        return null;
    }

    /**
     * The empty body means this screen performs no status-bar padding step of its own.
     */
    @Override
    protected void setStatusbarPaddingTop() {
    }
}
