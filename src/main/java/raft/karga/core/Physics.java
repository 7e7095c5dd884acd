/*
 * Builds and runs time-stepped motion paths. The factory methods in Paths solve for the missing
 * quantity among start, end, velocity, acceleration and time of a one-dimensional motion and wrap
 * the result in a ScalarPathImpl. LinearPath projects such a scalar path along a unit direction
 * from a start point. DirectedPath adds up a PointPath's translations into a location plus
 * heading, while SinusoidalPath and CircularPath give oscillating and circular motion. Every path
 * is stateful: next and nextTranslation advance it by a time step and write into a reused object
 * owned by the path, so callers must read or copy each result before the next call.
 */
package raft.karga.core;

import com.threed.jpct.SimpleVector;

/**
 * Physics related stuff
 */
public class Physics {

	private static final boolean INFINITE = true;
	private static final boolean FINITE = false;
	
	/**
	 * A zero-length direction cannot be normalized, so it is rejected before any path is built.
	 */
	private static final void checkDirection(final SimpleVector direction) {
		if(direction.length() == 0) {
			throw new IllegalArgumentException("direction: " + direction);
		}
	}

	public static class Paths {

		// common paths

		//acceleration is used as quadratic coefficient of a segment
		//(quadratic polynomial)
		//however you can take it a constant acceleration...
		public final static ScalarPathImpl scalarX0_V0_A(
				float x0, final float v0, final float a) {

			// With no end time, xN is the position after a nominal time of 1, x0 + v0 + a/2, which
			// lets the constructor's consistency check pass with t = 1. For example, x0=0, v0=2,
			// a=2 gives xN=3.
			final float xN = x0 + (2 * v0 + a) / 2;
			return new ScalarPathImpl(x0, xN, v0, a, 1, INFINITE);
		}

		public final static ScalarPathImpl scalarX0_V0_A_T(
				final float x0, final float v0, final float a, final float t) {

			// Closed form x0 + v0·t + a·t²/2. For example, x0=0, v0=1, a=2, t=3 gives 3·(2+6)/2 =
			// 12.
			final float xN = x0 + t * (2 * v0 + a * t) / 2;
			return new ScalarPathImpl(x0, xN, v0, a, t, FINITE);
		}

		public final static ScalarPathImpl scalarX0_V0_VN_A(
				final float x0, final float v0, final float vN, final float a) {

			// The coefficients passed describe a·t + (v0 − vN) = 0, that is, the time at which v0
			// + a·t reaches vN.
			final float t = Util.Solver.solveLinear(a, v0 - vN);
			final float xN = x0 + t * (2 * v0 + a * t) / 2;
			return new ScalarPathImpl(x0, xN, v0, a, t, FINITE);
		}

		public final static ScalarPathImpl scalarX0_XN_T(final float x0,
				final float xN, float t) {
			
			float v;
			// t = 0 is accepted only when start and end coincide, which gives a zero-length path
			// at rest. Otherwise the velocity is constant: x0=0, xN=10, t=4 gives v=2.5.
			if(t < 0) {
				throw new IllegalArgumentException("t: " + t);
			}

			if (t == 0) {
				if (x0 != xN) {
					throw new IllegalArgumentException("t: " + t);
				}
				v = 0;
			} else {
				v = (xN - x0) / t;
			}
			return new ScalarPathImpl(x0, xN, v, 0, t, FINITE);
		}

		public final static ScalarPathImpl scalarX0_XN_V0_A(
				final float x0, final float xN, final float v0, final float a) {

			// The coefficients describe (a/2)·t² + v0·t + (x0 − xN) = 0, and the second entry of
			// the solver's result is used as the duration.
			final float t = Util.Solver.solveQuad(a / 2, v0, x0 - xN)[1];
			return new ScalarPathImpl(x0, xN, v0, a, t, FINITE);
		}
		
		public final static ScalarPathImpl scalarX0_XN_VN_T(
				final float x0, final float xN, final float vN, final float t) {

			// From xN = x0 + vN·t − a·t²/2, the coefficients describe −(t²/2)·a + (vN·t + x0 − xN)
			// = 0. v0 is then recovered as vN − a·t.
			final float a = Util.Solver.solveLinear(-t * t / 2, vN*t + x0 - xN);
			final float v0 = vN - a*t;
			return new ScalarPathImpl(x0, xN, v0, a, t, FINITE);
		}
		
