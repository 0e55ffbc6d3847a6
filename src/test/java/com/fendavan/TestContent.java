package com.fendavan;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.fendavan.ffn.R;
import com.fendavan.stubs.ContentServer;
import com.fendavan.utils.PWBinaryDiffUtil;
import com.fendavan.utils.PWFileUtility;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.squareup.picasso.Picasso;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Test data: a content folder served by the content-server stand-in on a free local port, holding the
 * brand config (the bundled one, pointing at this server), the ad pages and the content packs a test adds.
 */
public final class TestContent {
	/** The server address the string resources and the bundled config name. */
	public static final String APP_SERVER = "http://localhost:8088/";

	public final File folder;
	public final ContentServer server;
	private final Context context;
	private ProxySelector proxySelector;
	private final Set<String> routed = new HashSet<String>();

	private TestContent(Context context) throws Exception {
		this.context = context;
		// Robolectric keeps static fields from one test to the next; each test is a new app process.
		for (Class<?> type : new Class<?>[] {PWBinaryDiffUtil.class, PWFileUtility.class, Picasso.class}) {
			for (Field field : type.getDeclaredFields()) {
				if (field.getType() == type) {
					field.setAccessible(true);
					field.set(null, null);
				}
			}
		}
		OpenHelperManager.setHelper(null);
		PWApplication.needsConfig = false;

		folder = Files.createTempDirectory("content").toFile();
		server = new ContentServer(folder, 0);
		server.start();
		File config = new File(folder, "brand/config.db");
		config.getParentFile().mkdirs();
		InputStream in = context.getResources().openRawResource(R.raw.config);
		Files.copy(in, config.toPath());
		in.close();
		SQLiteDatabase db = SQLiteDatabase.openDatabase(config.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		db.execSQL("UPDATE keyvalue SET value = replace(value, ?, ?)", new Object[] {APP_SERVER, server.getUrl()});
		db.close();
		String ad = "<a href=\"http://www.publisher.example/\"><img src=\"{server}ads/ad.png\"/></a>";
		write("ads/splash.html", ad.getBytes(StandardCharsets.UTF_8));
		write("ads/banner.html", ad.getBytes(StandardCharsets.UTF_8));
		write("ads/ad.png", Files.readAllBytes(new File("stubs/content/ads/ad.png").toPath()));
	}

	/** Starts a server on an empty content folder with the brand config and the ads. */
	public static TestContent start(Context context) throws Exception {
		return new TestContent(context);
	}

	public void stop() throws IOException {
		server.stop();
		if (proxySelector != null) {
			ProxySelector.setDefault(proxySelector);
		}
		try (Stream<Path> files = Files.walk(folder.toPath())) {
			files.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
		}
	}

	/** Sets a value of the served brand config. */
	public void config(String key, String value) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(new File(folder, "brand/config.db").getPath(), null,
				SQLiteDatabase.OPEN_READWRITE);
		db.execSQL("UPDATE keyvalue SET value = ? WHERE key = ?", new Object[] {value, key});
		db.close();
	}

	/**
	 * The state an earlier start left: the served brand config in use, the first-run event dialog and a
	 * timed interstitial just shown.
	 */
	public void useServedConfig() {
		context.getSharedPreferences("PWNewsReaderPrefs", Context.MODE_PRIVATE).edit()
				.putString("configDatabasePath", new File(folder, "brand/config.db").getPath())
				.putLong("lastInterstitialShown", System.currentTimeMillis()).putInt("DIALOG_COUNT", 1).commit();
	}

	/**
	 * Sends the app's requests for localhost:8088, which its string resources name, to this server, as a
	 * port forward would.
	 */
	public void routeAppServer() {
		route(APP_SERVER);
	}

