// Stand-in for the jPCT 3D engine (not the real engine): written from the project's callers only.
package com.threed.jpct;

/**
 * Between screen and world: perspective projection and picking. Screen coordinates are the
 * output's times its sampling factor; the view is {@link Camera#getFOV()} wide at distance 1.
 */
public class Interact2D {

	/** Points nearer to the camera plane than this are not projected. */
	private static final float NEAR = 0.001f;

	/**
	 * @return the screen position (x, y, depth) of the world point, or null when it is behind the
	 * camera
	 */
	public static SimpleVector project3D2D(Camera camera, FrameBuffer buffer, SimpleVector point) {
		SimpleVector v = camera.toCameraSpace(point);
		if (v.z < NEAR) return null;
		float width = buffer.getOutputWidth() * buffer.getSamplingFactor();
		float height = buffer.getOutputHeight() * buffer.getSamplingFactor();
		float scale = width / camera.getFOV();
		return new SimpleVector(width / 2 + v.x * scale / v.z, height / 2 + v.y * scale / v.z, v.z);
	}

	/** @return the direction, in camera space, of the ray through the given screen point */
	public static SimpleVector reproject2D3D(Camera camera, FrameBuffer buffer, int x, int y) {
		float width = buffer.getOutputWidth() * buffer.getSamplingFactor();
		float height = buffer.getOutputHeight() * buffer.getSamplingFactor();
		float scale = width / camera.getFOV();
		return new SimpleVector((x - width / 2) / scale, (y - height / 2) / scale, 1).normalize();
	}

	/**
	 * @param ray a direction in camera space, as reproject2D3D gives it
	 * @return {object id, polygon} of the nearest selectable object of the last rendered scene
	 * whose bounds the ray hits, or null
	 */
	public static int[] pickPolygon(VisList list, SimpleVector ray) {
		SimpleVector direction = list.toWorldDirection(ray);
		SimpleVector origin = list.getCameraPosition();
		Object3D nearest = null;
		float nearestDistance = Float.MAX_VALUE;
		for (Object3D object : list.getObjects()) {
			if (!object.isSelectable() || object.getMesh().isEmpty()) continue;
			float distance = World.rayHitsBox(origin, direction, object.getWorldBoundingBox(), null);
			if (distance >= 0 && distance < nearestDistance) {
				nearest = object;
				nearestDistance = distance;
			}
		}
		return nearest == null ? null : new int[] {nearest.getID(), 0};
	}

	/** @return the object id of a pick result, -1 for null */
	public static int getObjectID(int[] polygon) {
		return polygon == null ? -1 : polygon[0];
	}
}
