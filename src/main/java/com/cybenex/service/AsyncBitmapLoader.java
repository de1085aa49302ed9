/*
 * Loads a picture by URL. A cache hit returns the bitmap at once; otherwise a worker thread
 * downloads and decodes it. A Handler, bound to the thread that called loadBitmap, then caches the
 * bitmap and calls the callback, so that thread needs a looper.
 */
package com.cybenex.service;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;

/**
 * 异步加载网络图片。已缓存的图片立即返回，否则返回 null，下载完成后在主线程回调。
 */
public class AsyncBitmapLoader {
	/** Shared by every screen, and touched only on the main thread. */
	private static HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();

	public Bitmap loadBitmap(final ImageView imageView, final String imageURL, final ImageCallBack imageCallBack) {
		// Soft references let the system reclaim bitmaps under memory pressure, so an entry can be
		// present yet empty; it is then fetched again.
		SoftReference<Bitmap> reference = imageCache.get(imageURL);
		if (reference != null && reference.get() != null) {
			return reference.get();
		}
		@SuppressLint("HandlerLeak")
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				Bitmap bitmap = (Bitmap) msg.obj;
				imageCache.put(imageURL, new SoftReference<Bitmap>(bitmap));
				// Without a view there is nothing to show the picture in; it stays cached.
				if (imageView != null) {
					imageCallBack.imageLoad(imageView, bitmap);
				}
			}
		};
		new Thread() {
			public void run() {
				try {
					InputStream in = new URL(imageURL).openStream();
					Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					// A failed download, or a stream that doesn't decode, sends nothing. The
					// callback then never fires and the caller keeps its placeholder.
					if (bitmap != null) {
						handler.sendMessage(handler.obtainMessage(0, bitmap));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
		return null;
	}

	public interface ImageCallBack {
		public void imageLoad(ImageView imageView, Bitmap bitmap);
	}
}
