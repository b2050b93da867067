package viva.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import viva.reader.R;
import viva.reader.meta.Login;
import viva.reader.util.ComicDownLoadUtil;
import viva.reader.util.DeviceUtil;
import viva.reader.util.FileUtil;

/** A comic's page offline: the cached detail shows, and the saved reading place offers "继续阅读". */
@RunWith(RobolectricTestRunner.class)
public class ComicPageActivityTest {

	static final String DETAIL = "{\"code\":0,\"data\":{\"comicInfo\":{\"id\":\"c1\",\"lastTime\":1500000000000,"
			+ "\"name\":\"漫画\",\"type\":\"1\",\"themes\":\"热血\",\"authorName\":\"作者\",\"isEnd\":1,"
			+ "\"description\":\"简介\",\"cover\":\"\",\"isNew\":1},\"chapterList\":["
			+ "{\"id\":\"ch1\",\"name\":\"第一话\",\"imageTotal\":10,\"seq\":1,\"isNew\":0},"
			+ "{\"id\":\"ch2\",\"name\":\"第二话\",\"imageTotal\":12,\"seq\":2,\"isNew\":1}]}}";

	@Test
	public void cachedComicOfflineResumesWhereTheReaderLeft() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		FileUtil.instance().saveXml(ComicPageActivity.LOCALXMLNAME + "c1", DETAIL);
		String imei = DeviceUtil.getIMEI(app);
		String user = String.valueOf(Login.getLoginId(app));
		ComicDownLoadUtil.setData(app, imei, user, "c1", "ch1", 2);
		ComicDownLoadUtil.setData(app, imei, user, "c9", "x1", 0);
		ComicDownLoadUtil.setData(app, imei, user, "c1", "ch2", 5);
		ShadowLooper.idleMainLooper();
		assertEquals("one reading place per comic", 2, ComicDownLoadUtil.getData(app).size());

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		Intent intent = new Intent(app, ComicPageActivity.class).putExtra("comicId", "c1");
		ComicPageActivity activity = Robolectric.buildActivity(ComicPageActivity.class, intent).setup().get();

		assertEquals("漫画(完)", ((TextView) activity.findViewById(R.id.view_item_comic_title)).getText().toString());
		assertEquals("作者", ((TextView) activity.findViewById(R.id.view_item_comic_author)).getText().toString());
		assertEquals(2, ((ListView) activity.findViewById(R.id.listview)).getAdapter().getCount());
		assertEquals("继续阅读", ((TextView) activity.findViewById(R.id.view_item_comic_btn_read)).getText().toString());
		assertEquals(activity.getString(R.string.network_not_available), ShadowToast.getTextOfLatestToast());

		activity.findViewById(R.id.view_item_comic_btn_read).performClick();
		Intent read = shadowOf(activity).getNextStartedActivity();
		assertEquals(ComicPictureActivity.class.getName(), read.getComponent().getClassName());
		assertEquals(5, read.getIntExtra("position", 0));
		assertEquals("ch2", read.getStringExtra(ComicPictureActivity.KEY_ID));
		assertEquals("c1", read.getStringExtra("comicId"));
		ComicPictureActivity reader = Robolectric.buildActivity(ComicPictureActivity.class, read).setup().get();
		View failed = reader.findViewById(R.id.net_connection_layout);
		for (int i = 0; i < 200 && failed.getVisibility() != View.VISIBLE; i++) {
			Thread.sleep(50); // the chapter is fetched by an AsyncTask
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		}
		assertEquals(View.VISIBLE, failed.getVisibility());
	}
}
