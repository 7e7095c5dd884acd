/*
 * Builds, for one or more users, a timed chain of states (move, looping animation, completion,
 * done) that playback code polls per user with a time value. Each constructor turns a user's
 * Segment list into Pieces through createPieces, wraps each Piece in a FixedTimeIterator sized to
 * its duration and chains them in a CompoundTimeIterator. That iterator is stored under the user's
 * name together with the set of sound names the user's pieces use. For paired animations
 * createSegmentsMap first walks both users to facing spots around their midpoint. In synched mode
 * the non-looping pieces at each index share one duration, so users change state together when
 * callers pass them the same time.
 */
package raft.karga.world;

import static java.util.Arrays.asList;
import static raft.karga.core.Util3D.Step.BACKWARD;
import static raft.karga.core.Util3D.Step.FORWARD;

import com.threed.jpct.SimpleVector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import raft.karga.core.Logger;
import raft.karga.core.Util.CompoundTimeIterator;
import raft.karga.core.Util.FixedTimeIterator;
import raft.karga.core.Util.SafeMap;
import raft.karga.core.Util.TimeIterator;
import raft.karga.core.Util3D;
import raft.karga.net.Move;
import raft.karga.net.Move.Walk;
import raft.karga.world.AvatarInfo.Animation;

/**
 * describes/provides information about a sequence of animations
 */
public class PlaySequence {
	
	public static final boolean INTERRUPTABLE = true;
	public static final boolean NON_INTERRUPTABLE = false;
	
	public static final boolean SYNCH_USERS = true;
	public static final boolean DONT_SYNCH_USERS = false;
	
	/**
	 * Not read anywhere in this class.
	 */
	public static final int REPEAT_FOREVER = -1;
	
	/** 
	 * allows for different states, i.e. allow for moving while only being played once,
	 * then be playing a different, maybe looping animation 
	 */
	public enum State {
		/**
		 * Walking along a MovePath; every built chain begins with a MOVE piece.
		 */
		MOVE,
		ANIMATE, 		// looping (and moving) animation
		COMPLETE, 	// final state of animation
		/**
		 * Last piece of every built chain, always given a duration of 1.
		 */
		DONE,
	}
	
	public final boolean interruptable;
	
	/**
	 * 1 for the single-user constructors, otherwise the size of the users list; read here only by
	 * toString.
	 */
	public final int userCount;
	
	/**
	 * Taken from the iterators' remaining() at construction, before any getSequence call; for
	 * several users it is the longest chain, or -1 if any chain reports a negative time.
	 */
	public final float lengthInSeconds;
	/**
	 * Keyed by user name, like soundNames.
	 */
	private final Map<String, TimeIterator<Sequence>> sequenceIterators = new HashMap<String, TimeIterator<Sequence>>();
	private final Map<String, Set<String>> soundNames = new HashMap<String, Set<String>>();
	
	public PlaySequence(User3D user, Animation animation, boolean interruptable) {
		this(user, animation, interruptable, 1);
	}
	
	public PlaySequence(User3D user, Animation animation, boolean interruptable, int repeats) {
		this(user, animation, interruptable, repeats, null);
	}
	
	public PlaySequence(User3D user, Animation animation, boolean interruptable, int repeats, Sound sound) {
		// The cast makes asList build a List<Segment> rather than a List<Animate>.
		this(user, asList((Segment) new Animate(animation, repeats, sound)), interruptable);
	}
	
	public PlaySequence(User3D user, List<Segment> segments, boolean interruptable) {
		userCount = 1;
		this.interruptable = interruptable;
		
		List<TimeIterator<Sequence>> sequences = 
			new ArrayList<TimeIterator<Sequence>>();
		
		// The list always holds an initial MOVE piece, the pieces of each segment, and a closing
		// DONE piece.
		final List<Piece> pieces = createPieces(user, segments);
		for (Piece piece : pieces) {
			sequences.add(new FixedTimeIterator(piece.sequence, piece.time));
		}
		final TimeIterator<Sequence> iterator = 
			new CompoundTimeIterator<Sequence>(sequences);
		lengthInSeconds = iterator.remaining();
		sequenceIterators.put(user.user.name, iterator);
		soundNames.put(user.user.name, getSounds(pieces));
	}
	
	public PlaySequence(User3D user1, User3D user2, Animation animation1, Animation animation2) {
		this(user1, user2, animation1, animation2, 1);
	}
	
	public PlaySequence(User3D user1, User3D user2, Animation animation1, Animation animation2, int repeats) {
		this(user1, user2, animation1, animation2, null, null, repeats);
	}
	
