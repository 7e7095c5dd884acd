/*
 * Turns a list of network moves (walks, turns, jumps and falls) into one timed sequence of
 * positions that a caller steps through with next(time). The constructor builds the segments in
 * order: first any unfinished current move, then one or more segments per move, each starting
 * where the previous move ended. The segments are chained in a compound iterator, and every public
 * method of the path just delegates to it. Walk, Turn and FallDown each reuse one mutable Position
 * and overwrite its location or direction on each call, while Jump builds a new Position every
 * time.
 */
package raft.karga.world;

import com.threed.jpct.SimpleVector;

import java.util.ArrayList;
import java.util.List;

import raft.karga.core.Logger;
import raft.karga.core.Physics;
import raft.karga.core.Util;
import raft.karga.core.Util3D;
import raft.karga.net.Move;

public class MovePath implements Util.TimeIterator<MovePath.Position> {

    private static final boolean DEBUG = false;

    /**
     * Angle limits in radians for decideDirectionInMove: under 60 degrees the body walks forward,
     * from 60 to 120 degrees it strafes, and beyond that it walks backward.
     */
    private static final double FORWARD_RATIO = (Math.PI / 3.0);
    private static final double BACKWARD_RATIO = (2.0 * Math.PI / 3.0);

    private final Logger logger = Logger.getLogger();

    /**
     * Read from the segments once at construction, so it keeps the full duration while remaining()
     * counts down.
     */
    public final float totalTime;
    private final float walkSpeed;
    private final float runSpeed;
    private final float strafeSpeed;
    private final SimpleVector bodyEllipsoid;
    private final Util.TimeIterator<Position> segments;
    /**
     * End position of the last move in the list, or the start position when there are no moves.
     */
    private final Util3D.Position lastPosition;

    /**
     * Continues after whatever the user is still playing, using its current position and body
     * ellipsoid.
     */
    public MovePath(User3D user3d, List<Move.Movement> moves) {
        this(user3d.getMoveIterator(), user3d.getPosition(), moves, user3d.bodyEllipsoid);
    }

    public MovePath(Util3D.Position from, List<Move.Movement> moves, SimpleVector bodyEllipsoid) {
        this(null, from, moves, bodyEllipsoid);
    }

    /**
     * When moveIterator still has time left, it is played first and the given start position is
     * replaced by that iterator's last position, so the new moves join on without a jump. The body
     * ellipsoid sets the walk, run and strafe speeds used by every Walk segment.
     */
    public MovePath(Util.TimeIterator<Position> moveIterator,
                    Util3D.Position from, List<Move.Movement> moves,
                    SimpleVector bodyEllipsoid) {
        this.bodyEllipsoid = bodyEllipsoid;
        walkSpeed = KConfig.getWalkSpeed(bodyEllipsoid);
        runSpeed = KConfig.getRunSpeed(bodyEllipsoid);
        strafeSpeed = KConfig.getStrafeSpeed(bodyEllipsoid);
        List<Util.TimeIterator<Position>> segmentsList = new ArrayList<>();
        // continue from the end of the current move, if any
        if ((moveIterator != null) && moveIterator.hasNext()) {
            segmentsList.add(moveIterator);
            final Position last = moveIterator.last();
            from = new Util3D.Position(last.location, last.direction);
        }
        Util3D.Position to = from;
        if (moves != null) {
            for (Move.Movement move : moves) {
                switch (move.type) {
                    case WALK:
                        Move.Walk walk = (Move.Walk) move;
                        to = new Util3D.Position(walk.toLocation, walk.toDirection);
                        final List<Util.TimeIterator<Position>> currentSegments =
                                createSegmentsFor(from, to, walk.step, walk.medium);
                        segmentsList.addAll(currentSegments);
                        break;
                    case TURN:
                        Move.Turn turn = (Move.Turn) move;
                        to = new Util3D.Position(turn.toLocation, turn.toDirection);
                        // The move's own step and angle are used, so the Turn constructor throws
                        // unless the step is TURN_LEFT or TURN_RIGHT and the angle is not
                        // negative.
                        segmentsList.add  (new Turn(from.location, from.direction, to.direction, turn.step, turn.medium, turn.angle));
                        break;
                    case JUMP:
                        Move.Jump jump = (Move.Jump) move;
                        // The landing point and direction become the start of the next move, not
                        // the top of the jump.
                        to = new Util3D.Position(jump.downLocation, jump.downDirection);
                        segmentsList.add(new Jump(from, jump));
                        break;
                    case FALL_DOWN:
                        Move.FallDown fallDown = (Move.FallDown) move;
                        to = new Util3D.Position(fallDown.toLocation, fallDown.toDirection);
                        segmentsList.add(new FallDown(from.location, to.location, from.direction, fallDown.medium));
                        break;
                    default:
                        throw new AssertionError("move.type: " + move.type);
                }
                // Chains the moves: each one starts at the end point of the one before it.
                from = to;
            }
        }
        lastPosition = to;
        // nothing to do: stand still at the last position
        if (segmentsList.isEmpty()) {
            // A Walk from the last location to itself, with a null step, so the compound iterator
            // always holds at least one segment at the rest position.
            segmentsList.add(new Walk(lastPosition.location, lastPosition.location,
                    lastPosition.direction, null, null,
                    KConfig.getWalkSpeed(bodyEllipsoid)));
        }
        segments = new Util.CompoundTimeIterator<>(segmentsList);
        totalTime = segments.remaining();
    }

