package raft.karga.core;

import com.threed.jpct.Object3D;
import com.threed.jpct.Primitives;
import com.threed.jpct.SimpleVector;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 3D routines and types: steps, directions, positions, boxes, paths and vector helpers.
 * Like {@link Util}, only a holder of static nested types. y points down, so up is a smaller y,
 * and a left turn is a positive rotateY.
 */
public class Util3D {
	///////////////////////////////////////////////////////////////////////////
	// Moves
	///////////////////////////////////////////////////////////////////////////
	/**
	 * A step of a body, as animated and sent to other users.
	 */
	public static enum Step {
		NONE, FORWARD, FAST_FORWARD, BACKWARD, LEFT, RIGHT, TURN_LEFT, TURN_RIGHT, JUMP_UP, JUMP_FALL, FALL_DOWN
	}
	
	/**
	 * AIR when gravity is off.
	 */
	public static enum Medium {
		GROUND, AIR
	}
	
	/**
	 * Directions asked by the controller. Bones handles them in this order, and LEFT/RIGHT turn
	 * its work vector in place, so the moves along the facing must come first.
	 */
	public static enum Direction {
		UP, DOWN, FORWARD, FAST_FORWARD, BACKWARD, LEFT, RIGHT, TURN_LEFT, TURN_RIGHT, TURN_UP, TURN_DOWN
	}
	
	/**
	 * Location and direction, travels over the net.
	 */
	public static class Position implements Serializable {
		private static final long serialVersionUID = 1L;
		
		public final SimpleVector location;
		public final SimpleVector direction;
		
		/**
		 * Both vectors zero.
		 */
		public Position() {
			this(new SimpleVector(), new SimpleVector());
		}
		
		/**
		 * The vectors are copied.
		 */
		public Position(SimpleVector location, SimpleVector direction) {
			this.location = new SimpleVector(location);
			this.direction = new SimpleVector(direction);
		}
		
		public String toString() {
			return "Position @ " + Util.Format.format(location) + " + " + Util.Format.format(direction);
		}
	}
	
	///////////////////////////////////////////////////////////////////////////
	// Bounds
	///////////////////////////////////////////////////////////////////////////
	/**
	 * A closed interval on one axis, start <= end.
	 */
	public static class OneD implements Serializable {
		private static final long serialVersionUID = 1L;
		
		public final float start;
		public final float end;
		
		public OneD(float start, float end) {
			this.start = start;
			this.end = end;
		}
		
		/**
		 * The smallest interval holding both.
		 */
		public OneD(OneD one, OneD two) {
			this(Math.min(one.start, two.start), Math.max(one.end, two.end));
		}
		
		/**
		 * @return a new interval moved by delta
		 */
		public OneD translate(float delta) {
			return new OneD(start + delta, end + delta);
		}
		
		/**
		 * Intervals that only touch do not intersect.
		 */
		public boolean intersect(OneD other) {
			return start < other.end && other.start < end;
		}
		
		public boolean contains(OneD other) {
			return start <= other.start && other.end <= end;
		}
		
		public float center() {
			return (start + end) / 2f;
		}
		
		public float length() {
			return end - start;
		}
		
		public String toString() {
			return "[" + start + ", " + end + "]";
		}
	}
	
	/**
	 * Axis aligned box. A translation given to the tests is added to the box as a plain offset.
	 */
	public static class Box implements Serializable {
		private static final long serialVersionUID = 1L;
		
		public final OneD x, y, z;
		/**
		 * Half the diagonal: the radius of a sphere around the box.
		 */
		public final float radius;
		
		/**
		 * Bounds of the object's mesh, without the object's translation and rotation.
		 */
		public Box(Object3D object3d) {
			// {minX, maxX, minY, maxY, minZ, maxZ}
			this(object3d.getMesh().getBoundingBox());
		}
		
		/**
		 * The smallest box holding both.
		 */
		public Box(Box one, Box two) {
			this(new OneD(one.x, two.x), new OneD(one.y, two.y), new OneD(one.z, two.z));
		}
		
		private Box(float[] bounds) {
			this(new OneD(bounds[0], bounds[1]), new OneD(bounds[2], bounds[3]), new OneD(bounds[4], bounds[5]));
		}
		
