/*
 * Loads images into ImageViews through a shared singleton, with a memory cache in front of a disk
 * cache. display shows a cached bitmap at once; otherwise it tags the view with the URL and queues
 * a download on a pool of four threads. The download fills both caches and posts the result to a
 * Handler. The Handler then sets the image from the caches using the view's current tag and calls
 * the callback.
 */
package com.uk.ads.engine.image;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ImageLoader {

	private ExecutorService executor;
	private MemoryCache memoryCache;
	private DiskCache diskCache;

	private static volatile ImageLoader instance;
	private static int threadCount = 4;
	
	private static final int MSG_FAILED = 0;
	private static final int MSG_SUCCESS = 1;
	
	
	private static final Object lock = new Object();
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public final void handleMessage(Message msg) {
			LoadTask task = (LoadTask) msg.obj;
			ImageView imageView = task.imageView;
			LoadCallback callback = task.callback;
			
			switch (msg.what) {
			case MSG_FAILED:
				if (callback != null) {
					callback.onFailed();
				}
				break;
			case MSG_SUCCESS:
				// The bitmap is looked up by the view's tag at delivery time, not by the task's
				// own URL. If display was called again for this view, the latest tagged image is
				// shown.
				imageView.setImageBitmap(getBitmap((String) imageView.getTag()));
				if (callback != null) {
					callback.onLoaded();
				}
				break;
			}
		};
	};

	private ImageLoader() {
		executor = Executors.newFixedThreadPool(threadCount);
		memoryCache = new MemoryCache();
		diskCache = new DiskCache();
	}

	/**
	 * Checks memory first, then disk, and copies a disk hit into memory so the next lookup skips
	 * file decoding.
	 */
	public final Bitmap getBitmap(String url) {
		Bitmap bitmap = memoryCache.getBitmap(url);
		if (bitmap == null) {
			try {
				bitmap = diskCache.load(url);
				if (bitmap != null) {
					memoryCache.putBitmap(url, bitmap);
				}
			} catch (FileNotFoundException e) {
				return null;
			}
		}
		return bitmap;
	}

	public final void display(ImageView view, String url, LoadCallback callback) {
		Bitmap bitmap = getBitmap(url);
		if (bitmap != null) {
			// The tag is set here too, so a load still pending for this view shows this image.
			view.setTag(url);
			view.setImageBitmap(bitmap);
			if (callback != null) {
				callback.onLoaded();
			}
		} else {
			view.setTag(url);
			executor.execute(new LoadTask(view, callback) );
		}
	}
	
	private void clearDiskCache() {
		diskCache.clear();
	}
	
	
	/**
	 * Double-checked locking: the instance field is volatile, so a thread that sees it non-null
	 * also sees a fully built loader.
	 */
	public static ImageLoader getInstance() {
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new ImageLoader();
				}
			}
		}
		return instance;
	}

	private void release() {
		executor.shutdown();
		instance = null;
	}

	final class LoadTask implements Runnable {
		private ImageView imageView;
		private LoadCallback callback;
		public LoadTask(ImageView imageView, LoadCallback callback) {
			this.imageView = imageView;
			this.callback = callback;
		}
		@Override
		public final void run() {
			Message msg = new Message();
			msg.obj = this;
			msg.what = MSG_FAILED;
			try {
				// The URL is read from the tag when the task runs, so a re-tagged view downloads
				// its newest URL.
				String url = (String) imageView.getTag();
				URL imagePath = new URL(url);
				InputStream is = imagePath.openStream();
				Bitmap bitmap;
				try {
					bitmap = BitmapFactory.decodeStream(is);
				} finally {
					is.close();
				}
				// If the stream does not decode, bitmap is null and LruCache.put throws. The catch
				// then leaves the message as MSG_FAILED.
				memoryCache.putBitmap(url, bitmap);
				diskCache.save(url, bitmap);
				msg.what = MSG_SUCCESS;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The message is always sent, so the callback hears exactly one of onLoaded or
				// onFailed.
				handler.sendMessage(msg);
			}
		}
	}
	
	public interface LoadCallback {
		void onLoaded();
		void onFailed();
	}

}
