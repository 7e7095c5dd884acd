// Stand-in for the jPCT 3D engine (not the real engine): written from the project's callers only.
package com.threed.jpct;

import java.awt.Color;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The objects and camera of a scene. Collisions test the world space bounds of the
 * meshes of visible objects whose collision mode includes COLLISION_CHECK_OTHERS. The scene is
 * not drawn in this stand-in. No method here calls another overridable method of the world
 * itself, since project worlds override several.
 */
public class World implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Map<Integer, Object3D> objects = new LinkedHashMap<Integer, Object3D>();
	private int nextLightNo = 0;
	private final Camera camera = new Camera();
	private final VisList visList = new VisList();

	public World() {
	}

	/** @return the object's id */
	public int addObject(Object3D object) {
		objects.put(object.getID(), object);
		return object.getID();
	}

	public void removeObject(int id) {
		objects.remove(id);
	}

	public void removeObject(Object3D object) {
		objects.remove(object.getID());
	}

	public void removeAll() {
		objects.clear();
	}

	/** @return the object with the given id, or null */
	public Object3D getObject(int id) {
		return objects.get(id);
	}

	/** @return the objects, as they were at this call */
	public Enumeration<Object3D> getObjects() {
		return Collections.enumeration(new ArrayList<Object3D>(objects.values()));
	}

	/** @return the light's number, never given before in this world; lights light nothing here */
	public int addLight(SimpleVector position, Color color) {
		return nextLightNo++;
	}

	public void removeAllLights() {
	}

	public void setLightPosition(int lightNo, SimpleVector position) {
	}

	public void setLightVisibility(int lightNo, boolean visible) {
	}

	public void setAmbientLight(int red, int green, int blue) {
	}

	public void setFogging(int fogging) {
	}

	public void setFogParameters(float start, float distance, float red, float green, float blue) {
	}

	/** @return this world's only camera */
	public Camera getCamera() {
		return camera;
	}

	/** Notes the camera and the visible objects in the visibility list. */
	public void renderScene(FrameBuffer buffer) {
		List<Object3D> visible = new ArrayList<Object3D>();
		for (Object3D object : objects.values()) {
			if (object.isVisible()) visible.add(object);
		}
		visList.fill(camera, visible);
	}

	/** The scene is not drawn in this stand-in. */
	public void draw(FrameBuffer buffer) {
	}

	/** The scene is not drawn in this stand-in. */
	public void drawWireframe(FrameBuffer buffer, Color color) {
	}

	public void buildAllObjects() {
	}

	public VisList getVisibilityList() {
		return visList;
	}

	/**
	 * Moves the ellipsoid (its radii) from position along move, stopping before the bounds of a
	 * colliding object and sliding along it for the remaining recursions. Bounds the ellipsoid
	 * starts in are ignored.
	 *
	 * @return a new vector, the possible move: equal to move when nothing is hit
	 */
	public SimpleVector checkCollisionEllipsoid(SimpleVector position, SimpleVector move, SimpleVector ellipsoid, int recursion) {
		List<float[]> boxes = new ArrayList<float[]>();
		for (Object3D object : objects.values()) {
			if (!object.isVisible() || !object.isCollisionChecked()) continue;
			float[] box = object.getWorldBoundingBox();
			box[0] -= ellipsoid.x;
			box[1] += ellipsoid.x;
			box[2] -= ellipsoid.y;
			box[3] += ellipsoid.y;
			box[4] -= ellipsoid.z;
			box[5] += ellipsoid.z;
			boxes.add(box);
		}
		float gap = Math.max(1e-4f, 1e-3f * Math.max(ellipsoid.x, Math.max(ellipsoid.y, ellipsoid.z)));
		SimpleVector result = new SimpleVector();
		SimpleVector from = new SimpleVector(position);
		SimpleVector rest = new SimpleVector(move);
		for (int i = 0; i < Math.max(1, recursion); i++) {
			float length = rest.length();
			if (length == 0) break;
			float hit = Float.MAX_VALUE;
			int[] hitAxis = new int[1];
			int[] axis = new int[1];
			for (float[] box : boxes) {
				float t = rayHitsBox(from, rest, box, axis);
				if (t >= 0 && t <= 1 && t < hit) {
					hit = t;
					hitAxis[0] = axis[0];
				}
			}
			if (hit == Float.MAX_VALUE) {
				if (i == 0) return new SimpleVector(move);
				result.add(rest);
				break;
			}
			float t = Math.max(0, hit - gap / length);
			SimpleVector step = new SimpleVector(rest);
			step.scalarMul(t);
			result.add(step);
			from.add(step);
			rest.scalarMul(1 - t);
			switch (hitAxis[0]) {
			case 0: rest.x = 0; break;
			case 1: rest.y = 0; break;
			default: rest.z = 0; break;
			}
		}
		return result;
	}

	/**
	 * @param direction a unit vector
	 * @return the id of the nearest object whose bounds the ray hits within distance, or -100
	 */
	public int checkCollision(SimpleVector origin, SimpleVector direction, float distance) {
		int id = -100;
		float nearest = Float.MAX_VALUE;
		for (Object3D object : objects.values()) {
			if (!object.isVisible() || !object.isCollisionChecked()) continue;
			float t = rayHitsBox(origin, direction, object.getWorldBoundingBox(), null);
			if (t >= 0 && t * direction.length() <= distance && t < nearest) {
				nearest = t;
				id = object.getID();
			}
		}
		return id;
	}

	public void dispose() {
		objects.clear();
	}

	/**
	 * @param box {minX, maxX, minY, maxY, minZ, maxZ}
	 * @param hitAxis if not null, gets the axis (0, 1, 2) of the face hit
	 * @return the smallest t &gt;= 0 with origin + t * direction on the box, or -1 if the ray
	 * misses it or starts inside it
	 */
	static float rayHitsBox(SimpleVector origin, SimpleVector direction, float[] box, int[] hitAxis) {
		float[] o = {origin.x, origin.y, origin.z};
		float[] d = {direction.x, direction.y, direction.z};
		float enter = -Float.MAX_VALUE;
		float exit = Float.MAX_VALUE;
		int axis = 0;
		for (int a = 0; a < 3; a++) {
			float low = box[a * 2];
			float high = box[a * 2 + 1];
			if (d[a] == 0) {
				if (o[a] < low || o[a] > high) return -1;
				continue;
			}
			float t1 = (low - o[a]) / d[a];
			float t2 = (high - o[a]) / d[a];
			if (t1 > t2) {
				float swap = t1;
				t1 = t2;
				t2 = swap;
			}
			if (t1 > enter) {
				enter = t1;
				axis = a;
			}
			exit = Math.min(exit, t2);
			if (enter > exit) return -1;
		}
		if (enter < 0) return -1;
		if (hitAxis != null) hitAxis[0] = axis;
		return enter;
	}
}
