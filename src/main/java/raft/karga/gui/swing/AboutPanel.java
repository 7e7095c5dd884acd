/*
 * A Swing panel that shows a spinning 3D scene, drawn with jpct's software renderer, behind
 * translucent credit labels. The constructor loads a texture and a 3DS model and clones the model
 * into four Pyramide objects around an invisible center object, which all four take as parent. It
 * then sets up the lights, the camera and a frame buffer. One Swing timer drives every Rotater:
 * two turn the center, and each pyramid has one that spins it about its own direction. Each tick
 * repaints, and paintComponent renders the world into the buffer and draws it. The inner classes
 * share world, timer and center, so the pyramids are created only after these exist.
 */
package raft.karga.gui.swing;

import com.threed.jpct.FrameBuffer;
import com.threed.jpct.IRenderer;
import com.threed.jpct.Loader;
import com.threed.jpct.Object3D;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.Texture;
import com.threed.jpct.TextureManager;
import com.threed.jpct.World;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;

@SuppressWarnings({"ClassHasNoToStringMethod", "FieldHasSetterButNoGetter"})
class AboutPanel extends JPanel {
	// TRANSLATION is both each pyramid's distance from the center and the camera's height.
	private static final String MODEL_FILE = "cone.3DS";
	private static final String TEXTURE_FILE = "MtlPlat2.JPG";
	private static final float TRANSLATION = 3.2f;

	private final World world;
	private final FrameBuffer buffer;

	// Fires every 100 ms; each Rotater attached to it turns one object per tick.
	private final Timer timer = new Timer(100, null);
	// Invisible parent of the pyramids, so rotating it turns the whole group.
	private final Object3D center = Object3D.createDummyObj();

	// oneDir points up; threeDir and fourDir start as copies of twoDir and are turned 120° and
	// 240° about Y, spreading three downward-slanting arms evenly around the up arm.
	private final SimpleVector oneDir = new SimpleVector(0, 1, 0);
	private final SimpleVector twoDir = new SimpleVector(1, -0.5f, 0);
	private final SimpleVector threeDir = new SimpleVector(twoDir);
	private final SimpleVector fourDir = new SimpleVector(twoDir);

