/*
 * Checks that a raise-hand message built by getMessage parses back to its type and the start
 * value, and that getValue(true) reads back as the close value. It also checks how getData treats
 * empty text, plain text and JSON without a type.
 */
package viva.reader.classlive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Classroom room messages (raise hand, open live, status): built and read back; bad text is dropped. */
@RunWith(RobolectricTestRunner.class)
public class SendMessageUtilTest {

	@Test
	public void raiseHandRoundTripsAndBadTextIsDropped() {
		String raise = SendMessageUtil.getMessage(SendMessageUtil.RAISEHAND, SendMessageUtil.getValue(false));
		SendMessageUtil read = SendMessageUtil.getData(raise);
		assertEquals(SendMessageUtil.RAISEHAND, read.type);
		assertEquals(SendMessageUtil.VALUE_START, read.value);
		assertEquals(SendMessageUtil.VALUE_CLOSE,
				SendMessageUtil.getData(SendMessageUtil.getMessage(SendMessageUtil.OPENLIVE, SendMessageUtil.getValue(true))).value);

		// Empty or non-JSON text gives null, while valid JSON lacking a type still parses, with an
		// empty type.
		assertNull(SendMessageUtil.getData(""));
		assertNull(SendMessageUtil.getData("raisehand"));
		assertEquals("", SendMessageUtil.getData("{\"data\":{\"value\":1}}").type);
	}
}
