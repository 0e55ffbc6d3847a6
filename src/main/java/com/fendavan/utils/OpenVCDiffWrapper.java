package com.fendavan.utils;

import android.util.Log;

import com.davidehrmann.vcdiff.VCDiffDecoderBuilder;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * Applies VCDIFF (RFC 3284, open-vcdiff) deltas to content pack binaries, using the Java decoder
 * of vcdiff-core.
 */
public class OpenVCDiffWrapper {
	/**The log tag for the class*/
	private static final String TAG = "OpenVCDiffWrapper";

	public OpenVCDiffWrapper() {
	}

	/**
	 * Rebuilds the new binary from the old one and a delta.
	 * @param baseFile the old binary the delta was made against
	 * @param patchFile the VCDIFF delta
	 * @param outFile where the new binary is written
	 * @return true when outFile was written; on failure no outFile is left behind
	 */
	public boolean applyPatch(String baseFile, String patchFile, String outFile) {
		OutputStream out = null;
		try {
			byte[] dictionary = readFile(baseFile);
			byte[] delta = readFile(patchFile);
			out = new BufferedOutputStream(new FileOutputStream(outFile));
			VCDiffDecoderBuilder.builder().buildSimple().decode(dictionary, delta, out);
			out.close();
			out = null;
			return true;
		} catch (Exception | OutOfMemoryError e) {
			// A corrupt or mismatched delta, an IO error or a binary too large to hold in memory.
			Log.e(TAG, "applyPatch failed for " + patchFile + ": " + e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					Log.e(TAG, "Exception: ", e);
				}
			}
		}
		new File(outFile).delete();
		return false;
	}

	private static byte[] readFile(String path) throws IOException {
		RandomAccessFile file = new RandomAccessFile(path, "r");
		try {
			byte[] data = new byte[(int) file.length()];
			file.readFully(data);
			return data;
		} finally {
			file.close();
		}
	}
}
