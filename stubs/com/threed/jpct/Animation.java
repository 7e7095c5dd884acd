// Stand-in for the jPCT 3D engine (not the real engine): written from the project's callers only.
package com.threed.jpct;

import java.io.Serializable;

/**
 * Key frame meshes grouped in named sub sequences, numbered from 1 in order of creation; the
 * frames are not played in this stand-in.
 */
public class Animation implements Serializable {

	private static final long serialVersionUID = 1L;

	private int subSequences = 0;

	public Animation(int keyFrameCount) {
	}

	/**
	 * Starts a sub sequence: key frames added next belong to it.
	 *
	 * @return its number, 1 for the first
	 */
	public int createSubSequence(String name) {
		return ++subSequences;
	}

	public void addKeyFrame(Mesh mesh) {
	}

	public void setInterpolationMethod(int method) {
	}

	public void setClampingMode(int mode) {
	}
}
