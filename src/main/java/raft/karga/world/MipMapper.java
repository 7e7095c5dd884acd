package raft.karga.world;

import com.threed.jpct.FrameBuffer;
import com.threed.jpct.ITextureEffect;
import com.threed.jpct.Interact2D;
import com.threed.jpct.Object3D;
import com.threed.jpct.PolygonManager;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.Texture;
import com.threed.jpct.TextureManager;
import com.threed.jpct.VisList;
import com.threed.jpct.World;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.util.BitSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import raft.karga.core.Logger;

/**
 * Per added object, swaps each visible polygon's texture for a scaled-down copy, chosen by how
 * many screen pixels the polygon covers compared with the texels it maps.
 */
public class MipMapper {

	private final Logger logger = Logger.getLogger();

	public static final int LEVELS = 8;
	public static final int MIN_SIZE = 8;

	/**
	 * Ratio of screen area to texel area at which a level is accepted. Level n is picked once
	 * ratio times 4^n exceeds it.
	 */
	public static final float FIRST_LEVEL = 0.4f;

	public static boolean colorMipmaps = false;

	private final TextureManager textureManager = TextureManager.getInstance();

	/**
	 * Reused buffer for one visibility entry: [0] is the object id and [1] is the polygon id.
	 */
	private final int[] visListData = new int[2];
	
	private final BitSet changedObjects = new BitSet(256);
	private final BitSet processedTextures = new BitSet(256); // keeps texture id of textures, that have mipmaps
	private final Map<Integer, ObjectData> mipMapData = new HashMap<>();
	/**
	 * Holds an id for every level name, including levels that reuse the previous texture.
	 */
	private final Map<String, Integer> textureIds = new HashMap<>();
	/**
	 * Only textures added or replaced here. dispose works on this set.
	 */
	private final Set<String> createdTextures = new HashSet<>();

	public MipMapper() {
		super();
	}

	public void addObject(Object3D object3d) {
		mipMapData.put(object3d.getID(), new ObjectData(object3d));
	}
	
	public void removeObject(int id) {
		mipMapData.remove(id);
	}

	private void createMipMaps(Object3D object3d) {
		PolygonManager polygonManager = object3d.getPolygonManager();
		// for every polygon, create several "visibility level" mip map texture
		for (int polygonId = 0; polygonId < polygonManager.getMaxPolygonID(); polygonId++) {

			int textureId = polygonManager.getPolygonTexture(polygonId);
			// A texture shared by several polygons or objects is scaled only once.
			if (processedTextures.get(textureId)) continue;

			Texture texture = textureManager.getTextureByID(textureId);

			int owidth = texture.getWidth();
			int oheight = texture.getHeight();

			// here with a texture id, loaded texture
			// trick involving texture effect to get the texels from the original texture
			TexelGrabber texelGrabber = new TexelGrabber();
			// The effect keeps the source array passed to apply, and it is removed right after so
			// the texture is left without an effect.
			texture.setEffect(texelGrabber);
			texture.applyEffect();
			texture.removeEffect();
			int[] texels = texelGrabber.texels;

			BufferedImage origTextureImage = new BufferedImage (owidth, oheight, BufferedImage.TYPE_INT_RGB);
			// This is the image's backing array, so writing into it changes what getScaledInstance
			// reads.
			int[] pixels = ((DataBufferInt) origTextureImage.getRaster().getDataBuffer()).getData();

			Texture lastTexture = texture;
			int lastTextureId = textureId;

			for (int offset = 1; offset < MipMapper.LEVELS; offset++) {
				// Example: a width of 256 gives 128, 64, 32, 16 and 8, then 4 and 2, which are
				// clamped to 8.
				int width = (int) (owidth / Math.pow(2, offset));
				int height = (int) (oheight / Math.pow(2, offset));

				width = Math.max(MipMapper.MIN_SIZE, width);
				height = Math.max(MipMapper.MIN_SIZE, height);

				// Once both sizes are clamped, later levels reuse the last texture's id. The name
				// is still registered, because ObjectData looks up every level.
				if (lastTexture.getWidth() == width && lastTexture.getHeight() == height) {
					String textureName = getTextureName(textureId, offset);
					textureIds.put(textureName, lastTextureId);
					logger.fine("re-used last mipmap texture {0}, {1}x{2}", textureName, width, height);
					continue;
				}

				// scale image into certain size
				if (MipMapper.colorMipmaps) {
					int[] tmpTexels = new int[texels.length];
					// Offsets 1, 2 and 3 put 200 into the blue, green and red byte of the RGB int,
					// and the pattern then repeats.
					int col = 200 << (8*((offset - 1) % 3));
					for (int i = 0; i < tmpTexels.length; i++) tmpTexels[i] = col;
					texels = tmpTexels;
				}
				// Every level is scaled from the full-size image, not from the previous level.
				System.arraycopy(texels, 0, pixels, 0, owidth*oheight);

				Image mipmapTextureImage = origTextureImage.getScaledInstance(width, height, BufferedImage.SCALE_SMOOTH);
				Texture mipmapTexture = new Texture(mipmapTextureImage);

				String textureName = getTextureName(textureId, offset);

				if (textureManager.containsTexture(textureName)) {
					textureManager.replaceTexture(textureName, mipmapTexture);
				} else {
					textureManager.addTexture(textureName, mipmapTexture);
				}

				// prepare for the next iteration
				lastTexture = mipmapTexture;
				lastTextureId = textureManager.getTextureID(textureName);

				textureIds.put(textureName, lastTextureId);
				createdTextures.add(textureName);

				logger.fine("mip map texture created {0}, {1}x{2}", textureName, width, height);
			}

			processedTextures.set(textureId);

		} // end of for loop
	}

