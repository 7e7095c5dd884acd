/*
 * Keeps the local user's avatar and the other users of a 3D world by name, places an avatar on a
 * spot no other user occupies and then drops it onto the ground, and hands the avatar to the
 * camera and controller. Each frame the world calls back into placeCamera and newFrameCompleted;
 * the latter sends the moves gathered in the shared MovePack to every move listener at a fixed
 * period. Methods that read the local user expect placeUser to have run first, because user3d is
 * only set there.
 */
package raft.karga.world;

import com.threed.jpct.SimpleVector;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import raft.karga.core.Logger;
import raft.karga.core.Util;
import raft.karga.core.Util3D;
import raft.karga.net.Move;
import raft.karga.sound.SoundBank;

public class UserWorld extends KargaWorld {
	private static final long serialVersionUID = 1L;
	private final Logger logger = Logger.getLogger();
	
	public interface MoveListener {
		void userMoved(List<Move.Movement> movements);
	}
	/**
	 * Insertion-ordered, so listeners are notified in the order they were added, and adding the
	 * same listener twice keeps one entry.
	 */
	private Set<MoveListener> moveListeners = new LinkedHashSet<MoveListener>();
	
	private final Set<ActionBox> actionBoxes = new Util.SafeSet<ActionBox>();
	
	private final Map<String, User3D> users = new Util.SafeMap<String, User3D>(); 
	private User3D user3d;
	/**
	 * Starts as the world's default ellipsoid and is replaced by the placed user's own ellipsoid
	 * in placeUser.
	 */
	private SimpleVector bodyEllipsoid;
	private final Util.Timer sendMovementTimer;
	
	private final MovePack movePack = new MovePack();
	
	public final Controller controller;
	public final Cameraman cameraman;
	public final SoundBank soundBank;
	
	public UserWorld(WorldInfo worldInfo, SoundBank soundBank) {
		super(worldInfo);
		this.controller = new Controller(this);
		this.cameraman = new Cameraman(this);
		this.soundBank = soundBank;
		
		sendMovementTimer = new Util.Timer(KConfig.sendMovementPeriod);
		bodyEllipsoid = new SimpleVector(worldInfo.bodyEllipsoid);
		// Writes the world's unit length into static configuration, so it is shared by everything
		// reading KConfig.oneMeter.
		KConfig.oneMeter = worldInfo.oneMeter;
	}
	
	public void placeUser(User3D user3d, SimpleVector location, SimpleVector direction) {
		placeUser(user3d, location, direction, Cameraman.View.THIRD_PERSON_BACK);
	}

	/**
	 * Order matters: the location is first moved off other users, then lowered onto the ground,
	 * and only then is the avatar placed, wired to the camera and controller, and registered as a
	 * user.
	 */
	public void placeUser(User3D user3d, SimpleVector location, SimpleVector direction, Cameraman.View view) {
		this.user3d = user3d;
		bodyEllipsoid = new SimpleVector(user3d.bodyEllipsoid);
		
		SimpleVector foundLocation = findEmptyLocation(user3d, location, bodyEllipsoid);
		foundLocation = placeOnGround(foundLocation, bodyEllipsoid);
		
		user3d.place(foundLocation, direction);
		
		cameraman.setBones(user3d);
		cameraman.setView(view);
		controller.setBones(user3d);
		user3d.setMovePack(movePack);
		addUser(user3d);
		
		user3d.setVisibility(false);
		user3d.setVisibilityWithTube();
	}
	
	public SimpleVector findEmptyLocation(SimpleVector initialLocation, SimpleVector bodyEllipsoid) {
		return findEmptyLocation(null, initialLocation, bodyEllipsoid);
	}
	
	/**
	 * Scans candidate points from the spanner and takes the first one whose vertical column of
	 * KConfig.placeUserIterations points, each one ellipsoid height above the last, touches no
	 * other user; forUser3d is ignored so re-placing a user does not block on itself. If no
	 * candidate is free, a copy of the initial location is returned.
	 */
	public SimpleVector findEmptyLocation(User3D forUser3d, SimpleVector initialLocation, SimpleVector bodyEllipsoid) {
		Util3D.Span2D spanner = new Util3D.Span2D(initialLocation, 2 * bodyEllipsoid.y, 2);
		SimpleVector location = new SimpleVector(initialLocation);
		
		while (spanner.hasNext()) {
			SimpleVector checkPoint = spanner.next();
			
			logger.fine("checking {0}", checkPoint);
			SimpleVector checkPointCopy = new SimpleVector(checkPoint);
			boolean empty = true;
			for (int i = 0; i < KConfig.placeUserIterations ; i++) {
				User3D userAtCheckPoint = getUserAt(checkPointCopy);
				if (userAtCheckPoint == null || userAtCheckPoint == forUser3d) {
					checkPointCopy.y += bodyEllipsoid.y;
					
				} else {
					empty = false;
					break;
				}
			}
			
			if (empty) {
				location = checkPoint;
				logger.info("placed user at empty place {0}", checkPoint);
				break;
			}
		}
		
		return location;
	}
	
