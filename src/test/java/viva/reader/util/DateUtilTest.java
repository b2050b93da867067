/*
 * Checks DateUtil's relative time labels. getCustomTime, against a fixed now, moves from hours ago
 * to yesterday, the day before, days ago and then the given date pattern. formatDiscoverTime is
 * checked against the real clock, and timeLongToString must read seconds and milliseconds alike.
 */
package viva.reader.util;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import org.junit.Test;

/** The feed cards' and comments' "how long ago" labels. */
public class DateUtilTest {

	/**
	 * Builds a local-time instant from a 1-based month because Calendar months start at 0; clear()
	 * zeroes the seconds and milliseconds so the compared instants are exact.
	 */
	private static long at(int year, int month, int day, int hour) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, day, hour, 0);
		return c.getTimeInMillis();
	}

	@Test
	public void agoLabelsCountHoursThenDaysThenShowTheDate() {
		long now = at(2024, 3, 10, 15);
		assertEquals("4小时前", DateUtil.getCustomTime(now, at(2024, 3, 10, 11), "MM月dd日"));
		assertEquals("昨天", DateUtil.getCustomTime(now, at(2024, 3, 9, 23), "MM月dd日"));
		assertEquals("前天", DateUtil.getCustomTime(now, at(2024, 3, 8, 1), "MM月dd日"));
		assertEquals("7天前", DateUtil.getCustomTime(now, at(2024, 3, 3, 12), "MM月dd日"));
		assertEquals("02月28日", DateUtil.getCustomTime(now, at(2024, 2, 28, 12), "MM月dd日"));
		assertEquals("01月05日", DateUtil.getCustomTime(now, at(2024, 1, 5, 12), "MM月dd日"));
		assertEquals("", DateUtil.formatDiscoverTime(0));
		assertEquals("刚刚", DateUtil.formatDiscoverTime(System.currentTimeMillis() - 1000));
		assertEquals("5分钟前", DateUtil.formatDiscoverTime(System.currentTimeMillis() - 5 * 60 * 1000 - 500));
		// a server time in seconds reads as the same moment in milliseconds
		assertEquals(DateUtil.timeLongToString(1700000000000L, "yyyy-MM-dd HH:mm"),
				DateUtil.timeLongToString(1700000000L, "yyyy-MM-dd HH:mm"));
	}
}
