// Stand-in for the jPCT 3D engine (not the real engine): written from the project's callers only.
package com.threed.jpct;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;

/**
 * The output image of the given size. The scene itself is not drawn in this stand-in; the image
 * holds what clear and the callers' own drawing put there. Screen coordinates of
 * {@link Interact2D} are output coordinates times the sampling factor (mode 0: 1, 1: 2, 2: 0.5,
 * 3: 1.5).
 */
public class FrameBuffer {

	public static final int SAMPLINGMODE_NORMAL = 0;

	private static final float[] SAMPLING_FACTORS = {1f, 2f, 0.5f, 1.5f};

	private final BufferedImage output;
	private final int samplingMode;

	public FrameBuffer(int width, int height, int samplingMode) {
		this.samplingMode = samplingMode;
		output = new BufferedImage(width, height,
				Config.useFramebufferWithAlpha ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
	}

	/** Fills the image with black. */
	public void clear() {
		clear(Color.BLACK);
	}

	public void clear(Color color) {
		Graphics2D g = output.createGraphics();
		g.setColor(color);
		g.fillRect(0, 0, output.getWidth(), output.getHeight());
		g.dispose();
	}

	/** There is no depth buffer in this stand-in. */
	public void clearZBufferOnly() {
	}

	public void update() {
	}

	public void dispose() {
	}

	public void enableRenderer(int renderer) {
	}

	public void enableRenderer(int renderer, int mode) {
	}

	public void disableRenderer(int renderer) {
	}

	/** @return the output image (a BufferedImage) */
	public Image getOutputBuffer() {
		return output;
	}

	/** @return a graphics context drawing on the output image */
	public Graphics getGraphics() {
		return output.getGraphics();
	}

	public int getOutputWidth() {
		return output.getWidth();
	}

	public int getOutputHeight() {
		return output.getHeight();
	}

	/** @return the middle of the output height */
	public int getMiddleY() {
		return output.getHeight() / 2;
	}

	public int getSamplingMode() {
		return samplingMode;
	}

	/** @return how many screen coordinate units one output pixel is */
	float getSamplingFactor() {
		return SAMPLING_FACTORS[samplingMode];
	}
}
