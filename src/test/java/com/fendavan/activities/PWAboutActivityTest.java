package com.fendavan.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.fendavan.TestContent;
import com.fendavan.ffn.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PWAboutActivityTest {
	private Context context;
	private TestContent content;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		content = TestContent.start(context);
		content.useServedConfig();
	}

	@After
	public void tearDown() throws Exception {
		content.stop();
	}

	@Test
	public void aboutFromLeftNavigationShowsPrivacyAndNoticesAndNavigatesOn() throws Exception {
		PWNewsActivity news = Robolectric.buildActivity(PWNewsActivity.class,
				new Intent(context, PWNewsActivity.class)).setup().get();
		Intent intent = ReaderNavigationTest.navigateTo(news, "About");
		PWAboutActivity about = Robolectric.buildActivity(PWAboutActivity.class, intent).setup().get();
		String page = shadowOf((WebView) about.findViewById(R.id.about_webview)).getLastLoadData().data;
		assertTrue(page, page.contains("http://www.publisher.example/index/privacy-policy.html"));
		assertTrue(page, page.contains("Apache License"));

		// its left navigation is the reader's
		assertEquals(PWMostViewedActivity.class.getName(),
				ReaderNavigationTest.navigateTo(about, "Most Viewed").getComponent().getClassName());
		assertTrue(about.isFinishing());
	}
}
