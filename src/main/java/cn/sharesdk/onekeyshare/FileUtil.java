/*
 * Static file helpers built on java.io streams that move data in 4 KB chunks. copyFile walks
 * directory trees, copying each file through the path-based copyToFile, renaming on collision via
 * getUnusedName and deleting sources when moving. Path-based reads open a stream and pass it to
 * their stream overloads, which read it whole into memory and close it. Errors are printed, not
 * thrown, and surface as false, null or a skipped step.
 */
package cn.sharesdk.onekeyshare;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Date;

public class FileUtil {

	/**
	 * Copies the bytes and leaves the source in place. Any existing file at dstPath is
	 * overwritten. Returns false when the copy failed.
	 */
	public static boolean copyToFile(String sourcePath, String dstPath) {
		// If the source cannot be opened, the IOException path returns false. Closing the
		// still-null streams in finally then throws exceptions that the empty catches absorb.
		FileInputStream fis = null;
		FileOutputStream fos = null;
		try {
			fis = new FileInputStream(sourcePath);
			fos = new FileOutputStream(dstPath);
			byte[] temp = new byte[1024 * 4];
			int readLength = 0;
			// read returns -1 at end of stream, which ends the loop, so an empty source still
			// creates an empty destination and returns true.
			do {
				readLength = fis.read(temp);
				if (readLength > 0) {
					fos.write(temp, 0, readLength);
				}
			} while (readLength > 0);
			fos.flush();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				fis.close();
			} catch (Exception e2) {
			}
			try {
				fos.close();
			} catch (Exception e2) {
			}
		}

	}

	/**
	 * When move is true the source is deleted after a successful copy, so the call acts as a move.
	 */
	public static void copyFile(String destDir, String source, boolean move) {
		File f = new File(source);
		if (!f.exists()) {
			return;
		}
		if (f.isFile()) {
			File fd = new File(destDir);
			try {
				if (!fd.exists()) {
					fd.mkdirs();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The target name is the source name, or a timestamped variant if destDir already
			// holds that name, so existing files are not overwritten. The source is deleted only
			// when the copy returned true.
			if (copyToFile(source, destDir + "/" + getUnusedName(f.getName(), new File(fd, f.getName()).exists())) && move) {
				try {
					f.delete();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (f.isDirectory()) {
			// Children go into destDir/<dir name>, recreating the tree under destDir. The
			// directory is made afterwards, so an empty source still appears. File.delete only
			// removes empty directories, so a move keeps the source if any child remains.
			String[] filel = f.list();
			String name = f.getName();
			for (int i = 0; i < filel.length; i++) {
				copyFile(destDir + "/" + name, source + "/" + filel[i], move);
			}
			File d = new File(destDir + "/" + f.getName());
			try {
				if (!d.exists()) {
					d.mkdirs();
				}
				if (move) {
					f.delete();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The name comes back unchanged unless isexist. Otherwise epoch millis go before the last dot,
	 * or at the end when there is no dot: a.tar.gz becomes a.tar_<millis>.gz and README becomes
	 * README<millis>.
	 */
	private static synchronized String getUnusedName(String name, boolean isexist) {
		if (isexist) {
			int index = name.lastIndexOf(".");
			if (index < 0) {
				name = name + new Date().getTime();
			} else {
				name = name.substring(0, index) + "_" + new Date().getTime() + name.substring(index);
			}
		}
		return name;
	}

	public static void deleteDirFiles(File file) {
		if (!file.exists() || !file.isDirectory()) {
			return;
		}
		String[] list = file.list();
		if (list == null)
			return;
		System.out.println("FileUtil.size=" + list.length);
		for (String s : list) {
			deleteFile(new File(file, s));
		}
	}

	/**
	 * Deletion is depth-first, so each directory is empty by the time File.delete reaches it.
	 * Failed deletes are ignored, which can leave a partial tree.
	 */
	public static void deleteFile(File file) {
		if (!file.exists()) {
			return;
		}
		if (file.isFile()) {
			file.delete();
		} else if (file.isDirectory()) {
			String[] list = file.list();
			if (list != null) {
				for (int i = 0; i < list.length; i++) {
					deleteFile(new File(file, list[i]));
				}
			}
			file.delete();
		}
	}

	public static synchronized String readTxtFile(String filePath, String... charsetName) {
		String retString = null;
		try {
			FileInputStream fis = new FileInputStream(filePath);
			retString = readTxtFile(fis, charsetName);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return retString;
	}

	public static void copyToFile(InputStream fis, String dstPath) {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(dstPath);
			byte[] temp = new byte[1024 * 4];
			int readLength = 0;
			do {
				readLength = fis.read(temp);
				if (readLength > 0) {
					fos.write(temp, 0, readLength);
				}
			} while (readLength > 0);
			fos.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				fis.close();
			} catch (Exception e2) {
			}
			try {
				fos.close();
			} catch (Exception e2) {
			}
		}
	}

	public static synchronized byte[] readFile(String filePath) {
		byte[] retByte = null;
		try {
			File file = new File(filePath);
			System.out.println("checkar:fileexists=" + file.exists());
			FileInputStream fis = new FileInputStream(filePath);
			retByte = readFile(fis);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return retByte;
	}

	/**
	 * Any read error returns null, not partial data, and the stream is closed in finally either
	 * way.
	 */
	public static synchronized byte[] readFile(InputStream fis) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			byte[] dataByte = new byte[1024 * 4];
			int readLength = 0;
			do {
				readLength = fis.read(dataByte);
				if (readLength > 0) {
					baos.write(dataByte, 0, readLength);
				}
			} while (readLength > 0);
			baos.flush();
			return baos.toByteArray();
		} catch (Exception e) {
			return null;
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (baos != null) {
				try {
					baos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Only the first charset is used, and UTF-8 when none are given. An unknown name throws inside
	 * the try and yields null.
	 */
	public static synchronized String readTxtFile(InputStream fis, String... charset) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		String[] charsets = charset;
		if (charsets == null || charset.length == 0) {
			charsets = new String[] { "UTF-8" };
		}
		String retString = null;
		try {
			byte[] dataByte = new byte[1024 * 4];
			int readLength = 0;
			do {
				readLength = fis.read(dataByte);
				if (readLength > 0) {
					baos.write(dataByte, 0, readLength);
				}
			} while (readLength > 0);
			baos.flush();
			retString = baos.toString(charsets[0]);
		} catch (Exception e) {
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (baos != null) {
				try {
					baos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return retString;
	}

	/**
	 * datas[0] is the text and datas[1] an optional charset: write(p, "hi", "GBK") encodes as GBK.
	 * An unknown charset falls back to UTF-8, and empty varargs or null text write nothing.
	 */
	public static void write(String path, String... datas) {
		if (datas != null && datas.length != 0) {
			String charset = "UTF-8";
			if (datas.length >= 2) {
				charset = datas[1];
			}
			String data = datas[0];
			if (data == null) {
				return;
			}
			try {
				write(path, data.getBytes(charset));
			} catch (UnsupportedEncodingException e) {
				try {
					write(path, data.getBytes("UTF-8"));
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				e.printStackTrace();
			}
		}
	}

	/**
	 * Deletes an existing file first, or else creates missing parent directories, then writes the
	 * bytes in one call.
	 */
	public static void write(String path, byte[] datas) {
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		} else if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(path);
			fos.write(datas);
			fos.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e2) {
				}
			}
		}
	}

}