	public PlaySequence(User3D user1, User3D user2, Animation animation1, Animation animation2, Sound sound1, Sound sound2, int repeats) {
		// Unless a distance is given, the pair stands apart by the sum of both animations'
		// distanceToPair.
		this(user1, user2, animation1, animation2, 
			animation1.distanceToPair + animation2.distanceToPair, sound1, sound2, repeats);
	}
	
	public PlaySequence(User3D user1, User3D user2, Animation animation1, Animation animation2, float distance, Sound sound1, Sound sound2, int repeats) {
		this(asList(user1, user2), 
				createSegmentsMap(user1, user2, animation1, animation2, distance, sound1, sound2, repeats), 
				SYNCH_USERS);
	}
	
	/**
	 * Multi-user sequences are always non-interruptable, whatever the caller wants.
	 */
	public PlaySequence(List<User3D> users, Map<String, List<Segment>> segments, boolean synch) {
		userCount = users.size();
		interruptable = NON_INTERRUPTABLE;
		// Synching needs every user to have the same number of segments; tmp starts at -1 to mean
		// unset, so the first user's count becomes the reference.
		if (synch) {
			int tmp = -1;
			for (User3D user : users) {
				final List<Segment> userSegments = segments.get(user.user.name);
				if (tmp < 0) tmp = userSegments.size();
				if (userSegments.size() != tmp) {
					throw new IllegalArgumentException("segments sizes differ for synched sequence");
				}
			}
		}
		final Map<String, List<Piece>> piecesMap = new SafeMap<String, List<Piece>>();
		final Map<String, List<TimeIterator<Sequence>>> iteratorsMap = new SafeMap<String, List<TimeIterator<Sequence>>>();
		// Ends as the piece count of the last user, and the synched loop below indexes every
		// user's pieces up to it.
		int size = 0;
		for (User3D user : users) {
			final List<Piece> pieces = createPieces(user, segments.get(user.user.name));
			piecesMap.put(user.user.name, pieces);
			iteratorsMap.put(user.user.name, new ArrayList<TimeIterator<Sequence>>());
			size = pieces.size();
		}
		if (synch) {
			for (int i = 0; i < size; i++) {
				final List<Piece> pieces = new ArrayList<Piece>();
				for (User3D user : users) {
					final List<Piece> userPieces = piecesMap.get(user.user.name);
					pieces.add(userPieces.get(i));
				}
				// Also throws if the users' pieces at this index are in different states.
				final float maxTime = getMaxTime(pieces, synch);
				final State state = pieces.get(0).sequence.state;
				for (User3D user : users) {
					final List<Piece> userPieces = piecesMap.get(user.user.name);
					final Piece piece = userPieces.get(i);
					// Looping ANIMATE pieces keep each user's own period, while every other piece
					// is stretched to the longest time at this index; MOVE pieces of 1.5 and 2.0
					// seconds both become 2.0, so both users start animating together.
					final float time = state == State.ANIMATE ? piece.time : maxTime;
					iteratorsMap.get(user.user.name).add(
							new FixedTimeIterator(piece.sequence, time));
				}
			}
		}
		else {
			for (User3D user : users) {
				final List<TimeIterator<Sequence>> sequences = iteratorsMap.get(user.user.name);
				for (Piece piece : piecesMap.get(user.user.name)) {
					sequences.add(new FixedTimeIterator(piece.sequence, piece.time));
				}
			}
		}
		// Once any user's chain reports a negative time, length sticks at -1, because later values
		// only replace it while it is non-negative; otherwise it keeps the maximum, so chains of
		// 3.0 and 4.5 seconds give 4.5.
		float length = 0;
		for (User3D user : users) {
			final List<TimeIterator<Sequence>> sequences = iteratorsMap.get(user.user.name);
			final TimeIterator<Sequence> iterator = 
				new CompoundTimeIterator<Sequence>(sequences);
			sequenceIterators.put(user.user.name, iterator);
			soundNames.put(user.user.name, getSounds(piecesMap.get(user.user.name)));
			float t = iterator.remaining();
			if (t < 0) {
				length = -1;
			}
			else {
				if (length >= 0 && t > length) {
					length = t;
				}
			}
		}
		lengthInSeconds = length;
	}
	
	/**
	 * Returns the largest piece time, or -1 as soon as any piece has a negative time; the first
	 * piece's state is the reference for the synch check.
	 */
	private static float getMaxTime(List<Piece> pieces, boolean synch) {
		float length = 0;
		State state = null;
		for (Piece piece : pieces) {
			if (state == null) {
				state = piece.sequence.state;
			}
			if (synch && state != piece.sequence.state) {
				throw new IllegalArgumentException("segments differ for synched sequnce: " + state + "/" + piece.sequence.state);
			}
			if (piece.time < 0) {
				length = -1;
			}
			else {
				if (length >= 0 && piece.time > length) {
					length = piece.time;
				}
			}
		}
		return length;
	}
	