	public SimpleVector placeOnGround(SimpleVector initialLocation, SimpleVector bodyEllipsoid) {
		SimpleVector result = new SimpleVector(initialLocation);
		// Positive y points down in jPCT, so this is a long downward probe of twice the body
		// height per gravity iteration.
		SimpleVector allWayDown = new SimpleVector(0, bodyEllipsoid.y * 2 * KConfig.maxGravityIterations, 0);
		SimpleVector allWayCorrected = checkCollisionEllipsoid(initialLocation, allWayDown, bodyEllipsoid, 1);
		
		// An unchanged movement means nothing was hit, so the location stays as given; otherwise
		// the body is moved to the contact and smaller halving steps settle it closer.
		if (!allWayCorrected.equals(allWayDown)) {
			result.add(allWayCorrected);
			SimpleVector smallDown = new SimpleVector(allWayDown);
			smallDown.scalarMul(0.5f);
			SimpleVector smallCorrected = checkCollisionEllipsoid(result, smallDown, bodyEllipsoid, 1);
			
			// With an ellipsoid height of 1 and a first probe of 20, the steps go 10, 5, 2.5 and
			// so on, and the loop stops once a step reaches 0.15625, the first not above 0.2, or
			// once a step meets nothing.
			while (!smallDown.equals(smallCorrected) && smallDown.length() > bodyEllipsoid.y / 5) {
				result.add(smallCorrected);
				smallDown.scalarMul(0.5f);
				smallCorrected = checkCollisionEllipsoid(result, smallDown, bodyEllipsoid, 1);
			}
		}
		
		return result;
	}
	
	public User3D getUser() {
		return user3d;
	}
	
	public SimpleVector getUserLocation() {
		return user3d.getLocation();
	}
	
	public SimpleVector getUserLocationFeet() {
		return user3d.getTranslation();
	}
	
	public Util3D.Position getUserPosition() {
		return new Util3D.Position(getUserLocationFeet(), getUserDirection());
	}
	
	public SimpleVector getUserDirection() {
		return user3d.getDirection();
	}
	
	public Collection<ActionBox> getActionBoxes() {
		return actionBoxes;
	}
	
	@Override
	public void dispose() {
		for (User3D user3d : users.values()) {
			user3d.removedFromWorld(this);
		}
		users.clear();
		moveListeners.clear();
		soundBank.dispose();
		super.dispose();
	}
	
	public void reset() {
		if (worldInfo != null) {
			WorldInfo.Entry entry = worldInfo.entries.get("main");
			// Re-places the local user at the "main" entry while keeping the current camera view.
			placeUser(user3d, entry.location, entry.direction, cameraman.getView());
		}
	}
	
	public boolean isGravityOn() {
		return user3d.isGravityOn();
	}
	
	public void setGravityOn(boolean gravity) {
		user3d.setGravityOn(gravity);
	}
	
	public SimpleVector getBodyEllipsoid() {
		// Returns a copy so callers cannot change the stored ellipsoid.
		return new SimpleVector(bodyEllipsoid);
	}
	
	public WorldInfo.Terrain getTerrainType(SimpleVector location) {
		// The location is not used; the whole world has one terrain type.
		return worldInfo.terrain;
	}
	
	public void addUser(User3D user3d) {
		users.put(user3d.user.name, user3d);
		super.addObject(user3d);
		user3d.addedToWorld(this);
		addFrameListener(user3d);
		addCollidible(user3d);
		// The local user is kept out of level-of-detail handling, while other users get it.
		if (user3d != this.user3d) {
			addLodObject(user3d);
		}
		logger.fine("added user {0}", user3d);
	}
	
	/**
	 * Expects a name that is present in the map; the local user is not removed from
	 * level-of-detail handling, matching addUser.
	 */
	public User3D removeUser(String userName) {
		User3D user3d = users.remove(userName);
		user3d.removedFromWorld(this);
		removeFrameListener(user3d);
		removeCollidible(user3d);
		super.removeObject(user3d);
		if (user3d != this.user3d) {
			removeLodObject(user3d);
		}
		logger.fine("removed user {0}", user3d);
		return user3d;
	}
	
	public void addActionBox(ActionBox actionBox) {
		actionBoxes.add(actionBox);
	}
	
	public User3D getUserAt(SimpleVector location) {
		for (User3D user3d : users.values()) {
			// Each user is tested with its own ellipsoid, so the first user in map order whose box
			// contains the location is returned.
			if (user3d.intersectsBox(location, user3d.bodyEllipsoid)) {
				return user3d;
			}
		}
		
		return null;
	}
	
	public Collection<User3D> getUsers() {
		return users.values();
	}
	
	public User3D getUser(String userName) {
		return users.get(userName);
	}
	
	@Override
	protected void placeCamera(float seconds) {
		cameraman.placeCamera(seconds);
	}
	
	@Override
	protected void newFrameCompleted(float seconds) {
		sendMovement(seconds);
	}
	
	private void sendMovement(float seconds) {
		// The timer is reset after each tick, so moves go out at most once per period; the same
		// move list is passed to every listener.
		if (sendMovementTimer.tick(seconds)) {
			sendMovementTimer.reset();
			if (!movePack.isEmpty()) {
				List<Move.Movement> moves = movePack.getMoves();
				for (MoveListener l : moveListeners) {
					l.userMoved(moves);
				}
			}
		}
	}
	
	public void addMoveListener(MoveListener l) {
		moveListeners.add(l);
	}
	
	public void removeMoveListener(MoveListener l) {
		moveListeners.remove(l);
	}
}
