/*
 * Lays out and draws speech balloons for messages. Each Balloons object holds one group of
 * messages, newest first, along with a name colour for the group. The call order is: prepare
 * renders each message to a text image, stacks the balloons upward from a head point and registers
 * the group with a Placer. Placer.run then shifts the registered groups sideways to keep them
 * apart and inside the view width, writes each message's target rectangle, and raises older speech
 * above newer. Balloon.update eases the shown rectangle toward that target and drives a fade in,
 * hold and fade out; draw paints oldest first so the newest lands on top.
 */
package raft.karga.world;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import javax.imageio.ImageIO;
import javax.swing.JLabel;

import raft.karga.core.Util;
import raft.karga.core.Util3D;
import raft.karga.net.Act;

public class Balloons {
	private static final boolean DEBUG = false;
	private static final Font DEFAULT_FONT = new JLabel().getFont();
	/**
	 * Each volume has a pair of images: the alpha one is drawn half transparent underneath, and
	 * the non-alpha one is drawn over it at full opacity once the balloon has faded in.
	 */
	private static final BufferedImage BALLOON_ALPHA_IMAGE_WHISPER;
	private static final BufferedImage BALLOON_ALPHA_IMAGE_NORMAL;
	private static final BufferedImage BALLOON_ALPHA_IMAGE_SHOUT;
	private static final BufferedImage BALLOON_NON_ALPHA_IMAGE_WHISPER;
	private static final BufferedImage BALLOON_NON_ALPHA_IMAGE_NORMAL;
	private static final BufferedImage BALLOON_NON_ALPHA_IMAGE_SHOUT;
	/**
	 * Eight colours; each group picks one at random for its user name.
	 */
	private static final Color[] RANDOM_COLORS;
	private static final float BALLOON_ALPHA = 0.5f;
	/**
	 * The placement width is the text image width times this, leaving room around the text;
	 * prepare then raises it to at least MIN_PLACEMENT_WIDTH.
	 */
	private static final float USED_TEXT_WIDTH = 1.2f;
	private static final int MIN_PLACEMENT_WIDTH = 50;
	/**
	 * Lower bound on the painted balloon width, applied in paint after the shown bounds are scaled
	 * by 4/3.
	 */
	private static final int MIN_BALLOON_WIDTH = 75;

	static {
		// Any failed read, including a missing resource, aborts class initialisation, so the class
		// cannot be used without all six images.
		try {
			BALLOON_ALPHA_IMAGE_WHISPER = ImageIO.read(Util.Resource.getResourceAsStream("/images/balloon_alpha_whisper.png"));
			BALLOON_ALPHA_IMAGE_NORMAL = ImageIO.read(Util.Resource.getResourceAsStream("/images/balloon_alpha_normal.png"));
			BALLOON_ALPHA_IMAGE_SHOUT = ImageIO.read(Util.Resource.getResourceAsStream("/images/balloon_alpha_shout.png"));
			BALLOON_NON_ALPHA_IMAGE_WHISPER = ImageIO.read(Util.Resource.getResourceAsStream("/images/balloon_non_alpha_whisper.png"));
			BALLOON_NON_ALPHA_IMAGE_NORMAL = ImageIO.read(Util.Resource.getResourceAsStream("/images/balloon_non_alpha_normal.png"));
			BALLOON_NON_ALPHA_IMAGE_SHOUT = ImageIO.read(Util.Resource.getResourceAsStream("/images/balloon_non_alpha_shout.png"));
		} catch (Exception e) {
			throw new IllegalStateException("couldnt load balloon images", e);
		}

		RANDOM_COLORS = new Color[] {Color.ORANGE, Color.MAGENTA, Color.YELLOW, Color.CYAN, Color.GREEN, Color.DARK_GRAY, Color.PINK, Color.BLUE};
	}

