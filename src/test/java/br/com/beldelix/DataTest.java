/*
 * Exercises the data helpers against a local HTTP server that each test starts: GsonUtil parsing,
 * fetching and reading XML, ExternalStorage writes from a URL, from assets and from raw resources,
 * ContentProviderBase over a list-backed provider, and ImageLoader's download and caches. The
 * server picks a fixed body by path, so each test chooses its case through the URL. pictureHits
 * counts picture downloads so caching can be checked.
 */
package br.com.beldelix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;

import br.com.beldelix.image.ImageLoader;
import br.com.raldeto.vivacupom.R;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** JSON, XML from a URL, files, a content provider and images, as a caller gets them. */
@RunWith(RobolectricTestRunner.class)
public class DataTest {
	private HttpServer server;
	private String base;
	private final AtomicInteger pictureHits = new AtomicInteger();
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	@Before
	public void serve() throws Exception {
		// Port 0 lets the system choose a free port; the real one is read back into base after
		// start.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The served picture is the app icon read from the source tree, so the working directory
		// must be the project folder.
		byte[] png = Files.readAllBytes(new File("src/main/res/drawable/ico_app.png").toPath());
		server.createContext("/", x -> {
			String p = x.getRequestURI().getPath();
			byte[] b = p.equals("/pic.png") ? png : p.equals("/bad.xml") ? "<a><b></a>".getBytes()
					: p.equals("/doc.xml") ? "<r><item id=\"1\"><name>Ana</name></item><item id=\"2\"><name>Bia<i/>Cruz</name></item></r>".getBytes()
					: "abc".getBytes();
			if (p.equals("/pic.png")) pictureHits.incrementAndGet();
			// 0: chunked, with no Content-Length; /cut breaks off after its first chunk
			x.sendResponseHeaders(200, p.equals("/chunked") || p.equals("/cut") ? 0 : b.length);
			x.getResponseBody().write(b);
			x.getResponseBody().flush();
			if (p.equals("/cut")) throw new java.io.IOException("cut");
			x.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	static class Item {
		String name;
		int qty;
	}

	@Test
	public void gsonUtil() {
		GsonUtil<Item> gson = new GsonUtil<Item>(Item.class);
		List<Item> items = gson.fromJsonArray("[{\"name\":\"a\",\"qty\":1},{\"name\":\"b\",\"qty\":2}]");
		assertEquals("b", items.get(1).name);
		assertEquals(3, gson.fromJsonObject("{\"name\":\"c\",\"qty\":3}").qty);
	}

	@Test
	public void xml() {
		NodeList items = Xml.returnNodeList(base + "/doc.xml", "item", "UTF-8");
		assertEquals(2, items.getLength());
		Element second = (Element) items.item(1);
		assertEquals("Ana", Xml.getTagValue("name", (Element) items.item(0)));
		// Cruz is the node at index 2 inside name, after the text Bia and the empty i element, so
		// the index counts child nodes.
		assertEquals("Cruz", Xml.getTagValue("name", second, 2));
		assertEquals("2", Xml.getAttributeValue("id", second));
		// A document that fails to parse gives null instead of throwing.
		assertNull(Xml.returnNodeList(base + "/bad.xml", "b", "UTF-8"));
	}

	@Test
	public void externalStorage() throws Exception {
		String dir = Environment.getExternalStorageDirectory().getAbsolutePath();
		// The first call, with append false, creates the file; the second, with append true, adds
		// to it, hence abc twice.
		ExternalStorage.writeDataFromUrl(base + "/f.txt", false, dir, "f.txt", activity);
		ExternalStorage.writeDataFromUrl(base + "/f.txt", true, dir, "f.txt", activity);
		assertEquals("abcabc", new String(Files.readAllBytes(new File(dir, "f.txt").toPath())));
		// The asset path is kept below the folder given, so the geoid_map subfolder is created on
		// the way.
		ExternalStorage.writeDataFromAssets(activity, "/res/", "geoid_map/README.md");
		assertArrayEquals(activity.getAssets().open("geoid_map/README.md").readAllBytes(), Files.readAllBytes(new File(dir + "/res/geoid_map/README.md").toPath()));
		// A drawable id is read as a raw resource, so the file holds the same bytes that
		// openRawResource gives.
		ExternalStorage.writeDataFromRaw(activity, R.drawable.ico_app, "/res/", "ico.png");
		assertArrayEquals(activity.getResources().openRawResource(R.drawable.ico_app).readAllBytes(), Files.readAllBytes(new File(dir + "/res/ico.png").toPath()));
	}

	@Test
	public void externalStorageFailures() throws Exception {
		String dir = Environment.getExternalStorageDirectory().getAbsolutePath();
		ExternalStorage.writeDataFromUrl(base + "/chunked", false, dir, "c.txt", activity);
		// The whole body is still written even without a Content-Length.
		assertEquals("abc", new String(Files.readAllBytes(new File(dir, "c.txt").toPath())));
		new File(dir, "sub").mkdirs();
		// a body broken off, appending to a folder, a file in a missing folder
		for (String[] c : new String[][] {{"/cut", "cut.txt", "false"}, {"/f.txt", "sub", "true"}, {"/f.txt", "no/f.txt", "false"}}) {
			try {
				ExternalStorage.writeDataFromUrl(base + c[0], Boolean.parseBoolean(c[2]), dir, c[1], activity);
				// fail throws AssertionError, an Error and not an Exception, so it gets past the
				// catch below and ends the test.
				fail(c[1]);
			} catch (Exception expected) {
			}
		}
		// The broken download leaves no partial file behind.
		assertFalse(new File(dir, "cut.txt").exists());
	}

	/** The caller's provider: a list of names; selection args pick rows by name. */
	public static class Provider extends ContentProvider {
		/**
		 * Row ids are positions counted from one, because insert answers the list size after
		 * adding.
		 */
		final List<String> rows = new ArrayList<String>();

		public boolean onCreate() {
			return true;
		}

		/**
		 * The selection string is ignored: a null argument array returns every row, otherwise only
		 * the rows equal to the first argument.
		 */
		public Cursor query(Uri u, String[] p, String w, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(p);
			for (String r : rows)
				if (a == null || r.equals(a[0])) c.addRow(new Object[] {r});
			return c;
		}

		public String getType(Uri u) {
			return null;
		}

		public Uri insert(Uri u, ContentValues v) {
			rows.add(v.getAsString("name"));
			return ContentUris.withAppendedId(u, rows.size());
		}

		public int delete(Uri u, String w, String[] a) {
			return rows.remove(a[0]) ? 1 : 0;
		}

		public int update(Uri u, ContentValues v, String w, String[] a) {
			// Every row equal to the first argument is renamed; the count only tells whether any
			// changed, 1 or 0.
			return Collections.replaceAll(rows, a[0], v.getAsString("name")) ? 1 : 0;
		}
	}

	@Test
	public void contentProviderBase() {
		Robolectric.buildContentProvider(Provider.class).create("br.com.beldelix.test");
		// ContentProviderBase takes its activity and URI from static fields, so these must be set
		// before any call.
		ContentProviderBase.activity = activity;
		ContentProviderBase.uri = Uri.parse("content://br.com.beldelix.test/t");
		ContentProviderBase cp = new ContentProviderBase();
		ContentValues v = new ContentValues();
		v.put("name", "Ana");
		cp.insert(v);
		v.put("name", "Bia");
		// Insert answers the new row's id: after Ana and Bia the list size is 2.
		assertEquals(2, cp.insert(v));
		v.put("name", "Bea");
		assertEquals(1, cp.update(ContentProviderBase.uri, v, "name = ?", new String[] {"Bia"}));
		assertEquals(1, cp.delete(ContentProviderBase.uri, "name = ?", new String[] {"Ana"}));
		assertEquals(1, cp.select(ContentProviderBase.uri, new String[] {"name"}, null, null, null).getCount());
		Cursor c = cp.select(ContentProviderBase.uri, new String[] {"name"}, "name = ?", new String[] {"Bea"}, "name");
		// getString works here without moveToFirst, so select hands back a cursor already on its
		// first row.
		assertEquals("Bea", c.getString(0));
	}

	@Test
	public void imageLoader() throws Exception {
		ImageLoader loader = new ImageLoader(activity, R.drawable.image_default, "img", 10);
		ImageView first = new ImageView(activity);
		loader.displayImage(base + "/pic.png", first);
		// The placeholder is set at once, before the download ends.
		assertEquals(R.drawable.image_default, shadowOf(first.getDrawable()).getCreatedFromResId());
		Object shown = first.getDrawable();
		// The download runs off the main thread and posts its result, so the loop idles the main
		// looper every 20 ms until the drawable changes or ten seconds pass.
		for (long end = System.currentTimeMillis() + 10000; first.getDrawable() == shown && System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertEquals(12, ((BitmapDrawable) first.getDrawable()).getBitmap().getWidth());
		ImageView second = new ImageView(activity);
		loader.displayImage(base + "/pic.png", second);
		// The second view gets the very same bitmap and the server saw only one request, so the
		// cache served it.
		assertSame(((BitmapDrawable) first.getDrawable()).getBitmap(), ((BitmapDrawable) second.getDrawable()).getBitmap());
		assertEquals(1, pictureHits.get());
		loader.clearCache();
		assertEquals(0, new File(activity.getCacheDir(), "img").list().length);
		loader.displayImage(base + "/pic.png", second);
		// With the caches cleared, the view falls back to the placeholder while the picture loads
		// again.
		assertEquals(R.drawable.image_default, shadowOf(second.getDrawable()).getCreatedFromResId());
	}
}