    @Override
    public float remaining() {
        return segments.remaining();
    }

    @Override
    public boolean hasNext() {
        return segments.hasNext();
    }

    @Override
    public Position first() {
        return segments.first();
    }

    @Override
    public Position last() {
        return segments.last();
    }

    @Override
    public Position next(float time) {
        return segments.next(time);
    }

    /**
     * Splits one walk into an optional turn toward the facing used while moving, the movement
     * itself, and an optional turn to the final direction. createTurnSegment returns null for very
     * small turns, and those results are added to this list as they are.
     */
    private List<Util.TimeIterator<Position>> createSegmentsFor(Util3D.Position from,Util3D.Position to,
                                                                Util3D.Step step, Util3D.Medium medium) {
        final List<Util.TimeIterator<Position>> result = new Util.IgnoreNullList<>();
        final SimpleVector distanceVector = to.location.calcSub(from.location);
        // TODO: check and improve - move speed must vary in time in one move
        final float moveTime = distanceVector.length() / walkSpeed;
        if (moveTime < KConfig.moveThreshold) {
            result.add(createTurnSegment(to.location, from.direction, to.direction, medium));
        } else {
            final SimpleVector directionInMove;
            final Util3D.Step decidedDirection;
            final float moveSpeed;
            // A nearly vertical move has no usable horizontal direction, so the body keeps its
            // current facing and moves at walk speed. An explicit step is kept, and FORWARD is
            // used when the step is NONE or null.
            if (Util3D.Vector.isAlmostVertical(distanceVector)) {
                directionInMove = from.direction; // TODO: what about back jump? (vertical move)
                decidedDirection = ( (step != Util3D.Step.NONE) && (step != null) ) ? step : Util3D.Step.FORWARD;
                moveSpeed = walkSpeed;
            } else {
                // directionInMove is the facing held during the movement, so the cases below
                // change it from the movement direction to the way the body looks.
                directionInMove = Util3D.Vector.horizontal(distanceVector).normalize();
                decidedDirection = ( (step != Util3D.Step.NONE) && (step != null) ) ? step :
                        decideDirectionInMove(from.direction, distanceVector);
                switch (decidedDirection) {
                    case FORWARD:
                        moveSpeed = walkSpeed; break;
                    case BACKWARD:
                        moveSpeed = walkSpeed;
                        // Walking backward faces away from the movement.
                        directionInMove.scalarMul(-1f);
                        break;
                    case FAST_FORWARD:
                        moveSpeed = runSpeed; break;
                    case LEFT:
                        moveSpeed = strafeSpeed;
                        // For strafing, the facing is the movement direction turned a quarter
                        // turn, one way for LEFT and the other for RIGHT, so the body moves
                        // sideways.
                        directionInMove.rotateY(-1.5707964f);
                        break;
                    case RIGHT:
                        moveSpeed = strafeSpeed;
                        directionInMove.rotateY(1.5707964f);
                        break;
                    case FALL_DOWN:
                        // A FallDown segment is built below instead of a Walk, so this speed is
                        // not used for movement.
                        moveSpeed = 0f;
                        directionInMove.set(to.direction);
                        break;
                    default:
                        throw new AssertionError(decidedDirection);
                }
                if (Util3D.Vector.isVertical(directionInMove)) {
                    logger.severe("vertical {0} {1} from {2} to {3}",
                            directionInMove, decidedDirection, from, to);
                }
            }
            final float firstAngle = Util3D.Angle.betweenVectorsHorizontal(from.direction, directionInMove);
            // A turn before the movement is only added when the facing changes by more than
            // KConfig.firstAngle; createTurnSegment can still drop it if it is under
            // turnThreshold.
            if (firstAngle > KConfig.firstAngle) {
                result.add(createTurnSegment(from.location, from.direction, directionInMove, medium));
            }
            switch (decidedDirection) {
                case FALL_DOWN:
                    result.add(new FallDown(from.location, to.location, from.direction, medium));
                    break;
                default:
                    result.add(new Walk(from.location, to.location, directionInMove, decidedDirection, medium, moveSpeed));
                    break;
            }
            final float lastAngle = Util3D.Angle.betweenVectorsHorizontal(directionInMove, to.direction);
            // The same firstAngle limit decides whether the body turns to the requested final
            // direction after arriving.
            if (lastAngle > KConfig.firstAngle) {
                result.add(createTurnSegment(to.location, directionInMove, to.direction, medium));
            } else {
                if (!result.isEmpty()) {
                }
            }
        }
        return result;
    }

