/*
 * Compresses and decompresses whole byte arrays in memory in GZIP format. Null or empty input is
 * returned as it is, with no GZIP header, so both directions pass it through unchanged.
 */
package eu.sydario.commons.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GZipUtil {

	/**
	 * The chunk size of each read; it does not limit the size of the output.
	 */
	private static final int BUFFER_SIZE = 255;

	public static byte[] decompress(byte[] input) throws IOException {

		if (input == null || input.length == 0)
			return input;

		ByteArrayInputStream bis = new ByteArrayInputStream(input);
		// The constructor already reads the GZIP header, so input that is not GZIP throws
		// IOException here, before the try block.
		GZIPInputStream is = new GZIPInputStream(bis);

		ByteArrayOutputStream bos = new ByteArrayOutputStream();

		int length = 0;
		byte[] buffer = new byte[BUFFER_SIZE];

		try {
			while ((length = is.read(buffer, 0, BUFFER_SIZE)) != -1) {
				bos.write(buffer, 0, length);
			}
		} finally {
			// close releases the inflater, also when the data is corrupt.
			is.close();
		}

		return bos.toByteArray();
	}

	public static byte[] compress(byte[] input) throws IOException {

		if (input == null || input.length == 0)
			return input;

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		GZIPOutputStream os = new GZIPOutputStream(bos);
		os.write(input);
		// close finishes the deflater and writes the trailer; reading bos before it would give
		// truncated data.
		os.close();

		return bos.toByteArray();
	}

}
