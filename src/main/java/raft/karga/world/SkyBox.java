/*
 * Renders a sky backdrop in its own jPCT World: it registers the given texture under a fixed name,
 * loads the skybox model and lights it with full white ambient light. Before each render,
 * renderScene copies the caller's rotation matrix into the sky world's camera, so the sky turns
 * with the view. draw and drawWireframe then output that world to the buffer.
 */
package raft.karga.world;

import com.threed.jpct.FrameBuffer;
import com.threed.jpct.Matrix;
import com.threed.jpct.Texture;
import com.threed.jpct.TextureManager;
import com.threed.jpct.World;

import java.awt.Color;
import java.io.IOException;

import raft.karga.core.Util;

/**
 * The sky box making up the sky background
 */
public class SkyBox  {
	
	public static final String TEXTURE_NAME = "texture/skybox";
	public static final String SKYBOX_RESOURCE = "/3d/skybox/skybox.3ds";
	
	final KObject3D sky;
	final World world = new World();
	
	public SkyBox(String textureFile) {
		try {
			final Texture texture = new Texture(Util.Resource.getResourceAsStream(textureFile));
			
			final TextureManager textureManager = TextureManager.getInstance();
			// Another SkyBox reuses the same name, so an existing texture is replaced instead of
			// added twice.
			if (textureManager.containsTexture(TEXTURE_NAME)) {
				textureManager.replaceTexture(TEXTURE_NAME, texture);
			}
			else {
				textureManager.addTexture(TEXTURE_NAME, texture);
			}
	
			sky = new KObject3D(Util.JPCT.load3DSObject(SKYBOX_RESOURCE, 1), null);
			sky.setTransparency(-1);
			sky.getMesh().compress();
			sky.setTexture(TEXTURE_NAME);
			world.addObject(sky);
			// Raises the box by a third of its bounding-box height.
			sky.translate(0, sky.boundingBox.y.length() / 3, 0);
			
			world.buildAllObjects();
			world.setAmbientLight(255, 255, 255);
		}
		catch (IOException e) {
			// Load failures are rethrown unchecked, so construction either succeeds fully or
			// throws.
			throw new IllegalStateException("couldnt load skybox", e);
		}
	}
	
	public void renderScene(FrameBuffer buffer, Matrix matrix) {
		world.getCamera().setBack(matrix);
		world.renderScene(buffer);
	}
	
	public void draw(FrameBuffer buffer) {
		world.draw(buffer);
	}

	public void drawWireframe(FrameBuffer buffer, Color color) {
		world.drawWireframe(buffer, color);
	}
}
