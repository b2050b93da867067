/*
 * Builds CommentListNewModel straight from JSON literals, with no server or screen, and checks the
 * fields it parses from each comment card. The first model takes an object with a count and a card
 * list under type 17. The second takes a bare array under type 1.
 */
package viva.reader.meta.article;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import viva.reader.meta.article.CommentListNewModel.CommentListNewModelItem;

/** The comment cards under a picture set or comic, as the comment list request parses them. */
@RunWith(RobolectricTestRunner.class)
public class CommentListNewModelTest {

	/**
	 * Only the id and the contentMeta string vary, and the rest of the card is fixed, so every
	 * nested parse is checked against known values.
	 */
	static String card(String id, String meta) {
		return "{\"id\":\"" + id + "\",\"content\":\"@ann hi\",\"contentMeta\":\"" + meta + "\",\"createdAt\":5,"
				+ "\"communityUser\":{\"uid\":3,\"nickName\":\"bo\",\"goods\":[{\"id\":1,\"img\":\"g\"}]},"
				+ "\"likeInfo\":{\"likeCount\":2,\"liked\":true,\"likeUserList\":[{\"uid\":4}]},"
				+ "\"communityCommentInfo\":{\"commentCount\":1,\"commentList\":[{\"communityCommentId\":\"r1\","
				+ "\"nickName\":\"cy\",\"commentContent\":\"re\",\"contentMeta\":\"0:2:9\"}]},"
				+ "\"replyCommentVo\":{\"nickName\":\"dee\",\"headicon\":\"h\"}}";
	}

	@Test
	public void cardsWithMentionsRepliesAndLikes() throws Exception {
		// The second argument is a type string, and only 17 keeps a card's reply quote.
		CommentListNewModel hot = new CommentListNewModel(new JSONObject("{\"commentCount\":12,\"commentCardList\":["
				+ card("c1", "0:4:123,bad,5:9:456") + "]}"), "17");
		assertEquals(12, hot.getCommentCount());
		CommentListNewModelItem item = hot.getListNewModelItems().get(0);
		assertEquals("c1", item.getId());
		// The mentions are split on commas. In 0:4:123,bad,5:9:456, the entry bad is dropped and
		// two mentions remain.
		assertEquals(2, item.getContentMeta().size());
		// The third colon-separated number becomes the uid, so 5:9:456 gives 456.
		assertEquals(456L, item.getContentMeta().get(1).getUid());
		assertEquals("bo", item.getCommunityUser().getNickName());
		assertEquals(2, item.getLikeInfo().getLikeCount());
		assertTrue(item.getLikeInfo().getLiked());
		assertEquals("r1", item.getCommunityCommentInfo().getCommentList().get(0).getCommunityCommentId());
		// Replies parse their own contentMeta the same way, so 0:2:9 gives uid 9.
		assertEquals(9L, item.getCommunityCommentInfo().getCommentList().get(0).getContentMeta().get(0).getUid());
		assertEquals("h", item.getCommentVo().getHeadIcon());

		// the newest page is a bare array; a bad mention is dropped; a reply quote is kept only for type 17
		JSONArray page = new JSONArray("[" + card("c2", "1:x:3") + "]");
		CommentListNewModel newest = new CommentListNewModel(page, "1");
		assertEquals(1, newest.getListNewModelItems().size());
		CommentListNewModelItem c2 = newest.getListNewModelItems().get(0);
		// The only entry, 1:x:3, has a non-number in its middle. It is dropped, and with nothing
		// left the list is null rather than empty.
		assertNull(c2.getContentMeta());
		assertNull(c2.getCommentVo());
	}
}