	/**
	 * Only MOVE segments replace movePath, so each walk starts from the last position of the
	 * previous path even when animations sit between them. For [Movement, Animate] this yields
	 * five pieces: initial MOVE, MOVE, ANIMATE, COMPLETE, DONE.
	 */
	private static List<Piece> createPieces(User3D user, List<Segment> segments) {
		final List<Piece> pieces = new ArrayList<Piece>();
		MovePath movePath = new MovePath(user, null);
		pieces.add(new Piece(new Sequence(State.MOVE, movePath), movePath.remaining()));
		for (Segment segment : segments) {
			switch (segment.type) {
				case MOVE:	
					MovePath.Position position = movePath.last();
					movePath = new MovePath(new Util3D.Position(position.location, position.direction),
							((Movement) segment).moves, user.bodyEllipsoid);
					pieces.add(new Piece(new Sequence(State.MOVE, movePath), movePath.remaining()));
					break;
				case ANIMATE:
					Animate animate = (Animate) segment;
					// The ANIMATE piece lasts the loop period for the requested repeats, and the
					// COMPLETE piece after it plays out the ending.
					pieces.add(new Piece(new Sequence(State.ANIMATE, animate.animation.name, animate.sound), 
							animate.animation.getLoopPeriod(animate.repeats)));
					pieces.add(new Piece(new Sequence(State.COMPLETE, animate.animation.name, animate.sound), 
							animate.animation.getCompletePeriod()));
					break;
				default:
					// Segment.Type has only MOVE and ANIMATE, so this is reached only if that enum
					// grows.
					throw new AssertionError("segment: " + segment.type);
			}
		}
		pieces.add(new Piece(new Sequence(State.DONE), 1));
		
		return pieces;
	}
	
	/**
	 * ANIMATE and COMPLETE pieces share one Sound, and the set keeps each name once.
	 */
	private static Set<String> getSounds(List<Piece> pieces) {
		final Set<String> sounds = new HashSet<String>();
		for (Piece piece : pieces) {
			if (piece.sequence.sound != null) {
				sounds.add(piece.sequence.sound.name);
			}
		}
		return sounds;
	}
	
	/**
	 * Places the two users symmetrically about their midpoint, `distance` apart on the line
	 * joining them. Each then faces the other, turned by its animation's rotationForPair degrees.
	 * Both users get exactly one Movement and one Animate, so the synch size check in the
	 * constructor passes.
	 */
	private static Map<String, List<Segment>> createSegmentsMap(User3D user1, User3D user2, 
			Animation animation1, Animation animation2, float distance, Sound sound1, Sound sound2, int repeats) {
		final Map<String, List<Segment>> segments = new SafeMap<String, List<Segment>>();
		final List<Segment> user1Segments = new ArrayList<Segment>();
		final List<Segment> user2Segments = new ArrayList<Segment>();
		segments.put(user1.user.name, user1Segments);
		segments.put(user2.user.name, user2Segments);
		
		// center
		SimpleVector center = new SimpleVector(user1.getPosition().location);
		center.add(user2.getPosition().location);
		center.scalarMul(0.5f);
		
		// user1
		SimpleVector vector = user2.getPosition().location.calcSub(user1.getPosition().location);
		vector = Util3D.Vector.horizontal(vector);
		// Users at the same spot get the +Z axis instead, which also keeps the division below away
		// from zero.
		if (vector.length() == 0) {
			vector = new SimpleVector(0, 0, 1);
		}
		float oldDist = vector.length();
		// Scales the vector to half the target distance; users 6 apart with distance 2 scale it by
		// 1/6 to length 1, so each user stands 1 unit from the center.
		vector.scalarMul((distance / 2) / oldDist);
		final SimpleVector location1 = center.calcSub(vector);
		// Points from user1 toward user2 before the rotation.
		final SimpleVector direction1 = vector.normalize();
		direction1.rotateY((float) Math.toRadians(animation1.rotationForPair));
		
		// user2
		vector.scalarMul(-1);
		final SimpleVector location2 = center.calcSub(vector);
		final SimpleVector direction2 = vector.normalize();
		direction2.rotateY((float) Math.toRadians(animation2.rotationForPair));
		
		// move to position
		final Util3D.Step step = oldDist > distance ? 
									FORWARD : BACKWARD;
		user1Segments.add(new Movement(new Util3D.Position(location1, direction1), 
								step, Util3D.Medium.GROUND));
		user2Segments.add(new Movement(new Util3D.Position(location2, direction2), 
				step, Util3D.Medium.GROUND));
		
		// animate
		user1Segments.add(new Animate(animation1, repeats, sound1));
		user2Segments.add(new Animate(animation2, repeats, sound2));
		
		// Only a warning: in synched mode ANIMATE pieces keep their own periods anyway.
		if (animation1.getPeriod(repeats) != animation2.getPeriod(repeats)) {
			Logger.getLogger().warning("animation lengths differ {0}, {1}", animation1, animation2);
		}
		
		return segments;
	}
	