		public static ScalarPathImpl scalarX0_XN_VN_A(
				final float x0, final float xN, final float vN, final float a) {

			// The same end-velocity relation solved for t: (a/2)·t² − vN·t + (xN − x0) = 0, again
			// taking the second entry, followed by v0 = vN − a·t.
			final float t = Util.Solver.solveQuad(a / 2, -vN, xN - x0)[1];
			final float v0 = vN - t*a;
			return new ScalarPathImpl(x0, xN, v0, a, t, FINITE);
		}

		public final static ScalarPathImpl scalarX0_XN_V0_T(
				final float x0, final float xN, final float v0, final float t) {

			// Coefficients describe (t²/2)·a + (v0·t + x0 − xN) = 0. For example, x0=0, xN=8,
			// v0=0, t=2 gives a = 4.
			final float a = Util.Solver.solveLinear(t * t / 2, v0*t + x0 - xN);
			return new ScalarPathImpl(x0, xN, v0, a, t, FINITE);
		}

		public final static Util3D.PointPath linearP0_D_SP(final SimpleVector p0,
				final SimpleVector direction, final Util3D.ScalarPath scalarPath) {

			checkDirection(direction);
			
			// The scalar path measures distance along the normalized direction, starting from p0.
			return new LinearPath(p0, direction.normalize(), scalarPath);
		}

		public final static Util3D.PointPath linearP0_V0_D_A(
				final SimpleVector p0, final SimpleVector direction,
				final float v0, final float a) {
			
			checkDirection(direction);
			
			// The scalar part starts at 0, so each position is p0 plus the distance travelled
			// along the direction.
			return new LinearPath(p0, direction.normalize(),
					scalarX0_V0_A(0, v0, a));
		}

		public final static Util3D.PointPath linearP0_V0_D_A_T(
				final SimpleVector p0, final SimpleVector direction,
				final float v0, final float a, final float t) {

			checkDirection(direction);
			
			return new LinearPath(p0, direction.normalize(),
					scalarX0_V0_A_T(0, v0, a, t));
		}

		public final static Util3D.PointPath linearP0_PN_T(
				final SimpleVector p0, final SimpleVector pN, final float t) {

			// Unlike scalarX0_XN_T, this rejects t = 0 even when p0 equals pN.
			if(t <= 0) {
				throw new IllegalArgumentException("t: " + t);
			}
			
			SimpleVector direction = pN.calcSub(p0);
			final float distance = direction.length();
			// When both points coincide any direction works, because the scalar path covers zero
			// distance. (0,0,1) is used so that normalize gets a non-zero vector.
			if(distance == 0) {
				direction = new SimpleVector(0, 0, 1);
			}
			return new LinearPath(p0, direction.normalize(),
					scalarX0_XN_T(0, distance, t));
		}

		public final static Util3D.PointPath linearP0_PN_V(final SimpleVector p0,
				final SimpleVector pN, final float v) {

			if(v <= 0) {
				throw new IllegalArgumentException("v: " + v);
			}
			
			SimpleVector direction = pN.calcSub(p0);
			final float distance = direction.length();
			if(distance == 0) {
				direction = new SimpleVector(0, 0, 1);
			}
			// For example, p0=(0,0,0), pN=(3,4,0), v=2 gives distance 5 and t=2.5.
			final float t = distance / v;
			return new LinearPath(p0, direction.normalize(), scalarX0_XN_T(0,
					distance, t));
		}
		
		public final static Util3D.DirectedPath directed(final Util3D.PointPath pointPath) {
			return new DirectedPath(pointPath);
		}

		public final static Util3D.PointPath linearP0_PN_V0_A(
				final SimpleVector p0, final SimpleVector pN,
				final float v0, final float a) {

			SimpleVector direction = pN.calcSub(p0);
			final float distance = direction.length();
			if(distance == 0) {
				direction = new SimpleVector(0, 0, 1);
			}
			return
				new LinearPath(p0, direction.normalize(),
						scalarX0_XN_V0_A(0, distance, v0, a));
		}
		
