// Stand-in for the jPCT 3D engine (not the real engine): written from the project's callers only.
package com.threed.jpct;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The triangles of an object, in object space: three corners per triangle.
 */
public class Mesh implements Serializable {

	private static final long serialVersionUID = 1L;

	/** x, y, z of each corner, three corners per triangle */
	private float[] coords;
	private int size = 0;

	Mesh(int maxTriangles) {
		coords = new float[Math.max(1, maxTriangles) * 9];
	}

	public Mesh cloneMesh(boolean compressed) {
		Mesh result = new Mesh(0);
		result.coords = Arrays.copyOf(coords, Math.max(size, 1));
		result.size = size;
		return result;
	}

	/** Frees unused room. */
	public void compress() {
		coords = Arrays.copyOf(coords, Math.max(size, 1));
	}

	/** Nothing to strip in this stand-in. */
	public void strip() {
	}

	public void setSerializeMethod(int method) {
	}

	/** @return the number of distinct corner positions */
	public int getUniqueVertexCount() {
		Set<SimpleVector> unique = new HashSet<SimpleVector>();
		for (int i = 0; i < size; i += 3) {
			unique.add(new SimpleVector(coords[i], coords[i + 1], coords[i + 2]));
		}
		return unique.size();
	}

	/**
	 * @return the axis-aligned bounds in object space, {minX, maxX, minY, maxY, minZ, maxZ}; all
	 * 0 for an empty mesh
	 */
	public float[] getBoundingBox() {
		if (size == 0) return new float[6];
		float[] box = {Float.MAX_VALUE, -Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE};
		for (int i = 0; i < size; i += 3) {
			for (int axis = 0; axis < 3; axis++) {
				box[axis * 2] = Math.min(box[axis * 2], coords[i + axis]);
				box[axis * 2 + 1] = Math.max(box[axis * 2 + 1], coords[i + axis]);
			}
		}
		return box;
	}

	boolean isEmpty() {
		return size == 0;
	}

	void addTriangle(SimpleVector a, SimpleVector b, SimpleVector c) {
		addCorner(a);
		addCorner(b);
		addCorner(c);
	}

	private void addCorner(SimpleVector v) {
		if (size + 3 > coords.length) {
			coords = Arrays.copyOf(coords, coords.length * 2 + 9);
		}
		coords[size++] = v.x;
		coords[size++] = v.y;
		coords[size++] = v.z;
	}

	/** Appends the triangles of the other mesh. */
	void addAll(Mesh other) {
		for (int i = 0; i < other.size; i += 3) {
			addCorner(new SimpleVector(other.coords[i], other.coords[i + 1], other.coords[i + 2]));
		}
	}

	/** Moves every corner by the row-vector transform of the matrix. */
	void transform(Matrix matrix) {
		for (int i = 0; i < size; i += 3) {
			SimpleVector v = new SimpleVector(coords[i], coords[i + 1], coords[i + 2]).transform(matrix);
			coords[i] = v.x;
			coords[i + 1] = v.y;
			coords[i + 2] = v.z;
		}
	}
}
