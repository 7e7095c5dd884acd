package raft.karga.world;

import com.threed.jpct.Object3D;
import com.threed.jpct.SimpleVector;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;

import raft.karga.core.KObject;
import raft.karga.core.Util;
import raft.karga.core.Util3D;

/**
 * Wraps a copy of the given Object3D together with an optional KObject model and a bounding box.
 * It can also carry hidden child objects that stand in for it during the move and camera collision
 * passes.
 */
public class KObject3D extends Object3D implements KargaWorld.Collidible {

	private static final long serialVersionUID = 1L;
	
	/**
	 * delegates for this KObject3D
	 * {@link #kobject} acts as model, 
	 * {@link #boundingBox} as collision detection,
	 * {@link #object3d} as 3D appereance
	 */
	public final KObject kobject;
	public final Object3D object3d;
	public final Util3D.Box boundingBox;
	
	public static final boolean USE_SAME_MESH = true;
	public static final boolean DONT_USE_SAME_MESH = false;
	
	/**
	 * world this KObject3D was added as result of an call 
	 * to {@link #addedToWorld(KargaWorld)}
	 */
	protected KargaWorld world;
	
	/**
	 * action which gets performed on the default interaction
	 */
	private Interaction defaultAction;
	
	/**
	 * set of possible interactions of this KObject3D
	 */
	private final Set<Interaction> actions = new Util.SafeSet<Interaction>();
	
	/**
	 * defines which Object3D gets used for move and camera collision
	 * null value not overriden.
	 */
	protected Object3D moveCollisionObject 	= null;
	protected Object3D
						cameraCollisionObject = null;
	
	/**
	 * this KObject3D is visible for collision only and hidden when rendering
	 */
	private boolean forCollisionOnly = false;
	
	private boolean
								visible = true,
								selfChangingVisibility = false;
	
	public KObject3D(final Object3D object3d) {
		this(object3d,null,DONT_USE_SAME_MESH);
	}
	
	public KObject3D(final Object3D object3d,final boolean useSameMesh) {
		this(object3d,null,useSameMesh);
	}
	
	public KObject3D(final Object3D object3d,final KObject kobject) {
		this(object3d,kobject,false);
	}
	
	public KObject3D(final Object3D object3d,final KObject kobject,final boolean useSameMesh) {
		super(object3d); // clone object
		
		// The shared mesh is set before build(), so the built object uses it rather than its own
		// copy.
		if (useSameMesh) {
			setMesh(object3d.getMesh());
		}
		super.build();
		
		this.object3d = object3d;
		this.kobject = kobject;
		
		// The box is created last, after the mesh is final and built.
		this.boundingBox = new Util3D.Box(this);
	}
	
	/**
	 * @param forCollisionOnly signals that this KObject3D itself is used for 
	 * camera and move collision but isn't rendered
	 */
	public void setForCollisionOnly(final boolean forCollisionOnly) {
		if (forCollisionOnly && (moveCollisionObject!=null || cameraCollisionObject!=null)) 
			throw new IllegalStateException("forCollisionOnly && moveCollisionObject|cameraCollisionObject not null");
		this.forCollisionOnly = forCollisionOnly;
	}
	
	public void setMoveCollisionObject(final Object3D moveCollisionObject) {
		if (world!=null) throw new IllegalStateException("already added to world");
		if (forCollisionOnly && moveCollisionObject!=null) 
			throw new IllegalStateException("forCollisionOnly && moveCollisionObject not null");
		if (this.moveCollisionObject!=null) this.removeChild(this.moveCollisionObject);
		this.moveCollisionObject = moveCollisionObject;
		if (moveCollisionObject!=null) {
			this.addChild(moveCollisionObject);
			moveCollisionObject.setCollisionMode(1);
			moveCollisionObject.setVisibility(false);
		}
	}
	
	public void setCameraCollisionObject(final Object3D cameraCollisionObject) {
		if (world!=null) throw new IllegalStateException("already added to world");
		if (forCollisionOnly && cameraCollisionObject!=null) 
			throw new IllegalStateException("forCollisionOnly && cameraCollisionObject not null");
		if (this.cameraCollisionObject!=null) this.removeChild(this.cameraCollisionObject);
		this.cameraCollisionObject = cameraCollisionObject;
		if (cameraCollisionObject!=null) {
			this.addChild(cameraCollisionObject);
			cameraCollisionObject.setCollisionMode(1);
			cameraCollisionObject.setVisibility(false);
		}
	}
	
