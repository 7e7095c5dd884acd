/*
 * Serializable reference to a node by region name and node name, resolved back to live Region and
 * Node objects through a Region or Root.
 */
package raft.karga.core;

import java.io.Serializable;

public class Locater implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public static class Node implements Serializable {
		
		private static final long serialVersionUID = 1L;
		
		public final String region;
		public final String node;
		
		public static Node forNode(raft.karga.core.Node node) {
			// A null node maps to a null locator rather than an exception.
			return node == null ? null : new Node(node);
		}
		
		private Node(raft.karga.core.Node node) {
			this.region = node.getRegion().getName();
			this.node = node.getName();
		}
		
		public Node(String region, String node) {
			this.region = region;
			this.node = node;
		}
		
		public raft.karga.core.Node locateNode(Region r) {
			// Refuses to resolve against a region with a different name instead of looking up the
			// wrong node.
			if (!r.getName().equals(region)) {
				throw new IllegalStateException("region name mismatch " + region + ":" + r.getName());
			}
			return r.getNode(node);
		}
		
		public raft.karga.core.Node locateNode(Root root) {
			return root.getRegion(region).getNode(node);
		}
		
		public Region locateRegion(Root root) {
			return root.getRegion(region);
		}	

		public boolean inSameRegion(Node other) {
			return region.equals(other.region);
		}
		
		public boolean equals(Object o) {
			if (o instanceof Node) return equals((Node) o);
			return false;
		}
		
		public int hashCode() {
			// Combines both names, consistent with equals, which needs both to match.
			return 31 * region.hashCode() + node.hashCode();
		}
		
		public boolean equals(Node other) {
			return region.equals(other.region) &&
				   node.equals(other.node);
		}
		
		public String toString() {
			return "NodeLocater " + region + ":" + node;
		}
	}
}
