/*
 * Parses one line message two ways: directly into a LineAction, and through ReportPatternShapes,
 * which wraps it with a report sequence number and turns it into drawing events or back into JSON.
 * The tests trace a wire scale of 150 to 1.5 and back to 150, and each message field to its
 * getter.
 */
package com.tencent.boardsdk.board.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.tencent.boardsdk.board.action.LineAction;
import com.tencent.boardsdk.board.action.NormalShapeAction;
import com.tencent.boardsdk.utils.LogUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Whiteboard line, rectangle and circle messages read from the wire. */
@RunWith(RobolectricTestRunner.class)
public class ReportPatternShapesTest {

	/**
	 * colorRGBA 255, scale 150 and hidden 1 are the values the tests trace into a color, a scale
	 * factor and the enabled flag.
	 */
	private static final String LINE = "{\"uid\":\"u1\",\"time\":7,\"colorRGBA\":255,\"width\":30,\"scale\":150,\"hidden\":1,"
			+ "\"updateTime\":9,\"beginPoint\":{\"seq\":11,\"x\":100,\"y\":200},\"endPoint\":{\"seq\":12,\"x\":300,\"y\":400}}";

	/**
	 * Puts LINE as a string under "content", beside the report's own seq 5.
	 */
	private static JSONObject report() throws Exception {
		return new JSONObject().put("seq", 5).put("content", LINE);
	}

	@Before
	public void setUp() {
		LogUtil.setEnableReport(false);
	}

	@Test
	public void aScaleOfOneAndAHalfIsKept() throws Exception {
		LineAction action = new LineAction();
		action.initFromJsonData(new JSONObject(LINE));
		// A wire scale of 150 becomes 1.5f, compared with zero tolerance.
		assertEquals(1.5f, action.getScale(), 0f);
		ReportPatternShapes shape = new ReportPatternShapes("addPatternLine", report());
		assertEquals(150, shape.toJson().getJSONObject("content").getInt("scale"));
	}

	@Test
	public void aReceivedLineBecomesTheSameLineAction() throws Exception {
		NormalShapeAction line = (NormalShapeAction) new ReportPatternShapes("addPatternLine", report()).toEvents().get(0);
		assertEquals(11, line.getSeq());
		// 255 in RGBA order is red, green and blue 0 with alpha 255, which as an Android ARGB int
		// is 0xFF000000, opaque black.
		assertEquals(0xFF000000, line.getColor());
		assertEquals(30, line.getSize());
		assertEquals(1.5f, line.getScale(), 0f);
		// The timestamp comes from the message's "time" of 7, not its updateTime of 9.
		assertEquals(7, line.getTimestamp2());
		assertEquals(200, line.getStartPoint().getY());
		assertEquals(12, line.getEndPoint().getSeq());
		assertEquals(300, line.getEndPoint().getX());
		assertEquals("u1", line.getIdentifier());
		// hidden 1 makes the action disabled.
		assertFalse(line.isEnabled());
	}
}
