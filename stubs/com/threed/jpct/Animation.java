// Stand-in for the jPCT 3D engine (not the real engine): written from the project's callers only.
package com.threed.jpct;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Key frame meshes grouped in named sub sequences, numbered from 1 in order of creation.
 */
public class Animation implements Serializable {

	private static final long serialVersionUID = 1L;

	private final List<Mesh> keyFrames;
	private final List<String> subSequences = new ArrayList<String>();
	private int interpolationMethod = 0;
	private int clampingMode = 0;

	public Animation(int keyFrameCount) {
		keyFrames = new ArrayList<Mesh>(Math.max(0, keyFrameCount));
	}

	/**
	 * Starts a sub sequence: key frames added next belong to it.
	 *
	 * @return its number, 1 for the first
	 */
	public int createSubSequence(String name) {
		subSequences.add(name);
		return subSequences.size();
	}

	public void addKeyFrame(Mesh mesh) {
		keyFrames.add(mesh);
	}

	public void setInterpolationMethod(int method) {
		this.interpolationMethod = method;
	}

	public void setClampingMode(int mode) {
		this.clampingMode = mode;
	}
}