		public final static Util3D.PointPath linearP0_PN_VN_T(
				final SimpleVector p0, final SimpleVector pN,
				final float vN, final float t) {

			SimpleVector direction = pN.calcSub(p0);
			final float distance = direction.length();
			if(distance == 0) {
				direction = new SimpleVector(0, 0, 1);
			}
			return
				new LinearPath(p0, direction.normalize(),
						scalarX0_XN_VN_T(0, distance, vN, t));
		}
		
		public final static Util3D.PointPath linearP0_PN_V0_T(
				final SimpleVector p0, final SimpleVector pN,
				final float v0, final float t) {

			SimpleVector direction = pN.calcSub(p0);
			final float distance = direction.length();
			if(distance == 0) {
				direction = new SimpleVector(0, 0, 1);
			}
			return
				new LinearPath(p0, direction.normalize(),
						scalarX0_XN_V0_T(0, distance, v0, t));
		}
	}

	/**
	 * One-dimensional motion with constant acceleration. Infinite paths never end, report -1 as
	 * remaining and return null from last.
	 */
	public static class ScalarPathImpl implements Util3D.ScalarPath {

		private final float x0;
		private final float xN;
		private final float v0;
		private final float t;
		private float a;
		private final boolean infinite;

		private float lastV;
		private float lastX;
		private float elapsedTime = 0f;
		
		private final Util.FloatM returnValue = new Util.FloatM();

		private ScalarPathImpl(final float x0, final float xN, final float v0,
				final float a, final float t, final boolean infinite) {

			// Checks that xN matches x0 + v0·t + a·t²/2 within 0.01, so every factory must pass a
			// consistent set of values.
			assert Util.almostEquals(x0 + t * (2 * v0 + a * t) / 2, xN, 0.01f);
			
			this.x0 = x0;
			this.xN = xN;
			this.v0 = v0;
			this.a = a;
			this.t = t;
			this.infinite = infinite;
			reset();
		}

		private void reset() {
			lastV = v0;
			lastX = x0;
			elapsedTime = 0f;
		}

		@Override
		public Util.FloatM next(final float time) {

			elapsedTime += time;
			// A finite path that steps past its duration snaps to exactly xN and returns it, so
			// float drift never leaves the path short of its end. lastV is left unchanged in that
			// case.
			if(!infinite && elapsedTime > t) {
				elapsedTime = t;
				lastX = xN;
				return last();
			}
			
			// Averaging the old and new velocity is exact for constant acceleration. With v0=0,
			// a=2, time=1 the velocity becomes 2 and the step is (0+2)/2·1 = 1, matching a·t²/2.
			final float currentVelocity = lastV + a*time;
			lastX += (lastV + currentVelocity) / 2 * time;
			lastV = currentVelocity;
			return returnValue.set(lastX);
		}

		@Override
		public Util.FloatM nextTranslation(final float time) {
			// lastX must be captured first, because next moves it and overwrites returnValue.
			final float fromX = lastX;
			return returnValue.set(this.next(time).value - fromX);
		}

		@Override
		public Util.FloatM first() {
			return returnValue.set(x0);
		}

		@Override
		public Util.FloatM last() {
			return infinite ? null : returnValue.set(xN);
		}

		@Override
		public boolean hasNext() {
			if(infinite) {
				return true;
			}
			return t > elapsedTime;
		}

		@Override
		public float remaining() {
			if(infinite) {
				return -1;
			}
			return t > elapsedTime ? t - elapsedTime : 0f;
		}

		public float getV() {
			return lastV;
		}

		public float getX() {
			return lastX;
		}
		
		public float getA() {
			return a;
		}
		
		/**
		 * Changing a does not recompute xN or t, so a finite path still snaps to xN when its time
		 * runs out.
		 */
		public void setA(final float a) {
			this.a = a;
		}
		
		public float getX0() {
			return x0;
		}

		public float getElapsedTime() {
			return elapsedTime;
		}

		@Override
		public String toString() {
			return "AScalarPath xO: " + x0 + ", v0: " + v0 + ", a: " + a +
				(infinite ? " infinite" : ", t: " + t);
		}
	}

