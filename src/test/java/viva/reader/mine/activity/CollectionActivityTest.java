package viva.reader.mine.activity;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import viva.reader.R;
import viva.reader.event.VivaApplicationEvent;
import viva.reader.recordset.bean.AlbumSet;
import viva.reader.recordset.bean.RecordSetGroup;

/** My collection: the fixed tiles when the server can't be reached, and counts patched by events. */
@RunWith(RobolectricTestRunner.class)
public class CollectionActivityTest {

	@Test
	public void unreachableServerShowsTheLocalTilesAndEventsPatchTheCounts() throws Exception {
		CollectionActivity collection = Robolectric.buildActivity(CollectionActivity.class).setup().get();
		ListView list = collection.findViewById(R.id.collection_list_view);
		for (int i = 0; i < 100 && list.getAdapter().getCount() == 0; i++) {
			Thread.sleep(50); // the request runs on an io thread
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		}
		assertEquals(1, list.getAdapter().getCount());
		RecordSetGroup row = (RecordSetGroup) list.getAdapter().getItem(0);
		assertEquals(2, row.getLeftSet().getItemType()); // collected articles
		assertEquals(4, row.getMiddleSet().getItemType()); // downloaded magazines
		AlbumSet videos = row.getRightSet();
		assertEquals(3, videos.getItemType());

		// a video collected twice, then one removed from the video list, then one uncollected
		EventBus.getDefault().post(new VivaApplicationEvent<>(10050, "", "9_true"));
		EventBus.getDefault().post(new VivaApplicationEvent<>(10050, "", "8_true"));
		assertEquals(2, videos.getCollectionArticleNum());
		EventBus.getDefault().post(new VivaApplicationEvent<Integer>(10049, -1));
		assertEquals(1, videos.getCollectionArticleNum());
		EventBus.getDefault().post(new VivaApplicationEvent<>(10050, "", "9_false"));
		assertEquals(0, videos.getCollectionArticleNum());
	}
}
