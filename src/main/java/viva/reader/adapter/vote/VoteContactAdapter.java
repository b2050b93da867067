/*
 * Builds one list row for each input field of a vote's contact form and picks a layout from the
 * field's type: a text box for types 1 and 5, a radio group for type 2, and a spinner for types 3
 * and 4. Answers are kept in contactMap, keyed by row position, so a recycled row can show the
 * right answer again when it is rebound. spannerMap holds the extra state needed to restore radio
 * and spinner rows. Every user change first updates these maps and then calls
 * voteFragment.setButtonState with the fragment's vote button, so the fragment can react to the
 * new answers.
 */
package viva.reader.adapter.vote;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.Spinner;

import java.util.HashMap;

import viva.reader.R;
import viva.reader.fragment.vote.VoteFragment;
import viva.reader.meta.vote.VoteInputModel;
import viva.reader.meta.vote.VoteTitleModel;

public class VoteContactAdapter extends BaseAdapter{
	private Context context;
	private VoteTitleModel voteTitleModel;
	/**
	 * Maps a row position to that row's current answer text. A text row removes its entry when the
	 * text is emptied, so a null lookup means the row has no answer.
	 */
	public HashMap<Integer, String> contactMap;
	private VoteFragment voteFragment;
	/**
	 * For type 2 rows this holds the checked RadioButton's view id; for spinner rows it holds the
	 * selected item index. The meaning of a value depends on the row's type.
	 */
	private HashMap<Integer, Integer> spannerMap;

	public VoteContactAdapter(Context context,VoteTitleModel voteTitleModel,VoteFragment voteFragment){
		this.context=context;
		this.voteTitleModel=voteTitleModel;
		contactMap=new HashMap<Integer, String>();
		spannerMap=new HashMap<Integer,Integer>();
		this.voteFragment=voteFragment;
	}
	@Override
	public int getCount() {
		// There is one row per VoteInputModel, so the input title model and its list must be set
		// before the list asks for a count.
		return voteTitleModel.getVoteInputTitleModel().getVoteInputModels().size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Types 1 and 5 share the text template and types 3 and 4 share the spinner template. Any
		// other type returns the convertView that was passed in, unchanged.
		switch (voteTitleModel.getVoteInputTitleModel().getVoteInputModels().get(position).getType()) {
		case 1:
			convertView=getView01(position, convertView, parent);
			break;
		case 2:
			convertView=getView02(position, convertView, parent);
			break;
		case 3:
			convertView=getView03(position, convertView, parent);
			break;
		case 4:
			convertView=getView03(position, convertView, parent);
			break;
		case 5:
			convertView=getView01(position, convertView, parent);
			break;
		}
		return convertView;
	}
	public View getView01(final int position, View convertView, ViewGroup arg2) {
		Item01 item01;
		// A recycled view is reused only when its root id is this template's id. A row first built
		// from another template has a different id, so a new layout is inflated for it.
		if (convertView==null||convertView.getId()!=R.id.vote_contact_template01_layout) {
			item01=new Item01();
			convertView=LayoutInflater.from(context).inflate(R.layout.fragment_vote_contact_template01, null);
			item01.vote_contact_template01_edittext=(EditText)convertView.findViewById(R.id.vote_contact_template01_edittext);
			convertView.setTag(item01);
		}else {
			item01=(Item01)convertView.getTag();
		}
		final VoteInputModel voteInputModel=voteTitleModel.getVoteInputTitleModel().getVoteInputModels().get(position);
		// The verify code picks the keyboard: 2 gives email, 1 gives phone, 6 gives postal
		// address, 3 gives URI, and 4 and 5 both give numbers. Any other code keeps the input type
		// the recycled view already had.
		if (voteInputModel.getVerify()==2) {
			item01.vote_contact_template01_edittext.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		}else if (voteInputModel.getVerify()==4) {
			item01.vote_contact_template01_edittext.setInputType(InputType.TYPE_CLASS_NUMBER);
		}else if (voteInputModel.getVerify()==1) {
			item01.vote_contact_template01_edittext.setInputType(InputType.TYPE_CLASS_PHONE);
		}else if (voteInputModel.getVerify()==6) {
			item01.vote_contact_template01_edittext.setInputType(InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS);
		}else if (voteInputModel.getVerify()==3) {
			item01.vote_contact_template01_edittext.setInputType(InputType.TYPE_TEXT_VARIATION_URI);
		}else if (voteInputModel.getVerify()==5) {
			item01.vote_contact_template01_edittext.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
		// The length filter replaces any filters left from an earlier bind and caps the text at
		// getMaxLen characters.
		item01.vote_contact_template01_edittext.setFilters(new InputFilter[]{
			new InputFilter.LengthFilter(voteInputModel.getMaxLen())	
		});
		// The old watcher must be removed before setText below. Otherwise restoring this row's
		// text would fire the watcher from the row's earlier position and write this text into
		// that position's entry.
		if (item01.textWatcher!=null) {
			item01.vote_contact_template01_edittext.removeTextChangedListener(item01.textWatcher);
		}
		// If no answer is saved, the box is cleared and the field's getDisp text is shown as the
		// hint. If an answer is saved, it is put back.
		if (contactMap.get(position)==null) {
			item01.vote_contact_template01_edittext.setText("");
			item01.vote_contact_template01_edittext.setHint(voteInputModel.getDisp());
		}else {
			item01.vote_contact_template01_edittext.setText(contactMap.get(position));
		}
		final Item01 finalItem=item01;
		// A new watcher is added on every bind; the watcher from an earlier bind was removed
		// above.
		item01.textWatcher=new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Non-empty text is stored under this position. Empty text removes the entry, so
				// the row counts as unanswered again.
				if (!finalItem.vote_contact_template01_edittext.getText().toString().equals("")) {
					contactMap.put(position, finalItem.vote_contact_template01_edittext.getText().toString());
				}else {
					contactMap.remove(position);
				}
				voteFragment.setButtonState(voteFragment.voteButton);	
			}
		};
		item01.vote_contact_template01_edittext.addTextChangedListener(item01.textWatcher);
		
