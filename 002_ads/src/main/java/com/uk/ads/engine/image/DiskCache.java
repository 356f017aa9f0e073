/*
 * Stores bitmaps as files in the storage cache directory. Each file is named by the decimal hash
 * code of its URL, so save and load with the same URL reach the same file. Two URLs with equal
 * hash codes share one file, and the later save overwrites the earlier one.
 */
package com.uk.ads.engine.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.uk.ads.engine.storage.StoragePaths;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

final class DiskCache {

	private File cacheDir;

	public DiskCache() {
		cacheDir = new File(StoragePaths.getCacheDir());
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
	}

	public final void save(String url, Bitmap bitmap) {
		String filename = String.valueOf(url.hashCode());
		File f = new File(cacheDir, filename);
		
		OutputStream os = null;
		try {
			os = new FileOutputStream(f);
			// Every bitmap is written as JPEG at quality 100, whatever format it was downloaded
			// in, so any transparency is not kept on disk.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
			os.flush();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (os != null) {
					os.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	
	}

	/**
	 * Throws FileNotFoundException when no file exists for this URL's hash. It returns null when a
	 * file exists but does not decode.
	 */
	public final Bitmap load(String url) throws FileNotFoundException {
		String filename = String.valueOf(url.hashCode());
		File f = new File(cacheDir, filename);
		FileInputStream in = new FileInputStream(f);
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public final void clear() {
		File[] files = cacheDir.listFiles();
		// listFiles returns null if the directory is missing or unreadable; then nothing is cleared.
		if (files == null) {
			return;
		}
		for (File file : files) {
			file.delete();
		}
	}

}