	/**
	 * @see com.threed.jpct.Object3D#setVisibility(boolean)
	 */
	@Override
	public void setVisibility(final boolean visible) {
		super.setVisibility(visible);
		// visible keeps the visibility the caller asked for, so doForRender can restore it after
		// the collision passes have toggled things.
		if (!selfChangingVisibility) this.visible = visible;
	}
	
	/**
	 * method for internally changing visibility
	 * @param visible
	 */
	private void setVisibilityInternally(final boolean visible) {
		// Goes through super directly, so the caller's visible value stays untouched.
		selfChangingVisibility = true;
		super.setVisibility(visible);
		selfChangingVisibility = false;
	}
	
	@Override
	public void doForMoveCollision() {
		if (forCollisionOnly) setVisibilityInternally(true);
		if (moveCollisionObject!=null) {
			moveCollisionObject.setVisibility(visible);
			setVisibilityInternally(false);
			if (cameraCollisionObject!=null) cameraCollisionObject.setVisibility(false);
		} else if (cameraCollisionObject!=null) {
			cameraCollisionObject.setVisibility(visible);
			setVisibilityInternally(false);
		}
	}
	
	@Override
	public void doForCameraCollision() {
		if (forCollisionOnly) setVisibilityInternally(true);
		if (cameraCollisionObject!=null) {
			cameraCollisionObject.setVisibility(visible);
			setVisibilityInternally(false);
			if (moveCollisionObject!=null) moveCollisionObject.setVisibility(false);
		} else if (moveCollisionObject!=null) {
			moveCollisionObject.setVisibility(visible);
			setVisibilityInternally(false);
		}
	}
	
	@Override
	public void doForRender() {
		if (forCollisionOnly) setVisibilityInternally(false);
		if (moveCollisionObject!=null) {
			moveCollisionObject.setVisibility(false);
			setVisibilityInternally(visible);
		}
		if (cameraCollisionObject!=null) {
			cameraCollisionObject.setVisibility(false);
			setVisibilityInternally(visible);
		}
	}
	
	/**
	 * this method may be overridden by children if it needs to do something when 
	 * this KObject3D gets added to a world.
	 */
	protected void addChilds(final KargaWorld world) {} 
	
	/**
	 * this method may be overridden by children if it needs to do something when this 
	 * KObject3D gets removed from a world.
	 */
	protected void cleanChilds(final KargaWorld world) {}
	
	/**
	 * called by {@link KargaWorld#addKObject(KObject3D)} only
	 */
	void addedToWorld(final KargaWorld world) {
		this.world = world;
		this.addChilds(world);
		if (moveCollisionObject!=null) world.addObject(moveCollisionObject);
		if (cameraCollisionObject!=null) world.addObject(cameraCollisionObject);
	}
	
	void removedFromWorld(final KargaWorld world) {
		// cleanChilds runs while world is still set.
		this.cleanChilds(world);
		this.world = null;
		if (moveCollisionObject!=null) world.removeObject(moveCollisionObject);
		if (cameraCollisionObject!=null) world.removeObject(cameraCollisionObject);
	}
	
	/**
	 * @return short description of this KObject3D if there's one,
	 * 			else just ' ' 
	 */
	public String getShortDescription() {
		return kobject!=null? kobject.name:" ";
	}
	
	public boolean isInteractable() {
		return !this.actions.isEmpty();
	}
	
	public void addAction(final Interaction action) {
		this.actions.add(action);
	}
	
	/**
	 * @return unmodifiable collection of possible interactions with this KObject3D
	 */
	public Collection<Interaction> getActions() {
		return Collections.unmodifiableCollection(this.actions);
	}
	
	public void setDefaultAction(final Interaction interaction) {
		this.defaultAction = interaction;
	}
	
	/**
	 * @return default action or null if none defined
	 */
	public Interaction getDefaultAction() {
		return this.defaultAction;
	}
	
	public boolean containsPoint(final SimpleVector point) {
		// The box is tested at the object's current translation.
		return this.boundingBox.containsPoint(point,super.getTranslation());
	}
	
	public boolean intersectsBox(final SimpleVector boxCenter,final SimpleVector halfDimensions) {
		return boundingBox.intersectsBox(boxCenter,halfDimensions,this.getTranslation());
	}
	
	@Override
	public String toString() { 
		return "KObject3D: " + (kobject!=null? String.valueOf(kobject):"")
						+ (moveCollisionObject!=null? " useMoveCollisionObject":"")
						+ (cameraCollisionObject!=null? " cameraCollisionObject":"")
						+ (forCollisionOnly? " forCollisionOnly":"");
	}
}
