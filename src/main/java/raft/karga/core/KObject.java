/*
 * Named base for objects placed on a Node; subclasses store and change their current node.
 */
package raft.karga.core;

import java.io.Serializable;

public abstract class KObject implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public final String name;
	
	public KObject(String name) {
		this.name = name;
	}
	
	public abstract Node getNode();
	public abstract void setNode(Node n);
}
