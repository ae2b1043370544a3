/*
 * Static helpers for file sizes, deletion, parent directories, a sleep, and single-key access to a
 * Java properties file. setProperty and getProperty each open the file afresh, so setting several
 * keys costs one full read and rewrite per key. Errors are printed rather than thrown, so a caller
 * learns of a failed read only through the "null" result.
 */
package org.vallevia.launcher.net;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.vallevia.launcher.core.Logger;

public class FileUtil {

	/**
	 * Returns -1 when nothing exists at the path, otherwise File.length in bytes.
	 */
	public static long getFileLength(String filePath) {
		File file = new File(filePath);

		if (!file.exists()) {
			return -1;
		} else {
			return file.length();
		}
	}

	public static void setProperty(String key, String value, String filePath) {
		// Read-modify-write: a missing file leaves props empty, so the rewrite then holds only
		// this key.
		Properties props = new Properties();
		FileInputStream in = null;
		FileOutputStream out = null;
		try {
			in = new FileInputStream(filePath);
            props.load(in);
		} catch (FileNotFoundException e) {
			System.out.println(e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		props.put(key, value);

		try {
			// A path with no parent directory makes getParentFile return null, so the
			// NullPointerException lands in the catch below and nothing is written.
			new File(filePath).getParentFile().mkdirs();
			out = new FileOutputStream(filePath);
			props.store(out, null);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {

			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
	}

	// Returns the string "null" when the key or the file is missing
	public static String getProperty(String key, String filePath) {
		Properties props = new Properties();
		InputStream in = null;
		try {
			in = new FileInputStream(filePath);
            props.load(in);
			// The return inside try still runs the finally block, so the stream is closed on
			// success too.
			return props.getProperty(key, "null");
		} catch (FileNotFoundException e) {
			System.out.println(e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return "null";
	}

	public static void ensureParentDir(String filePath) {
	    File cacheFile = new File(filePath);
        // For a bare file name getParent is null, and new File(null) throws NullPointerException.
        File parentDir = new File(cacheFile.getParent());
        if (!parentDir.exists()) parentDir.mkdirs();
    }

	public static int getFileSize(String filePath) {
	    // Missing files give 0, and lengths past Integer.MAX_VALUE wrap: 3,000,000,000 bytes
	    // becomes -1,294,967,296.
	    return (int) new File(filePath).length();
    }

    public static void deleteFile(String filePath) {
	    new File(filePath).delete();
    }

    public static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Logger.logError(e);
        }
    }

}
