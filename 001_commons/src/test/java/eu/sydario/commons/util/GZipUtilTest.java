/*
 * Round-trips a repetitive 1000-byte array through GZipUtil and checks the null and empty cases.
 */
package eu.sydario.commons.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class GZipUtilTest {

	@Test
	public void compressesAndDecompresses() throws Exception {
		byte[] input = new byte[1000];
		for (int i = 0; i < input.length; i++) {
			input[i] = (byte) (i % 7);
		}
		byte[] compressed = GZipUtil.compress(input);
		assertEquals(0x1f, compressed[0]);
		assertArrayEquals(input, GZipUtil.decompress(compressed));
		assertNull(GZipUtil.compress(null));
		assertNull(GZipUtil.decompress(null));
		// An empty array compresses to an empty array with no header bytes, and null passes
		// through as null both ways.
		assertEquals(0, GZipUtil.compress(new byte[0]).length);
		assertEquals(0, GZipUtil.decompress(new byte[0]).length);
	}
}