	/** 
	 * returns the sequence for the given time. If the sequence playback must be
	 * synchronized for another user the same time has to be passed
	 * to this method for all users 
	 */
	public Sequence getSequence(String userName, float time) {
		// An unknown user name makes the HashMap lookup return null, so this throws
		// NullPointerException.
		return sequenceIterators.get(userName).next(time);
	}
	
	/** return all the sounds pertaining to the user */
	public Set<String> getSoundNames(String userName) {
		return soundNames.get(userName);
	}
	
	@Override
	public String toString() {
		return "PlaySequence " + userCount + " users";
	}
	
	/**
	 * Pairs a Sequence with its duration; a negative time counts as having no fixed end in
	 * getMaxTime and in the length calculations.
	 */
	static class Piece {
		final Sequence sequence;
		final float time;
		Piece(Sequence sequence, float time) {
			this.sequence = sequence;
			this.time = time;
		}
	}
	
	public static class Sound {
		
		public static final boolean AMBIENT_SOUND = true;
		public static final boolean POINT_SOUND = !AMBIENT_SOUND;
		public static final boolean PLAY_LOOP = true;
		public static final boolean PLAY_ONCE = !PLAY_LOOP;
		
		public final String name;
		public final boolean ambient;
		public final boolean loop;
		public Sound(String name, boolean ambient, boolean loop) {
			this.name = name;
			this.ambient = ambient;
			this.loop = loop;
			// Ambient sounds may only play once; the check runs after the fields are set.
			if (ambient && loop) {
				throw new IllegalArgumentException("ambient sound cannot be looped");
			}
		}
	}
	
	public static class Sequence {
		public final State state;
		public final String animation;
		public final MovePath movePath;
		public final Sound sound;
		/**
		 * Each Sequence has its own flag, so the ANIMATE and COMPLETE pieces of one Animate track
		 * it separately while sharing a Sound.
		 */
		public boolean playedSound = false;
		/**
		 * The state asserts in these constructors are checked only when assertions are enabled.
		 */
		private Sequence(State state) {
			this(state, null, null, null);
			assert state == State.DONE;
		}
		private Sequence(State state, String animation, Sound sound) {
			this(state, null, animation, sound);
			assert state == State.ANIMATE || state == State.COMPLETE;
		}
		private Sequence(State state, MovePath movePath) {
			this(state, movePath, null, null);
			assert state == State.MOVE;
		}
		private Sequence(State state, MovePath movePath, String animation, Sound sound) {
			this.state = state;
			this.animation = animation;
			this.movePath = movePath;
			this.sound = sound;
		}
		
		@Override
		public String toString() {
			return "Sequence " + state;
		}
	}
	
	/**
	 * The package-private constructor means only subclasses in this package can pick a type, and
	 * createPieces switches on that type.
	 */
	public static abstract class Segment {
		enum Type { MOVE, ANIMATE };
		private final Type type;
		Segment(Type type) {
			this.type = type;
		}
		@Override
		public String toString() {
			return "Segment " + type;
		}
	}
	
	public static class Movement extends Segment {
		private final List<Move.Movement> moves;
		public Movement(List<Move.Movement> moves) {
			super(Type.MOVE);
			// Copies the list, so later changes to the caller's list do not alter this segment.
			this.moves = new ArrayList<Move.Movement>(moves);
		}
		public Movement(Util3D.Position gotoPosition) {
			this(gotoPosition, Util3D.Step.NONE, Util3D.Medium.GROUND);
		}
		public Movement(Util3D.Position gotoPosition, Util3D.Step step) {
			this(gotoPosition, step, Util3D.Medium.GROUND);
		}
		public Movement(Util3D.Position gotoPosition, Util3D.Step step, Util3D.Medium medium) {
			// A single Walk to the target location and direction.
			this(asList((Move.Movement) new Walk(gotoPosition.location, gotoPosition.direction, step, medium)));
		}
	}
	
	public static class Animate extends Segment {
		public final Animation animation;
		public final int repeats;
		public final Sound sound;
		public Animate(Animation animation) {
			this(animation, 1, null);
		}
		public Animate(Animation animation, int repeats) {
			this(animation, repeats, null);
		}
		public Animate(Animation animation, int repeats, Sound sound) {
			super(Type.ANIMATE);
			this.animation = animation;
			this.repeats = repeats;
			this.sound = sound;
		}
		@Override
		public String toString() {
			return "PlaySequence$AnimateSegment " + animation.name + ", " + repeats + " repeats";
		}
	}
}