	private String getTextureName(int baseTextureId, int offset) {
		return "mipmap/" + baseTextureId + "/" + offset;
	}

	public void mipMap(World world, FrameBuffer buffer) {

		if (mipMapData.isEmpty()) {
			return;
		}

		VisList visibilityList = world.getVisibilityList();
		int size = visibilityList.getSize();

		int lastObjectId = -1;
		ObjectData objectData = null;
		changedObjects.clear();

		for (int i = 0; i < size; i++) {
			visibilityList.getData(i, visListData);

			// The lookup runs only when the object id differs from the previous entry.
			if (lastObjectId != visListData[0]) {
				lastObjectId = visListData[0];
				objectData = mipMapData.get(visListData[0]);
			}

			if (objectData == null) {
				// this object does not have texture data to be re-mapped
				continue;
			}
			int polygonId = visListData[1];

			// now project all the three vertices to 2D screen and deduce its current area if projection succeeds for all
			SimpleVector v0, v1, v2;
			// If any vertex fails to project, the polygon keeps its current texture.
			if ((v0 = Interact2D.project3D2D(world.getCamera(), buffer, objectData.polygonManager.getTransformedVertex(polygonId, 0))) != null &&
				(v1 = Interact2D.project3D2D(world.getCamera(), buffer, objectData.polygonManager.getTransformedVertex(polygonId, 1))) != null &&
				(v2 = Interact2D.project3D2D(world.getCamera(), buffer, objectData.polygonManager.getTransformedVertex(polygonId, 2))) != null) {


				float polygonArea = calculateArea(v0, v1, v2);
				// Example: 200 screen pixels over a polygon that maps 4000 texels gives 0.05.
				float ratio = polygonArea / objectData.textureAreas[polygonId];

				int offset = -1;
				boolean done = false;

				// each level halves width and height, so the covered area grows by four
				while (!done && ++offset < LEVELS-1) {
					done = ratio > MipMapper.FIRST_LEVEL;
					ratio *= 4;
				}

				int targetTex = objectData.orgTex[polygonId][offset];
				// The texture is set only on a change, and the object is marked for coordinate
				// recreation.
				if (targetTex != objectData.curTex[polygonId]) {
					changedObjects.set(lastObjectId);
					objectData.curTex[polygonId] = targetTex; // remember which texture this polygon is currently assigned with
					objectData.polygonManager.setPolygonTexture(polygonId, targetTex);
				}
			}
		}

		// recreate texture coords for the changed objects
		for (int i = changedObjects.nextSetBit(0); i >= 0; i = changedObjects.nextSetBit(i+1)) {
			// Coordinates are recreated once per changed object, which is looked up by the id used
			// as its bit index.
			world.getObject(i).recreateTextureCoords();
		}
	}

