/*
 * Displays the fixed activity_secret layout and closes when its back view is tapped; it keeps no
 * state and uses no presenter.
 */
package viva.reader.mine.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import viva.reader.R;
import viva.reader.base.BasePresenter;
import viva.reader.base.NewBaseFragmentActivity;

public class SecretActivity extends NewBaseFragmentActivity {
	public static void invoke(Context context) {
		Intent intent = new Intent(context, SecretActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_secret);

		// Finishing here returns to whatever screen called invoke.
		findViewById(R.id.activity_secret_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected BasePresenter getPresenter() {
		return null;
	}

	@Override
	protected void setStatusbarPaddingTop() {

	}
}
