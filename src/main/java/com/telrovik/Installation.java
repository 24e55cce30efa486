package com.telrovik;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

/**
 * A stable id for this install: a random UUID written once to a file in the app's files dir and
 * read back on every later call. It changes only when the app's data is cleared.
 */
public class Installation {
	private static final String INSTALLATION = "INSTALLATION";

	/**
	 * Synchronized so that two first calls cannot both write the file.
	 */
	public synchronized static String id(Context context) {
		File installation = new File(context.getFilesDir(), INSTALLATION);
		try {
			if (!installation.exists()) {
				// Written only when missing; every later call reads the same value back.
				writeInstallationFile(installation);
			}
			return readInstallationFile(installation);
		} catch (IOException e) {
			// Callers get an unchecked exception when the file cannot be written or read.
			throw new RuntimeException(e);
		}
	}

	private static String readInstallationFile(File installation) throws IOException {
		RandomAccessFile f = new RandomAccessFile(installation, "r");
		// The whole file is read. A UUID string is 36 ASCII characters, so that is 36 bytes.
		byte[] bytes = new byte[(int) f.length()];
		f.readFully(bytes);
		f.close();
		return new String(bytes, "UTF-8");
	}

	private static void writeInstallationFile(File installation) throws IOException {
		FileOutputStream out = new FileOutputStream(installation);
		out.write(UUID.randomUUID().toString().getBytes("UTF-8"));
		out.close();
	}
}