	/**
	 * Newest balloon first: newBalloon inserts at index 0, prepare stacks from the front upward,
	 * and draw walks backwards.
	 */
	private final List<Balloon>
		balloons = new ArrayList<Balloon>();
	private final Color
		userNameColor = RANDOM_COLORS[(int)(Math.random() * RANDOM_COLORS.length)];
	/**
	 * Group rectangle before placement, set by prepare or prepareTest and widened by
	 * adjustForFullness; Placer.run reads its centre and width.
	 */
	private Placer.Area
		unplacedBounds = new Placer.Area();
	/**
	 * Group rectangle after Placer.run has shifted it sideways; its offset from unplacedBounds is
	 * copied onto every balloon in the group.
	 */
	private Placer.Area
		placedBounds = new Placer.Area();
	/**
	 * Stored by prepare; when two groups are equally far from the centre, Placer.run's first sort
	 * puts the smaller depth first.
	 */
	private float
		zDepth;

	public void newBalloon(Act.OneSaid oneSaid) {
		Balloon balloon = new Balloon(oneSaid, this);
		balloons.add(0, balloon);
	} //sub

	public boolean isEmpty() {
		return balloons.isEmpty();
	} //sub

	/**
	 * Setting -1 makes the next prepare rebuild each text image, since getFontSize never returns
	 * less than 1.
	 */
	public void recreateImages() {
		for (Balloon balloon: balloons) {
			balloon.lastFontSize = -1;
		} //for
	} //sub

	/**
	 * Removes balloons whose show time has run out; the update call also advances each one's
	 * animation.
	 */
	public void update() {
		Iterator<Balloon> i = balloons.iterator();
		while (i.hasNext()) {
			Balloon b = i.next();
			if (b.update()) {
				i.remove();
			} //if
		} //while
	} //sub

	/**
	 * Registers the group with a given rectangle and no text images, so layout can be run without
	 * rendering; every balloon gets the full rectangle.
	 */
	public void prepareTest(Placer placer, Rectangle bounds) {
		unplacedBounds.setRect(bounds);
		for (Balloon b: balloons) {
			b.unplacedBounds.setRect(bounds);
		} //for
		placer.addBalloons(this);
	} //sub

	/**
	 * Coordinates are truncated to int.
	 */
	public Rectangle getPlacedBounds() {
		return new Rectangle((int)placedBounds.x, (int)placedBounds.y, (int)placedBounds.width, (int)placedBounds.height);
	} //func

	/**
	 * Expects at least one balloon, since the average width divides by the count. The newest
	 * balloon sits directly above headY, and each older one is placed 1.1 times its height higher.
	 * The group gets the average balloon width, centred on headX, and the full stacked height.
	 * Example: two balloons 40 high at headY 300 end with balloonY 212, so the group spans y 212
	 * to 300.
	 */
	public void prepare(Placer placer, Graphics2D g2d, float zDepth, float perspective, int headX, int headY, int tailY) {
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		FontRenderContext frc = g2d.getFontRenderContext();
		int fontSize = getFontSize(perspective);
		this.zDepth = zDepth;

		int totalWidth = 0;
		int balloonY = headY;
		for (Balloon b: balloons) {
			b.prepare(headX, balloonY, fontSize, frc);
			totalWidth += b.unplacedBounds.width;
			balloonY -= b.unplacedBounds.height * 1.1f;
		} //for
		int averageWidth = totalWidth / balloons.size();
		unplacedBounds.setRect(headX - (averageWidth / 2), balloonY, averageWidth, headY - balloonY);
		placer.addBalloons(this);
	} //sub

	public void draw(Graphics2D g) {
		if (balloons.isEmpty()) {
			return;
		} //if

		// Walks from the end so older balloons are painted first and the newest ends up on top.
		ListIterator<Balloon> li = balloons.listIterator(balloons.size());
		while (li.hasPrevious()) {
			Balloon balloon = li.previous();
			balloon.paint(g);
		} //while
	} //sub

	/**
	 * The power result is cut to int before scaling, so sizes move in steps of the multiplier over
	 * 100. Example: perspective 1 gives 50^0.3 ≈ 3.23, cut to 3; with a multiplier of 400 the size
	 * is 12. Results below 1 become 1.
	 */
	private int getFontSize(float perspectiveFactor) {
		int fontSize = (int)Math.pow(perspectiveFactor * 50f, 0.3d) * KConfig.balloonsFontSizeMultiplier / 100;
		fontSize = fontSize < 1 ? 1 : fontSize;
		return fontSize;
	} //func

