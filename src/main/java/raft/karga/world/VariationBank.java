/*
 * Loads the variations of one avatar, as listed in its AvatarInfo, into two maps keyed by group
 * and then by variation name: one for math-driven animations and one for mesh animations, while
 * registering each variation's textures with jPCT's global texture manager. getVariation later
 * turns a requested group, name and texture into a KAnimation, looking first in the math map and
 * then in the mesh map, and applies the texture, transparency and culling stored in AvatarInfo.
 * Texture names from getTextureName join both steps, so a texture is found only under the name it
 * was registered with at load time.
 */
package raft.karga.world;

import com.threed.jpct.TextureManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Map;

import raft.karga.core.Info3D;
import raft.karga.core.Logger;
import raft.karga.core.Util;

public class VariationBank {
	public static final String VARIATIONS_DIR = "variation";
	public static final String TEXTURE_SUB_DIR = "texture";
	public static final String COMMON_TEXTURE_PREFIX = "variations/" + TEXTURE_SUB_DIR + "/";
	
	private final Logger logger = Logger.getLogger();
	
	private final AvatarInfo avatarInfo;
	
	public final Map<String, Map<String, MathAnimation>> mathVariations;
	public final Map<String, Map<String, MeshAnimation>> meshVariations;
	private final TextureManager textureManager;
	private final String texturePrefix;
	
	/**
	 * Reads the AvatarInfo from the "avatar.info" resource under baseDir/objectDir before
	 * delegating.
	 */
	public VariationBank(String baseDir, String objectDir, boolean loadFromFrames) throws IOException {
		this(baseDir, objectDir,
				(AvatarInfo) Util.Resource.loadObjectFromResource(baseDir + "/" + objectDir + "/" + "avatar.info"),
				loadFromFrames);
	}
	
	public VariationBank(String baseDir, String objectDir, AvatarInfo avatarInfo, boolean loadFromFrames)
			throws IOException {
		this.textureManager = TextureManager.getInstance();
		this.avatarInfo = avatarInfo;
		// With objectDir "girl", the prefix becomes "variations/texture/girl/", and a texture then
		// gets a name such as "variations/texture/girl/hair/long/red".
		this.texturePrefix = COMMON_TEXTURE_PREFIX + objectDir + "/";
		
		// Filled while loading, then wrapped as unmodifiable maps so the public fields cannot be
		// changed afterwards.
		Map<String, Map<String, MathAnimation>> tmpMathAccessories = new Util.SafeMap<String, Map<String,MathAnimation>>();
		Map<String, Map<String, MeshAnimation>> tmpMeshAccessories = new Util.SafeMap<String, Map<String,MeshAnimation>>();
		
		for (AvatarInfo.VariationGroup variationGroup : avatarInfo.variationGroups.values()) {
			String groupDir = baseDir + "/" + objectDir + "/" + VARIATIONS_DIR + "/" + variationGroup.name;
			
			for (AvatarInfo.Variation variation : variationGroup.variations.values()) {
				String variationDir = groupDir + "/" + variation.name; 
				
				switch (variation.getType()) {
				// Texture-only variations load no animation and register no textures here.
				case TEXTURE:
					break;
					
				case MATH:
				case TEXTURE_MATH:
					MathAnimation mathAnimation = new MathAnimation(variation.name, variationDir, avatarInfo);
					Map<String, MathAnimation> mathAccessoriesInGroup;
					// Creates the inner map the first time a group is seen, so all variations of
					// one group share it.
					if (tmpMathAccessories.containsKey(variationGroup.name)) {
						mathAccessoriesInGroup = tmpMathAccessories.get(variationGroup.name);
					} else {
						mathAccessoriesInGroup = new Util.SafeMap<String, MathAnimation>();
						tmpMathAccessories.put(variationGroup.name, mathAccessoriesInGroup);
					}
					mathAccessoriesInGroup.put(variation.name, mathAnimation);
					
					for (AvatarInfo.Texture accessoryTexture : variation.textures.values()) {
						// The resource path is built under the variation directory with a png or
						// gif extension by configuration, which differs from the name the texture
						// is registered under.
						String textureResource = variationDir + "/" + TEXTURE_SUB_DIR
								+ "/" + accessoryTexture.name
								+ (KConfig.userPngAvatarTextures  ? ".png" : ".gif");
						addTexture(getTextureName(variationGroup.name, variation.name, accessoryTexture.name), textureResource);
					}
					
					break;
					
				case MESH:
				case TEXTURE_MESH:
					// The directory passed is the same as variationDir.
					MeshAnimation meshAnimation = new MeshAnimation(groupDir + "/" + variation.name,
							avatarInfo.animations.values(), avatarInfo.scale, loadFromFrames);
					
					Map<String, MeshAnimation> meshAccessoriesInGroup;
					if (tmpMeshAccessories.containsKey(variationGroup.name)) {
						meshAccessoriesInGroup = tmpMeshAccessories.get(variationGroup.name);
					} else {
						meshAccessoriesInGroup = new Util.SafeMap<String, MeshAnimation>();
						tmpMeshAccessories.put(variationGroup.name, meshAccessoriesInGroup);
					}
					meshAccessoriesInGroup.put(variation.name, meshAnimation);
					
					for (AvatarInfo.Texture accessoryTexture : variation.textures.values()) {
						String textureResource = variationDir + "/" + TEXTURE_SUB_DIR +
								"/" + accessoryTexture.name
								+ (KConfig.userPngAvatarTextures  ? ".png" : ".gif");
						addTexture(getTextureName(variationGroup.name, variation.name, accessoryTexture.name), textureResource);
					}
					break;
					
				default:
					// Any variation type not handled above stops loading.
					throw new AssertionError("type: " + variation.getType());
				}
			}
		}
		
		mathVariations = Collections.unmodifiableMap(tmpMathAccessories);
		meshVariations = Collections.unmodifiableMap(tmpMeshAccessories);
		logger.info("loaded accesories {0} {1}", mathVariations, meshVariations);
	}
	
