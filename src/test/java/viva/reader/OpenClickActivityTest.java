/*
 * Builds OpenClickActivity from an intent whose JMessageExtra holds a push message as JSON. It
 * then checks that the activity it starts is ArticleActivity, carrying the article id from the
 * message.
 */
package viva.reader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import viva.reader.activity.ArticleActivity;

/** A push message's tap: the push client opens OpenClickActivity with the message, which opens what it names. */
@RunWith(RobolectricTestRunner.class)
public class OpenClickActivityTest {

	@Test
	public void articleMessageOpensTheArticle() {
		// Both url and id in n_extras are 1001, so the expected article_id "1001" does not show
		// which field the id is taken from.
		Intent tap = new Intent().setClassName(RuntimeEnvironment.getApplication(), OpenClickActivity.class.getName())
				.putExtra("JMessageExtra", "{msg_id:'m1',rom_type:0,n_title:'春日江南',n_content:'古镇的慢生活',"
						+ "n_extras:{action:101,url:'1001',stypeid:1,tid:0,id:1001,title:'春日江南'}}");
		// setup() runs create, start and resume, so the message is handled before the started
		// intent is read.
		Activity click = Robolectric.buildActivity(OpenClickActivity.class, tap).setup().get();
		Intent article = shadowOf(click).getNextStartedActivity();
		assertEquals(ArticleActivity.class.getName(), article.getComponent().getClassName());
		assertEquals("1001", article.getStringExtra("article_id"));
	}
}
