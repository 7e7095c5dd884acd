// Stand-in for the jPCT 3D engine (not the real engine): written from the project's callers only.
package com.threed.jpct;

/**
 * Renderer kinds for {@link FrameBuffer#enableRenderer(int)}.
 */
public interface IRenderer {

	int RENDERER_SOFTWARE = 1;
}
