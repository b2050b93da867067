/*
 * Runs the group-selection presenter's initData for the XGZ_TYPE contest, its group at index 0 and
 * the value 1, against the replacement server, then waits until the latest toast reads 网络不可用, the
 * message expected when the server does not save the group.
 */
package viva.reader.home.phb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import viva.reader.home.Launch;
import viva.reader.home.phb.fragment.SignUp_SelectorGroup_Fragment;
import viva.reader.home.phb.persenter.SignUp_SelectorGroup_Fragment_Presenter;
import viva.server.ReplacementServer;

/** The sign-up step where the user picks a contest group and saves it. */
@RunWith(RobolectricTestRunner.class)
public class SignUpSelectorGroupTest {

	@Test
	public void aGroupTheServerDoesNotSaveIsReported() throws Exception {
		try (ReplacementServer server = Launch.server()) {
			new SignUp_SelectorGroup_Fragment_Presenter(new SignUp_SelectorGroup_Fragment()).initData(CompeteConfig.XGZ_TYPE,
					CompeteConfig.getCompeteGroup(CompeteConfig.XGZ_TYPE, 0), 1);
			// Polls until the toast appears, since the save request's reply comes back
			// asynchronously.
			Launch.await(() -> "网络不可用".equals(ShadowToast.getTextOfLatestToast()));
		}
	}
}
