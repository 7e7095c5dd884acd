/*
 * Builds Swing overlay panels for the 3D view: a debug readout of gravity, camera and path, a
 * fixed key-help list, and a row of credit boxes. Each panel puts its labels in a bordered content
 * pane on an AlphaPanel. DebugPanel and InfoPanel change only through their update methods, which
 * take the world, Bones and credits.
 */
package raft.karga.gui.swing.jpct;

import com.threed.jpct.SimpleVector;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.text.MessageFormat;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import raft.karga.gui.swing.Swing.AlphaPanel;
import raft.karga.gui.swing.Swing.Label;
import raft.karga.gui.swing.Swing.Panel;
import raft.karga.world.Bones;
import raft.karga.world.KargaWorld;
import raft.karga.world.WorldInfo;

import static java.awt.Color.CYAN;
import static java.awt.Color.GREEN;
import static java.awt.Color.ORANGE;
import static java.awt.Color.RED;
import static java.awt.Color.WHITE;
import static java.awt.Color.YELLOW;

public class Misc {
	/**
	 * Pixel inset for every empty border here; InfoLabelPanel doubles it left and right.
	 */
	public static final int MARGIN = 5;


	/**
	 * Builds size spaces by repeated concatenation; zero or a negative size gives an empty string.
	 * The spaces serve as placeholder label text before the first update.
	 */
	public static String getEmptyString(int size) {
		String s = "";
		for (int i=0; i<size; i++)
			s += " ";
		return s;
	}


	public static class DebugPanel extends AlphaPanel {

		/**
		 * Each label shows a fixed prefix plus a value; the camera labels start with 50 spaces,
		 * path with 10 and gravity empty.
		 */
		DebugLabel
		gravity = new DebugLabel("gravity ", "", GREEN),
		cameraPosition = new DebugLabel("camera @ ", getEmptyString(50), YELLOW),
		cameraDirection = new DebugLabel("camera + ", getEmptyString(50), YELLOW),
		path = new DebugLabel("path method ", getEmptyString(10), GREEN);

		DebugPanel() {
			JPanel contentPane = new Panel();
			contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.Y_AXIS));
			contentPane.setBorder(BorderFactory.createEmptyBorder(MARGIN, MARGIN, MARGIN, MARGIN));
			Panel p = new Panel();
			p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
			p.setBorder(BorderFactory.createEmptyBorder(MARGIN, MARGIN, MARGIN, MARGIN));
			p.add(gravity);
			p.add(cameraPosition);
			p.add(cameraDirection);
			p.add(path);
			contentPane.add(p);
			setContentPane(contentPane);
		}

		/**
		 * Gravity shows green "on" or red "off". The camera must be non-null because it is
		 * dereferenced directly; a null vector from it prints as empty.
		 */
		void update(KargaWorld world,
		            Bones bones,
		            String pathString) {
			gravity.setForeground(bones.isGravityOn()?GREEN:RED);
			gravity.setText(bones.isGravityOn()?"on":"off");
			cameraPosition.setText(formatVector(world.getCamera().getPosition()));
			cameraDirection.setText(formatVector(world.getCamera().getDirection()));
			path.setText(pathString);
		}


		/**
		 * Two decimals per component, e.g. (1, -2.5, 3.14159) gives "1.00, -2.50, 3.14"; the
		 * separators follow the default locale.
		 */
		String formatVector(SimpleVector v) {
			return v==null?
			       "":
			       MessageFormat.format("{0,number,0.00}, {1,number,0.00}, {2,number,0.00}",
			                            v.x, v.y, v.z);
		}


		class DebugLabel extends Label {
			final String fixedPart;
			DebugLabel(String fixedPart, String varPart, Color color) {
				super("", color);
				this.fixedPart = fixedPart;
				setText(varPart);
			}
			/**
			 * From the constructor's call on, the prefix is always prepended, so update passes
			 * only the changing value.
			 */
			@Override
			public void setText(String varPart) {
				super.setText(fixedPart + varPart);
			}
		}

	}


	public static class HelpPanel extends AlphaPanel {

		HelpPanel() {
			JPanel contentPane = new Panel();
			contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.Y_AXIS));
			contentPane.setBorder(BorderFactory.createEmptyBorder(MARGIN, MARGIN, MARGIN, MARGIN));
			Panel p = new Panel();
			p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
			p.setBorder(BorderFactory.createEmptyBorder(MARGIN, MARGIN, MARGIN, MARGIN));
			p.add(new Label("h: show/hide help", GREEN));
			p.add(new Label(" ", ORANGE));
			p.add(new Label("arrow keys, control: move around", YELLOW));
			p.add(new Label("space: jump", YELLOW));
			p.add(new Label("a/z: look up/down", YELLOW));
			p.add(new Label("s/x: move up/down", YELLOW));
			p.add(new Label(" ", YELLOW));
			p.add(new Label(" ", ORANGE));
			p.add(new Label("g: turn on/off gravity", CYAN));
			p.add(new Label("d: show/hide extra info", CYAN));
			p.add(new Label("w: turn on/off wireframe", CYAN));
			contentPane.add(p);
			setContentPane(contentPane);
		}

	}


	public static class InfoPanel extends JLayeredPane {

		InfoPanel() {
			setLayout(new GridLayout(1, 1));
			addInfo(getEmptyString(10),
			        getEmptyString(10),
			        getEmptyString(10));
		}

		private void addInfo(String info, String web, String email) {
			add(new InfoLabelPanel(info, web, email), Integer.valueOf(1));
		}

		/**
		 * Clears all boxes, sets one column per credit with 10 px gaps, and adds boxes in
		 * iteration order. An empty collection gives GridLayout(1, 0), which shows nothing.
		 */
		void update(Collection<WorldInfo.Credit> credits) {
			removeAll();

			setLayout(new GridLayout(1, credits.size(), 10, 0));
			for (WorldInfo.Credit c : credits)
				addInfo(c.info, c.web, c.email);
			revalidate();
		}


		class InfoLabelPanel extends AlphaPanel {

			InfoLabelPanel(String info, String web, String email) {
				JPanel contentPane = new Panel();
				// Three centred rows: info in green, web in white, email in orange.
				contentPane.setLayout(new GridLayout(3, 1));
				contentPane.setBorder(BorderFactory.createEmptyBorder(MARGIN, 2*MARGIN, MARGIN, 2*MARGIN));
				contentPane.add(new InfoLabel(info, GREEN));
				contentPane.add(new InfoLabel(web, WHITE));
				contentPane.add(new InfoLabel(email, ORANGE));
				setContentPane(contentPane);
			}

		}


		class InfoLabel extends Label {
			InfoLabel(String text, Color color) {
				super(text, color, SwingConstants.CENTER);
				setFont(new Font("Dialog", Font.PLAIN, 10));
			}
		}

	}

}
