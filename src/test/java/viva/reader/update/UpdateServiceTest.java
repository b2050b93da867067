/*
 * Tests the app's update path under Robolectric against a local replacement server. The first test
 * takes the update URL from the server's update info, starts the update service and runs its start
 * command by hand. It then polls for a started activity, which should be an install intent for an
 * Android package with a content URI, and checks that the downloaded file exists. The second test
 * downloads an image through the HTTP client and checks that bytes come back.
 */
package viva.reader.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import java.lang.reflect.Proxy;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import viva.reader.network.VivaHttpClient;
import viva.reader.network.VivaHttpRequest;
import viva.reader.util.FileUtils;
import viva.server.ReplacementServer;

/** The update: the installer the update info names is downloaded from the server and handed to the package installer. */
@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {

	@Test
	public void downloadedInstallerOpensTheInstaller() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		try (ReplacementServer server = new ReplacementServer()) {
			// The update info's URL holds a "{host}" placeholder; swapping in the server's base
			// address points the download at the local server.
			String url = server.object("other/update").getString("url").replace("{host}", server.base());
			UpdateService.startService(app, url);
			Intent start = shadowOf(app).getNextStartedService();
			// Robolectric only records started services, so the recorded intent is delivered to a
			// built service instance directly.
			Robolectric.buildService(UpdateService.class, start).create().get().onStartCommand(start, 0, 1);
			Intent install = null;
			// Polls up to 50 rounds of 100 ms, about five seconds in all, idling the main looper
			// each round so results posted there run.
			for (int i = 0; i < 50 && install == null; i++) {
				Thread.sleep(100); // the download runs on its own thread
				ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
				install = shadowOf(app).getNextStartedActivity();
			}
			assertEquals("application/vnd.android.package-archive", install.getType());
			assertEquals("content", install.getData().getScheme());
			assertEquals(true, FileUtils.downloadFileIsExists(url));
		}
	}

	@Test
	public void downloadedImageKeepsItsBytes() throws Exception {
		try (ReplacementServer server = new ReplacementServer()) {
			// The dynamic proxy returns null for every callback method, so progress reports are
			// ignored.
			VivaHttpClient.DownloadCallback progress = (VivaHttpClient.DownloadCallback) Proxy.newProxyInstance(
					getClass().getClassLoader(), new Class<?>[] {VivaHttpClient.DownloadCallback.class}, (p, m, a) -> null);
			VivaHttpRequest request = new VivaHttpRequest(server.base() + "/img/a.jpg", VivaHttpRequest.GET);
			assertNotNull(new VivaHttpClient().downloadImagesUpdate(request, progress).getBytes());
		}
	}
}