	public KAnimation getVariation(Info3D.Variation accessory) {
		KAnimation accessoryAnimation = null;
		
		// Math animations take precedence; the mesh map is only consulted when the group or name
		// is absent from the math map.
		if (mathVariations.containsKey(accessory.group)) {
			Map<String, MathAnimation> mathAnimations = mathVariations.get(accessory.group);
			if (mathAnimations.containsKey(accessory.name)) {
				MathAnimation mathAnimation = mathVariations.get(accessory.group).get(accessory.name);
				accessoryAnimation = new KAnimation.Math(mathAnimation);
			}
		}
		
		if (accessoryAnimation == null) {
			MeshAnimation meshAnimation = meshVariations.get(accessory.group).get(accessory.name);
			accessoryAnimation = new KAnimation.Mesh(meshAnimation);
		}
		
		// The texture is set before the texture coordinates are recreated.
		accessoryAnimation.setTexture(getTextureName(accessory));
		accessoryAnimation.recreateTextureCoords();
		
		AvatarInfo.Variation accessoryData = avatarInfo.variationGroups.get(accessory.group).variations.get(accessory.name);
		AvatarInfo.Texture texture = accessoryData.textures.get(accessory.texture);
		// Uses the texture's own transparency unless it is -1, then the variation's; both are
		// lowered by one, so 5 gives 4 and a variation value of 0 gives -1.
		accessoryAnimation.setTransparency(texture.transparency != -1 ? texture.transparency - 1 : accessoryData.transparency - 1);
		accessoryAnimation.setCulling(!accessoryData.noCulling);
		
		return accessoryAnimation;
	}
	
	/**
	 * Registers the texture read from the resource under the name, and closes the resource.
	 */
	private void addTexture(String textureName, String textureResource) throws IOException {
		InputStream textureStream = Util.Resource.getResourceAsStream(textureResource);
		try {
			textureManager.addTexture(textureName, new com.threed.jpct.Texture(textureStream));
		} finally {
			// Closing in finally releases the stream even when creating the texture throws.
			if (textureStream != null)
				textureStream.close();
		}
	}
	
	private String getTextureName(Info3D.Variation accessory) {
		return getTextureName(accessory.group, accessory.name, accessory.texture);
	}
	
	/**
	 * Builds the key shared by addTexture at load time and getVariation at lookup.
	 */
	private String getTextureName(String group, String name, String texture) {
		return this.texturePrefix + group + "/" + name + "/" + texture;
	}
}
