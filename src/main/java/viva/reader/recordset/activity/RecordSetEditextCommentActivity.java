/*
 * Shows a full-screen editor for a record set title or description and hands the typed text back
 * to the activity that started it. newInstance starts it for a result with the current text and a
 * title flag. onCreate picks a 15 or 50 character limit from that flag, preloads the text and
 * focuses the input. The nested listeners each hold the activity: they keep a character counter
 * current, close the editor on back or an outside tap, and on confirm return the text with the
 * flag. The close paths end in finish, which hides the keyboard first.
 */
package viva.reader.recordset.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import viva.reader.R;
import viva.reader.activity.BaseFragmentActivity;
import viva.reader.util.AndroidUtil;
import viva.reader.util.AppUtil;
import viva.reader.util.StringUtil;
import viva.reader.widget.CommentEditTextView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

public class RecordSetEditextCommentActivity extends BaseFragmentActivity{

	private RelativeLayout commentLayout;
	private CommentEditTextView commentEditText;
	private LinearLayout rootView;
	TextView fontNumView;
	TextView commentInputView;
	/**
	 * Set once from the "isTitle" extra; it picks the limit for both the input filter and the
	 * counter text, so those two numbers must stay equal.
	 */
	boolean isTitle;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature has to be requested before setContentView; the zero transitions
		// suppress the opening animation.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		overridePendingTransition(0, 0);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recordset_edittext_comment);
		
		Intent intent = getIntent();

		String content = intent.getStringExtra("content");
		// A missing extra means description mode with the 50 character limit.
		isTitle = intent.getBooleanExtra("isTitle", false);
		
		commentEditText = (CommentEditTextView) findViewById(R.id.comment_editext);
		fontNumView = (TextView) findViewById(R.id.comment_font_num);
		rootView = (LinearLayout) findViewById(R.id.root_view);
		commentLayout = (RelativeLayout) findViewById(R.id.comment_layout);
		commentInputView = (TextView) findViewById(R.id.comment_input);

		commentInputView.setBackgroundResource(R.drawable.article_comment_change_input);
		commentInputView.setEnabled(true);
		
		commentEditText.setCmEdTextViewInterface(new CommentInterfaceListener(this));
		commentEditText.addTextChangedListener(new CommentTextWatcher(this));
		rootView.setOnClickListener(new RootClickListener(this));
		commentInputView.setOnClickListener(new InputClickListener(this));
		// Every view but the edit text is made non-focusable, so the requestFocus below lands on
		// the input and the confirm button can't take focus from it.
		commentInputView.setFocusable(false);
		commentInputView.setFocusableInTouchMode(false);
		commentInputView.clearFocus();
		rootView.setFocusable(false);
		rootView.setFocusableInTouchMode(false);
		rootView.clearFocus();
		commentLayout.setFocusable(false);
		commentLayout.setFocusableInTouchMode(false);
		commentLayout.clearFocus();
		
		if (isTitle) {
			Resources res = getResources();
			commentEditText.setHint(res.getString(R.string.record_set_edittext_hint_title));
			// The counter reads 0 here; if content is preloaded below, setText fires the text
			// watcher, which replaces this with the real length.
			commentEditText.setFilters( new InputFilter[] {new InputFilter.LengthFilter(15)});
			fontNumView.setText(String.format(getString(R.string.record_set_edittext_font_num), "0", "15"));
		} else {
			Resources res = getResources();
			commentEditText.setHint(res.getString(R.string.record_set_edittext_hint_desc));
			commentEditText.setFilters( new InputFilter[] {new InputFilter.LengthFilter(50)});
			fontNumView.setText(String.format(getString(R.string.record_set_edittext_font_num), "0", "50"));
		}
		if (!StringUtil.isEmpty(content)) {
			// Runs after the filter and watcher are attached, so longer preloaded text is cut to
			// the limit and counted: a 20 character title becomes 15 and reads 15 of 15.
			commentEditText.setText(content);
			// Caret goes to the end of the text as it stands after the filter has cut it.
			commentEditText.setSelection(commentEditText.getText().length());
		} 
		commentEditText.setFocusable(true);
		commentEditText.setFocusableInTouchMode(true);
		commentEditText.requestFocus();

