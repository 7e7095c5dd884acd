// Stand-in for the jPCT 3D engine (not the real engine): written from the project's callers only.
package com.threed.jpct;

/**
 * Simple shapes centered on the origin.
 */
public class Primitives {

	/** @return a cube whose edges are edge long */
	public static Object3D getCube(float edge) {
		float h = edge / 2;
		SimpleVector[] c = new SimpleVector[8];
		for (int i = 0; i < 8; i++) {
			c[i] = new SimpleVector((i & 1) == 0 ? -h : h, (i & 2) == 0 ? -h : h, (i & 4) == 0 ? -h : h);
		}
		Mesh mesh = new Mesh(12);
		int[][] faces = {{0, 1, 3, 2}, {4, 6, 7, 5}, {0, 4, 5, 1}, {2, 3, 7, 6}, {0, 2, 6, 4}, {1, 5, 7, 3}};
		for (int[] f : faces) {
			mesh.addTriangle(c[f[0]], c[f[1]], c[f[2]]);
			mesh.addTriangle(c[f[0]], c[f[2]], c[f[3]]);
		}
		return new Object3D(mesh);
	}

	/** @return a square in the x-y plane made of quads * quads squares with sides of size */
	public static Object3D getPlane(int quads, float size) {
		Mesh mesh = new Mesh(quads * quads * 2);
		float start = -quads * size / 2;
		for (int i = 0; i < quads; i++) {
			for (int j = 0; j < quads; j++) {
				float x = start + i * size;
				float y = start + j * size;
				SimpleVector a = new SimpleVector(x, y, 0);
				SimpleVector b = new SimpleVector(x + size, y, 0);
				SimpleVector c = new SimpleVector(x + size, y + size, 0);
				SimpleVector d = new SimpleVector(x, y + size, 0);
				mesh.addTriangle(a, b, c);
				mesh.addTriangle(a, c, d);
			}
		}
		return new Object3D(mesh);
	}

	/**
	 * @return a cylinder about the y axis with the given number of sides, radius and
	 * radius * heightRatio tall
	 */
	public static Object3D getCylinder(int faces, float radius, float heightRatio) {
		float h = radius * heightRatio / 2;
		Mesh mesh = new Mesh(faces * 4);
		SimpleVector top = new SimpleVector(0, -h, 0);
		SimpleVector bottom = new SimpleVector(0, h, 0);
		for (int i = 0; i < faces; i++) {
			double a1 = 2 * Math.PI * i / faces;
			double a2 = 2 * Math.PI * (i + 1) / faces;
			float x1 = (float) (radius * Math.cos(a1)), z1 = (float) (radius * Math.sin(a1));
			float x2 = (float) (radius * Math.cos(a2)), z2 = (float) (radius * Math.sin(a2));
			SimpleVector t1 = new SimpleVector(x1, -h, z1), t2 = new SimpleVector(x2, -h, z2);
			SimpleVector b1 = new SimpleVector(x1, h, z1), b2 = new SimpleVector(x2, h, z2);
			mesh.addTriangle(t1, b1, b2);
			mesh.addTriangle(t1, b2, t2);
			mesh.addTriangle(top, t1, t2);
			mesh.addTriangle(bottom, b2, b1);
		}
		return new Object3D(mesh);
	}
}
