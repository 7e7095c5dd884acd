// Stand-in for the jPCT 3D engine (not the real engine): written from the project's callers only.
package com.threed.jpct;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * What the last renderScene saw: the camera and the visible objects, used by
 * {@link Interact2D#pickPolygon(VisList, SimpleVector)}. No polygons are drawn in this stand-in,
 * so it lists no polygons.
 */
public class VisList implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<Object3D> objects = Collections.emptyList();
	private final Camera camera = new Camera();

	/** @return the number of listed polygons: none */
	public int getSize() {
		return 0;
	}

	/** Listed polygons would be read here; there are none. */
	public void getData(int index, int[] data) {
		throw new IndexOutOfBoundsException("no polygons listed: " + index);
	}

	void fill(Camera sceneCamera, List<Object3D> visibleObjects) {
		camera.setPosition(sceneCamera.getPosition());
		camera.setBack(sceneCamera.getBack());
		objects = new ArrayList<Object3D>(visibleObjects);
	}

	List<Object3D> getObjects() {
		return objects;
	}

	SimpleVector getCameraPosition() {
		return camera.getPosition();
	}

	/** @return the camera space direction in world space */
	SimpleVector toWorldDirection(SimpleVector direction) {
		Matrix inverse = camera.getBack().invert3x3();
		return direction.transform(inverse);
	}
}
