/*
 * A serializable description of animated objects and shared textures, filled by the jibx binding.
 * Bound entries land in transient lists, and jibxPostSet then copies them into a name-keyed map
 * and a texture set, which the rest of the code reads. AnimObject follows the same pattern for its
 * animations.
 */
package raft.karga.world;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import raft.karga.core.Util;

public class AnimationInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final String ANIMATION_INFO_FILE_NAME = "animations.info";
	public static final String TUBE_BUMP_ANIM_NAME = "bump";

	/**
	 * Transient, so only the maps and sets built from these lists survive serialization. The lists
	 * matter only during binding.
	 */
	private transient ArrayList<AnimObject> tmpObjects = new ArrayList<AnimObject>();
	public final Map<String, AnimObject> objects = new Util.SafeMap<String, AnimObject>();

	private transient ArrayList<WorldInfo.Texture> tmpTextures;
	public final Set<WorldInfo.Texture> textures = new Util.SafeSet<WorldInfo.Texture>();

	private AnimationInfo() { /* for jibx only */ }

	/**
	 * This must run after the binding has filled both temporary lists. Objects are keyed by their
	 * name field.
	 */
	void jibxPostSet() {
		for (AnimObject object : tmpObjects) {
			objects.put(object.name, object);
		}
		for(WorldInfo.Texture texture : tmpTextures) {
			this.textures.add(texture);
		}
	}

	public String toString() {
		return "AnimationInfo " + objects.keySet();
	}

	public static class AnimObject implements Serializable {

		private static final long serialVersionUID = 1L;

		public String name;
		public float scale = 1;
		public String texture;
		public boolean noCulling = false;

		private transient ArrayList<AvatarInfo.Animation> tmpAnimations = new ArrayList<AvatarInfo.Animation>();
		public final Map<String, AvatarInfo.Animation> animations = new Util.SafeMap<String, AvatarInfo.Animation>();

		private AnimObject() { /* for jibx only */ }

		void jibxPostSet() {
			// An object with no animations fails the load instead of producing an empty animation
			// map.
			if (tmpAnimations.isEmpty()) throw new IllegalStateException("no animations");
			for(AvatarInfo.Animation animation : tmpAnimations) {
				animations.put(animation.name, animation);
			}
		}

		public String toString() {
			return "AnimObject: " + name + " texture: " + texture + " culling: " + !noCulling;
		}

	}

}
