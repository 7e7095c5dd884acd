// Stand-in for the jPCT 3D engine (not the real engine): written from the project's callers only.
package com.threed.jpct;

import java.io.Serializable;

/**
 * A 3D vector. y points down, z points away from a new camera, x to its right. rotateY turns
 * about y: a positive angle is a left turn, so (0,0,1) turned by a goes to (-sin a, 0, cos a).
 */
public class SimpleVector implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The origin; callers pass it around and never change it. */
	public static final SimpleVector ORIGIN = new SimpleVector();

	public float x, y, z;

	public SimpleVector() {
	}

	public SimpleVector(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public SimpleVector(SimpleVector v) {
		this(v.x, v.y, v.z);
	}

	public void set(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public void set(SimpleVector v) {
		set(v.x, v.y, v.z);
	}

	/** Adds v to this vector. */
	public void add(SimpleVector v) {
		x += v.x;
		y += v.y;
		z += v.z;
	}

	/** @return a new vector this - v */
	public SimpleVector calcSub(SimpleVector v) {
		return new SimpleVector(x - v.x, y - v.y, z - v.z);
	}

	/** @return a new vector, the cross product this x v */
	public SimpleVector calcCross(SimpleVector v) {
		return new SimpleVector(y * v.z - z * v.y, z * v.x - x * v.z, x * v.y - y * v.x);
	}

	public float length() {
		return (float) Math.sqrt(x * x + y * y + z * z);
	}

	/** @return a new vector of length 1 in this direction (a zero vector stays zero); this is unchanged */
	public SimpleVector normalize() {
		float length = length();
		return length == 0 ? new SimpleVector() : new SimpleVector(x / length, y / length, z / length);
	}

	/** Multiplies this vector by the scalar. */
	public void scalarMul(float scalar) {
		x *= scalar;
		y *= scalar;
		z *= scalar;
	}

	/** Turns this vector about the y axis; a positive angle is a left turn. */
	public void rotateY(float angle) {
		float cos = (float) Math.cos(angle);
		float sin = (float) Math.sin(angle);
		float newX = x * cos - z * sin;
		z = x * sin + z * cos;
		x = newX;
	}

	/**
	 * @return a rotation matrix whose Z axis is this vector (normalized), with its Y axis as close
	 * to down (0,1,0) as possible
	 */
	public Matrix getRotationMatrix() {
		SimpleVector zAxis = normalize();
		SimpleVector down = new SimpleVector(0, 1, 0);
		SimpleVector xAxis = down.calcCross(zAxis);
		if (xAxis.length() < 1e-6f) {
			// vertical vector: take the world's x axis
			xAxis = new SimpleVector(1, 0, 0);
		}
		xAxis = xAxis.normalize();
		SimpleVector yAxis = zAxis.calcCross(xAxis);
		Matrix matrix = new Matrix();
		matrix.setRow(0, xAxis);
		matrix.setRow(1, yAxis);
		matrix.setRow(2, zAxis);
		return matrix;
	}

	/** Row vector times the matrix, rotation and translation. */
	SimpleVector transform(Matrix m) {
		return new SimpleVector(
				x * m.get(0, 0) + y * m.get(1, 0) + z * m.get(2, 0) + m.get(3, 0),
				x * m.get(0, 1) + y * m.get(1, 1) + z * m.get(2, 1) + m.get(3, 1),
				x * m.get(0, 2) + y * m.get(1, 2) + z * m.get(2, 2) + m.get(3, 2));
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof SimpleVector)) return false;
		SimpleVector v = (SimpleVector) o;
		return x == v.x && y == v.y && z == v.z;
	}

	@Override
	public int hashCode() {
		return Float.floatToIntBits(x) * 961 + Float.floatToIntBits(y) * 31 + Float.floatToIntBits(z);
	}

	@Override
	public String toString() {
		return "(" + x + "," + y + "," + z + ")";
	}
}
