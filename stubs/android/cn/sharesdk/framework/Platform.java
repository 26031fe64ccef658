// Stands in for ShareSDK's cn.sharesdk.framework.Platform: takes a share on a worker thread, logs it and reports to the listener.
package cn.sharesdk.framework;

import android.util.Log;

import java.io.File;
import java.util.HashMap;

public class Platform {
	public static final int ACTION_SHARE = 9;

	private final String name;
	private PlatformActionListener listener;

	Platform(String name) {
		this.name = name;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/** A status with no text is refused, as the service refuses an empty post; a missing image posts the text alone. */
	public void share(final ShareParams sp) {
		// This only logs and reports completion on a new thread; ShareSDK's Platform sends the
		// share to the platform's service.
		new Thread() {
			public void run() {
				if (sp.text == null || sp.text.trim().length() == 0) {
					if (listener != null)
						listener.onError(Platform.this, ACTION_SHARE, new IllegalArgumentException("empty text"));
					return;
				}
				boolean image = sp.imagePath != null && new File(sp.imagePath).isFile();
				Log.i(name, "share text=" + sp.text + " url=" + sp.url + " image=" + (image ? sp.imagePath : "none"));
				if (listener != null)
					listener.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
			}
		}.start();
	}

	public static class ShareParams {
		String text;
		String url;
		String imagePath;

		public void setText(String text) {
			this.text = text;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public void setImagePath(String imagePath) {
			this.imagePath = imagePath;
		}
	}
}