		AppUtil.showBlackBackground(this);
	}
	
	

	@Override
	public void finish() {
		// The keyboard is hidden before super.finish, while the edit text is still in place; the
		// zero transition after it drops the closing animation.
		AndroidUtil.hideSoftInput(this, commentEditText);
		super.finish();
		overridePendingTransition(0, 0);
	}
	
	
	@Override
	public void onBackPressed() {
		// Default back handling calls finish, so this path also hides the keyboard.
		super.onBackPressed();
	}



	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		rootView.setBackgroundColor(0);
		// setBackground exists only from API 16, hence the version check; setBackgroundResource(0)
		// clears the background on every version.
		if (AppUtil.hasJellyBean()) {
			commentLayout.setBackground(null);
		}
		commentLayout.setBackgroundResource(0);
		commentEditText.setCmEdTextViewInterface(null);
		commentEditText.addTextChangedListener(null);
		commentLayout.setOnClickListener(null);
		rootView.setOnClickListener(null);
	}



	/** The request code under which the confirmed text returns to the starting activity. */
	public static final int REQUEST_CODE = 1;

	/**
	 * Starts the editor from an activity for its result; a null content opens it empty, and isTitle
	 * selects the 15 or 50 character limit.
	 */
	public static void newInstance(Context context, String content, boolean isTitle) {
		// The context must be an Activity, because it is cast to one to start for a result; any
		// other Context throws ClassCastException at the cast.
		Intent intent = new Intent(context, RecordSetEditextCommentActivity.class);
		intent.putExtra("content", content);
		intent.putExtra("isTitle", isTitle);
		((Activity) context).startActivityForResult(intent, REQUEST_CODE);
	}

	/** Back pressed while the keyboard shows: leaves the editor. */
	static class CommentInterfaceListener implements CommentEditTextView.CmEdTextViewInterface {
		private final RecordSetEditextCommentActivity activity;

		CommentInterfaceListener(RecordSetEditextCommentActivity activity) {
			this.activity = activity;
		}

		@Override
		public void back(boolean status) {
			// Only a true status closes the editor; false is ignored.
			if (status) {
				activity.finish();
			}
		}
	}

	/** Keeps the "n of limit" counter in step with the text. */
	static class CommentTextWatcher implements TextWatcher {
		private final RecordSetEditextCommentActivity activity;

		CommentTextWatcher(RecordSetEditextCommentActivity activity) {
			this.activity = activity;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Rebuilds the counter from the current length on each change, e.g. seven characters
			// in title mode formats "7" and "15"; the limit strings mirror the ones in onCreate.
			activity.fontNumView.setText(String.format(activity.getString(R.string.record_set_edittext_font_num),
					String.valueOf(s.length()), activity.isTitle ? "15" : "50"));
		}
	}

	/** A tap outside the input closes the editor without saving. */
	static class RootClickListener implements View.OnClickListener {
		private final RecordSetEditextCommentActivity activity;

		RootClickListener(RecordSetEditextCommentActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// No setResult is called here, so the caller gets RESULT_CANCELED with no data.
			activity.finish();
		}
	}

	/** Confirms: returns the text ("content", with "isTitle") as the result and closes. */
	static class InputClickListener implements View.OnClickListener {
		private final RecordSetEditextCommentActivity activity;

		InputClickListener(RecordSetEditextCommentActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			Intent data = new Intent();
			// The text is read at tap time and is already within the filter's limit; an empty
			// field still returns RESULT_OK with an empty string.
			data.putExtra("content", activity.commentEditText.getText().toString());
			data.putExtra("isTitle", activity.isTitle);
			activity.setResult(RESULT_OK, data);
			activity.finish();
		}
	}
}
