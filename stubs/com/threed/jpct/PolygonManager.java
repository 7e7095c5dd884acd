// Stand-in for the jPCT 3D engine (not the real engine): written from the project's callers only.
package com.threed.jpct;

/**
 * Access to an object's polygons for texturing. No polygons are drawn in this stand-in, so it
 * lists none.
 */
public class PolygonManager {

	PolygonManager() {
	}

	/** @return the number of listed polygons: none */
	public int getMaxPolygonID() {
		return 0;
	}

	public int getPolygonTexture(int polygonID) {
		throw new IndexOutOfBoundsException("no polygons listed: " + polygonID);
	}

	public void setPolygonTexture(int polygonID, int textureID) {
		throw new IndexOutOfBoundsException("no polygons listed: " + polygonID);
	}

	public SimpleVector getTransformedVertex(int polygonID, int vertex) {
		throw new IndexOutOfBoundsException("no polygons listed: " + polygonID);
	}

	public SimpleVector getTextureUV(int polygonID, int vertex) {
		throw new IndexOutOfBoundsException("no polygons listed: " + polygonID);
	}
}
