package viva.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import viva.reader.R;
import viva.reader.app.VivaApplication;

/** Messages: the page asked for opens, badges show the counts, "clean all" clears them. */
@RunWith(RobolectricTestRunner.class)
public class MessagesActivityTest {

	@Test
	public void systemPageOpensAndCleanAllClearsTheBadges() {
		MessagesActivity messages = Robolectric.buildActivity(MessagesActivity.class,
				new Intent().putExtra("FROM", 1)).setup().get();
		ShadowLooper.idleMainLooper();
		ViewPager pager = messages.findViewById(R.id.message_vp);
		assertEquals(1, pager.getCurrentItem());
		assertTrue(((RadioButton) messages.findViewById(R.id.message_system_rb)).isChecked());

		VivaApplication.config.setDynamicMessageCount(99);
		VivaApplication.config.setSysMsgCount(100);
		messages.setMsgNum();
		assertEquals("99", ((TextView) messages.findViewById(R.id.message_topic_num)).getText().toString());
		assertEquals("99+", ((TextView) messages.findViewById(R.id.message_sys_num)).getText().toString());
		View cleanAll = messages.findViewById(R.id.message_clean_all);
		assertTrue(cleanAll.isClickable());

		cleanAll.performClick();
		assertEquals(0, VivaApplication.config.getSysMsgCount() + VivaApplication.config.getDynamicMessageCount());
		assertEquals(View.GONE, messages.findViewById(R.id.message_topic_num).getVisibility());
		assertEquals(View.GONE, messages.findViewById(R.id.message_sys_num).getVisibility());
		assertFalse(cleanAll.isClickable());

		messages.findViewById(R.id.message_topic_rb).performClick();
		assertEquals(0, pager.getCurrentItem());
	}
}
