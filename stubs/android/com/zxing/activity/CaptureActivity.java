/* Stands in for the zxing camera scanner activity (a device): it "sees" an image file and decodes the QR code in it. */
package com.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;
import java.util.Collections;

/**
 * The image in front of the camera is the file named by the system property capture.image, or
 * capture.png in external storage. A decoded code comes back with RESULT_OK and the extra
 * "result"; no image or no code cancels.
 */
public class CaptureActivity extends Activity {
	public static File imageFile() {
		return new File(System.getProperty("capture.image", new File(Environment.getExternalStorageDirectory(), "capture.png").getPath()));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		Bitmap bitmap = BitmapFactory.decodeFile(imageFile().getPath());
		if (bitmap != null) {
			int width = bitmap.getWidth(), height = bitmap.getHeight();
			int[] pixels = new int[width * height];
			bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
			try {
				String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))),
						Collections.singletonMap(DecodeHintType.CHARACTER_SET, "utf-8")).getText();
				Intent data = new Intent();
				data.putExtra("result", text);
				setResult(RESULT_OK, data);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		finish();
	}
}