    /**
     * Picks a step from the horizontal angle between the facing and the movement. For example, 30
     * degrees gives FORWARD and 150 degrees gives BACKWARD. At 90 degrees the facing is rotated by
     * half the angle (45 degrees): if that brings it closer to the movement (45 instead of 90),
     * the step is LEFT; otherwise the angle grows to 135 and the step is RIGHT.
     */
    private Util3D.Step decideDirectionInMove(SimpleVector currentDir, SimpleVector movement) {
        final double angle = Util3D.Angle.betweenVectorsHorizontal(currentDir, movement);
        // TODO more precise moves (around 1..170)
        if (angle < FORWARD_RATIO) {
            return Util3D.Step.FORWARD;
        } else if (angle < BACKWARD_RATIO) {
            final SimpleVector tmp = new SimpleVector(currentDir);
            tmp.rotateY((float) (angle / 2.0));
            final double newAngle = Util3D.Angle.betweenVectorsHorizontal(tmp, movement);
            return (newAngle < angle) ? Util3D.Step.LEFT : Util3D.Step.RIGHT;
        } else {
            return Util3D.Step.BACKWARD;
        }
    }

    /**
     * Returns null when the turn is under KConfig.turnThreshold. Otherwise
     * Util3D.Angle.decideDirection picks the step, which must be TURN_LEFT or TURN_RIGHT for the
     * Turn constructor to accept it.
     */
    private Turn createTurnSegment(SimpleVector location, SimpleVector from, SimpleVector to, Util3D.Medium medium) {
        final float angle = Util3D.Angle.betweenVectorsHorizontal(from, to);
        if (angle < KConfig.turnThreshold) {
            return null;
        }
        final Util3D.Step step = Util3D.Angle.decideDirection(from, to);
        return new Turn(location, from, to, step, medium, angle);
    }

    /**
     * One sample of the path: where the body is, which way it faces, which step animation it uses
     * and in what medium. It is an inner class, so each instance belongs to a MovePath.
     */
    public class Position {

