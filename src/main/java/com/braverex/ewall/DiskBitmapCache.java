/*
 * Stores the bitmaps of Volley's image loader as PNG files in one directory. Each file is named by
 * the MD5 hex digest of its cache key, and fileFor maps a key to the same file for both getBitmap
 * and putBitmap.
 */
package com.braverex.ewall;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.volley.toolbox.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * Keeps the thumbnails that Volley loads as PNG files in dir, one file a cache key.
 */
public class DiskBitmapCache implements ImageLoader.ImageCache {

	File dir;

	public DiskBitmapCache(File dir) {
		this.dir = dir;
		dir.mkdirs();
	}

	@Override
	public Bitmap getBitmap(String url) {
		File file = fileFor(url);
		return file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		try {
			FileOutputStream out = new FileOutputStream(fileFor(url));
			try {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	File fileFor(String url) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
			// %032x pads with leading zeros, so every name is 32 hex digits even when the digest
			// starts with zero bytes. Signum 1 makes BigInteger read the digest as a positive
			// number.
			return new File(dir, String.format("%032x", new BigInteger(1, digest)));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