	/** Sends the app's requests for origin (e.g. "http://ads.example/") to this server. */
	public void route(String origin) {
		routed.add(origin);
		if (proxySelector != null) {
			return;
		}
		proxySelector = ProxySelector.getDefault();
		final InetSocketAddress to = new InetSocketAddress("localhost", URI.create(server.getUrl()).getPort());
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				return routed.contains(uri.getScheme() + "://" + uri.getAuthority() + "/")
						? Collections.singletonList(new Proxy(Proxy.Type.HTTP, to)) : proxySelector.select(uri);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress sa, IOException e) {
			}
		});
	}

	/**
	 * Adds version `version` of event ev's packs, as the version service names them: the content pack
	 * eventdata/<ev lower> (the event database of TestEvents and a file version.txt) and one floor-plan
	 * pack floorplan/maps-tiles-<ev lower>-<map id> per map id (maps/<id>/map-<id>-1.png); and the event's
	 * config database events/<ev>/<ev>.db, which the brand config names, listing them in
	 * binaries_with_diff.
	 */
	public void event(String ev, int version, String... mapIds) throws IOException {
		String name = ev.toLowerCase();
		File dbFile = new File(folder, "build/event.sqlite3");
		dbFile.getParentFile().mkdirs();
		dbFile.delete();
		TestEvents.writeDatabase(dbFile.getPath());
		ZipOutputStream out = pack("eventdata", name, version);
		out.putNextEntry(new ZipEntry("event.sqlite3"));
		out.write(Files.readAllBytes(dbFile.toPath()));
		out.putNextEntry(new ZipEntry("version.txt"));
		out.write(String.valueOf(version).getBytes(StandardCharsets.UTF_8));
		out.close();
		File config = new File(folder, "events/" + ev + "/" + ev + ".db");
		config.getParentFile().mkdirs();
		config.delete();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(config, null);
		db.execSQL("CREATE TABLE binaries_with_diff (type TEXT, name TEXT, url TEXT, filename TEXT)");
		db.execSQL("INSERT INTO binaries_with_diff VALUES ('eventdata', ?, ?, ?)",
				new Object[] {name, server.getUrl() + "version", ev + ".zip"});
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(8, 4, BufferedImage.TYPE_BYTE_BINARY), "png", png);
		for (String mapId : mapIds) {
			String map = "maps-tiles-" + name + "-" + mapId;
			db.execSQL("INSERT INTO binaries_with_diff VALUES ('floorplan', ?, ?, ?)",
					new Object[] {map, server.getUrl() + "version", map + ".zip"});
			out = pack("floorplan", map, version);
			out.putNextEntry(new ZipEntry("maps/" + mapId + "/map-" + mapId + "-1.png"));
			out.write(png.toByteArray());
			out.close();
		}
		db.close();
	}

	private ZipOutputStream pack(String type, String name, int version) throws IOException {
		File zip = new File(folder, "packs/" + type + "/" + name + "/" + version + ".zip");
		zip.getParentFile().mkdirs();
		return new ZipOutputStream(new FileOutputStream(zip));
	}

	/**
	 * Adds version `version` of an article pack (latest news, most viewed, a topic center): the database
	 * dbName with table article, one row per title (idx from 1, later ones newer) and each article's page
	 * data/idx/index.html.
	 */
	public void articlePack(String type, String name, String dbName, int version, String... titles) throws IOException {
		File dbFile = new File(folder, "build/" + dbName);
		dbFile.getParentFile().mkdirs();
		dbFile.delete();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
		db.execSQL("CREATE TABLE article (idx INTEGER PRIMARY KEY, contentid TEXT, articlepath TEXT, title TEXT,"
				+ " pubdate TEXT, body TEXT, section TEXT, contenturl TEXT, imageurl TEXT, imageurl2 TEXT, imageurl3 TEXT,"
				+ " imageurlremote TEXT, imageurl2remote TEXT, imageurl3remote TEXT, primarytag TEXT, secondarytag TEXT,"
				+ " synopsis TEXT, rowsortkey INTEGER)");
		ZipOutputStream out = pack(type, name, version);
		for (int idx = 1; idx <= titles.length; idx++) {
			db.execSQL("INSERT INTO article VALUES (?, ?, ?, ?, ?, '', 'News', ?, '', '', '', '', '', '', 'News', '', '', ?)",
					new Object[] {idx, "c" + idx, "data/" + idx + "/index.html", titles[idx - 1], "2016-04-" + (10 + idx),
							"http://www.publisher.example/articles/" + idx, idx});
			out.putNextEntry(new ZipEntry("data/" + idx + "/index.html"));
			out.write(("<html><body><h1>" + titles[idx - 1] + "</h1><pw:ad></pw:ad></body></html>")
					.getBytes(StandardCharsets.UTF_8));
		}
		db.close();
		out.putNextEntry(new ZipEntry(dbName));
		out.write(Files.readAllBytes(dbFile.toPath()));
		out.close();
	}

	/**
	 * Adds version `version` of the reader's videos pack: videos.db with table video, one row per title
	 * (idx from 1, later ones newer), each with the ad image as its still and videos/idx.mp4 as its video.
	 */
	public void videoPack(int version, String... titles) throws IOException {
		File dbFile = new File(folder, "build/videos.db");
		dbFile.getParentFile().mkdirs();
		dbFile.delete();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
		db.execSQL("CREATE TABLE video (idx INTEGER PRIMARY KEY, thumbpath TEXT, videostillurl TEXT,"
				+ " videoFullLength TEXT, title TEXT, description TEXT, length TEXT, pubdate TEXT)");
		for (int idx = 1; idx <= titles.length; idx++) {
			db.execSQL("INSERT INTO video VALUES (?, '', ?, ?, ?, '', '1:00', ?)", new Object[] {idx,
					server.getUrl() + "ads/ad.png", server.getUrl() + "videos/" + idx + ".mp4", titles[idx - 1],
					"2016-04-" + (10 + idx)});
		}
		db.close();
		File zip = new File(folder, "packs/videos/videos/" + version + ".zip");
		zip.getParentFile().mkdirs();
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		out.putNextEntry(new ZipEntry("videos.db"));
		out.write(Files.readAllBytes(dbFile.toPath()));
		out.close();
	}

	public void write(String path, byte[] data) throws IOException {
		File file = new File(folder, path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), data);
	}

	/** Runs the main looper until done, while background tasks go on; fails after 10 s. */
	public static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}

	/** Drags the pull-to-refresh list down from its top, past its header, and lets go. */
	public static void pullDown(View pull) {
		long time = SystemClock.uptimeMillis();
		float x = pull.getWidth() / 2f;
		for (int[] step : new int[][] {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 60},
				{MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}}) {
			MotionEvent event = MotionEvent.obtain(time, time, step[0], x, step[1], 0);
			pull.dispatchTouchEvent(event);
			event.recycle();
		}
	}
}
