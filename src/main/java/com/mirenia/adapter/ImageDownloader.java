package com.mirenia.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.mirenia.https.HttpConnecterForBitmap;
import com.mirenia.util.CustomLog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Loads a product image or a store logo from the server into an ImageView off the main thread,
 * and keeps it on disk: a product's where KKokjeeDB records it
 * (productimg/product&lt;no&gt;.jpeg), a logo as &lt;kind&gt;_logo_url.png (where JSHReceipt
 * looks for the main logo).
 */
public class ImageDownloader {
	/**
	 * NO_DOWNLOADED_DRAWABLE: list rows, which show no image until theirs has come (a reused row
	 * would show another product's). The logo modes keep the logo shown until the new one has come.
	 */
	public enum Mode {
		NO_DOWNLOADED_DRAWABLE, ICON_LOGO_DOWNLOAD, MAIN_LOGO_DOWNLOAD
	}

	private Mode mode = Mode.NO_DOWNLOADED_DRAWABLE;

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	/** A product's image. */
	public void dbImageDownload(String url, Context context, String itemNo, ImageView imageView) {
		download(url, new File("/data/data/" + context.getPackageName() + "/productimg/product" + itemNo + ".jpeg"),
				Bitmap.CompressFormat.JPEG, imageView);
	}

	/** The store's logo; kind is "icon" or "main". */
	public void dbImageDownload(String url, Context context, ImageView imageView, String kind) {
		download(url, new File("/data/data/" + context.getPackageName() + "/" + kind + "_logo_url.png"),
				Bitmap.CompressFormat.PNG, imageView);
	}

	private void download(final String url, final File file, final Bitmap.CompressFormat format, final ImageView imageView) {
		if (mode == Mode.NO_DOWNLOADED_DRAWABLE) {
			imageView.setImageDrawable(null);
		}
		// The view's last request wins: a row reused meanwhile gets no stale image.
		imageView.setTag(file);
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				HttpConnecterForBitmap connecter = new HttpConnecterForBitmap();
				connecter.BmpFromURL(url);
				Bitmap bitmap = connecter.getMyBitmap();
				if (bitmap != null) {
					try {
						file.getParentFile().mkdirs();
						FileOutputStream out = new FileOutputStream(file);
						bitmap.compress(format, 100, out);
						out.close();
					} catch (Exception e) {
						CustomLog.e("image not kept: " + file, e);
					}
				}
				return bitmap;
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				if (bitmap != null && file.equals(imageView.getTag())) {
					imageView.setImageBitmap(bitmap);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
