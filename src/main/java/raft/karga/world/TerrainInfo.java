package raft.karga.world;

import java.io.Serializable;

import raft.karga.core.Util3D;

public class TerrainInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public float nodeDistance = 1;
	
	public int xCount = 0;
	public int zCount = 0;
	// Modul of nodeDistance. Total count of all
	// nodes would be xCount * zCount
	
	public float xOffset = 0;
	public float zOffset = 0;
	// usually xCount / nodeDistance;
	
	// first index is node X coordinate: X
	// second index is node Z coorfinate: Z 
	public Point[][] points = null;
	public Util3D.Box worldBoundingBox;
	
	public static class Point implements Serializable {
		private static final long serialVersionUID = 1L;
		/**
		 * Float.MIN_VALUE is the smallest positive float, not the most negative one, so this
		 * marker sits just above zero; toString compares against it exactly and prints "?".
		 */
		public static final float UNKNOWN_HEIGHT = Float.MIN_VALUE;
		public static final int NO_TEXTURE = -1;
		
		public float height;
		public int textureId;
		
		public Point(float height, int textureId) {
			this.height = height;
			this.textureId = textureId;
		}
		
		public String toString() {
			return "Terrain h: " + (height != Float.MIN_VALUE ? height : "?");
		}
	}
}