		private Box(OneD x, OneD y, OneD z) {
			this.x = x;
			this.y = y;
			this.z = z;
			this.radius = (float)Math.sqrt(x.length() * x.length() + y.length() * y.length() + z.length() * z.length()) / 2f;
		}
		
		/**
		 * @return the half extents
		 */
		public SimpleVector asEllipsoid() {
			return new SimpleVector(x.length() / 2f, y.length() / 2f, z.length() / 2f);
		}
		
		/**
		 * Borders count as inside.
		 */
		public boolean containsPoint(SimpleVector point, SimpleVector translation) {
			return x.start + translation.x <= point.x && point.x <= x.end + translation.x
				&& y.start + translation.y <= point.y && point.y <= y.end + translation.y
				&& z.start + translation.z <= point.z && point.z <= z.end + translation.z;
		}
		
		/**
		 * @param center center of the other box
		 * @param halfDimensions half extents of the other box
		 */
		public boolean intersectsBox(SimpleVector center, SimpleVector halfDimensions) {
			return intersectsBox(center, halfDimensions, new SimpleVector());
		}
		
		public boolean intersectsBox(SimpleVector center, SimpleVector halfDimensions, SimpleVector translation) {
			return x.translate(translation.x).intersect(new OneD(center.x - halfDimensions.x, center.x + halfDimensions.x))
				&& y.translate(translation.y).intersect(new OneD(center.y - halfDimensions.y, center.y + halfDimensions.y))
				&& z.translate(translation.z).intersect(new OneD(center.z - halfDimensions.z, center.z + halfDimensions.z));
		}
		
		public String toString() {
			return "Box x: " + x + ", y: " + y + ", z: " + z;
		}
	}
	
	/**
	 * Shows a box: a cube on its center, with edges as long as its longest side.
	 */
	public static class Box3D extends Object3D {
		private static final long serialVersionUID = 1L;
		
		public Box3D(Box box) {
			super(Primitives.getCube(Math.max(box.x.length(), Math.max(box.y.length(), box.z.length()))));
			translate(box.x.center(), box.y.center(), box.z.center());
		}
	}
	
	/**
	 * Candidate points on a horizontal grid around a center: the center first, then each square
	 * ring of the grid, nearest ring first.
	 */
	public static class Span2D {
		private final Iterator<SimpleVector> points;
		
		/**
		 * @param spacing distance of neighbour points
		 * @param rings number of rings around the center
		 */
		public Span2D(SimpleVector center, float spacing, int rings) {
			List<SimpleVector> list = new ArrayList<SimpleVector>();
			list.add(new SimpleVector(center));
			for (int ring = 1; ring <= rings; ring++) {
				for (int i = -ring; i <= ring; i++) {
					for (int j = -ring; j <= ring; j++) {
						if (Math.max(Math.abs(i), Math.abs(j)) == ring) {
							list.add(new SimpleVector(center.x + i * spacing, center.y, center.z + j * spacing));
						}
					}
				}
			}
			points = list.iterator();
		}
		
		public boolean hasNext() {
			return points.hasNext();
		}
		
		/**
		 * @return a new vector each time
		 */
		public SimpleVector next() {
			return points.next();
		}
	}
	
	///////////////////////////////////////////////////////////////////////////
	// Paths
	///////////////////////////////////////////////////////////////////////////
	public static interface ScalarPath extends Util.TimeIterator<Util.FloatM> {
		/**
		 * Like next, but gives the change since the previous value.
		 */
		public Util.FloatM nextTranslation(float time);
	}
	
	public static interface PointPath extends Util.TimeIterator<SimpleVector> {
		/**
		 * Like next, but gives the move since the previous point.
		 */
		public SimpleVector nextTranslation(float time);
	}
	
	public static interface DirectedPath extends Util.TimeIterator<Position> {
	}
	
	/**
	 * Height of a jump over time, positive is up: spring on the ground (springSeconds), rise to
	 * height (jumpSeconds), stay at top (topSeconds), fall back to 0 (jumpSeconds). Rise and fall
	 * are parabolic, as under gravity. Every result is the same FloatM instance.
	 */
	public static class JumpPath implements ScalarPath {
		private final float height;
		private final float jumpSeconds;
		private final float springEnd;
		private final float riseEnd;
		private final float topEnd;
		private final float totalTime;
		
