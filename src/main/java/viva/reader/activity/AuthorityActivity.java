/*
 * Collects a count from a spinner and a reason of up to 200 characters, then submits both through
 * an AsyncTask as a form-encoded string. The text watcher keeps a live character counter and
 * toggles the submit button's selected state. A zero result code shows a success toast and closes
 * the screen; any other code shows a failure toast.
 */
package viva.reader.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import viva.reader.R;
import viva.reader.network.HttpHelper;
import viva.reader.network.Result;
import viva.reader.util.AppUtil;
import viva.reader.widget.ToastUtils;

/**
 * 申请增加权限页
 */
public class AuthorityActivity extends BaseFragmentActivity implements
		OnClickListener, TextWatcher {
	private TextView authority_submit;
	private TextView authority_input_count;
	private EditText authority_reason;
	private Spinner authority_spinner;
	/**
	 * Spinner choices, sent as their labels except the last, which is sent as -1.
	 */
	private String options[] = { "5", "10", "20", "50", "无限制" };
	private static final int MAX_TEXT_LENGTH = 200;
	/**
	 * Static, so it outlives the activity and is reset in onCreate; it holds the latest length of
	 * the reason text.
	 */
	private static int COUNT;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		COUNT = 0;
		setContentView(R.layout.activity_authority);
		findViewById(R.id.authority_back).setOnClickListener(this);
		authority_submit = (TextView) findViewById(R.id.authority_submit);
		// Tapping the surrounding layout opens the spinner's dropdown.
		findViewById(R.id.authority_layout).setOnClickListener(this);
		authority_input_count = (TextView) findViewById(R.id.authority_input_count);
		authority_input_count.setText("0 / 200");
		authority_reason = (EditText) findViewById(R.id.authority_reason);
		authority_reason.addTextChangedListener(this);
		authority_submit.setOnClickListener(this);
		authority_submit.setSelected(false);
		authority_spinner = (Spinner) findViewById(R.id.authority_spinner);
		ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this,
				R.layout.fragment_vote_spinner_text, options);
		spinnerAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		authority_spinner.setAdapter(spinnerAdapter);
	}

	public static void invoke(Context context) {
		context.startActivity(new Intent(context, AuthorityActivity.class));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.authority_back:
			finish();
			break;
		case R.id.authority_submit:
			// Each tap starts a new HttpTask through AppUtil.startTask.
			AppUtil.startTask(new HttpTask());
			break;
		case R.id.authority_layout:
			authority_spinner.performClick();
			break;

		default:
			break;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// 以输入框当前的实际字数计数
		COUNT = s.length();
		authority_input_count.setText(COUNT + " / " + MAX_TEXT_LENGTH);
		// Warns on every change that leaves the text at 200 characters or more, for example when
		// typing the 200th character.
		if (COUNT >= MAX_TEXT_LENGTH) {
			ToastUtils.instance().showTextToast(this,
					R.string.apply_input_out_of_max);
		}
		// Submit appears selected only while the reason is non-empty.
		if (COUNT > 0) {
			authority_submit.setSelected(true);
		} else if (COUNT <= 0) {
			authority_submit.setSelected(false);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	class HttpTask extends AsyncTask<Void, Void, Result<Void>> {
		StringBuilder params;

		/**
		 * Parameters are built here on the UI thread because they read the spinner and the edit
		 * text, which doInBackground must not touch.
		 */
		@Override
		protected void onPreExecute() {
			params = new StringBuilder();
			String spinnerStr = authority_spinner.getSelectedItem().toString();
			if (spinnerStr.equals("无限制"))
				spinnerStr = "-1";
			// The reason is percent-encoded with Uri.encode so that & or = cannot split the body.
			// For example, count 10 and reason a&b give count=10&reason=a%26b.
			params.append("count=").append(spinnerStr).append("&reason=")
					.append(Uri.encode(authority_reason.getText().toString()));
		}

		@Override
		protected Result<Void> doInBackground(Void... p) {
			HttpHelper httpHelper = new HttpHelper();
			return httpHelper.submitAuth(params.toString());
		}

		@Override
		protected void onPostExecute(Result<Void> result) {
			// Code 0 means success: toast and close. Any other code keeps the screen open so the
			// user can submit again.
			if (result.getCode() == 0) {
				ToastUtils.instance().showTextToast(
						R.string.apply_submit_success);
				finish();

			} else {
				ToastUtils.instance().showTextToast(R.string.apply_submit_fail);
			}
			params.setLength(0);
		}
	}
}
