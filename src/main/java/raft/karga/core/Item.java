/*
 * Named object with a fixed description that records the node it sits on.
 */
package raft.karga.core;

import java.io.Serializable;

public class Item extends KObject implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private Node node;
	private final String description;

	public Item(String name, String description) {
		super(name);
		this.description = description;
	}
	
	public String getDescription() {
		return description;
	}
	
	public Node getNode() {
		return node;
	}
	
	public void setNode(Node newNode) {
		// Leaves the old node before joining the new one; newNode must not be null.
		if (null != node) node.removeKobject(this);
		newNode.addKobject(this);
		node = newNode;
	}

}
