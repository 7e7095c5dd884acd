// Stand-in for the jPCT 3D engine (not the real engine): written from the project's callers only.
package com.threed.jpct;

import java.io.Serializable;

/**
 * A speed-up structure of an object's polygons; nothing is sped up in this stand-in.
 */
public class OcTree implements Serializable {

	private static final long serialVersionUID = 1L;

	public OcTree(Object3D object, int maxPolysPerNode, int mode) {
	}

	public void setCollisionUse(boolean use) {
	}
}