	/**
	 * Widens the group's placement rectangle about its centre when the row has spare room. Under
	 * 0.7 it widens by 1.5 times; from 0.7 to below 1 it widens by 1/fullness, so 0.8 gives 1.25
	 * times. At 1 or more it stays as is.
	 */
	private void adjustForFullness(float fullness) {
		if (fullness < 0.7) {
			//less than 0.7 there is spare room
			unplacedBounds.resize(1.5f, 1);
		} else if (fullness < 1) {
			//0.7 to 1 there is not much room
			unplacedBounds.resize(1f / fullness, 1);
		} //else if
	} //sub

	/**
	 * Holds one message's text image, its target and shown rectangles, and its fade state. The
	 * back reference to its group supplies the name colour and the grouping used in Placer.run.
	 */
	public static class Balloon {
		private final Balloons
			balloons;
		private final Act.OneSaid
			oneSaid;
		private final List<String>
			textLines;
		/**
		 * Drives both the fade timeline in update and the newest-first order in Placer.run.
		 */
		private final long
			startTime = System.currentTimeMillis();
		/**
		 * Opacity factor for paint: it ramps from 0 to 1, holds, then ramps back. It starts near
		 * zero, so a balloon painted before its first update is barely visible.
		 */
		private float
			scale = 0.01f;
		private int
			lastFontSize = -1;
		private BufferedImage
			textImage;
		/**
		 * Target rectangle written by Placer.run; the shown rectangle lastBounds eases toward it.
		 */
		private Placer.Area
			desiredBounds = new Placer.Area();
		private Placer.Area
			unplacedBounds = new Placer.Area();
		/**
		 * Null until the first paint, which starts it at desiredBounds so a new balloon appears at
		 * its target instead of easing in from elsewhere.
		 */
		private Placer.Area
			lastBounds = null;

		private Balloon(Act.OneSaid oneSaid, Balloons balloons) {
			this.balloons = balloons;
			this.oneSaid = oneSaid;
			textLines = breakString(oneSaid.message); //create list of strings that should be placed into balloon image
		} //cons

		private void prepare(int headX, int headY, int fontSize, FontRenderContext frc) {
			prepareImage(fontSize, frc);
			// Example: a 100 pixel wide text image gets a 120 wide slot; a 30 wide one gets 50.
			float usedWidth = textImage.getWidth() * USED_TEXT_WIDTH;
			if (usedWidth < MIN_PLACEMENT_WIDTH) {
				usedWidth = MIN_PLACEMENT_WIDTH;
			} //if
			unplacedBounds.setRect(headX - (usedWidth / 2f), headY - textImage.getHeight(), usedWidth, textImage.getHeight());
		} //sub

		/**
		 * Returns true once the balloon has faded out. Each call moves lastBounds 5% of the
		 * remaining way, so how fast it settles depends on how often update runs. Example with a
		 * 500 ms animation and a 3000 ms show period: 250 ms gives scale 0.5, 500 to 3500 ms gives
		 * scale 1, 3750 ms gives 0.5, and from 4000 ms it is done.
		 */
		private boolean update() {
			//ease the shown bounds towards the desired bounds
			if (lastBounds != null) {
				interpolateRect(lastBounds, desiredBounds, lastBounds, 0.05f);
			} //if

			long passedTime = System.currentTimeMillis() - startTime;
			boolean done = false;
			if (passedTime < KConfig.balloonsAnimationPeriod) {
				scale = (float)passedTime / KConfig.balloonsAnimationPeriod;
			} else if (passedTime < KConfig.balloonsShowPeriod + KConfig.balloonsAnimationPeriod) {
				scale = 1;
			} else if (passedTime < KConfig.balloonsShowPeriod + (2 * KConfig.balloonsAnimationPeriod)) {
				scale = 1 - ((float)(passedTime - KConfig.balloonsShowPeriod - KConfig.balloonsAnimationPeriod) / KConfig.balloonsAnimationPeriod);
			} else {
				done = true;
			} //else
			return done;
		} //func