	private static class DirectedPath implements Util3D.DirectedPath {

		private final Util3D.PointPath pointPath;
		private final Util3D.Position position = new Util3D.Position();
		private final SimpleVector lastLocation = new SimpleVector();

		private DirectedPath(final Util3D.PointPath pointPath) {
			this.pointPath = pointPath;
			// lastLocation starts at the path's first point and is advanced only by next. first
			// and last do not reset it.
			lastLocation.set(pointPath.first());
		}

		@Override
		public Util3D.Position next(final float time) {
			// The translation is added to the running location, and its normalized form becomes
			// the heading.
			final SimpleVector nextTranslation = pointPath.nextTranslation(time);
			lastLocation.add(nextTranslation);
			position.location.set(lastLocation);
			position.direction.set(nextTranslation.normalize());
			//should be normalized at this point?
			return position;
		}

		@Override
		public Util3D.Position first() {
			position.location.set(pointPath.first());
			// A zero direction marks that no heading is known at the endpoints.
			position.direction.set(0, 0, 0);
			return position;
		}

		@Override
		public Util3D.Position last() {
			position.location.set(pointPath.last());
			position.direction.set(0, 0, 0);
			return position;
		}

		@Override
		public boolean hasNext() {
			return pointPath.hasNext();
		}

		@Override
		public float remaining() {
			return pointPath.remaining();
		}
	}

	private static class LinearPath implements Util3D.PointPath {

		private final SimpleVector p0;
		private final SimpleVector unitDirection;
		private final Util3D.ScalarPath scalarPath;

		/**
		 * location and translation are reused for every result, so each returned vector is
		 * overwritten by the next call.
		 */
		private final SimpleVector location = new SimpleVector();
		private final SimpleVector translation = new SimpleVector();

		private LinearPath(final SimpleVector p0, final SimpleVector direction,
				final Util3D.ScalarPath aScalarPath) {
			
			assert Util.almostEquals(direction.length(), 1f, 0.01f);

			// p0 and direction are copied, so later changes to the caller's vectors do not move
			// the path.
			this.p0 = new SimpleVector(p0);
			this.unitDirection = new SimpleVector(direction);
			this.scalarPath = aScalarPath;
		}

		@Override
		public SimpleVector next(final float time) {
			return getLocation(scalarPath.next(time));
		}

		@Override
		public SimpleVector first() {
			return getLocation(scalarPath.first());
		}

		@Override
		public SimpleVector last() {
			return getLocation(scalarPath.last());
		}

		@Override
		public SimpleVector nextTranslation(final float time) {
			// A position is unitDirection scaled by the scalar offset, so the translation is the
			// scalar step along the same unit vector.
			translation.set(unitDirection);
			translation.scalarMul(scalarPath.nextTranslation(time).value);
			return translation;
		}

		@Override
		public boolean hasNext() {
			return scalarPath.hasNext();
		}

		@Override
		public float remaining() {
			return scalarPath.remaining();
		}

		private SimpleVector getLocation(final Util.FloatM scalar) {
			location.set(unitDirection);
			location.scalarMul(scalar.value);
			location.add(p0);
			return location;
		}
	}

	// a negative total time makes the path infinite
	public static class SinusoidalPath implements Util3D.ScalarPath {
		/**
		 * Each step advances the angle by speed·time, and the value is center + sin(angle)·radius.
		 */
		final float center;
		final float radius;
		final float speed;
		final float totalTime;
		final float initialAngle;
		final boolean infinite;
		
		float elapsedTime;
		
		float lastAngle;
		float lastValue;
		
		//for return FloatM
		private final Util.FloatM returnValue = new Util.FloatM();
		
		public SinusoidalPath(final float radius, final float speed) {
			// Shorthand for center 0, an infinite duration (-1) and start angle 0. The full
			// constructor takes totalTime before speed.
			this(0, radius, -1, speed, 0);
		}
		
		public SinusoidalPath(final float center, final float radius,
				final float totalTime,
				final float speed, final float initialAngle) {
			
			this.center = center;
			this.radius = radius;
			this.speed = speed;
			this.totalTime = totalTime;
			this.initialAngle = initialAngle;
			infinite = totalTime < 0;

			lastAngle = initialAngle;
			lastValue = getValueFor(lastAngle);
		}

