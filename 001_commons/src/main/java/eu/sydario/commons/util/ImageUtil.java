/*
 * Checks image dimensions and scales images with Java2D. The stream check decodes through ImageIO
 * and then applies the exact width and height test. The ratio-keeping resize first shrinks one
 * side of the target box to match the source aspect ratio. It then hands off to the plain resize,
 * which draws the whole source into a new image of exactly the requested size with bilinear
 * interpolation.
 */
package eu.sydario.commons.util;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

import org.apache.log4j.LogMF;
import org.apache.log4j.Logger;

public class ImageUtil {

	private static final Logger LOG = Logger.getLogger(ImageUtil.class);

	public static boolean validateImageSize(InputStream is, int requiredWidth, int requiredHeight) {
		BufferedImage bimg = null;
		try {
			// ImageIO.read does not close the stream, so the caller keeps ownership of it.
			bimg = ImageIO.read(is);
		} catch (IOException e) {
			LOG.error("Cannot load image", e);
			return false;
		}
		// no registered reader could decode the stream
		if (bimg == null) {
			return false;
		}
		return validateImageSize(bimg, requiredWidth, requiredHeight);
	}

	public static boolean validateImageSize(BufferedImage image, int requiredWidth,
			int requiredHeight) {
		// Both sizes must match exactly, so any larger or smaller image fails.
		return requiredWidth == image.getWidth() && requiredHeight == image.getHeight();
	}

	public static BufferedImage resize(BufferedImage image, int maxRequiredWidth,
			int maxRequiredHeight, boolean keepRatio) {
		LogMF.debug(
				LOG,
				"Resizing image to {0}x{1} (keep ration: {2})",
				new Object[] { maxRequiredWidth, maxRequiredHeight, Boolean.valueOf(keepRatio) });

		if (keepRatio) {
			int width = image.getWidth();
			int height = image.getHeight();
			// Cross-multiplying compares the source ratio with the box ratio without division.
			// Example: a 400x200 source in a 100x100 box gives 200*100 < 400*100, so the height
			// becomes 100*200/400 = 50, for 100x50.
			if (height * maxRequiredWidth > width * maxRequiredHeight) {
				// Integer division rounds down, so the new width never exceeds the box.
				maxRequiredWidth = maxRequiredHeight * width / height;
				LogMF.debug(
						LOG,
						"Changing requested size to match aspect ration:\nchanging width to: {0}",
						maxRequiredWidth);
			} else if (height * maxRequiredWidth < width * maxRequiredHeight) {
				maxRequiredHeight = maxRequiredWidth * height / width;
				LogMF.debug(
						LOG,
						"Changing requested size to match aspect ration:\nchanging height to: {0}",
						maxRequiredHeight);
			}
		}
		return resize(image, maxRequiredWidth, maxRequiredHeight);
	}

	public static BufferedImage resize(BufferedImage image, int requiredWidth, int requiredHeight) {
		// The target keeps the source image type so pixel layout and alpha match. A custom type
		// (0) cannot be created, so such an image is drawn into ARGB, which keeps its alpha.
		int type = image.getType() == BufferedImage.TYPE_CUSTOM ? BufferedImage.TYPE_INT_ARGB
				: image.getType();
		BufferedImage resizedImage = new BufferedImage(requiredWidth, requiredHeight, type);
		Graphics2D g = resizedImage.createGraphics();

		// Src writes source pixels, alpha included, over the new image instead of blending them
		// with its initial contents.
		g.setComposite(AlphaComposite.Src);

		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
				RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		// Scales the whole source into the target in one draw. No observer is needed because a
		// BufferedImage is already fully loaded.
		g.drawImage(image, 0, 0, requiredWidth, requiredHeight, null);
		g.dispose();

		return resizedImage;
	}
}
