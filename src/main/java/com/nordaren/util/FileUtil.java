/*
 * File helpers: they get a file's extension, read a whole file into bytes, and downsample images
 * wider or taller than 1024 pixels before recompressing them to JPEG bytes.
 */
package com.nordaren.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

public class FileUtil {

	/**
	 * 根据文件路径获取文件扩展名
	 * 
	 * @param filePath
	 * @return
	 */
	public String getFileExt(String filePath) {
		String suf = "";
		if (filePath != null && filePath.length() > 0
				&& filePath.contains(".")) {
			// Uses the last dot, e.g. a.tar.gz gives gz; a path ending in '.' gives an empty
			// string.
			int sufPos = filePath.lastIndexOf(".");
			suf = filePath.substring(sufPos + 1);
		}
		return suf;
	}

	public synchronized byte[] getImageSize(String srcPath) {
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		// 开始读入图片，此时把options.inJustDecodeBounds 设为true，即只读边不读内容
		newOpts.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixel data is
		// loaded.
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);

		newOpts.inJustDecodeBounds = false;
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		float hh = 1024;// 这里设置高度为1024
		float ww = 1024;// 这里设置宽度为1024
		// 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
		int be = 1;// be=1表示不缩放
		// The longer side sets the factor. For 3000x2000, be = 3000/1024 = 2, plus 1 gives 3;
		// images within 1024 on both sides keep be = 1.
		if (w >= h && w > ww) {// 如果宽度不小于高度的话根据宽度固定大小缩放
			be = (int) (newOpts.outWidth / ww);
			be += 1;
		} else if (w < h && h > hh) {// 如果高度高的话根据高度固定大小缩放
			be = (int) (newOpts.outHeight / hh);
			be += 1;
		}
		if (be <= 0)
			be = 1;
		newOpts.inSampleSize = be;// 设置缩放比例
		// 重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
		bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Quality 100, so the byte size is reduced only by the sampling above.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		try {
			bitmap.recycle();
		} catch (Exception e) {
		} catch (Error e) {
		}
		return baos.toByteArray();
	}

	public synchronized byte[] toByteArray(File imageFile) {
		byte[] byteArray = null;
		FileInputStream is = null;
		ByteArrayOutputStream os = null;
		try {
			is = new FileInputStream(imageFile);
			os = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			while (true) {
				// Reads in 4 KB chunks until read reports end of stream.
				int r = is.read(buf);
				if (r <= 0){
					break;
				}
				os.write(buf, 0, r);
			}
			os.flush();
			byteArray = os.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (Exception e) {
			}
			try {
				os.close();
			} catch (Exception e) {
			}
		}
		// Null if opening or reading the file fails.
		return byteArray;
	}
}
