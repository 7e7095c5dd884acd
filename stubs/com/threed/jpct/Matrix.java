// Stand-in for the jPCT 3D engine (not the real engine): written from the project's callers only.
package com.threed.jpct;

import java.io.Serializable;

/**
 * A 4x4 matrix applied to row vectors (v' = v * M): rows 0..2 are the X, Y and Z axes of a
 * rotation, row 3 holds a translation.
 */
public class Matrix implements Serializable {

	private static final long serialVersionUID = 1L;

	private final float[][] m = new float[4][4];

	/** An identity matrix. */
	public Matrix() {
		setIdentity();
	}

	public void setIdentity() {
		for (int row = 0; row < 4; row++) {
			for (int col = 0; col < 4; col++) {
				m[row][col] = (row == col) ? 1f : 0f;
			}
		}
	}

	public Matrix cloneMatrix() {
		Matrix result = new Matrix();
		result.setTo(this);
		return result;
	}

	/** Turns this matrix about the y axis, as {@link SimpleVector#rotateY(float)} turns a vector. */
	public void rotateY(float angle) {
		float cos = (float) Math.cos(angle);
		float sin = (float) Math.sin(angle);
		Matrix r = new Matrix();
		r.m[0][0] = cos;
		r.m[0][2] = sin;
		r.m[2][0] = -sin;
		r.m[2][2] = cos;
		matMul(r);
	}

	/** Turns this matrix about the x axis; a negative angle turns +z up (to -y). */
	void rotateX(float angle) {
		float cos = (float) Math.cos(angle);
		float sin = (float) Math.sin(angle);
		Matrix r = new Matrix();
		r.m[1][1] = cos;
		r.m[1][2] = -sin;
		r.m[2][1] = sin;
		r.m[2][2] = cos;
		matMul(r);
	}

	/** Turns this matrix about the given axis, with the sense of rotateX and rotateY. */
	void rotateAxis(SimpleVector axis, float angle) {
		SimpleVector a = axis.normalize();
		// rotateAxis((0,1,0), a) is rotateY(a): a right-handed turn by -angle
		float cos = (float) Math.cos(-angle);
		float sin = (float) Math.sin(-angle);
		float t = 1 - cos;
		Matrix r = new Matrix();
		// column-vector form of the turn, stored transposed for row vectors
		float[][] c = {
				{t * a.x * a.x + cos, t * a.x * a.y - sin * a.z, t * a.x * a.z + sin * a.y},
				{t * a.x * a.y + sin * a.z, t * a.y * a.y + cos, t * a.y * a.z - sin * a.x},
				{t * a.x * a.z - sin * a.y, t * a.y * a.z + sin * a.x, t * a.z * a.z + cos}};
		for (int row = 0; row < 3; row++) {
			for (int col = 0; col < 3; col++) {
				r.m[row][col] = c[col][row];
			}
		}
		matMul(r);
	}

	/** @return a new matrix holding the inverse of the 3x3 rotation part; this is unchanged */
	public Matrix invert3x3() {
		Matrix result = new Matrix();
		float det = m[0][0] * (m[1][1] * m[2][2] - m[1][2] * m[2][1])
				- m[0][1] * (m[1][0] * m[2][2] - m[1][2] * m[2][0])
				+ m[0][2] * (m[1][0] * m[2][1] - m[1][1] * m[2][0]);
		if (det == 0) return result;
		result.m[0][0] = (m[1][1] * m[2][2] - m[1][2] * m[2][1]) / det;
		result.m[0][1] = (m[0][2] * m[2][1] - m[0][1] * m[2][2]) / det;
		result.m[0][2] = (m[0][1] * m[1][2] - m[0][2] * m[1][1]) / det;
		result.m[1][0] = (m[1][2] * m[2][0] - m[1][0] * m[2][2]) / det;
		result.m[1][1] = (m[0][0] * m[2][2] - m[0][2] * m[2][0]) / det;
		result.m[1][2] = (m[0][2] * m[1][0] - m[0][0] * m[1][2]) / det;
		result.m[2][0] = (m[1][0] * m[2][1] - m[1][1] * m[2][0]) / det;
		result.m[2][1] = (m[0][1] * m[2][0] - m[0][0] * m[2][1]) / det;
		result.m[2][2] = (m[0][0] * m[1][1] - m[0][1] * m[1][0]) / det;
		return result;
	}

	/**
	 * Sets this matrix between source (weight 0) and dest (weight 1), entry by entry, and then
	 * orthonormalizes it so it stays a rotation.
	 */
	public void interpolate(Matrix source, Matrix dest, float weight) {
		for (int row = 0; row < 4; row++) {
			for (int col = 0; col < 4; col++) {
				m[row][col] = source.m[row][col] * (1 - weight) + dest.m[row][col] * weight;
			}
		}
		orthonormalize();
	}

	/** @return a new vector, the Z axis (row 2) */
	public SimpleVector getZAxis() {
		return new SimpleVector(m[2][0], m[2][1], m[2][2]);
	}

	/** Sets all 16 entries, row by row. */
	public void setDump(float[] dump) {
		for (int i = 0; i < 16; i++) {
			m[i / 4][i % 4] = dump[i];
		}
	}

	/** Makes the 3x3 part a rotation again, keeping the direction of the Z axis. */
	public void orthonormalize() {
		SimpleVector zAxis = getRow(2).normalize();
		if (zAxis.length() == 0) {
			zAxis = new SimpleVector(0, 0, 1);
		}
		SimpleVector xAxis = getRow(1).calcCross(zAxis).normalize();
		if (xAxis.length() == 0) {
			xAxis = zAxis.getRotationMatrix().getRow(0);
		}
		SimpleVector yAxis = zAxis.calcCross(xAxis);
		setRow(0, xAxis);
		setRow(1, yAxis);
		setRow(2, zAxis);
	}

	/** this = this * other */
	void matMul(Matrix other) {
		float[][] result = new float[4][4];
		for (int row = 0; row < 4; row++) {
			for (int col = 0; col < 4; col++) {
				float sum = 0;
				for (int k = 0; k < 4; k++) {
					sum += m[row][k] * other.m[k][col];
				}
				result[row][col] = sum;
			}
		}
		for (int row = 0; row < 4; row++) {
			System.arraycopy(result[row], 0, m[row], 0, 4);
		}
	}

	void setTo(Matrix other) {
		for (int row = 0; row < 4; row++) {
			System.arraycopy(other.m[row], 0, m[row], 0, 4);
		}
	}

	float get(int row, int col) {
		return m[row][col];
	}

	void set(int row, int col, float value) {
		m[row][col] = value;
	}

	SimpleVector getRow(int row) {
		return new SimpleVector(m[row][0], m[row][1], m[row][2]);
	}

	void setRow(int row, SimpleVector v) {
		m[row][0] = v.x;
		m[row][1] = v.y;
		m[row][2] = v.z;
	}
}
