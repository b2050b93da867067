package viva.reader.member.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import viva.reader.R;
import viva.reader.member.presenter.MagPayTypePresenter;
import viva.reader.meta.topic.TopicInfo;
import viva.reader.recordset.activity.RecordSetActivity;
import viva.reader.recordset.bean.RecordInovkeBean;

/** The paid-magazine list: offline shows the error view; a server page fills the list, whose rows open the issue. */
@RunWith(RobolectricTestRunner.class)
public class MagPayTypeListActivityTest {

	@Test
	public void offlineErrorThenPageFillsListAndOpensIssue() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		MagPayTypeListActivity.invoke(host, MagPayTypeListActivity.PAY_MAG, 1L, "付费专区");
		MagPayTypeListActivity list = Robolectric.buildActivity(MagPayTypeListActivity.class,
				shadowOf(host).getNextStartedActivity()).setup().get();
		for (int i = 0; i < 10; i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		}
		assertEquals("付费专区", ((TextView) list.findViewById(R.id.mag_tv_title)).getText().toString());
		assertEquals(View.VISIBLE, list.findViewById(R.id.layout_connection_failed).getVisibility());

		// the page the server sends (the "data" of brand_list/pay zone), as HttpHelper.getMagazineType parses it
		TopicInfo page = new TopicInfo(new JSONObject("{\"oldTimestamp\":11,\"newTimestamp\":22,\"feedlist\":[{\"id\":7,"
				+ "\"templet\":248,\"items\":[{\"id\":1,\"title\":\"春季刊\",\"url\":\"m1\",\"action\":0},"
				+ "{\"id\":2,\"title\":\"夏季刊\",\"url\":\"m2\",\"action\":0}]}]}"), null, false);
		MagPayTypePresenter presenter = ReflectionHelpers.getField(list, "mPresenter");
		presenter.onSuccessData(page, false);
		ListView rows = list.findViewById(R.id.m_mag_listview);
		assertEquals(View.VISIBLE, rows.getVisibility());
		assertEquals(View.GONE, list.findViewById(R.id.layout_connection_failed).getVisibility());
		assertEquals(22L, list.getNt());
		assertEquals(2, ((List<?>) ReflectionHelpers.getField(list, "mListData")).size());

		// an empty next page keeps the rows
		presenter.onSuccessData(new TopicInfo(new JSONObject("{\"feedlist\":[]}"), null, false), true);
		assertEquals(2, ((List<?>) ReflectionHelpers.getField(list, "mListData")).size());

		// row 2 (after the list's header) opens the second issue
		list.onItemClick(rows, null, 2, 0);
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals(RecordSetActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("m2", ((RecordInovkeBean) open.getSerializableExtra("bean")).id);
	}
}
