/*
 * Loads an image URL into an ImageView in three levels: the in-memory LRU cache on the calling
 * thread, then, on one of three pool threads, a disk cache file named by the URL's MD5, then an
 * HTTP download that is written back to disk. Every decoded bitmap goes into the memory cache. The
 * result is posted back to the main thread, where latestUrls decides whether the view still wants
 * it. Circle cropping happens at display time, so the caches hold uncropped images. Until create
 * sets a folder, only memory and network are used.
 */
package com.torlatra.productvalidate.common.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.torlatra.productvalidate.common.bitmap.core.BitmapDisplayConfig;
import com.torlatra.productvalidate.common.bitmap.core.IMemoryCache;
import com.torlatra.productvalidate.common.bitmap.core.LruMemoryCache;
import com.torlatra.productvalidate.common.bitmap.display.Displayer;
import com.torlatra.productvalidate.common.bitmap.display.SimpleDisplayer;
import com.torlatra.productvalidate.common.bitmap.download.Downloader;
import com.torlatra.productvalidate.common.bitmap.download.HttpDownloader;
import com.torlatra.productvalidate.common.util.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images into ImageViews: from the memory cache, else from the disk cache, else downloaded
 * on a background thread. A view shows only the image of the last URL it was given.
 */
public class MBitmapService {
	private static MBitmapService instance;

	/**
	 * The limit is one eighth of the heap limit in bytes, with each bitmap counted by
	 * LruMemoryCache; e.g. a 256 MB heap limit gives 32 MB.
	 */
	private final IMemoryCache memoryCache = new LruMemoryCache((int) (Runtime.getRuntime().maxMemory() / 8));
	private final Downloader downloader = new HttpDownloader();
	private final Displayer displayer = new SimpleDisplayer();
	/**
	 * At most three disk reads or downloads run at once; further loads wait in the queue.
	 */
	private final ExecutorService executor = Executors.newFixedThreadPool(3);
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/** The last URL given to each view; only touched on the main thread. */
	private final Map<ImageView, String> latestUrls = new WeakHashMap<ImageView, String>();
	/**
	 * volatile because create may set it on another thread than the pool threads that read it in
	 * cacheFile.
	 */
	private volatile String cachePath;

	/**
	 * Lazily creates the single instance under the class lock, so concurrent callers get the same
	 * one.
	 */
	public static synchronized MBitmapService getInstance(Context context) {
		if (instance == null) {
			instance = new MBitmapService();
		}
		return instance;
	}

	/**
	 * Gives the service its disk cache folder.
	 */
	public static MBitmapService create(MBitmapService service, Context context, String cachePath) {
		// Until this runs, cachePath is null and loadBitmap skips the disk cache.
		service.cachePath = cachePath;
		return service;
	}

	public void display(ImageView view, String url) {
		display(view, url, null, null);
	}

	public void display(ImageView view, String url, Bitmap loadingBitmap, Bitmap failedBitmap) {
		load(view, url, new BitmapDisplayConfig(loadingBitmap, failedBitmap, false));
	}

	/**
	 * Like display, with the loaded image cropped to a circle.
	 */
	public void displayCirImage(ImageView view, String url, Bitmap loadingBitmap, Bitmap failedBitmap) {
		load(view, url, new BitmapDisplayConfig(loadingBitmap, failedBitmap, true));
	}

	private void load(final ImageView view, final String url, final BitmapDisplayConfig config) {
		// Recorded first, even for an empty URL, so a load still in flight for this view with an
		// older URL is dropped when it returns.
		latestUrls.put(view, url);
		if (StringUtils.isEmpty(url)) {
			displayer.loadFailDisplay(view, config.getLoadFailBitmap());
			return;
		}
		Bitmap cached = memoryCache.get(url);
		if (cached != null) {
			// A memory hit is shown at once on the calling thread, with no loading bitmap; circle
			// cropping is redone on every display.
			displayer.loadCompletedisplay(view, shape(cached, config), config);
			return;
		}
		// With no loading bitmap, the view keeps what it showed before until the load ends.
		if (config.getLoadingBitmap() != null) {
			view.setImageBitmap(config.getLoadingBitmap());
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = loadBitmap(url);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// Either the view was given another URL since, or an earlier callback for
						// the same URL already ran and removed the entry; in both cases this
						// result is not shown. So of two pending loads of one URL, the first to
						// finish displays and the second is dropped.
						if (!url.equals(latestUrls.get(view))) {
							return;
						}
						// Removing the entry lets the weak map forget the view and lets only one
						// callback per recorded URL display.
						latestUrls.remove(view);
						if (bitmap == null) {
							displayer.loadFailDisplay(view, config.getLoadFailBitmap());
						} else {
							displayer.loadCompletedisplay(view, shape(bitmap, config), config);
						}
					}
				});
			}
		});
	}

	/**
	 * Runs on a background thread: disk cache first, then the network.
	 */
	private Bitmap loadBitmap(String url) {
		File file = cacheFile(url);
		Bitmap bitmap = null;
		// A file that exists but doesn't decode falls through to a fresh download.
		if (file != null && file.exists()) {
			bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
		}
		if (bitmap == null) {
			byte[] data = downloader.download(url);
			if (data == null) {
				return null;
			}
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			// Only bytes that decoded as an image are written to disk, so a broken download is not
			// cached.
			if (bitmap != null && file != null) {
				save(file, data);
			}
		}
		if (bitmap != null) {
			memoryCache.put(url, bitmap);
		}
		return bitmap;
	}

	private File cacheFile(String url) {
		if (StringUtils.isEmpty(cachePath)) {
			return null;
		}
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
			// The MD5 of the UTF-8 URL as 32 lowercase hex digits; %032x zero-pads, so digests
			// with leading zero bytes keep the same length.
			return new File(cachePath, String.format("%032x", new BigInteger(1, md5)));
		} catch (Exception e) {
			return null;
		}
	}

	private void save(File file, byte[] data) {
		// Creates the cache folder on the first save.
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			out.write(data);
			out.close();
		} catch (IOException e) {
			// Without a disk cache the image is downloaded again next time.
		}
	}

	private Bitmap shape(Bitmap bitmap, BitmapDisplayConfig config) {
		if (!config.isCircle()) {
			return bitmap;
		}
		// The side is the shorter edge, and with no shader matrix the circle takes the image's
		// top-left square; e.g. a 200x300 image gives a 200x200 circle from its top 200 rows.
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		new Canvas(output).drawCircle(size / 2f, size / 2f, size / 2f, paint);
		return output;
	}
}
