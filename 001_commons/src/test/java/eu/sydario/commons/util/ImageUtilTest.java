/*
 * Tests image size validation and resizing on in-memory images, including one whose type is
 * TYPE_CUSTOM.
 */
package eu.sydario.commons.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;

public class ImageUtilTest {

	private final BufferedImage image = new BufferedImage(400, 200, BufferedImage.TYPE_INT_RGB);

	@Test
	public void validatesSizeFromStreamOrImage() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		// The 400 by 200 image is written as PNG so that validation reads it back from bytes.
		assertTrue(ImageUtil.validateImageSize(new ByteArrayInputStream(png.toByteArray()), 400, 200));
		// Width and height are checked in order, so swapped dimensions fail; bytes that are no
		// image give false rather than an exception.
		assertFalse(ImageUtil.validateImageSize(image, 200, 400));
		assertFalse(ImageUtil.validateImageSize(new ByteArrayInputStream(new byte[] { 1, 2, 3 }), 400, 200));
	}

	@Test
	public void resizesExactlyOrKeepingAspectRatio() {
		BufferedImage exact = ImageUtil.resize(image, 100, 100, false);
		assertEquals(100, exact.getWidth());
		assertEquals(100, exact.getHeight());
		assertEquals(BufferedImage.TYPE_INT_RGB, exact.getType());
		// Keeping the aspect ratio fits the image inside the box by its tighter side: 400 by 200
		// scaled by a quarter gives 100 by 50, and 200 by 400 gives 50 by 100.
		BufferedImage wide = ImageUtil.resize(image, 100, 100, true);
		assertEquals(100, wide.getWidth());
		assertEquals(50, wide.getHeight());
		BufferedImage tall = ImageUtil.resize(new BufferedImage(200, 400, BufferedImage.TYPE_INT_ARGB), 100, 100, true);
		assertEquals(50, tall.getWidth());
		assertEquals(100, tall.getHeight());
		// Gray with alpha, as some PNG files decode, has no predefined image type.
		ColorModel grayAlpha = new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_GRAY), true, false,
				Transparency.TRANSLUCENT, DataBuffer.TYPE_BYTE);
		BufferedImage custom = new BufferedImage(grayAlpha, grayAlpha.createCompatibleWritableRaster(40, 20), false, null);
		assertEquals(BufferedImage.TYPE_CUSTOM, custom.getType());
		// BufferedImage's width-height-type constructor does not accept TYPE_CUSTOM, so a resize
		// cannot simply reuse this source's type; 40 by 20 fitted into 20 by 20 gives height 10.
		assertEquals(10, ImageUtil.resize(custom, 20, 20, true).getHeight());
	}
}
