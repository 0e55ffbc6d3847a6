/*
 * Writes floor-plan packs to disk in the layout EventDownloaderService unzips and drives the
 * floor-plan screen over them. The tests cover where tiles sit at the smallest level, tapping a
 * booth to open the exhibitor popup with a scaled logo, opening exhibitor detail, switching maps
 * from the right menu, and the empty view for a map with no pack. writeFloorPlanPack writes the
 * whole-map image of each level, every 256-pixel tile, a thumbnail and the booth rectangles as
 * JSON, then records the dimensions through PWConfigUtil. png caches encoded bytes by size in PNGS
 * because many files share a size. tapBooth1201 waits for the screen's booth records before
 * sending touches.
 */
package com.fendavan.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fendavan.PWApplication;
import com.fendavan.TestContent;
import com.fendavan.TestEvents;
import com.fendavan.data.PWEvent;
import com.fendavan.data.PWExhibitor;
import com.fendavan.data.PWLeftNavigationItem;
import com.fendavan.ffn.R;
import com.fendavan.services.EventDownloaderService;
import com.fendavan.utils.PWConfigUtil;
import com.fendavan.utils.PWEventHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class PWFloorPlanActivityTest {

	/**
	 * Writes map mapId of the floor-plan pack as EventDownloaderService unzips it (full size
	 * 4096x2048, so the 0.125 level is two tiles wide and one high) and stores its dimensions as
	 * the download does.
	 */
	static void writeFloorPlanPack(Context context, PWEvent event, String mapId) throws Exception {
		File dir = new File(event.getFloorPlanPath() + "maps/" + mapId);
		new File(dir, "tiles").mkdirs();
		// Entries at the same index belong together: levels name the tile files and scales name
		// the whole-map files.
		String[] levels = { "125", "250", "500", "1000" };
		String[] scales = { "0.125", "0.25", "0.5", "1" };
		for (int i = 0; i < levels.length; i++) {
			// Level i is 512<<i by 256<<i: 512x256 at 0.125, up to 4096x2048 at 1.
			int width = 512 << i, height = 256 << i;
			png(new File(dir, "map-" + mapId + "-" + scales[i] + ".png"), width, height);
			// The 256-pixel tiles cover the level: 1 row of 2 at 0.125, and 8 rows of 16 at 1.
			for (int row = 0; row * 256 < height; row++) {
				for (int col = 0; col * 256 < width; col++) {
					png(new File(dir, "tiles/map-" + mapId + "_" + levels[i] + "_" + row + "_" + col + ".png"), 256, 256);
				}
			}
		}
		png(new File(dir, "map-" + mapId + "-thumb.png"), 64, 32);
		FileWriter json = new FileWriter(new File(dir, "booth-coords-" + mapId + ".json"));
		// Rectangles are in full-size pixels: booth 1201 spans x 800..1200 and y 400..800, which
		// is 100..150 by 50..100 at the 0.125 level.
		json.write("{\"1201\": {\"rect\": {\"x\": 800, \"y\": 400, \"w\": 400, \"h\": 400}},"
				+ " \"2300\": {\"rect\": {\"x\": 2400, \"y\": 400, \"w\": 400, \"h\": 400}}}");
		json.close();
		new PWConfigUtil(context, (PWApplication) context.getApplicationContext()).setFloorplanMapDimensions(event, mapId);
	}

	/**
	 * Keyed by "WxH"; the map is static, so it keeps its entries across tests in the same JVM.
	 */
	private static final Map<String, byte[]> PNGS = new HashMap<String, byte[]>();

	private static void png(File file, int width, int height) throws Exception {
		byte[] png = PNGS.get(width + "x" + height);
		if (png == null) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// TYPE_BYTE_BINARY uses one bit per pixel, which keeps even the 4096x2048 image small
			// once encoded.
			ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_BYTE_BINARY), "png", out);
			PNGS.put(width + "x" + height, png = out.toByteArray());
		}
		Files.write(file.toPath(), png);
	}

	/** Taps booth 1201 (100..150 x 50..100 on the 0.125 level) once the booth records are read. */
	private static void tapBooth1201(PWFloorPlanActivity activity) throws Exception {
		// Up to 250 rounds of a 20 ms sleep and a main-looper idle, until the records list is no
		// longer empty.
		for (int i = 0; i < 250 && activity.floorPlanRecords.isEmpty(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The JSON holds two booths, 1201 and 2300.
		assertEquals(2, activity.floorPlanRecords.size());
		View view = activity.tiledScrollView.getScrollView();
		long now = SystemClock.uptimeMillis();
		// a cancelled gesture first, so that loading the gesture classes does not make the tap
		// last past the 200 ms of a click
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0, 0, 0));
		// The point 120,70 falls inside booth 1201's 100..150 by 50..100 at the 0.125 level.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 120, 70, 0));
		// UP comes 50 ms after DOWN, well within the 200 ms of a click.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 120, 70, 0));
	}

	@Test
	public void showsMapTilesOpensBoothExhibitorsAndSwitchesMaps() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		PWEvent event = TestEvents.downloadedFdic(context);
		writeFloorPlanPack(context, event, "401");
		writeFloorPlanPack(context, event, "402");
		PWEventHelper eventHelper = PWEventHelper.getPwEventHelper(context);
		// Booth counts are updated before the screen opens, as the download does.
		EventDownloaderService.updateExhibitorBoothCounts(event, eventHelper);
		// A 40x80 portrait logo beside the event database, shown for Acme Pumps.
		File logo = new File(new File(event.getDbPath()).getParentFile(), "logos/acme.png");
		logo.getParentFile().mkdirs();
		png(logo, 40, 80);

		Intent intent = null;
		// The last entry captioned "Floorplans" wins; intent stays null if there is none.
		for (PWLeftNavigationItem item : eventHelper.getEventNavList(event)) {
			if ("Floorplans".equals(item.getNavText()))
				intent = item.getIntent();
		}
		PWFloorPlanActivity activity = Robolectric.buildActivity(PWFloorPlanActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		// the 0.125 level: one row of two tiles, drawn at their own size
		ViewGroup tiles = (ViewGroup) ((ViewGroup) activity.tiledScrollView.getScrollView()).getChildAt(0);
		String placed = "";
		for (int i = 0; i < tiles.getChildCount(); i++) {
			View tile = tiles.getChildAt(i);
			placed += tile.getLeft() + "," + tile.getTop() + " " + tile.getWidth() + "x" + tile.getHeight() + " ";
		}
		// Two 256x256 tiles side by side, covering the 512x256 level.
		assertEquals("0,0 256x256 256,0 256x256 ", placed);

		tapBooth1201(activity);
		View popup = activity.findViewById(R.id.exhibitor_popup);
		assertEquals(View.VISIBLE, popup.getVisibility());
		ViewPager pager = (ViewPager) popup.findViewById(R.id.popup_exhibitor_pager);
		shadowOf(Looper.getMainLooper()).idle();
		View page = pager.getChildAt(0);
		assertEquals("Acme Pumps", ((TextView) page.findViewById(R.id.popup_exhibitor_name)).getText().toString());
		// Acme Pumps has two booths, 1201 and 1305, listed together.
		assertEquals("Booths: 1201, 1305", ((TextView) page.findViewById(R.id.popup_exhibitor_booth)).getText().toString());
		// the portrait logo keeps its shape, its longer side at 120 px
		ImageView logoView = (ImageView) page.findViewById(R.id.popup_exhibitor_logo);
		TestContent.waitFor(() -> {
			// Each round moves the main looper clock on by 250 ms so that delayed work setting the
			// logo can run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
			return logoView.getDrawable() != null;
		});
		Bitmap scaled = ((BitmapDrawable) logoView.getDrawable()).getBitmap();
		// 40x80 scaled so that the longer side is 120 means a factor of 1.5, which gives 60x120.
		assertEquals("60x120", scaled.getWidth() + "x" + scaled.getHeight());
		page.findViewById(R.id.popup_detail_button).performClick();
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(PWExhibitorsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("Acme Pumps", ((PWExhibitor) detail.getParcelableExtra("exhibitor")).getName());

		// the right menu lists the event's four maps; picking 402 restarts the screen on it
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.floorplan_icon));
		shadowOf(Looper.getMainLooper()).idle();
		ListView maps = (ListView) activity.findViewById(R.id.right_nav_list);
		assertEquals(4, maps.getCount());
		// a row that showed map 403, which has no thumbnail, shows map 401's when it is reused
		View reused = maps.getAdapter().getView(0, maps.getAdapter().getView(2, null, maps), maps);
		assertEquals(View.VISIBLE, reused.findViewById(R.id.floorplan_image_button).getVisibility());
		assertEquals(View.GONE, reused.findViewById(R.id.floorplan_image_empty_view).getVisibility());
		// Position 1 is map 402.
		maps.performItemClick(maps.getChildAt(1), 1, 1);
		Intent next = shadowOf(activity).getNextStartedActivity();
		// The current screen finishes, and the started intent opens a new screen on map 402.
		assertTrue(activity.isFinishing());
		PWFloorPlanActivity map402 = Robolectric.buildActivity(PWFloorPlanActivity.class, next).setup().get();
		assertEquals(402, map402.currentMapId);
		assertEquals(View.VISIBLE, map402.tiledScrollView.getVisibility());
	}

	@Test
	public void mapWithoutPackShowsEmptyViewAndLeavesOpenMapsScale() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		PWEvent event = TestEvents.downloadedFdic(context);
		writeFloorPlanPack(context, event, "401");
		PWFloorPlanActivity[] screens = new PWFloorPlanActivity[2];
		// Map 401 has a pack on disk and map 404 does not.
		int[] mapIds = { 401, 404 };
		for (int i = 0; i < 2; i++) {
			Intent intent = new Intent(context, PWFloorPlanActivity.class);
			intent.putExtra("mapId", mapIds[i]);
			intent.putExtra("event", event);
			screens[i] = Robolectric.buildActivity(PWFloorPlanActivity.class, intent).setup().get();
		}
		assertEquals(View.GONE, screens[1].tiledScrollView.getVisibility());
		assertEquals(View.VISIBLE, screens[1].findViewById(R.id.tiledemptyview).getVisibility());

		// Booth 1201 is still hit at 120,70 after the screen with no pack has opened, so the 0.125
		// scale of map 401 was left as it was.
		tapBooth1201(screens[0]);
		assertEquals(View.VISIBLE, screens[0].findViewById(R.id.exhibitor_popup).getVisibility());
	}
}