        public final SimpleVector location;
        public final SimpleVector direction;
        public final Util3D.Step step;
        public final Util3D.Medium medium;
        public final String sound; // to move to Turn/Jump

        private Position(SimpleVector location, SimpleVector direction, Util3D.Step step, Util3D.Medium medium) {
            this(location, direction, step, medium, null);
        }

        private Position(SimpleVector location, SimpleVector direction,
                         Util3D.Step step, Util3D.Medium medium, String sound) {
            this.location = location;
            this.direction = direction;
            this.step = step;
            this.medium = medium;
            this.sound = sound;
        }

        @Override
        public String toString() {
            return "MovePos (" + step +
                    ") @ " + Util.Format.format(location) +
                    " + " + Util.Format.format(direction);
        }
    }

    /**
     * Straight movement from one point to another at a constant speed, with a fixed facing. The
     * one Position it returns is shared, so the next call overwrites its location; a caller that
     * keeps a sample must copy it first.
     */
    private final class Walk implements Util.TimeIterator<Position> {

        final Position position;
        final Util3D.PointPath path;
        final Util3D.Step step;

        Walk(SimpleVector from, SimpleVector to, SimpleVector direction,
             Util3D.Step step, Util3D.Medium medium, float moveSpeed) {
            this.step = step;
            // Zero acceleration keeps the speed constant, so the duration is the distance divided
            // by moveSpeed.
            path = Physics.Paths.linearP0_PN_V0_A(from, to, moveSpeed, 0f);
            // Empty vector that setForLocation fills with each sampled point.
            position = new Position(new SimpleVector(), direction, step, medium);
        }

        @Override
        public final float remaining() {
            return path.remaining();
        }

        @Override
        public final Position next(float period) {
            return setForLocation(path.next(period));
        }

        @Override
        public final boolean hasNext() {
            return path.hasNext();
        }

        @Override
        public final Position first() {
            return setForLocation(path.first());
        }

        @Override
        public final Position last() {
            return setForLocation(path.last());
        }

        private Position setForLocation(SimpleVector v) {
            position.location.set(v);
            return position;
        }

        @Override
        public String toString() {
            return "MovePath.Walk to " + Util.Format.format(path.last()) + ", " + step;
        }
    }

    /**
     * Turns in place at a fixed location. It reuses one Position, whose direction is overwritten
     * on every call.
     */
    private final class Turn implements Util.TimeIterator<Position> {

        final Position position;
        final Util.TimeIterator<SimpleVector> turnPath;

        Turn(SimpleVector location, SimpleVector from, SimpleVector to,
             Util3D.Step step, Util3D.Medium medium, float angle) {
            if ( (step != Util3D.Step.TURN_LEFT) && (step != Util3D.Step.TURN_RIGHT) ) {
                throw new IllegalArgumentException("step: " + step);
            }
            if (angle < 0f) {
                throw new IllegalArgumentException("angle: " + angle);
            }
            // Positive speed turns left and negative speed turns right. The angle is always given
            // as a positive magnitude.
            final float turnSpeed = KConfig.turnSpeed * (step == Util3D.Step.TURN_LEFT ? 1 : -1);
            // angle / turnSpeed is the turn's duration. For example, an angle of 1.2 at a
            // turnSpeed of 2 gives 0.6.
            this.turnPath = new Util3D.DirectionIterator(from, turnSpeed, angle / KConfig.turnSpeed);
            position = new Position(location, new SimpleVector(), step, medium );
        }

        @Override
        public final float remaining() {
            return turnPath.remaining();
        }

        @Override
        public final Position next(float period) {
            return setForDirection(turnPath.next(period));
        }

        @Override
        public final boolean hasNext() {
            return turnPath.hasNext();
        }

        @Override
        public final Position first() {
            return setForDirection(turnPath.first());
        }

        @Override
        public final Position last() {
            return setForDirection(turnPath.last());
        }

        private Position setForDirection(SimpleVector v) {
            position.direction.set(v);
            return position;
        }

        @Override
        public String toString() {
            return "MovePath.Turn to " + Util.Format.format(turnPath.last());
        }
    }