		private float elapsedTime = 0f;
		private float lastElapsedTime = 0f;
		private float lastHeight = 0f;
		
		private final Util.FloatM returnValue = new Util.FloatM();
		
		public JumpPath(float height, float springSeconds, float jumpSeconds, float topSeconds) {
			this.height = height;
			this.jumpSeconds = jumpSeconds;
			springEnd = springSeconds;
			riseEnd = springEnd + jumpSeconds;
			topEnd = riseEnd + topSeconds;
			totalTime = topEnd + jumpSeconds;
		}
		
		public Util.FloatM next(float time) {
			lastElapsedTime = elapsedTime;
			elapsedTime += time;
			if (elapsedTime > totalTime) elapsedTime = totalTime;
			
			lastHeight = heightAt(elapsedTime);
			return returnValue.set(lastHeight);
		}
		
		public Util.FloatM nextTranslation(float time) {
			final float fromHeight = lastHeight;
			return returnValue.set(next(time).value - fromHeight);
		}
		
		public Util.FloatM first() {
			return returnValue.set(0f);
		}
		
		public Util.FloatM last() {
			return returnValue.set(0f);
		}
		
		public boolean hasNext() {
			return totalTime > elapsedTime;
		}
		
		public float remaining() {
			return totalTime > elapsedTime ? totalTime - elapsedTime : 0f;
		}
		
		/**
		 * @return whether the last next reached the fall
		 */
		public boolean isFalling() {
			return elapsedTime > topEnd;
		}
		
		/**
		 * @return whether the last next ended at the top, or passed over the whole top at once
		 */
		public boolean isAtTop() {
			return elapsedTime >= riseEnd && (elapsedTime <= topEnd || lastElapsedTime < riseEnd);
		}
		
		/**
		 * @return true only for the next that passed the end of the spring, the moment of leaving
		 * the ground
		 */
		public boolean isAtEndOfSpring() {
			return lastElapsedTime <= springEnd && springEnd < elapsedTime;
		}
		
		private float heightAt(float time) {
			if (time < springEnd) {
				return 0f;
			} else if (time < riseEnd) {
				final float left = 1f - (time - springEnd) / jumpSeconds;
				return height * (1f - left * left);
			} else if (time <= topEnd) {
				return height;
			} else if (time < totalTime) {
				final float passed = (time - topEnd) / jumpSeconds;
				return height * (1f - passed * passed);
			} else {
				return 0f;
			}
		}
	}
	
	/**
	 * A direction turned about y over time. from is not changed; each result is a new vector.
	 */
	public static class DirectionIterator implements Util.TimeIterator<SimpleVector> {
		private final SimpleVector from;
		private final Util.TimeIterator<Util.FloatM> angle;
		
		/**
		 * Turns by signedTurnSpeed (radians per second, left is positive) during period seconds.
		 */
		public DirectionIterator(SimpleVector from, float signedTurnSpeed, float period) {
			this(from, Util.FloatIterator.getDeltaInstance(0f, signedTurnSpeed, period));
		}
		
		/**
		 * Turns by the angle the iterator gives (radians, left is positive).
		 */
		public DirectionIterator(SimpleVector from, Util.TimeIterator<Util.FloatM> angle) {
			this.from = new SimpleVector(from);
			this.angle = angle;
		}
		
		public SimpleVector next(float time) {
			return turned(angle.next(time).value);
		}
		
		public SimpleVector first() {
			return turned(angle.first().value);
		}
		
		public SimpleVector last() {
			return turned(angle.last().value);
		}
		
		public boolean hasNext() {
			return angle.hasNext();
		}
		
		public float remaining() {
			return angle.remaining();
		}
		
		private SimpleVector turned(float turn) {
			SimpleVector result = new SimpleVector(from);
			result.rotateY(turn);
			return result;
		}
	}
	
	public static class PathSimplifier {
		/**
		 * Removes, in place, each middle point lying within tolerance of the segment between the
		 * previous kept point and the following point. The first and the last points are kept.
		 */
		public static void simplifyPath(List<Position> path, float tolerance) {
			int i = 1;
			while (i < path.size() - 1) {
				if (distanceToSegment(path.get(i).location, path.get(i - 1).location, path.get(i + 1).location) < tolerance) {
					path.remove(i);
				} else {
					i++;
				}
			}
		}
		
