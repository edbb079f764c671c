/*
 * displayImage records the URL each ImageView wants, then shows a memory-cached bitmap at once;
 * otherwise it shows the default image and submits a load to a pool of three daemon threads.
 * getBitmap reads the disk file named by the URL's hash, or downloads into that file, then decodes
 * it downsampled by decodeFile, and the result enters the LRU memory cache. Back on the main
 * thread the bitmap is set only if the view still wants that URL. clearCache empties both the
 * memory and disk caches.
 */
package br.com.beldelix.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.widget.ImageView;

import br.com.beldelix.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads pictures from URLs into ImageViews: default image at once, then the picture, downloaded
 * in the background, scaled down to about requiredSize and cached on disk and in memory.
 */
public class ImageLoader {
	private static final String TAG = "ImageLoader";

	private int defaultImage;
	private int requiredSize;
	private File cacheDir;
	private LruCache<String, Bitmap> memoryCache;
	// The URL each ImageView asks for now; a recycled row changes it before the old load ends.
	private Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private Handler handler = new Handler(Looper.getMainLooper());
	private ExecutorService executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, TAG);
			t.setDaemon(true);
			return t;
		}
	});

	public ImageLoader(Context context, int defaultImage, String cacheDirName, int requiredSize) {
		this.defaultImage = defaultImage;
		this.requiredSize = requiredSize;
		this.cacheDir = new File(context.getCacheDir(), cacheDirName);
		this.cacheDir.mkdirs();
		// The memory cache is capped at an eighth of the heap limit, with each bitmap measured in
		// bytes by sizeOf; beyond that the least recently used bitmaps are evicted.
		this.memoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
	}

	public void displayImage(final String url, final ImageView imageView) {
		// This is recorded before any early return, null URLs included, so a load still running
		// for this view's older URL sees the mismatch and is dropped.
		imageViews.put(imageView, url);
		Bitmap bitmap = url != null ? memoryCache.get(url) : null;
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		// The default image is set while loading so a recycled view does not keep the previous
		// row's picture.
		imageView.setImageResource(defaultImage);
		if (url == null) {
			return;
		}
		executor.submit(new Runnable() {
			public void run() {
				final Bitmap loaded = getBitmap(url);
				if (loaded != null) {
					memoryCache.put(url, loaded);
				}
				// This posts even when loading failed; the check inside then leaves the default
				// image in place.
				handler.post(new Runnable() {
					public void run() {
						// The map is read on the main thread at delivery time, so it reflects the
						// latest displayImage call: a row recycled from URL A to URL B drops A's
						// bitmap.
						if (loaded != null && url.equals(imageViews.get(imageView))) {
							imageView.setImageBitmap(loaded);
						}
					}
				});
			}
		});
	}

	private Bitmap getBitmap(String url) {
		// The file name comes from the String's hashCode, which is stable across runs, so the same
		// URL always maps to the same file.
		File file = new File(cacheDir, String.valueOf(url.hashCode()));
		Bitmap bitmap = decodeFile(file);
		if (bitmap != null) {
			return bitmap;
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setInstanceFollowRedirects(true);
			// Recreated in case the directory is gone since the constructor ran, for instance
			// after the app's cache directory was cleared.
			cacheDir.mkdirs();
			InputStream is = conn.getInputStream();
			OutputStream os = new FileOutputStream(file);
			Utils.copyStream(is, os);
			os.close();
			is.close();
			// Decoding from the saved file instead of the stream applies the same downsampling as
			// a disk-cache hit.
			bitmap = decodeFile(file);
		} catch (Exception e) {
			Log.e(TAG, "getBitmap() " + url, e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		// A file that failed to download or decode is deleted, so the next request downloads again
		// instead of decoding the same broken file.
		if (bitmap == null) {
			file.delete();
		}
		return bitmap;
	}

	/**
	 * Halves the size while both sides stay at least requiredSize.
	 */
	private Bitmap decodeFile(File file) {
		if (!file.exists()) {
			return null;
		}
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		// A bounds-only decode reads the width and height without allocating pixels. For an
		// unreadable file both stay -1, so scale stays 1.
		BitmapFactory.decodeFile(file.getPath(), bounds);
		int scale = 1;
		// Example with 1000x600 and requiredSize 140: scale 2 gives 500x300 and scale 4 gives
		// 250x150. Scale 8 would give 125 wide, below 140, so scale stays 4.
		while (bounds.outWidth / (scale * 2) >= requiredSize && bounds.outHeight / (scale * 2) >= requiredSize) {
			scale *= 2;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = scale;
		return BitmapFactory.decodeFile(file.getPath(), options);
	}

	public void clearCache() {
		memoryCache.evictAll();
		File[] files = cacheDir.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}
}