    /**
     * Moves from one point to another while speeding up under gravity, facing a fixed direction
     * and using the FALL_DOWN step. It reuses one Position like Walk does.
     */
    private final class FallDown implements Util.TimeIterator<Position> {

        final Position position;
        final Util3D.PointPath path;

        FallDown(SimpleVector from, SimpleVector to, SimpleVector direction, Util3D.Medium medium) {
            // Gravity is scaled by oneMeter into scene units. The starting speed equals the speed
            // already reached after initialSecondsForGravity of free fall. For example, gravity
            // 9.8 and oneMeter 10 give g = 98, and 0.1 initial seconds gives v0 = 9.8.
            final float g = KConfig.gravity * KConfig.oneMeter;
            final float v0 = g * KConfig.initialSecondsForGravity;
            path = Physics.Paths.linearP0_PN_V0_A(from, to, v0, g);
            position = new Position(new SimpleVector(), direction, Util3D.Step.FALL_DOWN, medium);
        }

        @Override
        public final float remaining() {
            return path.remaining();
        }

        @Override
        public final Position next(float period) {
            return setForLocation(path.next(period));
        }

        @Override
        public final boolean hasNext() {
            return path.hasNext();
        }

        @Override
        public final Position first() {
            return setForLocation(path.first());
        }

        @Override
        public final Position last() {
            return setForLocation(path.last());
        }

        private Position setForLocation(SimpleVector v) {
            position.location.set(v);
            return position;
        }

        @Override
        public String toString() {
            return "MovePath.FallDown to " + Util.Format.format(path.last());
        }
    }

    /**
     * Plays a jump in four phases: spring, rise, top and fall, where rise and fall each last
     * jumpSeconds. Separate iterators for height, horizontal position, turning, step and minimum
     * height are all advanced by the same time on every call, so they stay in the same phase.
     * Heights are upward offsets that are subtracted from the start y, since y grows downward
     * here.
     */
    private final class Jump implements Util.TimeIterator<Position> {
        final Util3D.JumpPath jumpPath;
        final Util3D.DirectionIterator directionIterator;
        final Util.TimeIterator<Util3D.Step> stepIterator;
        final Util.TimeIterator<SimpleVector> xzIterator;
        final Util.TimeIterator<Float> minHeightIterator;
        final float actualJumpHeight;
        final float yOffset;
        final Util3D.Medium medium;