	public AboutPanel(Dimension size) {
		super(true);
		setPreferredSize(size);
		setLayout(new BorderLayout());


		// Registered under TEXTURE_FILE before any Pyramide is made, because each pyramid looks up
		// its texture by that name.
		final Texture texture = new Texture(getClass().getResourceAsStream(TEXTURE_FILE));
		TextureManager.getInstance().addTexture(TEXTURE_FILE, texture);

		threeDir.rotateY((float) Math.PI * 2f / 3f);
		fourDir.rotateY((float) Math.PI * 4f / 3f);

		// Load the .3DS model and scale it a bit
		//noinspection MagicNumber
		final Object3D[] maxObjects = Loader.load3DS(getClass().getResourceAsStream(MODEL_FILE), 0.1f);
		// Checked only when assertions are enabled; the model must hold a single object.
		assert maxObjects.length == 1;
		final Object3D maxPyramide = maxObjects[0];

		world = new World();
		//noinspection MagicNumber
		center.setRotationPivot(new SimpleVector(-9.6f, 0, 0));

		// add four pyramides
		new Pyramide(maxPyramide, oneDir);
		new Pyramide(maxPyramide, twoDir);
		new Pyramide(maxPyramide, threeDir);
		new Pyramide(maxPyramide, fourDir);

		// add some lights
		//noinspection MagicNumber
		world.addLight(new SimpleVector(-20, 0, 0), Color.GRAY);
		//noinspection MagicNumber
		world.addLight(new SimpleVector(40, 0, 0), Color.GRAY);

		world.buildAllObjects();

		world.getCamera().setPosition(0, TRANSLATION, -20);
		world.getCamera().lookAt(center.getRotationPivot());


		// Sized once from the constructor argument; after a resize the same fixed-size image is
		// still drawn at the top-left.
		buffer = new FrameBuffer(size.width, size.height, FrameBuffer.SAMPLINGMODE_NORMAL);
		buffer.enableRenderer(IRenderer.RENDERER_SOFTWARE);


		// Per tick the group turns π/150 about X and π/50 about Y, a full turn every 300 ticks (30
		// s) and every 100 ticks (10 s).
		timer.addActionListener(new Rotater(center, new SimpleVector(1, 0, 0), (float) Math.PI / 150f));
		timer.addActionListener(new Rotater(center, new SimpleVector(0, 1, 0), (float) Math.PI / 50f));


		final AlphaPanel labelPanel = new AlphaPanel();
		labelPanel.setLayout(new GridLayout(2, 1));
		//noinspection MagicNumber
		labelPanel.setBorder(BorderFactory.createEmptyBorder(80, 40, 80, 40));

		// GridLayout ignores the NORTH and SOUTH constraints and fills its two rows in the order
		// the labels are added.
		labelPanel.add(new InfoLabel("designed & coded by n o v a", "www.game-host.example",
				"author@mail.example"), BorderLayout.NORTH);
		labelPanel.add(new InfoLabel("3d engine by Sam Sample", "www.jpct.net", "info@jpct.net"),
				BorderLayout.SOUTH);

		add(labelPanel, BorderLayout.WEST);


		// clicking toggles the animation
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (timer.isRunning()) timer.stop();
				else timer.start();
			}
		});

		// Coalescing drops ticks that queue up while painting lags, so a slow frame skips steps
		// instead of replaying them in a burst.
		timer.setCoalesce(true);
		timer.start();
	}


	// Called through repaint on each Rotater tick; it clears the buffer, renders and draws the
	// scene, then copies the output image onto the panel.
	@Override
	protected void paintComponent(Graphics g) {
		buffer.clear();
		world.renderScene(buffer);
		world.draw(buffer);
		g.drawImage(buffer.getOutputBuffer(), 0, 0, null);
	}


	// Turns one object by speed radians about axis on every tick and schedules a repaint.
	class Rotater implements ActionListener {
		final Object3D object;
		final SimpleVector axis;
		final float speed;

		Rotater(Object3D object, SimpleVector axis, float speed) {
			this.object = object;
			this.axis = axis;
			this.speed = speed;
		}

		public void actionPerformed(ActionEvent e) {
			object.rotateAxis(axis, speed);
			repaint();
		}
	}

	class Pyramide extends Object3D {

		/**
		 * Copies the loaded model, orients it along direction, places it TRANSLATION units from
		 * the center, attaches it to center, and spins it π/10 per tick, a full turn every 20
		 * ticks (2 s).
		 */
		Pyramide(Object3D object3d, SimpleVector direction) {
			super(object3d);

			this.setTexture(TEXTURE_FILE);

			// set the rotation matrix and translate the pyramide
			// along the given direction
			direction = direction.normalize();
			this.setRotationMatrix(direction.getRotationMatrix());
			direction.scalarMul(TRANSLATION);
			this.translate(direction);

			this.addParent(center);
			world.addObject(this);
			timer.addActionListener(new Rotater(this, direction.normalize(), (float) Math.PI / 10f));
		}

	}


	// A panel that fills its background black at half opacity, so the scene shows through behind
	// the labels.
	class AlphaPanel extends JPanel {
		private Composite alpha;

		AlphaPanel() {
			//noinspection MagicNumber
			alpha = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f);
			setBackground(Color.BLACK);
		}

		@Override
		protected void paintComponent(Graphics g) {
			final Graphics2D g2d = (Graphics2D) g;
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

			// Shrinks the painted area by 30 px on the left and right and by 60 px at the top and
			// bottom: a 300x200 clip becomes 240x80 at offset (30,60).
			final Rectangle clip = g2d.getClipBounds();
			clip.grow(-30, -60);
			g2d.setClip(clip);

			// save the current composite and set my custom composite
			final Composite oldAlpha = g2d.getComposite();
			// Only the background fill uses this composite; restoring the old one keeps the
			// children painted afterwards opaque.
			g2d.setComposite(alpha);

			// do the painting
			super.paintComponent(g2d);

			// restore the composite
			g2d.setComposite(oldAlpha);
		}
	}

	// Three-line centred HTML label; it is not opaque, so the translucent panel behind it shows
	// through.
	class InfoLabel extends JLabel {
		InfoLabel(String name, String job, String contact) {
			//noinspection HardcodedFileSeparator
			super("<html><center>" +
					"<p><font color='green'>" + name + "</font></p>" +
					"<p><font color='white' size='-1'>" + job + "</font></p>" +
					"<p><font color='gray' size='-1'>" + contact + "</font></p>" +
					"</center></html>");
			setOpaque(false);
		}

		@Override
		protected void paintComponent(Graphics g) {
			final Graphics2D g2d = (Graphics2D) g;
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			super.paintComponent(g2d);
		}
	}

	// Standalone preview of the panel in a 400x300 window that exits when closed.
	public static void main(String[] argv) {
		final AboutPanel about = new AboutPanel(new Dimension(400, 300));

		final JFrame frame = new JFrame("about..");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.add(about);
		frame.pack();
		frame.setVisible(true);
	}


}
