package com.fendavan.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ListView;

import com.fendavan.PWApplication;
import com.fendavan.data.PWLeftNavigationItem;
import com.fendavan.ffn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void launcherLoadsBundledConfigAndOpensNewsWithReaderNavigation() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		PWSplashScreenActivity.TIMEOUT = 1000;

		ActivityController<PWSplashScreenActivity> splash = Robolectric.buildActivity(PWSplashScreenActivity.class).setup();
		Intent next = null;
		for (int i = 0; i < 100 && next == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(splash.get()).getNextStartedActivity();
			Thread.sleep(50);
		}
		assertEquals(PWNewsActivity.class.getName(), next.getComponent().getClassName());
		PWApplication pwApp = (PWApplication) splash.get().getApplication();
		assertEquals("3", pwApp.getConfig().get("splashdelay"));

		PWNewsActivity news = Robolectric.buildActivity(PWNewsActivity.class, next).setup().get();
		ListView nav = (ListView) news.findViewById(R.id.nav_list);
		StringBuilder sections = new StringBuilder();
		for (int i = 0; i < nav.getAdapter().getCount(); i++) {
			sections.append(((PWLeftNavigationItem) nav.getAdapter().getItem(i)).getNavText()).append('|');
		}
		assertTrue(sections.toString(), sections.toString().startsWith("Latest News|Most Viewed|Fireground|"));
	}
}
