/*
 * Builds a set of named animated meshes from an AnimationInfo, which is read from the
 * animations.info resource under a base directory or passed in directly. Its shared textures are
 * registered first with the global jPCT TextureManager. Then one MeshAnimation is built per
 * described object, given its own texture if it names one, and all of them are exposed as an
 * unmodifiable map keyed by object name. getAnimation wraps a stored mesh for playback.
 */
package raft.karga.world;

import com.threed.jpct.Texture;
import com.threed.jpct.TextureManager;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;

import raft.karga.core.Util;

public class AnimationBank {

	private final TextureManager textureManager = TextureManager.getInstance();

	private final AnimationInfo animationInfo;

	/**
	 * FEMALE_TUBE_NAME equals MALE_TUBE_NAME, so both sexes take their tube from the same map
	 * entry.
	 */
	public static final String
	MALE_TUBE_NAME = "maleTube",
	FEMALE_TUBE_NAME = MALE_TUBE_NAME;

	public final Map<String, MeshAnimation> objects;

	public AnimationBank(String baseDir) throws IOException {
		this(baseDir, (AnimationInfo) Util.Resource.loadObjectFromResource(baseDir + "/" + AnimationInfo.ANIMATION_INFO_FILE_NAME), false);
	}

	public AnimationBank(String baseDir, boolean loadFromFrames) throws IOException {
		this(baseDir, (AnimationInfo) Util.Resource.loadObjectFromResource(baseDir + "/" + AnimationInfo.ANIMATION_INFO_FILE_NAME), loadFromFrames);
	}

	public AnimationBank(String baseDir, AnimationInfo animationInfo, boolean loadFromFrames) throws IOException {
		this.animationInfo = animationInfo;

		// Common textures are registered under their file name before any object is built, so the
		// objects can refer to them by that name.
		loadCommonTextures(baseDir + "/texture");

		Map<String, MeshAnimation> tmpObjects = new Util.SafeMap<String, MeshAnimation>();
		for(AnimationInfo.AnimObject animObject : animationInfo.objects.values()) {
			String objectDir = baseDir + "/" + animObject.name;
			MeshAnimation meshAnimation = new MeshAnimation(objectDir, animObject.animations.values(), animObject.scale, loadFromFrames);
			if (animObject.texture != null) {
				String resource = objectDir + "/texture/" + animObject.texture;
				Texture texture = new Texture(Util.Resource.getResourceAsStream(resource));
				// Per-object textures are named "animations/texture/" plus the object name. An
				// existing entry is replaced rather than added again, so rebuilding a bank reuses
				// the same name.
				String textureName = "animations/texture/" + animObject.name;
				if (textureManager.containsTexture(textureName)) {
					textureManager.replaceTexture(textureName, texture);
				} else {
					textureManager.addTexture(textureName, texture);
				}
				meshAnimation.getObject3D().setTexture(textureName);
				// Culling is set only for objects with their own texture, and noCulling true turns
				// it off.
				meshAnimation.getObject3D().setCulling(!animObject.noCulling);
			}
			tmpObjects.put(animObject.name, meshAnimation);
		}
		objects = Collections.unmodifiableMap(tmpObjects);
	}

	private void loadCommonTextures(String textureDir) throws IOException{
		for(WorldInfo.Texture textureInfo : animationInfo.textures) {
			String resource = textureDir + "/" + textureInfo.file;
			Texture texture = new Texture(Util.Resource.getResourceAsStream(resource));
			if (textureManager.containsTexture(textureInfo.file)) {
				textureManager.replaceTexture(textureInfo.file, texture);
			} else {
				textureManager.addTexture(textureInfo.file, texture);
			}
		}
	}

	public KAnimation getAnimation(String name) {
		// Each call returns a new KAnimation.Mesh wrapper around the one shared MeshAnimation
		// stored for that name.
		final MeshAnimation meshAnimation = objects.get(name);
		return new KAnimation.Mesh(meshAnimation);
	}

}
