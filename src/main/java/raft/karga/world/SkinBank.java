/*
 * Loads every texture image named by an AvatarInfo's variation groups into a map keyed
 * "group/variation" or "group/variation/texture", then builds skins from them. A skin, a set of
 * Info3D.Variation, is resolved to those keys and layered by its group's drawOrder onto a blank
 * 512 by 512 RGB image. The result is copied into a jPCT Texture through a one-shot
 * ITextureEffect. getCorrectedSkin filters a skin down to the variations whose group and image are
 * both known, which keeps the warnings in getImageForSkin from firing.
 */
package raft.karga.world;

import com.threed.jpct.ITextureEffect;
import com.threed.jpct.Texture;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.imageio.ImageIO;

import raft.karga.core.Info3D;
import raft.karga.core.Logger;
import raft.karga.core.Util;

/** holds textures for a skin specification */
public class SkinBank {
	
	/**
	 * The only width getImageForSkin accepts; any other width throws.
	 */
	public static final int DEFAULT_SIZE = 512;
	
	private final Logger logger = Logger.getLogger();
	
	public final AvatarInfo avatarInfo;
	
	/**
	 * Filled once by loadImages; keys come from the getVariationEntryName overloads.
	 */
	private final Map<String, BufferedImage> images = 
		new Util.SafeMap<String, BufferedImage>();
	
	public SkinBank(String baseDir, String objectDir) throws IOException {
		this(baseDir, objectDir, 
				(AvatarInfo) Util.Resource.loadObjectFromResource(
					baseDir + "/" + objectDir + "/" + "avatar.info"));
	}
	
	public SkinBank(String baseDir, String objectDir, AvatarInfo avatarInfo) throws IOException {
		this.avatarInfo = avatarInfo;
		
		// Images are read from <skinDir>/<group>/<variation>, plus _<texture> for textured
		// variations, with a .png or .gif extension chosen by KConfig.
		final String skinDir = baseDir + "/" + objectDir + "/variation";
		
		loadImages(skinDir);
		logger.info("loaded skin images for {0} total: {1}", avatarInfo, images.size());
	}
	
	private void loadImages(String dir) throws IOException {
		for (AvatarInfo.VariationGroup variationGroup : avatarInfo.variationGroups.values()) {
			for (AvatarInfo.Variation variation : variationGroup.variations.values()) {
				switch (variation.getType()) {
					// Pure mesh and math variations have no image to load.
					case MESH : case MATH : continue;
					case TEXTURE : {
						InputStream is = null;
						try {
							final String resourceName = dir + "/" + variationGroup.name + "/" + variation.name +
							(KConfig.userPngAvatarTextures ? ".png" : ".gif");
							is = Util.Resource.getResourceAsStream(resourceName);
							final BufferedImage image = ImageIO.read(is);
							images.put(getVariationEntryName(variationGroup.name, variation.name), image);
							logger.fine("loaded skin image for {0}", variation);
						}
						finally {
							// The stream is closed even when reading fails, and the IOException
							// still reaches the constructor's caller.
							if (is != null) is.close();
						}
						continue;
					}
					case TEXTURE_MESH : case TEXTURE_MATH :
						// One image per texture; the texture name appears in both the file name
						// and the key.
						for (AvatarInfo.Texture texture : variation.textures.values()) {
							InputStream is = null;
							try {
								final String resourceName = dir + "/" + variationGroup.name + "/" + variation.name + "_" + texture.name +
									(KConfig.userPngAvatarTextures ? ".png" : ".gif");
								is = Util.Resource.getResourceAsStream(resourceName);
								final BufferedImage image = ImageIO.read(is);
								images.put(getVariationEntryName(variationGroup.name, variation.name, texture.name), image);
								logger.fine("loaded skin image for {0}", variation);
							}
							finally {
								if (is != null) is.close();
							}
						}
						continue;
					default :
						throw new AssertionError("type: " + variation.getType());
				}
			}
		}
	}
	
	private String getVariationEntryName(String variationGroup, String variation) {
		return variationGroup + "/" + variation;
	}
	
	private String getVariationEntryName(String variationGroup, String variation, String texture) {
		return variationGroup + "/" + variation + "/" + texture;
	}
	
	/**
	 * TEXTURE variations map to two-part keys and BOTH to three-part keys; any other type throws
	 * AssertionError.
	 */
	private String getVariationEntryName(Info3D.Variation variation) {
		switch (variation.type) {
			case TEXTURE : return getVariationEntryName(variation.group, variation.name);
			case BOTH : return getVariationEntryName(variation.group, variation.name, variation.texture);
		}
		throw new AssertionError("variation.type: " + variation.type);
	}
	
	public static Texture getEmptyTexture() {
		return getEmptyTexture(DEFAULT_SIZE);
	}
	
	/**
	 * A new TYPE_INT_RGB image starts with every pixel at zero, so the texture starts black.
	 */
	public static Texture getEmptyTexture(int textureWidth) {
		return new Texture(
				new BufferedImage(textureWidth, textureWidth, BufferedImage.TYPE_INT_RGB));
	}
	
	public Texture getDefaultTexture() throws IOException {
		return getTextureForSkin(avatarInfo.getDefaultVariations(), DEFAULT_SIZE);
	}
	
