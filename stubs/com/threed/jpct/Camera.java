// Stand-in for the jPCT 3D engine (not the real engine): written from the project's callers only.
package com.threed.jpct;

import java.io.Serializable;

/**
 * A camera: a position and a back matrix that turns world directions into camera space (row
 * vectors: v_camera = (v - position) * back). A new camera is at the origin looking along +z.
 */
public class Camera implements Serializable {

	private static final long serialVersionUID = 1L;

	private final SimpleVector position = new SimpleVector();
	private final Matrix back = new Matrix();
	private float fov = 1.25f;

	public Camera() {
	}

	/** @return a copy of the position */
	public SimpleVector getPosition() {
		return new SimpleVector(position);
	}

	public void setPosition(SimpleVector position) {
		this.position.set(position);
	}

	public void setPosition(float x, float y, float z) {
		this.position.set(x, y, z);
	}

	/** @return a new vector, the viewing direction in world space */
	public SimpleVector getDirection() {
		return new SimpleVector(back.get(0, 2), back.get(1, 2), back.get(2, 2));
	}

	/** Turns the camera to look at the given point; nothing changes if it is the position itself. */
	public void lookAt(SimpleVector target) {
		SimpleVector direction = target.calcSub(position);
		if (direction.length() == 0) return;
		back.setTo(direction.getRotationMatrix().invert3x3());
	}

	/** Takes a copy of the given matrix; its inverse's Z axis becomes the viewing direction. */
	public void setBack(Matrix back) {
		this.back.setTo(back);
	}

	/** @return the live back matrix */
	public Matrix getBack() {
		return back;
	}

	/** @return the width of the view at distance 1 */
	public float getFOV() {
		return fov;
	}

	public void setFOV(float fov) {
		this.fov = fov;
	}

	public float getMinFOV() {
		return 0.5f;
	}

	public float getMaxFOV() {
		return 1.5f;
	}

	/** @return the given world point in camera space */
	SimpleVector toCameraSpace(SimpleVector v) {
		SimpleVector relative = v.calcSub(position);
		Matrix rotation = back.cloneMatrix();
		rotation.set(3, 0, 0);
		rotation.set(3, 1, 0);
		rotation.set(3, 2, 0);
		return relative.transform(rotation);
	}
}
