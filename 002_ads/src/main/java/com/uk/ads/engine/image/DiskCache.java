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

/**
 * Files are named by the URL's hashCode, so two URLs with equal hashes share one file and
 * overwrite each other.
 */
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
		
		OutputStream os;
		try {
			os = new FileOutputStream(f);
			// Always written as JPEG at quality 100, so transparency in the source bitmap is lost.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
			os.flush();
			os.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	
	}

	/**
	 * Throws FileNotFoundException when nothing was saved for this URL; callers treat that as a
	 * cache miss.
	 */
	public final Bitmap load(String url) throws FileNotFoundException {
		String filename = String.valueOf(url.hashCode());
		File f = new File(cacheDir, filename);
		return BitmapFactory.decodeStream(new FileInputStream(f));
	}

	public final void clear() {
		File[] files = cacheDir.listFiles();
		// listFiles returns null if the directory is missing or unreadable, which would throw
		// here.
		for (File s : files) {
			s.delete();
		}
	}

}
