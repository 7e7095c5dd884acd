// Stand-in for the jPCT 3D engine (not the real engine): written from the project's callers only.
package com.threed.jpct;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

/**
 * A texture: the pixels of an image, 0xAARRGGBB, row by row.
 */
public class Texture {

	private final int width, height;
	private final int[] pixels;
	private ITextureEffect effect = null;

	public Texture(Image image) {
		BufferedImage source = toBufferedImage(image);
		width = source.getWidth();
		height = source.getHeight();
		pixels = source.getRGB(0, 0, width, height, null, 0, width);
	}

	/** Reads an image file ImageIO knows (PNG, JPEG, GIF, BMP). */
	public Texture(InputStream stream) {
		this(read(stream));
	}

	private static BufferedImage read(InputStream stream) {
		if (stream == null) throw new IllegalArgumentException("no texture stream");
		try {
			BufferedImage image = ImageIO.read(stream);
			if (image == null) throw new IllegalArgumentException("texture stream is not an image");
			return image;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static BufferedImage toBufferedImage(Image image) {
		if (image instanceof BufferedImage) return (BufferedImage) image;
		// waits until an image such as a scaled instance is loaded
		Image loaded = new ImageIcon(image).getImage();
		BufferedImage result = new BufferedImage(loaded.getWidth(null), loaded.getHeight(null), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = result.createGraphics();
		g.drawImage(loaded, 0, 0, null);
		g.dispose();
		return result;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/** Sets the effect applyEffect runs, and calls its init. */
	public void setEffect(ITextureEffect effect) {
		this.effect = effect;
		effect.init(this);
	}

	/** Calls the effect's apply with this texture's pixels as dest and a copy of them as source. */
	public void applyEffect() {
		effect.apply(pixels, pixels.clone());
	}

	public void removeEffect() {
		effect = null;
	}
}