		return convertView;
	}
	public View getView02(final int position, View convertView, ViewGroup arg2) {
		Item02 item02;
		if (convertView==null||convertView.getId()!=R.id.vote_contact_template02_layout) {
			item02=new Item02();
			convertView=LayoutInflater.from(context).inflate(R.layout.fragment_vote_contact_template02, null);
			item02.radioGroup=(RadioGroup)convertView.findViewById(R.id.vote_radio_group);
			item02.radioButton1=(RadioButton)convertView.findViewById(R.id.vote_contact_radio1);
			item02.radioButton2=(RadioButton)convertView.findViewById(R.id.vote_contact_radio2);
			item02.radioButton3=(RadioButton)convertView.findViewById(R.id.vote_contact_radio3);
			item02.radioButton4=(RadioButton)convertView.findViewById(R.id.vote_contact_radio4);
			convertView.setTag(item02);
		}else {
			item02=(Item02)convertView.getTag();
		}
		VoteInputModel voteInputModel=voteTitleModel.getVoteInputTitleModel().getVoteInputModels().get(position);
		String value=voteInputModel.getValue();
		// The choices come from the value split on a literal '|'; the backslashes are needed
		// because split takes a regex. For example, "Yes|No" gives two options.
		String[] radioValue=value.split("\\|");
		// Restores or clears the checked button while no listener is set, so no listener left by
		// an earlier bind gets this change.
		item02.radioGroup.setOnCheckedChangeListener(null);
		// The saved value is a RadioButton id, so it is looked up inside this row's view.
		if (spannerMap.get(position)!=null) {
			RadioButton radioButton=(RadioButton) convertView.findViewById(spannerMap.get(position));
			radioButton.setChecked(true);
		}else {
			item02.radioGroup.clearCheck();
		}
		// Up to four options are shown and extra ones are dropped; an empty value still yields one
		// element, so radioButton1 always gets text. Buttons are made visible first, then those
		// without an option are hidden.
		item02.radioButton2.setVisibility(View.VISIBLE);
		item02.radioButton3.setVisibility(View.VISIBLE);
		item02.radioButton4.setVisibility(View.VISIBLE);
		switch (radioValue.length) {
		case 1:
			item02.radioButton1.setText(radioValue[0]);
			item02.radioButton2.setVisibility(View.GONE);
			item02.radioButton3.setVisibility(View.GONE);
			item02.radioButton4.setVisibility(View.GONE);
			break;
		case 2:
			item02.radioButton1.setText(radioValue[0]);
			item02.radioButton2.setText(radioValue[1]);
			item02.radioButton3.setVisibility(View.GONE);
			item02.radioButton4.setVisibility(View.GONE);
			break;
		case 3:
			item02.radioButton1.setText(radioValue[0]);
			item02.radioButton2.setText(radioValue[1]);
			item02.radioButton3.setText(radioValue[2]);
			item02.radioButton4.setVisibility(View.GONE);
			break;
		case 4:
			item02.radioButton1.setText(radioValue[0]);
			item02.radioButton2.setText(radioValue[1]);
			item02.radioButton3.setText(radioValue[2]);
			item02.radioButton4.setText(radioValue[3]);
			break;
		default:
			item02.radioButton1.setText(radioValue[0]);
			item02.radioButton2.setText(radioValue[1]);
			item02.radioButton3.setText(radioValue[2]);
			item02.radioButton4.setText(radioValue[3]);
			break;
		}
		// A check stores the chosen button's label as the answer and the button's id, so the same
		// button can be checked again on a later bind.
		item02.radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int c) {
				RadioButton radioButton=(RadioButton)radioGroup.findViewById(c);
				contactMap.put(position, radioButton.getText().toString());
				spannerMap.put(position, c);
				voteFragment.setButtonState(voteFragment.voteButton);	
			}
		});
		return convertView;
	}
	private View getView03(final int position, View convertView, ViewGroup arg2) {
		Item03 item03;
		if (convertView==null||convertView.getId()!=R.id.vote_contact_template03_layout) {
			item03=new Item03();
			convertView=LayoutInflater.from(context).inflate(R.layout.fragment_vote_contact_template03, null);
			item03.vote_contact_template03_spinner=(Spinner)convertView.findViewById(R.id.vote_contact_template03_spinner);
			convertView.setTag(item03);
		}else {
			item03=(Item03)convertView.getTag();
		}
		VoteInputModel voteInputModel=voteTitleModel.getVoteInputTitleModel().getVoteInputModels().get(position);
		String value=voteInputModel.getValue();
		String[] spannerValue=value.split("\\|");
		// A new ArrayAdapter is built on each bind from the value split on '|', so a recycled
		// spinner always shows this row's options.
		ArrayAdapter<String> spinnerAdapter=new ArrayAdapter<String>(context, R.layout.fragment_vote_spinner_text,spannerValue);
		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		item03.vote_contact_template03_spinner.setAdapter(spinnerAdapter);
		// The selection is restored only when an answer exists. The index is read from spannerMap,
		// which the listener below fills in together with contactMap.
		if (contactMap.get(position)!=null) {
			item03.vote_contact_template03_spinner.setSelection(spannerMap.get(position));
		}
		final Item03 finalItem0=item03;
		// Spinner can report its initial selection through onItemSelected as well, and that would
		// record the shown option as this row's answer without any user input.
		item03.vote_contact_template03_spinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view,
					int i, long l) {
				contactMap.put(position, finalItem0.vote_contact_template03_spinner.getSelectedItem().toString());
				spannerMap.put(position,finalItem0.vote_contact_template03_spinner.getSelectedItemPosition() );
				voteFragment.setButtonState(voteFragment.voteButton);
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
				
			}
		});
		return convertView;
	}

	
	/**
	 * Holds the radio group and its four buttons for reuse through the view tag.
	 */
	class Item02{
		RadioGroup radioGroup;
		RadioButton radioButton1;
		RadioButton radioButton2;
		RadioButton radioButton3;
		RadioButton radioButton4;
	}
	/**
	 * Holds the current watcher so the next bind of this view can remove it.
	 */
	class Item01{
		EditText vote_contact_template01_edittext;
		TextWatcher textWatcher;
	}
	class Item03{
		Spinner vote_contact_template03_spinner;
	}
}
