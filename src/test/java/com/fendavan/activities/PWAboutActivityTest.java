/*
 * Opens the about screen the way a reader does, through the news screen's left navigation, and
 * checks the HTML loaded into its web view for the privacy policy link and the Apache License
 * notice. It then goes from the about screen to Most Viewed through the same reader navigation and
 * expects the about screen to finish. The context comes from ServedContentTest.
 */
package com.fendavan.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.fendavan.ServedContentTest;
import com.fendavan.ffn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PWAboutActivityTest extends ServedContentTest {

	@Test
	public void aboutFromLeftNavigationShowsPrivacyAndNoticesAndNavigatesOn() throws Exception {
		PWNewsActivity news = Robolectric.buildActivity(PWNewsActivity.class,
				new Intent(context, PWNewsActivity.class)).setup().get();
		Intent intent = ReaderNavigationTest.navigateTo(news, "About");
		PWAboutActivity about = Robolectric.buildActivity(PWAboutActivity.class, intent).setup().get();
		// getLastLoadData returns what was passed to loadData, without rendering the page.
		String page = shadowOf((WebView) about.findViewById(R.id.about_webview)).getLastLoadData().data;
		assertTrue(page, page.contains("http://www.publisher.example/index/privacy-policy.html"));
		assertTrue(page, page.contains("Apache License"));

		// its left navigation is the reader's
		assertEquals(PWMostViewedActivity.class.getName(),
				ReaderNavigationTest.navigateTo(about, "Most Viewed").getComponent().getClassName());
		// Leaving for another entry finishes the about screen.
		assertTrue(about.isFinishing());
	}
}
