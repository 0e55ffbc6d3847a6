package com.fendavan.utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Extracts a content pack zip into a folder.
 */
public class PWCompressionManager {
	private String zipPath;
	private String destDir;

	/**
	 * @param zipPath the zip file
	 * @param destDir folder to extract into; it and the zip's sub folders are created as needed
	 */
	public PWCompressionManager(String zipPath, String destDir) {
		this.zipPath = zipPath;
		this.destDir = destDir;
	}

	/**
	 * Extracts every entry of the zip, replacing files of the same name.
	 * @throws IOException when the zip cannot be read or a file cannot be written
	 */
	public void unzip() throws IOException {
		File dest = new File(destDir);
		if (!dest.exists() && !dest.mkdirs()) {
			throw new IOException("Could not create " + destDir);
		}
		String destPath = dest.getCanonicalPath() + File.separator;
		ZipInputStream zin = new ZipInputStream(new FileInputStream(zipPath));
		try {
			ZipEntry entry;
			while ((entry = zin.getNextEntry()) != null) {
				File file = new File(dest, entry.getName());
				// An entry name such as "../x" would write outside the folder.
				if (!file.getCanonicalPath().startsWith(destPath)) {
					throw new IOException("Zip entry outside the target folder: " + entry.getName());
				}
				if (entry.isDirectory()) {
					file.mkdirs();
				} else {
					File parent = file.getParentFile();
					if (!parent.exists() && !parent.mkdirs()) {
						throw new IOException("Could not create " + parent.getPath());
					}
					OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
					try {
						PWFileUtility.copyStream(zin, out);
					} finally {
						out.close();
					}
				}
				zin.closeEntry();
			}
		} finally {
			zin.close();
		}
	}
}
