/*
 * Keeps downloaded images as files under cacheDir and shows them in ImageViews. cacheImg fetches a
 * URL through HttpClient's callback API and stores the bytes. loadImg either decodes the cached
 * file at once on the calling thread or starts a LoadImageThread, which downloads synchronously,
 * decodes, writes the cache and posts the bitmap to the main looper. DiskCache builds every path
 * as cacheDir plus the MD5 of the URL, so setCacheDir must run first and the directory string
 * needs its trailing separator.
 */
package com.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;

import com.common.utils.http.Callback;
import com.common.utils.http.HttpClient;
import com.common.utils.http.Request;
import com.common.utils.http.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The cache key is the whole URL, MD5-hashed, so each URL has its own cache file.
 */
public class ImgLoader {

	// 图片缓存管理类实例,DiskCache mCache
	private DiskCache mCache;

	// 缓存目录
	private static String cacheDir = null;

	/**
	 * Created by getInstance on its first call; cacheDir is static, so this instance and any made
	 * with the public constructor share it.
	 */
	private static ImgLoader imgLoader = null;

	public ImgLoader() {
		mCache = new DiskCache();
	}

	public static ImgLoader getInstance() {
		if (imgLoader == null) {
			imgLoader = new ImgLoader();
		}
		return imgLoader;
	}

	public void setCacheDir(String dir) {
		cacheDir = dir;
	}

	/**
	 * 缓存图片
	 *
	 * @param url
	 */
	public void cacheImg(final String url) {
		// Skips the download when the cache file is already present; otherwise the callback stores
		// the response bytes only when both the response and its content are non-null.
		if (!mCache.exists(url)) {
			HttpClient.get(new Request(url), new Callback() {

				@Override
				public void onFailure(Request request, IOException e) {
					DLog.e("download failed" + url, e);
				}

				@Override
				public void onResponse(Response response) {
					if (response != null) {
						byte[] bytes = response.responseContent;
						if(bytes != null){
							mCache.put(url, bytes);
						}
					}
				}
			});
		}
	}

	/**
	 * 非阻塞加载图片到某个控件里面去，如果没有缓存，就启动线程去加载这张图片
	 *
	 * @param imageUrl
	 * @param imageView
	 */
	public void loadImg(String imageUrl, ImageView imageView) {
		if (!TextUtils.isEmpty(imageUrl) && imageView != null && mCache != null) {
			if (mCache.exists(imageUrl)) {
				// A cache hit decodes the file on the caller's thread; if decoding fails, get
				// returns null and the view is given a null bitmap.
				imageView.setImageBitmap(mCache.get(imageUrl));
			} else {
				new LoadImageThread(imageView, imageUrl).start();
			}
		}
	}

	/**
	 * 查询是否已经缓存了某个url对应的图片
	 *
	 * @param url
	 * @return
	 */
	public boolean exists(String url) {
		if (!TextUtils.isEmpty(url)) {
			return mCache.exists(url);
		}

		return false;
	}

	/**
	 * 获取缓存的图片
	 *
	 * @param url
	 * @return
	 */
	public Bitmap getCache(String url) {
		if (!TextUtils.isEmpty(url)) {
			return mCache.get(url);
		}

		return null;
	}

	/**
	 * 图片缓存管理类，可以添加图片到缓存，查询是否存在某张图片，获取缓存图片文件
	 *
	 */
	class DiskCache {

		/**
		 * 将下载到的图片数据写入缓存文件
		 *
		 * @param url
		 * @param bytes
		 */
		void put(String url, byte[] bytes) {
			String imgPath = cacheDir + EncryptUtils.encryptMD5(url);

			if (DLog.isDebug()) {
				DLog.d("put image url=" + imgPath);
			}

			// 先写入临时文件 path_temp，写完后改名为 path
			final String tempFilePath = imgPath + "_temp";
			FileOutputStream fos = null;
			try {
				// Writing under a temp name and renaming afterwards means exists() only ever sees
				// a complete file, never one still being written.
				fos = new FileOutputStream(tempFilePath);

				fos.write(bytes);
				fos.flush();
			} catch (Exception e) {
				DLog.e("put image error", e);
				// A failed write is not renamed into the cache; finally still closes the file.
				return;
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (Exception e) {
					}
					fos = null;
				}
			}

			File tempFile = new File(tempFilePath);
			if (tempFile.exists() && tempFile.isFile()) {
				File cacheFile = new File(imgPath);
				tempFile.renameTo(cacheFile);
			}
		}

		/**
		 * 尝试获取缓存的图片
		 *
		 * @param url
		 * @return
		 */
		Bitmap get(String url) {
			Bitmap bitmap = null;
			if (exists(url)) {
				BitmapFactory.Options opt = new BitmapFactory.Options();
				// RGB_565 stores 2 bytes per pixel instead of ARGB_8888's 4, halving memory at the
				// cost of alpha.
				opt.inPreferredConfig = Bitmap.Config.RGB_565;
				opt.inPurgeable = true;
				opt.inInputShareable = true;
				try {
					bitmap = BitmapFactory.decodeFile(cacheDir + EncryptUtils.encryptMD5(url), opt);
				} catch (Exception e) {
					// 解析失败
					DLog.e("get image error", e);
				}
			}
			return bitmap;
		}

		/**
		 * 查询图片是否已经被缓存了
		 *
		 * @param url
		 * @return
		 */
		boolean exists(String url) {
			File file = new File(cacheDir + EncryptUtils.encryptMD5(url));
			return file.exists();
		}
	}

	/**
	 * 加载图片的线程，下载完成后写入缓存并在主线程显示
	 *
	 */
	class LoadImageThread extends Thread {

		private ImageView imageView;

		private String imageUrl;

		private Bitmap bitmap;

		Handler mHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Each new load on the same view rewrites its tag, so a slower earlier download
				// whose URL no longer matches the tag is discarded instead of replacing the newer
				// image.
				if (imageView != null && !TextUtils.isEmpty(imageUrl) && imageView.getTag().equals(imageUrl)) {
					imageView.setImageBitmap((Bitmap) msg.obj);
				}
			}
		};

		LoadImageThread(ImageView imageView, String imageUrl) {
			this.imageView = imageView;
			this.imageUrl = imageUrl;
			this.imageView.setTag(imageUrl);
		}

		@Override
		public void run() {
			super.run();
			try {
				// Runs the blocking request on this worker thread; a null response or content
				// raises an exception that the catch below only prints, leaving the view
				// unchanged.
				Response response = HttpClient.get(new Request(imageUrl));
				byte[] bytes = response.responseContent;
				bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
				mCache.put(imageUrl, bytes);
				Message msg = Message.obtain();
				msg.obj = bitmap;
				mHandler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
