/*
 * Represents one named place inside a Region. It keeps the node's own actions, the kobjects placed
 * in it, the users present and the named points those users have seized. Action lookups go to the
 * owning Region first and then to the node's own map. After the binding fills tmpActions,
 * jibxPostSet must run to move them into the action map. A node can be detached into a region-less
 * copy and reattached by region name, and Region makes per-user private copies of a regular node
 * through getTempCopy.
 */
package raft.karga.core;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

public class Node implements Serializable {
	private static final long serialVersionUID = 1;

	static final boolean TEMPORARY_NODE = true;
	static final boolean REGULAR_NODE = false;

	/**
	 * Keyed by each action's name, so a later action with the same name replaces an earlier one.
	 */
	private final Map<String, KAction.DoAble> actions = new Util.SafeMap<String, KAction.DoAble>();

	//for jibx
	private transient ArrayList<KAction.DoAble> tmpActions;
	private final Set<KObject> kobjects = new Util.SafeSet<KObject>();
	/**
	 * users and seizedPoints are transient, and readObject recreates both empty after
	 * deserialization.
	 */
	private transient Map<String, User> users = new Util.SafeSortedMap<String, User>();
	private transient Map<String, User> seizedPoints = new Util.SafeSortedMap<String, User>();

	private String name;
	private String resourceName;
	private Region region;
	/**
	 * regionName is kept alongside region so that attach and toString still work after detach or
	 * dispose has set region to null.
	 */
	private String regionName;
	private boolean isEntryNode = false;
	private float oneMeter = 1;
	private final String version = null;

	boolean isPrivate = false;
	String owner;

	private Node() {
		//empty
	}

	public String getName() {
		return name;
	}

	public String getResourceName() {
		// Private copies report their master's name here: a copy named "ann:gate" made from node
		// "gate" returns "gate". Other nodes fall back to their own name.
		return resourceName != null ? resourceName : name;
	}

	public Region getRegion() {
		return region;
	}

	public String getOwner() {
		return owner;
	}

	public boolean isEntryNode() {
		return isEntryNode;
	}

	public float getOneMeter() {
		return oneMeter;
	}

	void setRegion(Region region) {
		this.region = region;
		this.regionName = region == null ? null : region.getName();
	}

	public void jibxPostSet() {
		// Region.createPrivateNode builds names as owner + ":" + master, so a bound name
		// containing ":" could collide with a private node's name.
		if (name.contains(":")) {
			// ":" is reserved
			throw new IllegalArgumentException("invalid name: " + name);
		}
		// tmpActions must be filled by the binding before this runs. Each entry goes through
		// addAction, so when names repeat the last one is kept.
		for (final KAction.DoAble doAble : tmpActions) {
			addAction(doAble);
		}
	}

	public Collection<User> getUsers() {
		return Collections.unmodifiableCollection(users.values());
	}

	public Collection<KObject> getKobjects() {
		return Collections.unmodifiableCollection(kobjects);
	}

	public boolean hasUser(String userName) {
		return users.containsKey(userName);
	}

	public User getUser(String userName) {
		return users.get(userName);
	}

	public Locater.Node getLocater() {
		return Locater.Node.forNode(this);
	}

	public Collection<KAction.DoAble> getNodeActions() {
		return Collections.unmodifiableCollection(actions.values());
	}

	/**
	 * Requires an attached region. Region actions come before the node's own actions in the
	 * combined view.
	 */
	public Collection<KAction.DoAble> getActions() {
		return new Util.CompoundCollection<KAction.DoAble>(region.getActions(),
				actions.values());
	}

	public KAction.DoAble getAction(String actionName) {
		// Region actions take precedence. The node's own map is consulted only when the region
		// lookup throws NoSuchElementException.
		try {
			return region.getAction(actionName);
		} catch (final NoSuchElementException e) {
			return actions.get(actionName);
		}
	}

	public void addAction(KAction.DoAble action) {
		actions.put(action.name, action);
	}
	
	public Access getAccess(final User user) {
		// TODO implement
		return null;
	}

	void addKobject(KObject kobject) {
		kobjects.add(kobject);
	}

	boolean removeKobject(KObject kobject) {
		return kobjects.remove(kobject);
	}

	void addUser(User user) {
		users.put(user.name, user);
	}

	void removeUser(User user) {
		users.remove(user.name);
	}
	
	public void clearUsers() {
		users.clear();
	}

	public boolean isPointSeized(String pointName) {
		return seizedPoints.containsKey(pointName);
	}

	public Map<String, User> getSeizedPoints() {
		return Collections.unmodifiableMap(seizedPoints);
	}

	void seizePoint(String pointName, User user) {
		// Locking the map makes the check and the put one step, so two users cannot both seize the
		// same point. The user must be this exact node instance, since the check is by identity
		// and not by equality.
		synchronized (seizedPoints) {
			if (user.getNode() != this) {
				throw new IllegalArgumentException("user is not in this node");
			}
			if (seizedPoints.containsKey(pointName)) {
				throw new Util.AlreadySeizedException(pointName);
			}
			seizedPoints.put(pointName, user);
		}
	}

	void releasePoint(String pointName) {
		// Releasing a point that is not seized throws. No check is made on which user seized it.
		synchronized (seizedPoints) {
			if (!seizedPoints.containsKey(pointName)) {
				throw new Util.NotSeizedException(pointName);
			}
			seizedPoints.remove(pointName);
		}
	}

	public String getVersion() {
		return version;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof Node) {
			return equals((Node) o);
		}
		return false;
	}

	public boolean equals(Node other) {
		// Two nodes are equal when their names match and their regions are equal or both null.
		// hashCode uses only the name, which stays consistent because equal nodes have equal
		// names.
		return other != null && name.equals(other.name)
				&& (region == null ? other.region == null : region.equals(other.region));
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

	public boolean isSameNode(Locater.Node locater) {
		// Compares region name and node name against the locater's fields, and requires an
		// attached region.
		return locater != null && region.getName().equals(locater.region)
				&& name.equals(locater.node);
	}

	// serialization with java
	
	private void readObject(ObjectInputStream in) throws IOException,
			ClassNotFoundException {
		// Field initializers do not run when a Serializable object is read back, so without this
		// the transient maps would stay null.
		in.defaultReadObject();

		users = new Util.SafeSortedMap<String, User>();
		seizedPoints = new Util.SafeSortedMap<String, User>();
	}

	// temporary node
	
	public Node detach() {
		// The copy keeps regionName, so attach can later find its region again by name.
		final Node copy = Util.Resource.copyObject(this);
		copy.region = null;
		return copy;
	}

	public void attach(final Root root) {
		if(region != null) {
			throw new IllegalStateException("already has a region");
		}
		// attachNode replaces any node already registered under the same name in that region.
		final Region r = root.getRegion(regionName);
		r.attachNode(this);
		region = r;
	}

	public boolean isPrivate() {
		return isPrivate;
	}
	
	// if not private
	Node getTempCopy(String withName) {
		// region is cleared during the copy so that copyObject does not see it. The copy is then
		// given the same Region directly, and the original's region is restored afterwards.
		Region region = this.region;
		this.region = null;
		
		final Node copy = Util.Resource.copyObject(this);
		
		copy.name = withName;
		copy.resourceName = name;
		copy.region = region;
		
		this.region = region;
		
		return copy;
	}

	@Override
	public String toString() {
		return "Node " + name + "@" + regionName;
	}

	public void dispose() {
		// removeNode checks that this node's region is that region, so region is cleared only
		// after the removal. removeNode also accepts only private nodes.
		region.removeNode(this);
		region = null;
	}
}
