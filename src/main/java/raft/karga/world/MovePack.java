package raft.karga.world;

import com.threed.jpct.SimpleVector;

import java.util.ArrayList;
import java.util.List;

import raft.karga.core.Util3D;
import raft.karga.net.Move;

/**
 * Keeps track and may pack/optimize a series of moves made by the player.
 * 
 */
public class MovePack {

    private static final boolean DEBUG = false;
    private List<Move.Movement> moves = new ArrayList<Move.Movement>();
    private Move.Movement.Type lastMove = null;
    private boolean jumping = false;
    private SimpleVector jumpTopLocation;
    private SimpleVector jumpTopDirection;
    private final List<Util3D.Position> walkPositions = new ArrayList<Util3D.Position>();
    private Util3D.Step lastWalkStep = Util3D.Step.NONE;
    private Util3D.Medium lastMedium = null;
    private float turnAngle = 0.0f;

    /**
     * Add a move made by walking (forwards/backwards/sideways) or turns.
     * (step type is either turn-left or turn-right)
     */
    public void walkTo(SimpleVector toLocation, SimpleVector toDirection, Util3D.Step step, Util3D.Medium medium, float angle) {

        // pack walks or turns into an array
        if (step == this.lastWalkStep && this.lastMedium == medium) {
            // Calls with the same step and medium as the previous one are collected, and their
            // angles are summed. Vectors are copied.
            this.walkPositions.add(new Util3D.Position(new SimpleVector(toLocation), new SimpleVector(toDirection)));
            this.turnAngle += angle;
        } else {

            // A new step or medium flushes the collected points first.
            packWalkPoints();

            this.walkPositions.add(new Util3D.Position(new SimpleVector(toLocation), new SimpleVector(toDirection)));
            this.turnAngle += angle;
            this.lastWalkStep = step;
            this.lastMedium = medium;
        }
    }

    /**
     * Currently collected walk/turn points are simplified and pushed to
     * backlog. If collected points is only one, it is directly pushed to
     * backlog.
     */
    private void packWalkPoints() {

        switch (this.lastWalkStep) {
            case NONE:
                break;
            case TURN_LEFT:
            case TURN_RIGHT:
                {
                    // A turn run becomes one Turn at the last position, carrying the summed angle.
                    Util3D.Position lastPosition = this.walkPositions.get(this.walkPositions.size() - 1);
                    Move.Turn turn = new Move.Turn(lastPosition.location, lastPosition.direction, this.turnAngle, this.lastWalkStep, this.lastMedium);
                    this.moves.add(turn);
                    this.lastMove = null;
                    break;
                }
            default:
                // Walk runs are simplified with a tolerance of 0.02. When more than one point
                // remains, the first is dropped, and each remaining point becomes a Walk.
                Util3D.PathSimplifier.simplifyPath(this.walkPositions, 0.02f);
                if (this.walkPositions.size() > 1) {
                    this.walkPositions.remove(0);
                }
                for (Util3D.Position position : this.walkPositions) {
                    Move.Walk walk = new Move.Walk(position.location, position.direction, this.lastWalkStep, this.lastMedium);
                    this.moves.add(walk);
                }
                // Clearing lastMove stops a following fall down from replacing the walk just
                // added.
                this.lastMove = null;
                break;
        }
        this.turnAngle = 0.0f;
        this.walkPositions.clear();
        // lastMedium is kept, because falls and jumps use it.
        this.lastWalkStep = Util3D.Step.NONE;
    }

    /**
     * Add a single fall down. Fall downs with no horizontal movement within the
     * fall are packed to a single fall down.
     */
    public void fallDownTo(SimpleVector toLocation, SimpleVector toDirection) {

        // Falls during a jump are not recorded. jumpCompletedAt adds the jump instead.
        if (this.jumping) {
            return;
        }

        packWalkPoints();

        Move.FallDown fallDown = new Move.FallDown(new SimpleVector(toLocation), new SimpleVector(toDirection), this.lastMedium);

        // Consecutive falls with nothing in between collapse into the latest one.
        if (Move.Movement.Type.FALL_DOWN != this.lastMove) {
            this.moves.add(fallDown);
        } else {
            this.moves.remove(this.moves.size() - 1);
            this.moves.add(fallDown);
        }

        this.lastMove = Move.Movement.Type.FALL_DOWN;
    }

    /**
     * Add a jump event. The jump is completed only when jumpCompletedAt() is
     * called to indicate end of jump.
     */
    public void jump() {
        this.jumping = true;
        packWalkPoints();
    }

    /**
     * Mark the point within jump what is considered as the top position (within
     * the peak).
     */
    public void jumpTopAt(SimpleVector topLocation, SimpleVector topDirection) {
        this.jumpTopLocation = new SimpleVector(topLocation);
        this.jumpTopDirection = new SimpleVector(topDirection);
    }

    /**
     * Mark the point at the end of jump.
     */
    public void jumpCompletedAt(SimpleVector downLocation, SimpleVector downDirection) {
        // Uses the top position stored by jumpTopAt.
        Move.Jump jump = new Move.Jump(this.jumpTopLocation, this.jumpTopDirection, new SimpleVector(downLocation), new SimpleVector(downDirection), this.lastMedium);
        this.moves.add(jump);
        // Marks the jump so that the next fall is added rather than replacing it.
        this.lastMove = Move.Movement.Type.JUMP;
        this.jumping = false;
    }

    /**
     * True if there is nothing to be pushed to backlog.
     */
    public boolean isEmpty() {
        // Collected walk points count too, since getMoves flushes them.
        return this.moves.isEmpty() && this.walkPositions.isEmpty();
    }

    /**
     * @return the backlog, clears the internal state to start a new backlog.
     */
    public List<Move.Movement> getMoves() {
        // Pending walk points are flushed before the copy is made.
        packWalkPoints();
        List<Move.Movement> result = new ArrayList<Move.Movement>(this.moves);
        this.moves.clear();
        // Without this, a fall right after the fetch would try to remove from an empty list.
        this.lastMove = null; // reset
        return result;
    }

    /**
     * Resets backlog and current state. Can be used if user state is forcibly
     * changed.
     */
    public void reset() {
        this.moves.clear();
        this.walkPositions.clear();
        this.lastMove = null; // reset
        this.jumping = false;
        this.lastWalkStep = Util3D.Step.NONE;
        this.lastMedium = null;
    }
}
