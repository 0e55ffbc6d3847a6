/*
 * Checks two ways event web content is shown: the general information screen reached from the
 * home's navigation, and an event web view started from a tile navigation item, along with the ad
 * placed under it. The ad comes from a file the test writes. The file's URI is stored in the
 * application config before the activity is built, so each run controls what ad markup the screen
 * finds.
 */
package com.fendavan.activities;

import static com.fendavan.activities.EventNavigation.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.TextView;

import com.fendavan.PWApplication;
import com.fendavan.TestEvents;
import com.fendavan.data.PWEvent;
import com.fendavan.data.PWTileNavigationItem;
import com.fendavan.ffn.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;

/** E14 general information pages, E15 an event web page with its ad. */
@RunWith(RobolectricTestRunner.class)
public class EventWebPagesTest {

	/**
	 * Asset URL that both tests expect their page WebView to load.
	 */
	private static final String INFO = "file:///android_asset/fdic/geninfo/info.html";

	private Context context;
	private PWEvent event;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		event = TestEvents.downloadedFdic(context);
	}

	@Test
	public void generalInformationPagesThroughTheDesignsWebPages() throws Exception {
		Intent intent = EventNavigation.open(EventNavigation.home(context, event), "General Information");
		Activity info = Robolectric.buildActivity(PWPagedWebViewsActivity.class, intent).setup().get();
		settle();
		assertEquals(context.getString(R.string.fdic_paged_webviews_banner_text),
				((TextView) info.findViewById(R.id.paged_webviews_header_text)).getText().toString());
		ViewPager pager = (ViewPager) info.findViewById(R.id.webviews_pager);
		// One page, titled Conference Description, whose WebView loads INFO.
		assertEquals(1, pager.getAdapter().getCount());
		assertEquals("Conference Description", pager.getAdapter().getPageTitle(0));
		WebView page = (WebView) info.findViewById(R.id.event_pager_webview);
		assertEquals(INFO, shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void eventWebPageShowsItsUrlAndTheAd() throws Exception {
		// Ad markup that names empty.gif stands for "no ad".
		assertNull(adShownWith("<img src=\"empty.gif\">"));
		assertTrue(adShownWith("<a href=\"http://fdic.example\">Visit</a>").contains("Visit"));
	}

	/** Opens an event web page the way a design's tile item does; returns the ad shown, if any. */
	private String adShownWith(String markup) throws Exception {
		// Overwrites banner.html in the app's files directory on each call, so a later call
		// replaces the earlier markup.
		File ad = new File(context.getFilesDir(), "banner.html");
		FileWriter out = new FileWriter(ad);
		out.write(markup);
		out.close();
		((PWApplication) context).getConfig().put("latestnews-advertisement", ad.toURI().toString());
		// A tile item naming PWEventWebViewActivity, with INFO under the "webviewUrl" extra key;
		// once the event is attached, getIntent turns it into the launch intent.
		PWTileNavigationItem item = new PWTileNavigationItem(0, R.drawable.event_geninfo_icon, "Info",
				PWApplication.PACKAGE_NAME, "PWEventWebViewActivity", "webviewUrl", INFO);
		item.setEvent(event);
		Activity page = Robolectric.buildActivity(PWEventWebViewActivity.class, item.getIntent()).setup().get();
		settle();
		assertEquals(INFO, shadowOf((WebView) page.findViewById(R.id.event_webview)).getLastLoadedUrl());
		WebView adView = (WebView) page.findViewById(R.id.webviewtabadwebview);
		// Null when the ad WebView was never given data through loadData, otherwise the markup it
		// was given.
		return shadowOf(adView).getLastLoadData() == null ? null : shadowOf(adView).getLastLoadData().data;
	}
}
