package viva.reader.home.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import viva.reader.R;
import viva.reader.activity.BaseFragmentActivity;
import viva.reader.home.fragment.DaySignSubmitFragment;
import viva.reader.home.fragment.MyCalendarlistFragment;
import viva.reader.util.AppUtil;

/**
 * Hosts the calendar signs: the list of daily signs (top bar -1), over it all users'
 * contributions (DaySignSubmitFragment personal 0, bar 0) and over those the user's own
 * (personal 1, bar 1). Each contribution list, when it goes, sets the bar of the one below.
 */
public class CalenderSignContainerActivity extends BaseFragmentActivity implements View.OnClickListener {
	private TextView titleView;
	private TextView rightView;
	/**
	 * What the right button does: 0 opens the user's own contributions, 1 creates a sign, and
	 * anything else hides it.
	 */
	private int barType = -1;

	/**
	 * @param type -1 opens the list of daily signs, 0 or 1 the contributions of all or of the user
	 */
	public static void invoke(Context context, int type) {
		Intent intent = new Intent(context, CalenderSignContainerActivity.class);
		intent.putExtra("type", type);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calender_sign_container);
		titleView = (TextView) findViewById(R.id.calender_sign_title);
		rightView = (TextView) findViewById(R.id.calender_sign_right);
		findViewById(R.id.calender_sign_back).setOnClickListener(this);
		rightView.setOnClickListener(this);

		// A missing extra, or any negative type, opens the list of daily signs.
		int type = getIntent().getIntExtra("type", -1);
		if (type < 0) {
			AppUtil.replaceFrament_NoAnimation(R.id.calender_sign_container, getSupportFragmentManager(), MyCalendarlistFragment.invoke(), false);
			changeTopBarView(-1);
		} else {
			replaceDaySignSubmitFragment(type, false);
		}
	}

	/**
	 * Shows the contributions, of all users (personal 0) or of the user (1). Kept on the back
	 * stack, the list is laid over the one below, which stays, so that only the list leaving
	 * resets the bar.
	 */
	public void replaceDaySignSubmitFragment(int personal, boolean addToBackStack) {
		// Added over the current list and kept on the back stack, so back returns to it; otherwise
		// the container's content is replaced and nothing is stacked.
		if (addToBackStack) {
			AppUtil.addFrament(R.id.calender_sign_container, getSupportFragmentManager(), DaySignSubmitFragment.invoke(personal), true);
		} else {
			AppUtil.replaceFrament_NoAnimation(R.id.calender_sign_container, getSupportFragmentManager(), DaySignSubmitFragment.invoke(personal), false);
		}
		changeTopBarView(personal);
	}

	public void changeTopBarView(int type) {
		// Stored first, since onClick decides by barType alone.
		barType = type;
		switch (type) {
			case 0:
				titleView.setText("日签投稿");
				rightView.setText("我的投稿");
				rightView.setVisibility(View.VISIBLE);
				break;
			case 1:
				titleView.setText("我的投稿");
				rightView.setText("投稿");
				rightView.setVisibility(View.VISIBLE);
				break;
			// Any type other than 0 or 1, such as -1, gets the daily-sign bar.
			default:
				titleView.setText("日签");
				rightView.setVisibility(View.GONE);
				break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.calender_sign_back:
				onBackPressed();
				break;
			case R.id.calender_sign_right:
				if (barType == 0) {
					replaceDaySignSubmitFragment(1, true);
				} else if (barType == 1) {
					CreateCalenderSignActivity.invoke(this, true);
				}
				break;
		}
	}
}
