package viva.reader.download.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import viva.reader.R;
import viva.reader.db.DAOFactory;
import viva.reader.download.bean.DownloadMagBean;
import viva.reader.home.Launch;
import viva.reader.home.activity.VipActivity;
import viva.reader.home.activity.VipActivityTest;
import viva.reader.mine.activity.DownloadListActivity;
import viva.reader.mine.fragment.MobileNetHintDialog;
import viva.reader.recordset.activity.RecordSetActivity;
import viva.reader.recordset.bean.RecordSeMenuBean;
import viva.reader.recordset.presenter.RecordSetActivityPersenter;
import viva.reader.store.VivaDBContract;
import viva.reader.util.FileUtil;
import viva.server.ReplacementServer;

/** Downloading a free past issue from the magazine page: the server verifies it for the user, the issue's package is downloaded and it opens from the downloads. */
@RunWith(RobolectricTestRunner.class)
public class DownloadMagUtilTest {
	@After
	public void forget() { // the app keeps one database open across tests
		Launch.forgetUsers();
		// Stored magazines are deleted too. Otherwise the next test's awaits on the row for 6006
		// would pass at once on this test's row.
		RuntimeEnvironment.getApplication().getContentResolver().delete(VivaDBContract.NEW_MAGAZINE_URI, null, null);
	}

	@Test
	public void verifiedFreeIssueIsDownloadedAndOpensFromTheDownloads() throws Exception {
		try (ReplacementServer server = Launch.server()) {
			download(server);
			DownloadMagBean row = DAOFactory.getDownloadMagDAO().getDownloadMagInfo("6006");
			assertEquals("读者文摘 2025年第12期", row.file_title);
			// The server records the download under the signed-in user's uid, looked up by phone.
			assertNotNull(server.find("vip/downloads", "uid", server.find("mine/users", "phone", "13900000013").getLong("uid")));

			// Waits for the whole package, not just the stored row, before the downloads screen
			// opens.
			Launch.await(() -> DAOFactory.getDownloadMagDAO().getDownloadMagInfo("6006").status == DownloadMagBean.DOWNLOAD_FINISH);
			DownloadListActivity downloads = Robolectric.buildActivity(DownloadListActivity.class).setup().get();
			GridView grid = downloads.findViewById(R.id.m_grid_view);
			Launch.await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
			// The downloads hold only this issue, at position 0.
			grid.performItemClick(null, 0, 0);
			RecordSetActivity issue = Launch.opened(RecordSetActivity.class);
			ViewPager pages = issue.findViewById(R.id.record_pager);
			Launch.await(() -> pages.getAdapter() != null);
			// The pager has one page per menu entry: the cover first and the back cover last.
			List<RecordSeMenuBean> menu = ReflectionHelpers.<RecordSetActivityPersenter>getField(issue, "mPresenter").getRecordSeMenuBeans();
			assertEquals(menu.size(), pages.getAdapter().getCount());
			assertEquals("封面", menu.get(0).title);
			assertEquals("封底", menu.get(menu.size() - 1).title);
			assertFalse(Launch.shown(issue).contains(issue.getString(R.string.community_buy_vip))); // its pages, not a pay page
		}
	}

	/** A partial package left by an earlier download, and a server that answers the whole package again (200): the package is written anew and unpacks. */
	@Test
	public void wholeAnswerToAResumedDownloadReplacesThePartialFile() throws Exception {
		try (ReplacementServer server = Launch.server()) {
			// 100 bytes stand for a partial package. Appending a 200 answer after them would
			// corrupt the zip, so the file must be rewritten from the start.
			Files.write(new File(FileUtil.instance().getVmagDownload(), "6006.zip.tmp").toPath(), new byte[100]);
			download(server);
			Launch.await(() -> DAOFactory.getDownloadMagDAO().getDownloadMagInfo("6006").status == DownloadMagBean.DOWNLOAD_FINISH);
			// menu.json exists only once the package has been unpacked.
			assertTrue(new File(FileUtil.instance().getVmagDir(), "6006/data/menu.json").exists());
		}
	}

	/** The user downloads 读者文摘 2025年第12期 (free) from the magazine page's past issues, until its row is stored. */
	private static void download(ReplacementServer server) throws Exception {
		Launch.signIn(server, "13900000013");
		VipActivity vip = VipActivityTest.open();
		ListView magazines = VipActivityTest.page(vip, 0);
		// The header count is added so the position stays right whatever headers the list carries.
		magazines.setSelection(magazines.getHeaderViewsCount() + 5); // the past issues
		Launch.shown(vip);
		RecyclerView issues = null;
		// Which child holds the past issues depends on the scroll, so the row is found by its
		// title. If no row matches, issues stays null and the next line fails.
		for (int i = 0; i < magazines.getChildCount(); i++) {
			View title = magazines.getChildAt(i).findViewById(R.id.temp_tv_ht_ad_title);
			if (title != null && "往期杂志".equals(((TextView) title).getText().toString())) {
				issues = magazines.getChildAt(i).findViewById(R.id.m_recycler_view);
			}
		}
		View download = issues.getChildAt(0).findViewById(R.id.magazine_list_item_download); // 读者文摘 2025年第12期, free
		download.performClick(); // the app asks for storage first; the user allows it and taps again
		Launch.grant(vip);
		download.performClick();
		Launch.await(() -> dialog(vip) != null); // on mobile data the user is asked first
		dialog(vip).getView().findViewById(R.id.dialog_right_button).performClick();
		Launch.await(() -> DAOFactory.getDownloadMagDAO().getDownloadMagInfo("6006") != null);
	}

	private static Fragment dialog(VipActivity vip) {
		// The hint dialog is a fragment. This returns null until it is added, which the await
		// polls for.
		return vip.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof MobileNetHintDialog).findFirst().orElse(null);
	}
}
