/*
 * Makes the host activity's shared title button visible with the left-button background and the
 * my-contribution title, then returns a freshly inflated static layout; no data is loaded or
 * bound.
 */
package viva.reader.fragment.me;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import viva.reader.R;
import viva.reader.fragment.BaseFragment;

public class MyContributeFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Button titleButton = (Button) getActivity().findViewById(R.id.me_title);
	    titleButton.setBackgroundResource(R.drawable.my_activity_left_btn);
	    titleButton.setText(R.string.setting_my_contribute_title);
	    titleButton.setVisibility(View.VISIBLE);
		return LayoutInflater.from(getActivity()).inflate(R.layout.fragment_my_contribute, null);
	}

}
