/*
 * Runs the device-login service once, outside any activity, and checks the guest user it creates
 * on the server. It then waits for the task-list request made with that guest's uid and for the
 * reply saved under task_data. handleIntent runs on the test thread, so the login id can be read
 * right after it.
 */
package viva.reader.meta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static viva.reader.home.Launch.await;

import android.content.Context;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import viva.reader.home.Launch;
import viva.reader.service.LoginService;
import viva.reader.util.FileUtil;
import viva.reader.util.LoginUtil;
import viva.server.ReplacementServer;

/** The start's device login (LoginService): a new guest, not signed in, and the task list it fetches right after. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Test
	public void deviceLoginGivesAGuestAndItsTaskList() throws Exception {
		try (ReplacementServer server = Launch.server()) {
			Context app = RuntimeEnvironment.getApplication();
			Robolectric.buildIntentService(LoginService.class).create().handleIntent();
			long guest = Login.getLoginId(app);
			// On the server, type 1 marks the new user as a device guest, and LoginUtil.isLogin
			// still reports false.
			assertEquals(1, server.find("mine/users", "uid", guest).optInt("type"));
			assertFalse(LoginUtil.isLogin(app));

			// The task request comes after the login, so it is awaited, and the uid check ties it
			// to this guest.
			await(() -> server.asked.stream().anyMatch(line -> line.startsWith("GET /json/task.json") && line.contains("uid=" + guest)));
			// The first check guards against getXml returning null, so the String constructor is
			// never given null before the file is written.
			await(() -> FileUtil.instance().getXml("task_data") != null
					&& new String(FileUtil.instance().getXml("task_data"), StandardCharsets.UTF_8).contains("dailyTasks"));
			JSONObject tasks = new JSONObject(new String(FileUtil.instance().getXml("task_data"), StandardCharsets.UTF_8)).getJSONObject("data");
			// The daily count must match the server's stored daily tasks exactly, while bounty
			// tasks only need to number more than one.
			assertEquals(server.select("mine/tasks", "kind", "daily").size(), tasks.getJSONArray("dailyTasks").length());
			assertTrue(tasks.getJSONArray("bountyTasks").length() > 1);
		}
	}
}
