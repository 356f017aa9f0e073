/*
 * Keeps decoded bitmaps in memory, keyed by the decimal hash code of their path. When the total
 * byte size exceeds an eighth of the VM's maximum heap, the least recently used entries are
 * evicted.
 */
package com.uk.ads.engine.image;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * The limit is in bytes: each bitmap counts its byte size.
 */
@SuppressLint("NewApi")
final class MemoryCache {



	private LruCache<String, Bitmap> cache;

	public MemoryCache() {
		
		// maxMemory is in bytes. For example, a 268435456-byte heap gives a 33554432-byte cache
		// limit.
		int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 8);
		cache = new LruCache<String, Bitmap>(maxMemory) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount();
			}
		};
	}

	public final void putBitmap(String path, Bitmap bitmap) {
		String key = String.valueOf(path.hashCode());
		cache.put(key, bitmap);
	}

	public final Bitmap getBitmap(String path) {
		String key = String.valueOf(path.hashCode());
		return cache.get(key);
	}
	
	private void clearAll(){
		cache.evictAll();
	}

}
