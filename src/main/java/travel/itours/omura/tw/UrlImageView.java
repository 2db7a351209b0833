/*
 * setImageUrl reports onStart at once on the caller's thread. It then downloads and decodes on a
 * new thread and posts back to the main looper, which sets the bitmap and reports onComplete.
 */
package travel.itours.omura.tw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * An ImageView that loads the image of a URL off the UI thread and then shows it.
 */
public class UrlImageView extends ImageView {

	public interface OnImageLoadListener {
		void onStart(String url);

		void onComplete(String url);
	}

	public UrlImageView(Context context) {
		super(context);
	}

	public void setImageUrl(final String url, final OnImageLoadListener listener) {
		// onStart runs before the download thread is started.
		listener.onStart(url);
		new Thread(new Runnable() {
			public void run() {
				Bitmap bitmap = null;
				try {
					InputStream in = new URL(url).openStream();
					bitmap = BitmapFactory.decodeStream(in);
					in.close();
				} catch (Exception e) {
					Log.d("itours", "image not loaded: " + url);
				}
				final Bitmap image = bitmap;
				// The view may only be changed on the main thread, hence the post.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						if (image != null) {
							setImageBitmap(image);
						}
						// Called after success and failure alike, so the callback by itself does
						// not tell the listener which happened.
						listener.onComplete(url);
					}
				});
			}
		}).start();
	}
}
