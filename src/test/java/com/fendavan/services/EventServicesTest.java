/*
 * Runs the three event services — download, update and deletion — for one event against the test
 * content server. Each test checks the files written, the preferences recorded and the result
 * broadcast. setUp serves version 1 of the event with four floor-plan maps and loads that event.
 * run sends each service the intent the app builds and returns the service's broadcast. The last
 * test feeds those broadcasts to the receivers and checks the notification, the screen it opens
 * and the toast.
 */
package com.fendavan.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.fendavan.PWApplication;
import com.fendavan.ServedContentTest;
import com.fendavan.TestEvents;
import com.fendavan.activities.PWDownloadEventContentActivity;
import com.fendavan.activities.PWEventHomeActivity;
import com.fendavan.data.PWEvent;
import com.fendavan.utils.PWEventHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/** B1 download, B2 update and B3 deletion of an event's content against the content server. */
@RunWith(RobolectricTestRunner.class)
public class EventServicesTest extends ServedContentTest {

	/**
	 * The four map ids served with the event; preferences are checked per map, and one test serves
	 * only the first three.
	 */
	private static final String[] MAPS = {"401", "402", "403", "404"};

	private PWEvent event;

	@Before
	public void setUp() throws Exception {
		// Serves content version 1 for the FDIC event with every map in MAPS.
		content.event("FDIC", 1, MAPS);
		event = TestEvents.fdic(context);
	}

	/** Runs the service on the intent the app builds for it; returns the broadcast it sent. */
	static Intent run(Class<? extends IntentService> service, PWEvent event) throws Exception {
		// The event goes in as the "event" extra, as the app sends it.
		return TestEvents.runService(new Intent(RuntimeEnvironment.getApplication(), service).putExtra("event", event));
	}

	@Test
	public void downloaderInstallsPacksSchedulesVersionsBoothCountsAndTracks() throws Exception {
		Intent done = run(EventDownloaderService.class, event);
		assertEquals(EventDownloaderService.NOTIFICATION, done.getAction());
		assertEquals(Activity.RESULT_OK, done.getIntExtra("result", 0));
		assertFalse(done.getBooleanExtra("update", false));
		assertTrue(event.isDownloaded());
		// The unpacked content records its version in version.txt under the event's content path.
		assertEquals("1", read(event.getContentPath() + "version.txt"));
		assertTrue(new File(event.getEventScheduleDBPath()).exists());
		assertTrue(new File(event.getspecialEventDBPath()).exists());
		// Preference keys are prefixed with the event's name, here FDIC.
		assertEquals("1", prefs.getString("FDIC_event_data_version", ""));
		for (String mapId : MAPS) {
			assertEquals("1", prefs.getString("FDIC_event_floorplan_version_" + mapId, ""));
			// Each map's floor-plan width is stored as 8 under a key that ends in its map id.
			assertEquals(8, prefs.getInt("FDIC_event_floorplan_width_1_" + mapId, 0));
		}
		assertEquals(1, prefs.getInt("FDIC_content_pack_version", 0));
		assertTrue(prefs.getStringSet("enabled_events", null).contains("FDIC"));
		PWApplication pwApp = (PWApplication) context;
		assertEquals(1, pwApp.getAvailableEvents().get(0).getContentVersion());
		PWEventHelper helper = PWEventHelper.getPwEventHelper(context, "FDIC");
		// Booth count for exhibitor 3262 with argument 1 is expected to be 2, read from the
		// installed event data.
		assertEquals(Integer.valueOf(2), helper.getExhibitorBoothCount("3262", 1));
		assertEquals(Arrays.asList("Engine", "Officer", "Truck"), helper.getSessionTrackNames("FDIC"));

		// once downloaded, the event's start (event-first) downloads it again as an update
		assertTrue(run(EventDownloaderService.class, event).getBooleanExtra("update", false));
	}

	@Test
	public void downloaderReportsAMissingMapAsFailure() throws Exception {
		// Re-serving version 1 without map 404 makes the download fail, and the event stays not
		// downloaded.
		content.event("FDIC", 1, "401", "402", "403");
		Intent done = run(EventDownloaderService.class, event);
		assertEquals(Activity.RESULT_CANCELED, done.getIntExtra("result", 0));
		assertFalse(event.isDownloaded());
	}

	@Test
	public void downloaderReportsAReplyWithoutPackUrlAsFailure() throws Exception {
		// The reply holds a version and a patch URL but no third field, the full-pack URL that a
		// normal reply ends with.
		content.write("short-reply", ("Response:1|" + content.server.getUrl() + "packs/eventdata/fdic/0-1.patch")
				.getBytes(StandardCharsets.UTF_8));
		SQLiteDatabase db = SQLiteDatabase.openDatabase(new File(content.folder, "events/FDIC/FDIC.db").getPath(), null,
				SQLiteDatabase.OPEN_READWRITE);
		// Points the served event database's eventdata binary at that short reply, so the
		// downloader receives it.
		db.execSQL("UPDATE binaries_with_diff SET url = ? WHERE type = 'eventdata'",
				new Object[] {content.server.getUrl() + "short-reply"});
		db.close();
		assertEquals(Activity.RESULT_CANCELED, run(EventDownloaderService.class, event).getIntExtra("result", 0));
		assertFalse(event.isDownloaded());
	}

