// Stand-in for the jPCT 3D engine (not the real engine): written from the project's callers only.
package com.threed.jpct;

/**
 * Changes the pixels of a texture, see {@link Texture#applyEffect()}.
 */
public interface ITextureEffect {

	void init(Texture texture);

	/**
	 * @param dest the texture's pixels, width * height of them
	 * @param source a copy of them
	 */
	void apply(int[] dest, int[] source);

	boolean containsAlpha();
}