		/**
		 * Requires a text image from an earlier prepare.
		 */
		private void paint(Graphics2D g) {
			if (lastBounds == null) {
				lastBounds = new Placer.Area();
				lastBounds.setRect(desiredBounds);
			} //if

			//balloon is 4/3 the size of the text bounds, at least MIN_BALLOON_WIDTH wide
			int balloonWidth = (int)(4f * lastBounds.width / 3f);
			if (balloonWidth < MIN_BALLOON_WIDTH) {
				balloonWidth = MIN_BALLOON_WIDTH;
			} //if
			int balloonHeight = (int)(4f * lastBounds.height / 3f);
			// Centres the balloon on the shown rectangle. With the 120 wide slot above, the
			// balloon is 160 wide and starts 20 to the left of the slot, and the 100 wide text
			// sits 10 in from the slot's left edge.
			int balloonX = (int)(lastBounds.x - ((balloonWidth - lastBounds.width) / 2f));
			int balloonY = (int)(lastBounds.y - ((balloonHeight - lastBounds.height) / 2f));
			int textXoffset = (int)((lastBounds.width - textImage.getWidth()) / 2f);

			Composite composite = g.getComposite(); //save this
			final Image alphaImage;
			final Image nonAlphaImage;

			// Any volume other than the three known values is treated as a programming error.
			switch (oneSaid.volume) {
			case WHISPER:
				alphaImage = BALLOON_ALPHA_IMAGE_WHISPER;
				nonAlphaImage = BALLOON_NON_ALPHA_IMAGE_WHISPER;
				break;
			case NORMAL:
				alphaImage = BALLOON_ALPHA_IMAGE_NORMAL;
				nonAlphaImage = BALLOON_NON_ALPHA_IMAGE_NORMAL;
				break;
			case SHOUT:
				alphaImage = BALLOON_ALPHA_IMAGE_SHOUT;
				nonAlphaImage = BALLOON_NON_ALPHA_IMAGE_SHOUT;
				break;
			default: throw new AssertionError("volume: " + oneSaid.volume);
			} //switch

			// When fully shown, the solid balloon and the text use the caller's composite. While
			// fading, both are drawn at scale opacity, and the translucent layer at BALLOON_ALPHA
			// times scale.
			if (scale == 1) {
				g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, BALLOON_ALPHA));
				g.drawImage(alphaImage, balloonX, balloonY, balloonWidth, balloonHeight, null);
				g.setComposite(composite);
				g.drawImage(nonAlphaImage, balloonX, balloonY, balloonWidth, balloonHeight, null);
				g.drawImage(textImage, (int)lastBounds.x + textXoffset, (int)lastBounds.y, textImage.getWidth(), textImage.getHeight(), null);
			} else {
				g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, BALLOON_ALPHA * scale));
				g.drawImage(alphaImage, balloonX, balloonY, balloonWidth, balloonHeight, null);
				g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, scale));
				g.drawImage(nonAlphaImage, balloonX, balloonY, balloonWidth, balloonHeight, null);
				g.drawImage(textImage, (int)lastBounds.x + textXoffset, (int)lastBounds.y, textImage.getWidth(), textImage.getHeight(), null);
			} //else

			g.setComposite(composite); //restore composite
		} //sub

		/**
		 * Linear blend: weight 0 keeps one and weight 1 gives two. dest may be the same object as
		 * one, as update passes it, because all four values are read before setRect.
		 */
		private void interpolateRect(Rectangle2D.Float one, Rectangle2D.Float two, Rectangle2D.Float dest, float weight) {
			float x = one.x * (1 - weight) + two.x * weight;
			float y = one.y * (1 - weight) + two.y * weight;
			float width = one.width * (1 - weight) + two.width * weight;
			float height = one.height * (1 - weight) + two.height * weight;

			dest.setRect(x, y, width, height);
		} //func

		private void prepareImage(int fontSize, FontRenderContext frc) {
			// Rebuilds only when the font size has changed, or after recreateImages has reset
			// lastFontSize.
			if (lastFontSize != fontSize) {
				createImage(fontSize, frc);
				lastFontSize = fontSize;
			} //if
		} //sub

		private void createImage(int fontSize, FontRenderContext frc) {
			// Sizes of 3 and below show the shared placeholder image instead of the real text.
			if (fontSize <= 3) {
				textImage = createEmptyImage(frc);
			} else {
				textImage = createTextImage(KConfig.showUserNameOnBalloons ? oneSaid.userName : null, textLines, fontSize, oneSaid.volume, frc);
			} //else

		} //sub

		private final static int
			MAX_USER_NAME_LENGTH = 10;

		/**
		 * Width is the widest line, or the user name if that is wider. Height is one font height
		 * per line, plus the name's height, plus half a font height of padding. A name longer than
		 * MAX_USER_NAME_LENGTH is shortened one character at a time while it is wider than the
		 * text, so names of ten characters or fewer are never cut.
		 */
		private BufferedImage createTextImage(String userName, List<String> lines, int fontSize, Act.OneSaid.Volume volume, FontRenderContext frc) {
			Font font = DEFAULT_FONT.deriveFont((float)fontSize);
			Font userNameFont = DEFAULT_FONT.deriveFont((float)(fontSize - 1));
			float fontHeight = font.getLineMetrics("", frc).getHeight();
			float width = 0;
			float height = 0;

			//calculate bounds
			for (String line: lines) {
				Rectangle2D bounds = font.getStringBounds(line, frc);
				width = (float)Math.max(width, bounds.getWidth());
				height += fontHeight;
			} //for
			//add user name
			if (userName != null) {
				Rectangle2D bounds = userNameFont.getStringBounds(userName, frc);
				while (bounds.getWidth() > width && userName.length() > MAX_USER_NAME_LENGTH) {
					userName = userName.substring(0, userName.length() - 1);
					bounds = userNameFont.getStringBounds(userName, frc);
				} //while
				width = (float)Math.max(width, bounds.getWidth());
				height += bounds.getHeight();
			} //if
			height += fontHeight / 2f;

			//create the image
			BufferedImage textImage;
			// Float sizes are truncated to whole pixels.
			textImage = new BufferedImage((int)width, (int)height, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g2d = textImage.createGraphics();

			//draw image
			int y = 0;
			if (userName != null) {
				g2d.setFont(userNameFont);
				Rectangle2D sBounds = userNameFont.getStringBounds(userName, frc);
				// The name's baseline is its own bounds height from the top; each text line's
				// baseline then advances by one font height.
				y += sBounds.getHeight();

				g2d.setColor(balloons.userNameColor);
				g2d.drawString(userName + ":", 0, y);
			} //if
			g2d.setColor(Color.BLACK);
			g2d.setFont(font);
			for (String line: lines) {
				y += fontHeight;
				Rectangle2D sBounds = font.getStringBounds(line, frc);
				// Each line is centred in the image width.
				g2d.drawString(line, (int)(width - sBounds.getWidth()) / 2, y);
			} //for

			return textImage;
		} //func

		/**
		 * One placeholder image is built on first use at font size 3 and then shared by every
		 * balloon.
		 */
		private synchronized BufferedImage createEmptyImage(FontRenderContext frc) {
			if (emptyTextImage == null) {
				List<String> lines = Arrays.asList("...", "..");
				emptyTextImage = createTextImage(null, lines, 3, Act.OneSaid.Volume.NORMAL, frc);
			} //if
			return emptyTextImage;
		} //func

		private static BufferedImage emptyTextImage;


		//break string in a list of strings, based on a dynamic number of sentences.
		public static List<String> breakString(String s) {
			//make sure that balloon shape approximates a square as closely as possible.
			//to do this, take the square root of the length of the string
			//divide this by two to get the pieces fit into two lines
			//pieces makes the string broken into that number of pieces. Two is factored in
			int pieces = (int)Math.round(Math.sqrt(s.length()) / 2d);
			// Example: 100 characters give sqrt 10 / 2 = 5 pieces; 19 characters give 2.18,
			// rounded to 2; an empty string gives 0 and stays one line.
			return breakString(s, pieces);
		} //func

		/**
		 * Cuts s near each i/pieces point. At each distance from that point it checks forward
		 * first, then backward, but never at or before the previous cut, out to length/pieces
		 * characters. A whitespace hit ends the line there and drops the whitespace; otherwise the
		 * line is cut at the point and gets a dash. Example: "hello world foo bar" with 2 pieces
		 * has its point at index 9; the space at index 11 is found at distance 2, giving "hello
		 * world" and "foo bar".
		 */
		public static List<String> breakString(String s, int pieces) {
			List<String> result = new ArrayList<String>();
			switch (pieces) {
				case 0:
				case 1: result.add(s); break;
				default: {
					int lastPosition = 0;
					for (int i = 1; i < pieces; i++) {
						int position = s.length() * i / pieces; //find where the string should be broken. integer division is floor
						//find a bounding white space to break the string at
						boolean foundWhiteSpace = false;
						for (int offset = 0; !foundWhiteSpace && offset < s.length() / pieces; offset++) {
							if (Character.isWhitespace(s.charAt(position + offset))) {
								foundWhiteSpace = true;
								position += offset;
							} else if (position - offset > lastPosition && Character.isWhitespace(s.charAt(position - offset))) {
								foundWhiteSpace = true;
								position -= offset;
							} //else if
						} //for
						//if there is no bounding white space add a dash to the end of the string
						if (foundWhiteSpace) {
							result.add(s.substring(lastPosition, position));
							position++;
						} else {
							// No character is dropped here, so the next line starts exactly at the
							// cut.
							result.add(s.substring(lastPosition, position) + "-");
						} //else
						lastPosition = position;
					} //for
					result.add(s.substring(lastPosition));
				} //default
			} //switch
			return result;
		} //func

	} //class

	/**
	 * Collects the groups registered by prepare and lays them out in run; both lists keep growing
	 * until clear is called.
	 */
	public static class Placer {
		private Area
			bounds;
		private List<Balloons>
			balloonsList = new ArrayList<Balloons>();
		private List<Balloons>
			includedBalloons = new ArrayList<Balloons>();

		/**
		 * The layout area; resize replaces it, and the two-argument form puts it at the origin.
		 */
		public Placer(Rectangle bounds) {
			this.bounds = new Area(bounds);
		} //cons

		public void resize(int width, int height) {
			resize(0, 0, width, height);
		} //sub

		public void resize(int x, int y, int width, int height) {
			bounds.setRect(x, y, width, height);
		} //sub

		private void addBalloons(Balloons b) {
			balloonsList.add(b);
		} //sub

		public void clear() {
			balloonsList.clear();
			includedBalloons.clear();
		} //sub

		/**
		 * Groups that made the width cut in the last run.
		 */
		public List<Balloons> getPlacedBalloons() {
			return Collections.unmodifiableList(includedBalloons);
		} //func

		public List<Util3D.OneD> tmpBounds = new ArrayList<Util3D.OneD>();
		public List<Rectangle> tmpRectangles = new ArrayList<Rectangle>();

		/**
		 * Placed rectangles truncated to int, in the order given.
		 */
		private List<Rectangle> getRectangles(List<Balloons> b) {
			List<Rectangle> rectangles = new ArrayList<Rectangle>();
			for (Balloons balloons: b) {
				Rectangle r = new Rectangle((int)balloons.placedBounds.x, (int)balloons.placedBounds.y, (int)balloons.placedBounds.width, (int)balloons.placedBounds.height);
				rectangles.add(r);
			} //for
			return rectangles;
		} //func

		/**
		 * Groups nearest the horizontal centre are taken first, with ties broken by depth. Groups
		 * are included until their summed width passes the area width, and the group that crosses
		 * the limit is still included. Example: with an area 800 wide and groups 300, 300 and 300,
		 * all three are taken and fullness is 1.125.
		 */
		public void run(final Point center) {

			if (balloonsList.isEmpty()) {
				return;
			} //if

			Collections.sort(balloonsList, new Comparator<Balloons>() {
				public int compare(Balloons one, Balloons two) {
					float distance1 = Math.abs(one.unplacedBounds.centerX() - center.x);
					float distance2 = Math.abs(two.unplacedBounds.centerX() - center.x);
					int compare = Float.compare(distance1, distance2);
					if (compare != 0) {
						return compare;
					} else {
						return Float.compare(one.zDepth, two.zDepth);
					} //else
				} //func
			});

			//fullness of x axis
			float totalWidth = 0f;
			for (Balloons balloons: balloonsList) {
				includedBalloons.add(balloons);
				totalWidth += balloons.unplacedBounds.width;
				if (totalWidth > bounds.width) {
					break;
				} //if
			} //for

			// A fullness of 1 or more gives adjustForFullness nothing to widen.
			float fullness = totalWidth / bounds.width;

			//adjust unplacedBounds based on fullness
			for (Balloons balloons: includedBalloons) {
				balloons.adjustForFullness(fullness);
			} //for

			//shift guys to seperate
			Util3D.OneD fixed = null;
			for (Balloons balloons: includedBalloons) {
				fixed = shiftToSeperate(center, fixed, balloons);
			} //for

			//shift guys to width of bounds
			float width = Math.max(totalWidth, bounds.width);
			Util3D.OneD xBounds = new Util3D.OneD(bounds.x, bounds.x + width).translate((bounds.width - width) / 2f);

			float remaningWidth = totalWidth;
			int i = 1;
			// Now farthest from the centre first, so outer groups claim the edges and each call
			// hands back the narrower span left between them. remaningWidth counts the width still
			// to place after the current group.
			Collections.sort(includedBalloons, new Comparator<Balloons>() {
				public int compare(Balloons one, Balloons two) {
					float distance1 = Math.abs(one.unplacedBounds.centerX() - center.x);
					float distance2 = Math.abs(two.unplacedBounds.centerX() - center.x);
					return -Float.compare(distance1, distance2);
				} //func
			});
			for (Balloons balloons: includedBalloons) {
				remaningWidth -= balloons.placedBounds.width;
				xBounds = shiftInside(center, xBounds, balloons, remaningWidth, i);
				i++;
			} //for

			//distribute shifted rects to balloons
			List<Balloon> individualBalloons = new ArrayList<Balloon>();
			for (Balloons balloons: includedBalloons) {
				int translateX = (int)(balloons.placedBounds.centerX() - balloons.unplacedBounds.centerX());
				int translateY = (int)(balloons.placedBounds.centerY() - balloons.unplacedBounds.centerY());

				for (Balloon balloon: balloons.balloons) {
					balloon.desiredBounds.setRect(balloon.unplacedBounds);
					balloon.desiredBounds.translate(translateX, translateY);
					individualBalloons.add(balloon);
				} //for

			} //for

			//sort for connected speech
			Collections.sort(individualBalloons, new Comparator<Balloon>() {
				public int compare(Balloon one, Balloon two) {
					if (one.startTime > two.startTime) {
						return -1;
					} else if (one.startTime == two.startTime) {
						return 0;
					} else {
						return 1;
					} //else
				} //func
			});

			//shift to display connected speech
			float lastHeight = 0;
			float totalShift = 0;
			Balloons lastBalloons = null;
			for (Balloon balloon: individualBalloons) {
				if (balloon.balloons != lastBalloons) {
					totalShift -= lastHeight * KConfig.balloonsShiftForTime;
					lastBalloons = balloon.balloons;
				} //if
				balloon.desiredBounds.translate(0, totalShift);
				lastHeight = balloon.desiredBounds.height;
			} //for
		} //sub

		/**
		 * Copies the unplaced rectangle before shifting, so any earlier placement is discarded.
		 * The first group returns its own span as the fixed span; later calls return a span built
		 * from the fixed span and this group's placed span.
		 */
		private Util3D.OneD shiftToSeperate(Point center, Util3D.OneD fixed, Balloons balloons) {
			balloons.placedBounds.setRect(balloons.unplacedBounds);
			if (fixed == null) {
				return balloons.placedBounds.xOneD();
			} //if
			if (fixed.intersect(balloons.unplacedBounds.xOneD())) {
				// A group centred exactly on the centre goes right.
				boolean shiftRight = balloons.unplacedBounds.centerX() >= center.x;
				float shiftX = shiftRight
					? fixed.end - balloons.unplacedBounds.x
					: fixed.start - balloons.unplacedBounds.x - balloons.unplacedBounds.width;

				balloons.placedBounds.translate(shiftX, 0);
			} //if
			return new Util3D.OneD(fixed, balloons.placedBounds.xOneD());
		} //func

		/**
		 * A group outside the span is moved flush to whichever edge is nearer its centre. A group
		 * inside is moved outward just enough to leave at least remaningWidth on its inner side.
		 * Example: span 0 to 1000, group at x 700 with width 200 on the right, gap 100 and
		 * remaningWidth 800; 1000 - 200 - 100 = 700 falls 100 short, so the group moves to x 800,
		 * and the span returned is its inner side, 0 to 800.
		 */
		private Util3D.OneD shiftInside(Point center, Util3D.OneD bounds, Balloons balloons, float remaningWidth, int index) {
			boolean atRightSide = balloons.placedBounds.centerX() >= center.x;

			if (!bounds.contains(balloons.placedBounds.xOneD())) {
				atRightSide = balloons.placedBounds.centerX() >= bounds.center();
				float shiftX = atRightSide
					? bounds.end - balloons.placedBounds.x - balloons.placedBounds.width
					: bounds.start - balloons.placedBounds.x;
				balloons.placedBounds.translate(shiftX, 0);
			} else {
				float gap = atRightSide
					? bounds.end - balloons.placedBounds.x - balloons.placedBounds.width
					: balloons.placedBounds.x - bounds.start;
				if (bounds.length() - balloons.placedBounds.width - gap < remaningWidth) {
					float missing = remaningWidth - bounds.length() + balloons.placedBounds.width + gap;
					balloons.placedBounds.translate(atRightSide ? missing : -missing, 0);
				} //if
			} //else
			return atRightSide
				? new Util3D.OneD(bounds.start, balloons.placedBounds.x)
				: new Util3D.OneD(balloons.placedBounds.x + balloons.placedBounds.width, bounds.end);
		} //func

		/**
		 * A float rectangle whose translate and resize change it in place; resize keeps the centre
		 * fixed.
		 */
		private static class Area extends Rectangle2D.Float {
			private Area() {
			} //cons

			private Area(Rectangle r) {
				setRect(r);
			} //cons

			private void setRect(Rectangle r) {
				setRect(r.x, r.y, r.width, r.height);
			} //sub

			private void translate(float dX, float dY) {
				x += dX;
				y += dY;
			} //sub

			/**
			 * Example: a width of 100 scaled by 1.5 becomes 150, and x moves 25 to the left.
			 */
			private void resize(float ratioX, float ratioY) {
				float newWidth = this.width * ratioX;
				float newHeight = this.height * ratioY;

				translate((width - newWidth) / 2f, (height - newHeight) / 2f);

				width = newWidth;
				height = newHeight;
			} //sub

			private float centerX() {
				return x + (width / 2f);
			} //func

			private float centerY() {
				return y + (height / 2f);
			} //func

			private Util3D.OneD xOneD() {
				return new Util3D.OneD(x, x + width);
			} //func

			public String toString() {
				return MessageFormat.format(
					"Area x: {0,number,0.00}, y: {1,number,0.00}, w: {2,number,0.00}, h: {3,number,0.00})",
					x, y, width, height
				);
			} //func

		} //class

	} //class

	public static void main(String[] args) throws Exception {
	} //sub

} //class
