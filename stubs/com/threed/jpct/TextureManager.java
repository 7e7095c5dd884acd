// Stand-in for the jPCT 3D engine (not the real engine): written from the project's callers only.
package com.threed.jpct;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The one map of texture names to ids and textures. Id 0 is the dummy texture.
 */
public class TextureManager {

	private static final String DUMMY_NAME = "--dummy--";
	private static final TextureManager instance = new TextureManager();

	private final Map<String, Integer> ids = new HashMap<String, Integer>();
	private final List<Texture> textures = new ArrayList<Texture>();
	private final Texture dummy = new Texture(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB));

	private TextureManager() {
		ids.put(DUMMY_NAME, 0);
		textures.add(dummy);
	}

	public static TextureManager getInstance() {
		return instance;
	}

	/** Registers the texture under a new id; a name already known gets the new texture under its old id. */
	public synchronized void addTexture(String name, Texture texture) {
		Integer id = ids.get(name);
		if (id != null) {
			textures.set(id, texture);
		} else {
			ids.put(name, textures.size());
			textures.add(texture);
		}
	}

	/** The name keeps its id. */
	public synchronized void replaceTexture(String name, Texture texture) {
		textures.set(ids.get(name), texture);
	}

	public synchronized boolean containsTexture(String name) {
		return ids.containsKey(name);
	}

	public Texture getDummyTexture() {
		return dummy;
	}

	/** @return the id, or -1 for an unknown name */
	public synchronized int getTextureID(String name) {
		Integer id = ids.get(name);
		return id == null ? -1 : id;
	}

	/** @return the texture, or null for an unknown id */
	public synchronized Texture getTextureByID(int id) {
		return (id >= 0 && id < textures.size()) ? textures.get(id) : null;
	}
}