		@Override
		public Util.FloatM next(final float time) {
			elapsedTime += time;
			// On overshoot the value is computed from the exact end angle initialAngle +
			// speed·totalTime, not from the accumulated angle.
			if(!infinite && elapsedTime > totalTime) {
				elapsedTime = totalTime;
				lastValue = getValueFor(initialAngle + speed*totalTime);
				return last();
			}
			
			// For example, with radius 2, speed π/2 and start angle 0, a step of 1 gives angle π/2
			// and value 2.
			lastAngle += speed*time;
			lastValue = getValueFor(lastAngle);
			return returnValue.set(lastValue);
		}

		@Override
		public Util.FloatM nextTranslation(final float time) {
			// The previous value is saved before next replaces it, so the result is the change in
			// value over the step.
			final float fromValue = lastValue;
			return returnValue.set(next(time).value - fromValue);
		}

		@Override
		public Util.FloatM first() {
			return returnValue.set(getValueFor(initialAngle));
		}

		@Override
		public Util.FloatM last() {
			return infinite ? null :
				returnValue.set(getValueFor(initialAngle + speed*totalTime));
		}

		@Override
		public boolean hasNext() {
			if(infinite) {
				return true;
			}
			return totalTime > elapsedTime;
		}

		@Override
		public float remaining() {
			if(infinite) {
				return -1;
			}
			return totalTime > elapsedTime ? totalTime - elapsedTime : 0f;
		}

		private float getValueFor(final float angle) {
			return center + (float)Math.sin(angle)*radius;
		}
	}
	
	/**
	 * Moves around origin in the x-z plane at radius distance, keeping origin's y. A FloatIterator
	 * carries the angle from startAngle to startAngle + turnAmount.
	 */
	public static class CircularPath implements Util3D.PointPath {

		private final float distance;
		private final SimpleVector origin = new SimpleVector();
		
		private final SimpleVector workVector = new SimpleVector();
		private final SimpleVector last = new SimpleVector();
		private final Util.TimeIterator<Util.FloatM> angleIterator;
		
		public CircularPath(final SimpleVector origin, final float distance,
				final float startAngle, final float turnAmount, final float speed) {
			
			this.distance = distance;
			this.origin.set(origin);
			
			// The third argument is turnAmount/speed: a turn of π at speed π/2 gives 2.
			angleIterator = Util.FloatIterator
				.getMinMaxInstance(startAngle, startAngle+turnAmount,
						turnAmount/speed);

			// last holds the most recent point on the circle, and the constructor seeds it with
			// the start angle.
			last.set(setAngle(startAngle));
		}
		
		@Override
		public SimpleVector next(final float time) {
			// workVector holds the new point, and last keeps a copy so that the following
			// nextTranslation can measure from it.
			last.set(setAngle(angleIterator.next(time).value));
			return workVector;
		}

		@Override
		public SimpleVector nextTranslation(final float time) {

			// Order matters here. The new point is computed into workVector and its difference
			// from last is taken. last then takes the new point, and only after that is workVector
			// overwritten with the difference.
			setAngle(angleIterator.next(time).value);
			
			final float dx = workVector.x - last.x;
			final float dy = workVector.y - last.y;
			final float dz = workVector.z - last.z;
			
			last.set(workVector);
			workVector.set(dx, dy, dz);

			return workVector;
		}

		@Override
		public SimpleVector first() {
			// first and last overwrite workVector but leave the last field unchanged.
			return setAngle(angleIterator.first().value);
		}

		@Override
		public boolean hasNext() {
			return angleIterator.hasNext();
		}

		@Override
		public SimpleVector last() {
			return setAngle(angleIterator.last().value);
		}

		@Override
		public float remaining() {
			return angleIterator.remaining();
		}
		
		private SimpleVector setAngle(final float angle) {
			// Angle 0 lies at origin + (distance, 0, 0) and angle π/2 at origin + (0, 0,
			// distance).
			workVector.x = (float)Math.cos(angle) * distance;
			workVector.z = (float)Math.sin(angle) * distance;
			workVector.y = 0;
			
			workVector.add(origin);
			return workVector;
		}
	}
}
