/*
 * Groups named nodes and region-wide actions. After the binding fills tmpNodes and tmpActions,
 * jibxPostSet must run. It registers each node by name, links the node back to this region and
 * collects entry nodes, rejecting a region with no nodes or no entry node. More nodes arrive later
 * through attachNode and createPrivateNode, which caches a per-user copy of a regular node under
 * the name owner:master. removeNode takes only such private nodes back out.
 */
package raft.karga.core;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

public class Region implements Serializable {
	private static final long serialVersionUID = 1;

	private final String name;
	private final String description;
	private boolean hidden = false;

	private transient ArrayList<Node> tmpNodes;
	/**
	 * Keyed by node name, so a node with the same name replaces the old entry.
	 */
	private final Map<String, Node> nodes = new Util.SafeSortedMap<String, Node>();
	/**
	 * Filled only in jibxPostSet, so nodes added later through attachNode or createPrivateNode are
	 * never listed here.
	 */
	private final List<Node> entryNodes = new ArrayList<Node>();

	private final Map<String, KAction.DoAble> actions = new Util.SafeMap<String, KAction.DoAble>();
	private transient ArrayList<KAction.DoAble> tmpActions;

	@SuppressWarnings("unused")
	private Region() {
		this(null, null);
	}

	Region(String name, String description) {
		this.name = name;
		this.description = description;
	}

	public void jibxPostSet() {
		if (tmpNodes.isEmpty()) {
			throw new IllegalStateException("no node for region: " + name);
		}

		for (final Node node : tmpNodes) {
			nodes.put(node.getName(), node);
			// setRegion also records the region name, which Node uses for attach and toString.
			node.setRegion(this);
			if (node.isEntryNode()) {
				entryNodes.add(node);
			}
		}

		if (entryNodes.isEmpty()) {
			throw new IllegalStateException("no entry node in region: " + name);
		}

		for (final KAction.DoAble doAble : tmpActions) {
			addAction(doAble);
		}
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public boolean isHidden() {
		return hidden;
	}

	public Node getNode(String name) {
		return nodes.get(name);
	}

	public Collection<Node> getNodes() {
		return Collections.unmodifiableCollection(nodes.values());
	}

	public Collection<Node> getEntryNodes() {
		return Collections.unmodifiableCollection(entryNodes);
	}

	public Node createPrivateNode(final String masterNode, final User owner) {
		// For example, owner "ann" and master "gate" give "ann:gate". Node.jibxPostSet rejects ":"
		// in bound names, so such a name cannot match a bound node.
		final String tempNodeName = owner.name + ":" + masterNode;

		// if a node for user is already created
		if(nodes.containsKey(tempNodeName)) {
			// A repeated call for the same owner and master returns the cached copy instead of
			// making a second one.
			final Node tempNode = nodes.get(tempNodeName);
			assert tempNode.isPrivate() : "private node in cache is not private";
			return tempNode;
		}

		final Node master = nodes.get(masterNode);
		// Private copies cannot serve as masters, which keeps names to a single owner:master
		// level.
		if(master.isPrivate()) {
			throw
				new IllegalArgumentException("master node itself is a temporary node: " +
					masterNode);
		}

		// The copy keeps a reference to this region. It is flagged private and given its owner
		// only after copying.
		final Node tempNode = master.getTempCopy(tempNodeName);
		tempNode.isPrivate = true;
		tempNode.owner = owner.name;

		nodes.put(tempNodeName, tempNode);

		return tempNode;
	}

	public User getUser(String name) {
		for (final Node node : nodes.values()) {
			try {
				return node.getUser(name);
			} catch (final NoSuchElementException e) {
				//ignore
			}
		}
		// Reached when the region has no nodes, or when every node lookup threw.
		throw new NoSuchElementException("user: " + name);
	}

	public Collection<User> getUsers() {
		final List<User> users = new ArrayList<User>();
		for (final Node node : nodes.values()) {
			users.addAll(node.getUsers());
		}
		return users;
	}

	void attachNode(Node node) {
		if(nodes.containsKey(node.getName())) {
			//TODO log warning
			nodes.remove(node.getName());
		}
		nodes.put(node.getName(), node);
	}

	void clearNodes() {
		nodes.clear();
	}

	public Collection<KAction.DoAble> getActions() {
		return Collections.unmodifiableCollection(actions.values());
	}

	public KAction.DoAble getAction(String actionName) {
		return actions.get(actionName);
	}

	public void addAction(KAction.DoAble action) {
		actions.put(action.name, action);
	}

	@Override
	public String toString() {
		return "Region [" + name + "]";
	}

	void removeNode(final Node node) {
		// Only private nodes may be removed, and only by the region they belong to.
		if(!node.isPrivate()) {
			throw new IllegalStateException("not a temporary node");
		}
		if(node.getRegion() != this) {
			throw new IllegalStateException("node doesnt belong to this region");
		}
		nodes.remove(node.getName());
	}
}