	public Texture getDefaultTexture(int textureWidth) throws IOException {
		return getTextureForSkin(avatarInfo.getDefaultVariations(), textureWidth);
	}
	
	public Texture getTextureForSkin(Set<Info3D.Variation> skin) throws IOException {
		return getTextureForSkin(skin, DEFAULT_SIZE);
	}
	
	public Texture getTextureForSkin(Set<Info3D.Variation> skin, int textureWidth) throws IOException {
		final Texture texture = getEmptyTexture(textureWidth);
		applySkinToTexture(texture, skin);
		return texture;
	}
	
	public void applySkinToTexture(Texture texture, Set<Info3D.Variation> skin) {
		// The image size follows the texture's width, so a texture that is not 512 wide makes this
		// throw IllegalArgumentException.
		final BufferedImage image = getImageForSkin(skin, texture.getWidth());
		final TextureEffect effect = new TextureEffect(image);
		texture.setEffect(effect);
		// applyEffect runs TextureEffect.apply once to copy the pixels, and the effect is then
		// detached from the texture.
		texture.applyEffect();
		texture.removeEffect();
		logger.fine("applied {0} to texture width {1}", skin, texture.getWidth());
	}
	
	public BufferedImage getImageForSkin(Set<Info3D.Variation> skin) {
		return getImageForSkin(skin, DEFAULT_SIZE);
	}
	
	public BufferedImage getImageForSkin(Set<Info3D.Variation> skin, int textureWidth) {
		BufferedImage result = null;
		switch (textureWidth) {
			case 512 :
				result = new BufferedImage(textureWidth, textureWidth, BufferedImage.TYPE_INT_RGB);
				// The TreeMap orders layers by ascending drawOrder; images with the same drawOrder
				// keep the skin's iteration order.
				final SortedMap<Integer, Collection<BufferedImage>> imageMap = 
					new TreeMap<Integer, Collection<BufferedImage>>();
				for (Info3D.Variation variation : skin) {
					switch (variation.type) {
						case NONE : case MESH : continue;
						default :
					}
					try {
						// A variation whose lookup throws NoSuchElementException is skipped with a
						// warning instead of failing the whole skin.
						final int drawOrder = avatarInfo.variationGroups.get(variation.group).drawOrder;
						final BufferedImage image = images.get(getVariationEntryName(variation));
						
						final Collection<BufferedImage> list = 
							imageMap.containsKey(drawOrder) ? imageMap.get(drawOrder) : new ArrayList<BufferedImage>();
						list.add(image);
						imageMap.put(drawOrder, list);
					}
					catch (NoSuchElementException e) {
						logger.warning("couldnt get image for {0} skipping {1}", variation, e);
					}
				}
				// lower draw orders are drawn first
				for (Collection<BufferedImage> images : imageMap.values()) {
					for (BufferedImage image : images) {
						final Graphics graphics = result.getGraphics();
						// Each layer is scaled to the full texture and drawn over the earlier
						// ones, with a fresh Graphics that is disposed after every image.
						graphics.drawImage(image, 0, 0, textureWidth, textureWidth, null);
						graphics.dispose();
					}
				}
				return result;
		}
		throw new IllegalArgumentException("unsupported width: " + textureWidth);
	}
	
	/**
	 * Keeps variations whose group exists and whose image was loaded. NONE and MESH variations are
	 * dropped without a warning.
	 */
	public Set<Info3D.Variation> getCorrectedSkin(Set<Info3D.Variation> skin) {
		final Set<Info3D.Variation> correctedSkin = new Util.SafeSet<Info3D.Variation>();
		for (Info3D.Variation variation : skin) {
			switch (variation.type) {
				case NONE : case MESH : continue;
			}
			// Both the group and the image must exist; the image check uses the same key that
			// getImageForSkin would look up.
			if (avatarInfo.variationGroups.containsKey(variation.group) &&
					images.containsKey(getVariationEntryName(variation))) {
				correctedSkin.add(variation);
			}
			else {
				logger.warning("skipping variation {0}", variation);
			}
		}
		
		return correctedSkin;
	}
	
	@Override
	public String toString() {
		return "SkinBank";
	}
	
	private class TextureEffect implements ITextureEffect {
		
		private final BufferedImage image;
		
		private TextureEffect(BufferedImage image) {
			this.image = image;
		}
		
		public void apply(int[] dest, int[] source) {
			DataBufferInt dataBuffer = (DataBufferInt) image.getRaster().getDataBuffer();
			final int[] data = dataBuffer.getData();
			// Copies pixels in raster order and stops at the shorter array, so a size mismatch
			// truncates rather than throws; the mask clears the alpha byte, in line with
			// containsAlpha returning false.
			for (int i = 0; i < data.length && i < dest.length; i++) {
				dest[i] = data[i] & 0x00ffffff;
			}
			logger.fine("apply data len: {0} dest len {1}", data.length, dest.length);
		}
		
		/**
		 * Needs no setup, since the source image is given at construction.
		 */
		public void init(Texture texture) {}
		
		public boolean containsAlpha() {
			return false;
		}
	}
}
