// Stand-in for the jPCT 3D engine (not the real engine): written from the project's callers only.
package com.threed.jpct;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A mesh placed in a world. A corner v of the mesh lies at ((v - pivot) * rotation + pivot +
 * translation) in its parent's space, and a child follows its (first) parent. Nothing here calls
 * an overridable method of the object itself, since project classes override several.
 */
public class Object3D implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final int COLLISION_CHECK_NONE = 0;
	public static final int COLLISION_CHECK_OTHERS = 1;
	public static final int COLLISION_CHECK_SELF = 2;

	private static final AtomicInteger nextID = new AtomicInteger(0);

	private int id = nextID.getAndIncrement();
	private String name = "object" + id;
	private Mesh mesh;
	private Matrix rotation = new Matrix();
	private Matrix translation = new Matrix();
	private SimpleVector rotationPivot = new SimpleVector();
	private SimpleVector center = new SimpleVector();
	private boolean visible = true;
	private boolean selectable = true;
	private int collisionMode = COLLISION_CHECK_NONE;
	private Animation animation = null;
	private final List<Object3D> parents = new ArrayList<Object3D>();
	private final List<Object3D> children = new ArrayList<Object3D>();

	/** An empty object with room for the given number of triangles. */
	public Object3D(int maxTriangles) {
		mesh = new Mesh(maxTriangles);
	}

	/** A copy of the given object with its own copy of the mesh; parents and children are not copied. */
	public Object3D(Object3D object) {
		mesh = object.mesh.cloneMesh(false);
		rotation = object.rotation.cloneMatrix();
		translation = object.translation.cloneMatrix();
		rotationPivot = new SimpleVector(object.rotationPivot);
		center = new SimpleVector(object.center);
		visible = object.visible;
		selectable = object.selectable;
		collisionMode = object.collisionMode;
		animation = object.animation;
	}

	Object3D(Mesh mesh) {
		this.mesh = mesh;
	}

	/** @return an empty object, used as a parent that moves its children */
	public static Object3D createDummyObj() {
		return new Object3D(0);
	}

	/** @return a new object holding the meshes of both; their transformations are not applied */
	public static Object3D mergeObjects(Object3D first, Object3D second) {
		Mesh merged = first.mesh.cloneMesh(false);
		merged.addAll(second.mesh);
		return new Object3D(merged);
	}

	/** Nothing to prepare in this stand-in. */
	public void build() {
	}

	/** @return the unique id of this object */
	public int getID() {
		return id;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** @return a copy as {@link #Object3D(Object3D)} makes it */
	public Object3D cloneObject() {
		return new Object3D(this);
	}

	public Mesh getMesh() {
		return mesh;
	}

	/** Uses the given mesh itself, not a copy. */
	public void setMesh(Mesh mesh) {
		this.mesh = mesh;
	}

	public PolygonManager getPolygonManager() {
		return new PolygonManager();
	}

	public void translate(SimpleVector v) {
		translate(v.x, v.y, v.z);
	}

	public void translate(float x, float y, float z) {
		translation.set(3, 0, translation.get(3, 0) + x);
		translation.set(3, 1, translation.get(3, 1) + y);
		translation.set(3, 2, translation.get(3, 2) + z);
	}

	/** @return a copy of the translation */
	public SimpleVector getTranslation() {
		return translation.getRow(3);
	}

	/** @return the live translation matrix */
	public Matrix getTranslationMatrix() {
		return translation;
	}

	/** @return the live rotation matrix */
	public Matrix getRotationMatrix() {
		return rotation;
	}

	/** Takes a copy of the given matrix as rotation. */
	public void setRotationMatrix(Matrix matrix) {
		rotation = matrix.cloneMatrix();
	}

	public void rotateX(float angle) {
		rotation.rotateX(angle);
	}

	/** Turns as {@link SimpleVector#rotateY(float)} does: the Z axis of the rotation turns with it. */
	public void rotateY(float angle) {
		rotation.rotateY(angle);
	}

	public void rotateAxis(SimpleVector axis, float angle) {
		rotation.rotateAxis(axis, angle);
	}

	/** Applies the rotation (about the pivot) to the mesh; the rotation matrix stays as it is. */
	public void rotateMesh() {
		mesh.transform(localMatrix(false));
	}

	/** Applies the translation to the mesh; the translation matrix stays as it is. */
	public void translateMesh() {
		mesh.transform(translation);
	}

	public void setCenter(SimpleVector center) {
		this.center = new SimpleVector(center);
	}

	public void setRotationPivot(SimpleVector pivot) {
		this.rotationPivot = new SimpleVector(pivot);
	}

	public SimpleVector getRotationPivot() {
		return new SimpleVector(rotationPivot);
	}

	/** @return the center in world space, with the transformations of the parents */
	public SimpleVector getTransformedCenter() {
		return center.transform(getWorldTransformation());
	}

	public void setVisibility(boolean visible) {
		this.visible = visible;
	}

	public boolean getVisibility() {
		return visible;
	}

	/** @return the visibility flag the object had last set on itself */
	public boolean wasVisible() {
		return visible;
	}

	/** @param mode a combination of COLLISION_CHECK_NONE, OTHERS and SELF */
	public void setCollisionMode(int mode) {
		this.collisionMode = mode;
	}

	public void setCollisionOptimization(boolean optimized) {
	}

	public void setSelectable(boolean selectable) {
		this.selectable = selectable;
	}

	public void setTexture(String textureName) {
	}

	public void setTransparency(int transparency) {
	}

	public void setCulling(boolean culling) {
	}

	public void recreateTextureCoords() {
	}

	public void enableLazyTransformations() {
	}

	public void setOcTree(OcTree ocTree) {
	}

	public void addChild(Object3D child) {
		children.add(child);
		child.parents.add(this);
	}

	public void removeChild(Object3D child) {
		children.remove(child);
		child.parents.remove(this);
	}

	public void addParent(Object3D parent) {
		parents.add(parent);
		parent.children.add(this);
	}

	public Object3D[] getParents() {
		return parents.toArray(new Object3D[parents.size()]);
	}

	/** Keeps the given animation itself, so getAnimationSequence returns the same object. */
	public void setAnimationSequence(Animation animation) {
		this.animation = animation;
	}

	public Animation getAnimationSequence() {
		return animation;
	}

	/** The mesh is not morphed in this stand-in. */
	public void animate(float index, int sequence) {
	}

	@Override
	public String toString() {
		return name;
	}

	// internals for World and Interact2D

	boolean isVisible() {
		return visible;
	}

	boolean isSelectable() {
		return selectable;
	}

	boolean isCollisionChecked() {
		return (collisionMode & COLLISION_CHECK_OTHERS) != 0 && !mesh.isEmpty();
	}

	/** @return pivot, rotation and, if asked, translation in one matrix */
	private Matrix localMatrix(boolean withTranslation) {
		Matrix result = new Matrix();
		result.set(3, 0, -rotationPivot.x);
		result.set(3, 1, -rotationPivot.y);
		result.set(3, 2, -rotationPivot.z);
		result.matMul(rotation);
		result.set(3, 0, result.get(3, 0) + rotationPivot.x + (withTranslation ? translation.get(3, 0) : 0));
		result.set(3, 1, result.get(3, 1) + rotationPivot.y + (withTranslation ? translation.get(3, 1) : 0));
		result.set(3, 2, result.get(3, 2) + rotationPivot.z + (withTranslation ? translation.get(3, 2) : 0));
		return result;
	}

	/** @return object space to world space, through the first parent of each level */
	Matrix getWorldTransformation() {
		Matrix result = localMatrix(true);
		if (!parents.isEmpty()) {
			result.matMul(parents.get(0).getWorldTransformation());
		}
		return result;
	}

	/** @return the world space bounds of the mesh, {minX, maxX, minY, maxY, minZ, maxZ} */
	float[] getWorldBoundingBox() {
		float[] box = mesh.getBoundingBox();
		Matrix world = getWorldTransformation();
		float[] result = {Float.MAX_VALUE, -Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE};
		for (int corner = 0; corner < 8; corner++) {
			SimpleVector v = new SimpleVector(box[(corner & 1)], box[2 + ((corner >> 1) & 1)], box[4 + ((corner >> 2) & 1)]).transform(world);
			float[] coords = {v.x, v.y, v.z};
			for (int axis = 0; axis < 3; axis++) {
				result[axis * 2] = Math.min(result[axis * 2], coords[axis]);
				result[axis * 2 + 1] = Math.max(result[axis * 2 + 1], coords[axis]);
			}
		}
		return result;
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		// ids stay unique within this run
		id = nextID.getAndIncrement();
	}
}
