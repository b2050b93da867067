/*
 * Checks that the record set text editor, started for a result with an old title, hands the edited
 * text back under the "content" extra once confirmed.
 */
package viva.reader.recordset.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import viva.reader.R;

/** The editor of a record set's title or description. */
@RunWith(RobolectricTestRunner.class)
public class RecordSetEditextCommentActivityTest {

	/** The text edited and confirmed returns as a result to the screen that opened the editor. */
	@Test
	public void confirmedTextReturnsToTheScreenThatOpenedTheEditor() {
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		RecordSetEditextCommentActivity.newInstance(caller, "旧标题", true);
		ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
		// A negative request code would start the editor as a plain activity, and no result would
		// come back.
		assertTrue("started for a result", started.requestCode >= 0);
		// The editor is built from the very intent the caller started, so its extras, the old
		// title and the flag, reach it.
		RecordSetEditextCommentActivity editor = Robolectric.buildActivity(RecordSetEditextCommentActivity.class, started.intent).setup().get();
		((TextView) editor.findViewById(R.id.comment_editext)).setText("新标题");
		// The confirm view must set the result intent itself; no finish or back press is simulated
		// before it is read.
		editor.findViewById(R.id.comment_input).performClick();
		assertEquals("新标题", shadowOf(editor).getResultIntent().getStringExtra("content"));
	}
}