	/**
	 * reset mapping of polygons to textures
	 */
	public void reset() {
		for (Object objectData : mipMapData.values()) {
			((ObjectData) objectData).reset();
		}
	}

	/**
	 * remove all created mip map textures
	 */
	public void dispose() {
		// Created textures are replaced by the dummy texture rather than removed, so their names
		// and ids stay registered.
		for (String textureName : createdTextures) {
			if (textureManager.containsTexture(textureName)) {
				textureManager.replaceTexture(textureName, textureManager.getDummyTexture());
			} else {
				logger.warning("couldnt find texture {0}", textureName);
			}
		}
	}

	/**
	 * Calculate the area of a triangle from the x and y components of its vertices
	 */
	private float calculateArea(SimpleVector v1, SimpleVector v2, SimpleVector v3) {
		// Shoelace formula on x and y only. Example: (0,0), (4,0), (0,3) gives 6.
		float area = 0f;
		area += (v1.x * v2.y);
		area -= (v1.y * v2.x);
		area += (v2.x * v3.y);
		area -= (v2.y * v3.x);
		area += (v3.x * v1.y);
		area -= (v3.y * v1.x);
		area /= 2;
		// The sign depends on vertex order, so the absolute value is returned.
		return (area < 0 ? -area : area);
	}

	/**
	 * this class is for storing data for each of the 3D objects
	 */
	private class ObjectData {

		private final Object3D object3d;
		private final PolygonManager polygonManager;

		private final int[][] orgTex;
		private final int[] curTex;
		private final float[] textureAreas;

		/**
		 * Building this object creates any missing mipmaps for all of the object's textures before
		 * the level ids are looked up.
		 */
		private ObjectData(Object3D object3d) {
			this.object3d = object3d;
			this.polygonManager = object3d.getPolygonManager();

			// for each polygon, keep the N related texture ids, where original poly texture id is index 0
			this.orgTex = new int[polygonManager.getMaxPolygonID()][MipMapper.LEVELS];

			this.curTex = new int[polygonManager.getMaxPolygonID()];
			this.textureAreas = new float[polygonManager.getMaxPolygonID()];

			// create mip maps
			createMipMaps(object3d);

			// init current textures same as original ones
			for (int i = 0; i < orgTex.length; i++) {
				// get the original texture id
				int textureId = polygonManager.getPolygonTexture(i);
				orgTex[i][0] = textureId;

				// then look up the ids of the created mipmap textures
				for (int offset = 1; offset < LEVELS; offset++) {
					// Relies on createMipMaps having registered every level name. A missing name
					// would fail when the Integer is unboxed.
					orgTex[i][offset] = textureIds.get(getTextureName(textureId, offset));
				}

				this.curTex[i] = this.orgTex[i][0]; // keeps for this polygon the current texture

				// texture coords first..
				float uvArea = calculateArea(polygonManager.getTextureUV(i, 0), polygonManager.getTextureUV(i, 1), polygonManager.getTextureUV(i, 2));

				Texture texture = textureManager.getTextureByID(textureId);
				// Texels covered at full size. A UV area of 0.5 on a 256x256 texture gives 32768.
				this.textureAreas[i] = uvArea * texture.getWidth() * texture.getHeight();
			}
		}

		/**
		 * Coordinates are recreated only if some polygon was switched back.
		 */
		private void reset() {
			boolean changed = false;
			for (int polygonId = 0; polygonId < orgTex.length; polygonId++) {
				int originalTextureId = this.orgTex[polygonId][0];
				if (originalTextureId != this.curTex[polygonId]) {
					changed = true;
					this.polygonManager.setPolygonTexture(polygonId, originalTextureId);
					this.curTex[polygonId] = originalTextureId;
				}
			}

			if (changed) {
				this.object3d.recreateTextureCoords();
			}
		}
	}

	/**
	 * a trick to expose the calculated texels
	 */
	private class TexelGrabber implements ITextureEffect {
		private int[] texels = null;
		public void init(Texture tex) {	}
		/**
		 * Keeps the source texels and leaves dest untouched.
		 */
		public void apply(int[] dest, int[] source) { texels = source; }
		public boolean containsAlpha() { return false; }
	}

}
