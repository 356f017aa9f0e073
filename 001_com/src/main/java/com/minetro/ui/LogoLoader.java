/*
 * Loads region logos and splash images into one target ImageView. Files under
 * AssetUtils.getRootDir() come first, and logos also fall back to bundled assets. Versions are
 * single digits: character i of the bp version string belongs to region i of AppConfig.regionList,
 * and character i of the sp version string belongs to sp{i}.jpg. Each digit is compared with a
 * stored "old" value to decide whether HttpHelper downloads the file again. Decoded logos are
 * cached by region name. Only updateLogos sets imageView, so it must be called before loadLogo or
 * any preload.
 */
package com.minetro.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.minetro.common.AppConfig;
import com.minetro.common.AssetUtils;
import com.minetro.common.HttpHelper;
import com.minetro.download.DownloadListener;
import com.minetro.startup.Logger;
import com.minetro.startup.Prefs;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class LogoLoader {
	private ImageView imageView;
	private Map<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();

	/**
	 * Returns the position of the first region in the comma-separated list that appears in name. A
	 * name with no match maps to 0, the same as the first region. Example: list "bj,sh" and name
	 * "sh_tv" gives 1.
	 */
	private int findIndex(String name) {
		String[] regionList = AppConfig.regionList.split(",");
		int index = 0;
		for (String region : regionList) {
			if (name.contains(region)) {
				return index;
			}
			index++;
		}
		return 0;
	}

	/**
	 * Type 1 preloads and version-checks every region logo, and type 2 rotates the splash slots.
	 * Any other type only stores the view. Exceptions such as a parse failure are logged and
	 * swallowed.
	 */
	public void updateLogos(ImageView imageViewToLoad, int type) {
		try {
			imageView = imageViewToLoad;

			switch (type) {
			case 1:
				String[] regionList = AppConfig.regionList.split(",");
				for (String regionToPreload : regionList) {
					preloadBitmap(regionToPreload);
					downloadLogo(regionToPreload, false);
				}
				break;
			case 2:
				// The stored position cycles 0→1→2→0, so each call shows the slot saved by the
				// previous call and advances the stored value. Example: stored 1 with spVer "120"
				// reads '2', stores 2 and shows sp1.
				int spIndex = Prefs.getInstance().getInt(AppConfig.spPos, 0);
				String spVer = Prefs.getInstance().getString(AppConfig.spVer, "100");
				int slotVersion = Integer.parseInt(String.valueOf(spVer
						.charAt(spIndex)));

				switch (spIndex) {
				case 0:
					Prefs.getInstance().putInt(AppConfig.spPos, 1);
					break;
				case 1:
					Prefs.getInstance().putInt(AppConfig.spPos, 2);
					break;
				case 2:
					Prefs.getInstance().putInt(AppConfig.spPos, 0);
					break;
				}

				// A slot whose version is 0 falls back to slot 0; if slot 0 is also 0, nothing is
				// shown. Example: spVer "100" with position 1 reads '0' and falls back to slot 0,
				// which has version 1, so sp0 is shown.
				if (slotVersion == 0) {
					spIndex = 0;
					slotVersion = Integer.parseInt(String.valueOf(spVer.charAt(0)));
				}

				if (slotVersion > 0) {
					loadSplash(spIndex);
				}

				// All three slots are version-checked on every call, whichever slot was shown.
				downloadSplash(0);
				downloadSplash(1);
				downloadSplash(2);

				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.log(e.getMessage());
		}

	}

	/**
	 * The decode is posted to the view's thread, and the result goes only into bitmapCache, not
	 * onto the view.
	 */
	private void preloadBitmap(final String name) {
		imageView.post(new Runnable() {

			@Override
			public void run() {
				String logoFileName = name + ".png";

				String rootDir = AssetUtils.getRootDir();
				InputStream inputStream = null;
				InputStream fileStream = null;
				try {
					File file = new File(rootDir, logoFileName);
					if (file.exists()) {
						fileStream = new FileInputStream(file);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Logger.log(e.getMessage());
				}

				// fall back to the bundled asset when no usable local file exists
				try {
					// A local file that exists but reports nothing available is closed and the
					// bundled asset is used instead. If the asset is missing as well, inputStream
					// stays null and nothing is cached.
					if (fileStream != null && fileStream.available() > 0) {
						inputStream = fileStream;
					} else {
						if (fileStream != null) {
							fileStream.close();
						}
						inputStream = AppConfig.context.getAssets().open(
								logoFileName);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Logger.log(e.getMessage());
				}

				if (inputStream != null) {
					// decodeStream yields null for data it cannot decode; that null is cached, and
					// loadLogo treats it as a miss.
					Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
					bitmapCache.put(name, bitmap);
					try {
						inputStream.close();
					} catch (Exception e) {
						e.printStackTrace();
						Logger.log(e.getMessage());
					}
				}
			}
		});
	}

	/**
	 * Returns 0 for http paths, which are ignored, and 1 when a cached bitmap is posted to the
	 * view. It returns 2 on a miss, after queuing a decode and a forced download. The name is the
	 * text before the first ':', e.g. "bj:1" gives "bj".
	 */
	public int loadLogo(String path) {
		if (path.startsWith("http://")) {
			return 0;
		}

		final String name = path.split(":")[0];

		Bitmap cachedBitmap = bitmapCache.get(name);

		if (cachedBitmap != null) {

			imageView.post(new Runnable() {
				public void run() {
					try {
						imageView.setImageBitmap(cachedBitmap);
					} catch (Exception e) {
						e.printStackTrace();
						Logger.log(e.getMessage());

						// If setting the bitmap throws, a fresh download is forced.
						downloadLogo(name, true);
					}
				}
			});

			return 1;
		} else {
			preloadBitmap(name);
		}

		downloadLogo(name, true);

		return 2;
	}

	/**
	 * Downloads when the region's digit differs from the stored "<name>old" value (default 8) or
	 * when forced. Example: bpVer "35" and a name matching region 1 give newVer 5; a stored 5
	 * without forcing skips the download. A non-digit or an index past the end throws, and the
	 * exception is logged.
	 */
	public void downloadLogo(final String name, boolean forceDownload) {
		try {
			String bpVersion = Prefs.getInstance().getString(AppConfig.bpVer, "99999999");

			final String logoFileName = name + ".png";
			final String oldKey = name + "old";

			final int newVer = Integer.parseInt(String.valueOf(bpVersion
					.charAt(findIndex(name))));
			int oldVer = Prefs.getInstance().getInt(oldKey, 8);

			Logger.log(logoFileName + "_N:" + newVer + ",Old:" + oldVer);

			if (newVer != oldVer || forceDownload) {
				HttpHelper.downloadFile(AppConfig.tvBaseUrl + logoFileName,
						logoFileName, new DownloadListener() {

							@Override
							public void onError(String msg) {
								Logger.log(msg);
							}

							@Override
							public void onComplete() {
								// The cache entry is cleared and re-decoded before the version is
								// saved, so a failed download keeps the old version and the file
								// is retried on the next check.
								bitmapCache.put(name, null);
								preloadBitmap(name);

								Prefs.getInstance().putInt(oldKey, newVer);
							}
						});
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.log(e.getMessage());
		}
	}

	/**
	 * Reads sp{index}.jpg only from the root directory, with no asset fallback. A missing or empty
	 * file leaves the view as it was; the view is made visible only after a bitmap is set.
	 */
	private void loadSplash(final int splashIndex) {

		imageView.post(new Runnable() {

			@Override
			public void run() {

				try {
					String fileNameToLoad = "sp" + splashIndex + ".jpg";

					String rootDir = AssetUtils.getRootDir();
					File file = new File(rootDir, fileNameToLoad);
					if (file.exists()) {
						InputStream is = new FileInputStream(file);
						if (is != null && is.available() > 0) {
							Bitmap bitmap = BitmapFactory.decodeStream(is);
							imageView.setImageBitmap(bitmap);
							imageView.setVisibility(View.VISIBLE);
						}
						is.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Logger.log(e.getMessage());
				}
			}
		});
	}

	/**
	 * Compares the slot's digit with the stored "spold{i}" value (default 0). A changed nonzero
	 * digit downloads the file and saves the version on completion. A changed zero records 0
	 * without downloading. This method has no try block: a bad index or a non-digit throws to the
	 * caller, and updateLogos catches it. Example: spVer "102" with slot 2 stored at 0 downloads
	 * sp2.jpg.
	 */
	public void downloadSplash(int indexToDownload) {
		String spVersion = Prefs.getInstance().getString(AppConfig.spVer, "900");

		final String splashFileName = "sp" + indexToDownload + ".jpg";
		final String oldKey = "spold" + indexToDownload;

		final int newVer = Integer.parseInt(String.valueOf(spVersion
				.charAt(indexToDownload)));
		int oldVer = Prefs.getInstance().getInt(oldKey, 0);

		Logger.log(splashFileName + "_N:" + newVer + ",Old:" + oldVer);

		if (newVer != oldVer) {
			if (newVer > 0) {
				HttpHelper.downloadFile(AppConfig.tvBaseUrl + splashFileName,
						splashFileName, new DownloadListener() {

							@Override
							public void onError(String msg) {
								Logger.log(msg);
							}

							@Override
							public void onComplete() {
								Prefs.getInstance().putInt(oldKey, newVer);
							}
						});
			} else {
				Prefs.getInstance().putInt(oldKey, newVer);
			}
		}
	}
}