        Jump(Util3D.Position from, Move.Jump jump) {
            yOffset = from.location.y;
            medium = jump.medium;
            // The highest the body may go, taken from the move's top point. It caps the curve
            // value in next().
            actualJumpHeight = from.location.y - jump.topLocation.y;
            // bodyEllipsoid.y is doubled to get the body height, so a taller body gets a higher
            // jump curve.
            final float jumpPathHeight = KConfig.jumpHeightBodyHeightRatio * bodyEllipsoid.y * 2f;
            jumpPath = new Util3D.JumpPath(jumpPathHeight, KConfig.jumpSpringSeconds,
                    KConfig.jumpSeconds, KConfig.jumpTopSeconds);
            float upTurnAngle = Util3D.Angle.betweenVectorsHorizontal(from.direction, jump.topDirection);
            // Turn angles are made negative for right turns, so adding them gives one signed total
            // turn.
            if (Util3D.Angle.decideDirection(from.direction, jump.topDirection) == Util3D.Step.TURN_RIGHT) {
                upTurnAngle *= -1f;
            }
            float downTurnAngle = Util3D.Angle.betweenVectorsHorizontal(jump.topDirection, jump.downDirection);
            if (Util3D.Angle.decideDirection(jump.topDirection, jump.downDirection) == Util3D.Step.TURN_RIGHT) {
                downTurnAngle *= -1f;
            }
            // Holds the turn at 0 during the spring, ramps it to the top direction while rising,
            // holds it at the top, then ramps by the remaining angle to the landing direction
            // during the fall.
            final Util.TimeIterator<Util.FloatM> turnSpeedIterator = new Util.CompoundTimeIterator<>(
                    Util.Arrays.asList(
                            Util.FloatIterator.getFixedInstance(0f, KConfig.jumpSpringSeconds),
                            Util.FloatIterator.getMinMaxInstance(0f, upTurnAngle, KConfig.jumpSeconds),
                            Util.FloatIterator.getFixedInstance(upTurnAngle, KConfig.jumpTopSeconds),
                            Util.FloatIterator.getMinMaxInstance(upTurnAngle, upTurnAngle + downTurnAngle, KConfig.jumpSeconds)
                    ));
            directionIterator = new Util3D.DirectionIterator(from.direction, turnSpeedIterator);
            // JUMP_UP covers the spring, the rise and the top; JUMP_FALL covers the descent.
            stepIterator = new Util.CompoundTimeIterator<>(Util.Arrays.asList(
                    new Util.FixedTimeIterator<>(Util3D.Step.JUMP_UP,
                            KConfig.jumpSpringSeconds + KConfig.jumpSeconds + KConfig.jumpTopSeconds),
                    new Util.FixedTimeIterator<>(Util3D.Step.JUMP_FALL,
                            KConfig.jumpSeconds)
            ));
            // The body stays at the start during the spring, moves in a line to the top point over
            // the rise and top time, then moves to the landing point during the fall.
            xzIterator = new Util.CompoundTimeIterator<>(Util.Arrays.asList(
                    new Util.FixedTimeIterator<>(from.location, KConfig.jumpSpringSeconds),
                    Physics.Paths.linearP0_PN_T(from.location, jump.topLocation,
                            KConfig.jumpSeconds + KConfig.jumpTopSeconds),
                    Physics.Paths.linearP0_PN_T(jump.topLocation, jump.downLocation, KConfig.jumpSeconds)
            ));
            // lower bound of the height: the landing level once falling
            minHeightIterator = new Util.CompoundTimeIterator<>(Util.Arrays.asList(
                    new Util.FixedTimeIterator<>(0f,
                            KConfig.jumpSpringSeconds + KConfig.jumpSeconds + KConfig.jumpTopSeconds),
                    new Util.FixedTimeIterator<>(from.location.y - jump.downLocation.y, KConfig.jumpSeconds)
            ));
        }

        @Override
        public final float remaining() {
            return jumpPath.remaining();
        }

        /**
         * The curve height is clamped between the phase minimum and actualJumpHeight. For example,
         * with start y 100, top y 80 and landing y 90, the cap is 20 and the fall minimum is 10. A
         * curve value of 25 becomes 20 (y 80), and a value of 4 while falling becomes 10 (y 90),
         * so the body never drops below the landing level.
         */
        @Override
        public final Position next(float time) {
            final SimpleVector location = xzIterator.next(time);
            float next = jumpPath.next(time).value;
            final float min = minHeightIterator.next(time);
            if (next < min) {
                next = min;
            }
            if (next > actualJumpHeight) {
                next = actualJumpHeight;
            }
            location.y = yOffset - next;
            return new Position(location,
                    directionIterator.next(time),
                    stepIterator.next(time),
                    medium
            );
        }

        /**
         * Only the jump curve decides when the jump ends; the other iterators are built to span
         * the same total time.
         */
        @Override
        public final boolean hasNext() {
            return jumpPath.hasNext();
        }

        @Override
        public final Position first() {
            // Unlike next(), the first sample uses the raw curve value without clamping.
            final SimpleVector location = xzIterator.first();
            final float offset = jumpPath.first().value;
            location.y = yOffset - offset;
            return new Position(location, directionIterator.first(), stepIterator.first(), medium);
        }

        /**
         * Uses the landing offset instead of the curve, so the last position is exactly at the
         * landing height.
         */
        @Override
        public final Position last() {
            final SimpleVector location = xzIterator.last();
            final float offset = minHeightIterator.last();
            location.y = yOffset - offset;
            return new Position(location, directionIterator.last(), stepIterator.last(), medium);
        }
    }


}