	@Test
	public void updatePatchesContentAndEachMapToTheNewestVersion() throws Exception {
		run(EventDownloaderService.class, event);
		// Version 2 is patched onto version 1, then version 3 onto version 2, so each update
		// starts from the previous result.
		for (int version = 2; version <= 3; version++) {
			content.event("FDIC", version, MAPS);
			event.setLatestContentVersion(version);
			Intent done = run(EventUpdateService.class, event);
			assertEquals(EventUpdateService.NOTIFICATION, done.getAction());
			assertEquals(Activity.RESULT_OK, done.getIntExtra("result", 0));
			assertEquals(String.valueOf(version), read(event.getContentPath() + "version.txt"));
			assertEquals(String.valueOf(version), prefs.getString("FDIC_event_data_version", ""));
			for (String mapId : MAPS) {
				assertEquals(String.valueOf(version), prefs.getString("FDIC_event_floorplan_version_" + mapId, ""));
			}
			assertEquals(version, prefs.getInt("FDIC_content_pack_version", 0));
			assertTrue(((PWEvent) done.getParcelableExtra("event")).isUpdated());
		}
		// without the base binary the content patch can't be applied: the event stays at version 3
		content.event("FDIC", 4, MAPS);
		event.setLatestContentVersion(4);
		// Deleting the stored content binary removes the base the patch is made against.
		new File(event.getContentBinaryPath()).delete();
		assertEquals(Activity.RESULT_CANCELED, run(EventUpdateService.class, event).getIntExtra("result", 0));
		assertEquals("3", prefs.getString("FDIC_event_data_version", ""));
		assertEquals(3, prefs.getInt("FDIC_content_pack_version", 0));
	}

	@Test
	public void deletionRemovesTheFilesAndResetsTheVersions() throws Exception {
		run(EventDownloaderService.class, event);
		Intent done = run(EventDeletionService.class, event);
		assertEquals(EventDeletionService.NOTIFICATION, done.getAction());
		assertEquals(Activity.RESULT_OK, done.getIntExtra("result", 0));
		// The whole event folder under its base path is gone.
		assertFalse(new File(event.getBasePath()).exists());
		assertFalse(prefs.getStringSet("enabled_events", null).contains("FDIC"));
		// The default of -1 tells a reset value of 0 apart from a missing key.
		assertEquals(0, prefs.getInt("FDIC_content_pack_version", -1));
		assertEquals("0", prefs.getString("FDIC_event_data_version", ""));
		for (String mapId : MAPS) {
			assertEquals("0", prefs.getString("FDIC_event_floorplan_version_" + mapId, ""));
		}
		assertEquals(0, ((PWApplication) context).getAvailableEvents().get(0).getContentVersion());
	}

	@Test
	public void receiversNotifyAndOpenTheHomeOrTheDownloadScreen() throws Exception {
		// Each call sends one result-OK broadcast; the update service's title uses the short event
		// name, while the others use the full one.
		assertNotified(new Intent(EventDownloaderService.NOTIFICATION), "FDIC Int'l 2016 Event Content",
				"Download Complete!", PWEventHomeActivity.class, "Download complete for FDIC Int'l 2016");
		assertNotified(new Intent(EventDownloaderService.NOTIFICATION).putExtra("update", true),
				"FDIC Int'l 2016 Event Content", "Update Complete!", PWEventHomeActivity.class,
				"Update complete for FDIC Int'l 2016");
		assertNotified(new Intent(EventUpdateService.NOTIFICATION), "FDIC Event Content", "Update Complete!",
				PWEventHomeActivity.class, "Update complete for FDIC");
		assertNotified(new Intent(EventDeletionService.NOTIFICATION), "FDIC Int'l 2016 Event Content", "Deleted",
				PWDownloadEventContentActivity.class, "Content deletion complete for FDIC Int'l 2016");

		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Clears the earlier notifications so the size check counts only what the failed broadcast
		// posts.
		nm.cancelAll();
		context.sendBroadcast(new Intent(EventDownloaderService.NOTIFICATION).putExtra("event", event)
				.putExtra("result", Activity.RESULT_CANCELED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, shadowOf(nm).size());
		// A failure posts no notification and only shows this toast.
		assertEquals("Download/update failed for FDIC Int'l 2016, please try again.", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Sends the broadcast with result OK, then checks notification id 1: its title, its text, the
	 * screen it opens with the event extra, and the toast.
	 */
	private void assertNotified(Intent broadcast, String title, String text, Class<?> opens, String toast) {
		context.sendBroadcast(broadcast.putExtra("event", event).putExtra("result", Activity.RESULT_OK));
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(nm).getNotification(1);
		assertEquals(title, notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(text, notification.extras.getString(Notification.EXTRA_TEXT));
		Intent[] stack = shadowOf(notification.contentIntent).getSavedIntents();
		// The pending intent may hold a back stack; the last intent is the screen actually shown.
		Intent open = stack[stack.length - 1];
		assertEquals(opens.getName(), open.getComponent().getClassName());
		assertEquals(event, open.getParcelableExtra("event"));
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	static String read(String path) throws Exception {
		// Reads the whole file as UTF-8 text, as the version.txt checks need.
		return new String(Files.readAllBytes(new File(path).toPath()), "UTF-8");
	}
}
