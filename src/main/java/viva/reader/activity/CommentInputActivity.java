/*
 * Provides a screen with a text box, a live character counter against MAX_TEXT_LENGTH, and cancel,
 * clear and commit buttons; commit runs HttpTask in the background and shows the server's message
 * in a toast, or a failure text when no result comes back.
 */
package viva.reader.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import viva.reader.R;
import viva.reader.network.HttpHelper;
import viva.reader.network.Result;
import viva.reader.util.AppUtil;
import viva.reader.widget.ToastUtils;

public class CommentInputActivity extends BaseFragmentActivity 
implements View.OnClickListener, TextWatcher {
	
	/**
	 * Appears as the limit in the counter label.
	 */
	private final static int MAX_TEXT_LENGTH = 200;
	private EditText mWordsEdit;
	private TextView mWordsLabel;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.comment_input_main);
        mWordsLabel = (TextView)findViewById(R.id.words_label);
        // The counter starts at zero before any text is typed.
        mWordsLabel.setText("0 / " + MAX_TEXT_LENGTH);
        mWordsEdit = (EditText)findViewById(R.id.words_edit);
        mWordsEdit.addTextChangedListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
        findViewById(R.id.commit).setOnClickListener(this);
        findViewById(R.id.clear).setOnClickListener(this);
    }

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.cancel:
			finish();
			break;
		case R.id.commit:
			commit();
			break;
		case R.id.clear:
			// Clearing the text fires onTextChanged, which resets the counter to zero.
			mWordsEdit.setText("");
			break;
		}
	}

	private void commit() {
		// The task takes no parameters, so an empty Void array is passed.
		AppUtil.startTask(new HttpTask(), new Void[0]);
	}
	
	class HttpTask extends AsyncTask<Void, Void, Result<String>> {

		@Override
		protected Result<String> doInBackground(Void... para) {
			return new HttpHelper().commitComment("20", "1", "testuser", "good", "", "", "", "", 1, null, 0, "", "", "");
		}

		@Override
		protected void onPostExecute(Result<String> result) {
			// A null result means the request produced nothing, so a fixed failure text is shown
			// instead of a server message.
			if (result != null) {
				ToastUtils.instance().showTextToast(result.getMsg());
			} else {
				ToastUtils.instance().showTextToast("commit fail");
			}
		}
	}
	
	@Override
	public void afterTextChanged(Editable text) {
		
	}

	@Override
	public void beforeTextChanged(CharSequence text, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence text, int start, int before,
			int count) {
		// show the whole text length, not just the size of this change
		mWordsLabel.setText(text.length() + " / " + MAX_TEXT_LENGTH);
	}
}
