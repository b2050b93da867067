/*
 * Builds a TopicBean from JSON, passes its JSON, template and block id to a TopicItem, and checks
 * that the prices keep their decimals and the title keeps its apostrophes.
 */
package viva.music.bean;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import viva.reader.meta.topic.TopicItem;

/** A played column's topic as the music bar hands it to the column's page. */
@RunWith(RobolectricTestRunner.class)
public class TopicBeanTest {

	@Test
	public void aColumnKeepsTheFractionOfItsPrice() throws Exception {
		TopicBean bean = new TopicBean(new JSONObject("{\"price\":9.9,\"priceRMB\":19.9}"));
		TopicItem item = new TopicItem(bean.getJSONObject(), bean.templet, bean.blockid);
		// Zero tolerance: a price cut to an integer would read 9 and 19 and fail.
		assertEquals(9.9, item.getPrice(), 0);
		assertEquals(19.9, item.getPriceRMB(), 0);
		// priceVZ is absent from the input, so it reads 0.
		assertEquals(0, item.getPriceVZ(), 0);
	}

	@Test
	public void aColumnKeepsATitleWithAnApostrophe() throws Exception {
		TopicBean bean = new TopicBean(new JSONObject("{\"title\":\"Rock'n'roll\"}"));
		TopicItem item = new TopicItem(bean.getJSONObject(), bean.templet, bean.blockid);
		assertEquals("Rock'n'roll", item.getTitle());
	}
}
