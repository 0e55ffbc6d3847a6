/*
 * Drives event download from the reader. The news screen's dialog opens the download list, whose
 * row starts EventDownloaderService. Once the event is downloaded, the row's logo opens the event
 * home, and a confirmed removal starts EventDeletionService. The second test runs the event-first
 * launch, where the splash goes straight to the event home and starts the download itself.
 * Robolectric only records started services, so each one is run explicitly through
 * TestEvents.runService. The context and the served content come from ServedContentTest.
 */
package com.fendavan.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.fendavan.PWApplication;
import com.fendavan.ServedContentTest;
import com.fendavan.TestEvents;
import com.fendavan.data.PWEvent;
import com.fendavan.data.PWLeftNavigationItem;
import com.fendavan.ffn.R;
import com.fendavan.services.EventDeletionService;
import com.fendavan.services.EventDownloaderService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** E1 the download screen, reached from the news screen; the start with event-first. */
@RunWith(RobolectricTestRunner.class)
public class EventDownloadTest extends ServedContentTest {


	@Before
	public void setUp() throws Exception {
		// Serves version 1 of the FDIC event with the four map ids, the same ones whose folders
		// TestEvents.downloadedFdic creates.
		content.event("FDIC", 1, "401", "402", "403", "404");
		// Registers the events so the list has a row, with nothing downloaded yet.
		TestEvents.fdic(context);
	}

	@Test
	public void newsDialogLeadsToTheListThatDownloadsOpensAndRemovesTheEvent() throws Exception {
		// The test expects the news screen to show its event dialog when DIALOG_COUNT is 0.
		context.getSharedPreferences("PWNewsReaderPrefs", Context.MODE_PRIVATE).edit().putInt("DIALOG_COUNT", 0).commit();
		PWNewsActivity news = Robolectric.buildActivity(PWNewsActivity.class).setup().get();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(news).getNextStartedActivity();
		assertEquals(PWDownloadEventContentActivity.class.getName(), intent.getComponent().getClassName());

		PWDownloadEventContentActivity screen = Robolectric.buildActivity(PWDownloadEventContentActivity.class, intent)
				.setup().get();
		// the reader's left navigation lists the screen
		ListView nav = (ListView) screen.findViewById(R.id.nav_list);
		// The entry checked is second from the end of the navigation list, not the last one.
		PWLeftNavigationItem last = (PWLeftNavigationItem) nav.getAdapter().getItem(nav.getCount() - 2);
		assertEquals("Event Content", last.getNavText());
		assertEquals(intent.getComponent(), last.getIntent().getComponent());

		ListView list = (ListView) screen.findViewById(R.id.event_content_dl_listview);
		assertEquals("FDIC International 2016\nApril, 2016\nIndianapolis, IN, USA", text(list, R.id.event_dl_list_item_name));
		// Before the download, the row hides its remove button.
		assertEquals(View.GONE, row(list).findViewById(R.id.remove_event_button).getVisibility());
		row(list).findViewById(R.id.download_event_button).performClick();
		// The click only records the service start; runService on the next line executes it.
		Intent download = shadowOf((Application) context).getNextStartedService();
		assertEquals(EventDownloaderService.class.getName(), download.getComponent().getClassName());
		TestEvents.runService(download);
		// Pending main-looper work, such as delivering the service's broadcast, runs before the
		// row is read again.
		shadowOf(Looper.getMainLooper()).idle();
		// The flag is read from the application's registered event, not from the copy that
		// runService parcelled.
		PWEvent event = ((PWApplication) context).getAvailableEvents().get(0);
		assertTrue(event.isDownloaded());
		assertEquals(View.GONE, row(list).findViewById(R.id.download_event_button).getVisibility());

		// a downloaded event's logo opens its home
		row(list).findViewById(R.id.event_item_logo).performClick();
		Intent home = shadowOf(screen).getNextStartedActivity();
		assertEquals(PWEventHomeActivity.class.getName(), home.getComponent().getClassName());
		// assertEquals relies on PWEvent.equals, because the extra is a separately unparcelled
		// object.
		assertEquals(event, home.getParcelableExtra("event"));
		// Opening the event home also finishes the download list.
		assertTrue(screen.isFinishing());

		row(list).findViewById(R.id.remove_event_button).performClick();
		// Removal asks for confirmation first; the positive button confirms it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent delete = shadowOf((Application) context).getNextStartedService();
		assertEquals(EventDeletionService.class.getName(), delete.getComponent().getClassName());
		TestEvents.runService(delete);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, row(list).findViewById(R.id.download_event_button).getVisibility());
	}

	@Test
	public void eventFirstStartDownloadsTheLaunchEventAndOpensItsHome() throws Exception {
		content.config("event-first", "true");
		content.config("splashdelay", "1");
		content.routeAppServer();
		PWSplashScreenActivity.TIMEOUT = 10000;
		Intent home = AppStartTest.nextActivity(Robolectric.buildActivity(PWSplashScreenActivity.class).setup().get());
		assertEquals(PWEventHomeActivity.class.getName(), home.getComponent().getClassName());
		Intent download = shadowOf((Application) context).getNextStartedService();
		assertEquals(EventDownloaderService.class.getName(), download.getComponent().getClassName());
		PWEvent event = home.getParcelableExtra("event");
		assertEquals(event, download.getParcelableExtra("event"));
		// getIntExtra defaults to 0, so a broadcast without "result" fails against RESULT_OK.
		assertEquals(Activity.RESULT_OK, TestEvents.runService(download).getIntExtra("result", 0));
		// The event checked is the one from the home intent, not the copy the service ran on.
		assertTrue(event.isDownloaded());
	}

	/** The list's row, as the list shows it now. */
	private static View row(ListView list) {
		// populateItems lays the rows out so getChildAt returns a view. It runs on every call, so
		// the row reflects the adapter's current state.
		shadowOf(list).populateItems();
		return list.getChildAt(0);
	}

	private static String text(ListView list, int id) {
		// Reads the text of the view with this id in the first row.
		return ((android.widget.TextView) row(list).findViewById(id)).getText().toString();
	}
}