		private static float distanceToSegment(SimpleVector point, SimpleVector start, SimpleVector end) {
			SimpleVector segment = end.calcSub(start);
			SimpleVector toPoint = point.calcSub(start);
			float lengthSquare = segment.x * segment.x + segment.y * segment.y + segment.z * segment.z;
			float t = (lengthSquare == 0f) ? 0f
				: (toPoint.x * segment.x + toPoint.y * segment.y + toPoint.z * segment.z) / lengthSquare;
			t = Math.max(0f, Math.min(1f, t));
			SimpleVector nearest = new SimpleVector(start.x + segment.x * t, start.y + segment.y * t, start.z + segment.z * t);
			return point.calcSub(nearest).length();
		}
	}
	
	///////////////////////////////////////////////////////////////////////////
	// Angles and vectors
	///////////////////////////////////////////////////////////////////////////
	public static class Angle {
		/**
		 * @return angle between the horizontal parts, in [0, pi]; 0 if one of them is zero
		 */
		public static float betweenVectorsHorizontal(SimpleVector one, SimpleVector two) {
			final double lengths = Math.sqrt((one.x * one.x + one.z * one.z) * (double)(two.x * two.x + two.z * two.z));
			if (lengths == 0d) return 0f;
			
			final double cos = (one.x * two.x + one.z * two.z) / lengths;
			return (float)Math.acos(Math.max(-1d, Math.min(1d, cos)));
		}
		
		/**
		 * @return TURN_LEFT if from turns to to by a positive rotateY of the angle between them,
		 * else TURN_RIGHT. Opposite or parallel vectors give TURN_LEFT.
		 */
		public static Step decideDirection(SimpleVector from, SimpleVector to) {
			final float angle = betweenVectorsHorizontal(from, to);
			// Both ways are tried with rotateY itself, so the answer follows its sign.
			final SimpleVector left = Vector.horizontal(from);
			left.rotateY(angle);
			final SimpleVector right = Vector.horizontal(from);
			right.rotateY(-angle);
			return betweenVectorsHorizontal(left, to) <= betweenVectorsHorizontal(right, to) ? Step.TURN_LEFT : Step.TURN_RIGHT;
		}
	}
	
	public static class Vector {
		/**
		 * Above this ratio of vertical to horizontal length a vector counts as almost vertical
		 * (about 84 degrees from the horizontal plane).
		 */
		private static final float ALMOST_VERTICAL_RATIO = 10f;
		
		/**
		 * @return a new vector (x, 0, z)
		 */
		public static SimpleVector horizontal(SimpleVector v) {
			return new SimpleVector(v.x, 0f, v.z);
		}
		
		/**
		 * @return a new vector from one towards two, by ratio (0 gives one, 1 gives two)
		 */
		public static SimpleVector interpolate(SimpleVector one, SimpleVector two, float ratio) {
			return new SimpleVector(
					one.x + (two.x - one.x) * ratio,
					one.y + (two.y - one.y) * ratio,
					one.z + (two.z - one.z) * ratio);
		}
		
		/**
		 * @return a new vector of the same length, tilted up (positive angle, smaller y) or down
		 * within the vertical plane of direction. A vertical direction is returned as a copy.
		 */
		public static SimpleVector rotateVertical(SimpleVector direction, float angle) {
			final float horizontalLength = (float)Math.sqrt(direction.x * direction.x + direction.z * direction.z);
			if (horizontalLength == 0f) return new SimpleVector(direction);
			
			final float length = direction.length();
			final double pitch = Math.atan2(-direction.y, horizontalLength) + angle;
			final float horizontalRatio = (float)Math.cos(pitch) * length / horizontalLength;
			return new SimpleVector(direction.x * horizontalRatio, (float)-Math.sin(pitch) * length, direction.z * horizontalRatio);
		}
		
		/**
		 * @return whether v has no horizontal part
		 */
		public static boolean isVertical(SimpleVector v) {
			return v.x == 0f && v.z == 0f;
		}
		
		public static boolean isAlmostVertical(SimpleVector v) {
			return Math.sqrt(v.x * v.x + v.z * v.z) * ALMOST_VERTICAL_RATIO <= Math.abs(v.y);
		}
	}
}
