/*
 * Drives an avatar's animation frame by frame. Each movement Step maps to a Cycle, a small state
 * machine over Interval segments whose cursor moves by elapsed seconds divided by the animation's
 * period. While the same step keeps being requested, Animater loops that step's cycle. When a
 * different step arrives, or getNext(seconds) is called alone, the running cycle first plays its
 * completion path back to a rest pose, and the new cycle starts only after that path ends.
 * Animater's lastMovement and lastFrame record which cycle is active and what was shown last, and
 * Step.NONE means idle.
 */
package raft.karga.world;

import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

import raft.karga.core.Util3D.Step;

/**
 * Utility class to facilitate avatar's animations.
 */
public class Animater {

    /**
     * Named segments of the animation cycles. Each constant's name() is both the key used to look
     * up its animation in AvatarInfo and the sequence name in the returned Frame, so renaming a
     * constant changes which animation it plays. STAND_RTOP to LTOP_STAND are used by both walk
     * cycles, and the JUMPFALL constants from JUMPFALL_FALLING on are used by both JumpFall and
     * FallDown.
     */
    private enum Interval {
        STAND_RTOP,
        STAND_LTOP,
        RTOP_STAND,
        LTOP_STAND,

        WALK_RAHEAD_LTOP,
        WALK_LAHEAD_RTOP,
        WALK_RTOP_RAHEAD,
        WALK_LTOP_LAHEAD,

        BWD_RTOP_RBEHIND,           // backward transitions
        BWD_LTOP_LBEHIND,
        BWD_RBEHIND_LTOP,
        BWD_LBEHIND_RTOP,

        RUN_STAND_RTOP,             // run transitions
        RUN_STAND_LTOP,
        RUN_RAHEAD_LTOP,
        RUN_LAHEAD_RTOP,
        RUN_RTOP_RAHEAD,
        RUN_LTOP_LAHEAD,
        RUN_RTOP_STAND,
        RUN_LTOP_STAND,

        STRAFE_STAND_RTOP,          // strafe right transitions
        STRAFE_RTOP_LTOP,
        STRAFE_LTOP_STAND,

        STRAFE_STAND_LTOP,          // strafe left transitions
        STRAFE_LTOP_RTOP,
        STRAFE_RTOP_STAND,

        TURN_STAND_FEETOPEN,         // turn transitions
        TURN_FEETOPEN_STAND,

        JUMPUP_STAND_SPRING,        // jumpup transitions
        JUMPUP_SPRING_TOP,
        JUMPUP_TOP,

        JUMPFALL_TOP_FALLING,       // jumpfall transitions
        JUMPFALL_FALLING,
        JUMPFALL_FALLING_SPRING,
        JUMPFALL_SPRING_STAND,

        FALLDOWN_STAND_FALLING
    }

    /**
     * Frame shown while idle before any movement and, for every cycle except JumpUp, on the call
     * that finishes a completion path; it is shared and its fields are final.
     */
    private final static Frame DEFAULT_FRAME = new Frame("walk", 0);


    /**
     * One Cycle per Step, filled in the constructor; Step.NONE has no entry, so every lookup
     * happens only after the step has been checked against NONE. Each cycle keeps its own interval
     * and segment cursors, so its state survives between uses of the same step.
     */
    private final Map<Step, Cycle> cycles = new EnumMap<>(Step.class);

    /**
     * Step whose cycle is looping or completing; NONE means idle and is the value hasNext tests.
     */
    private Step lastMovement = Step.NONE;
    /**
     * Frame returned by the last call, handed back unchanged while idle so the avatar holds its
     * final pose.
     */
    private Frame lastFrame = DEFAULT_FRAME;


    /**
     * @param avatarInfo AvatarInfo
     */
    public Animater(AvatarInfo avatarInfo) {
        // TURN_LEFT and TURN_RIGHT each get their own Turn instance, and since they are different
        // steps, switching from one to the other completes the first turn before the second
        // starts.
        cycles.put(Step.FORWARD, new WalkForward(avatarInfo));
        cycles.put(Step.BACKWARD, new WalkBackward(avatarInfo));
        cycles.put(Step.FAST_FORWARD, new Run(avatarInfo));
        cycles.put(Step.LEFT, new StrafeLeft(avatarInfo));
        cycles.put(Step.RIGHT, new StrafeRight(avatarInfo));
        cycles.put(Step.TURN_LEFT, new Turn(avatarInfo));
        cycles.put(Step.TURN_RIGHT, new Turn(avatarInfo));
        cycles.put(Step.JUMP_UP, new JumpUp(avatarInfo));
        cycles.put(Step.JUMP_FALL, new JumpFall(avatarInfo));
        cycles.put(Step.FALL_DOWN, new FallDown(avatarInfo));
    }


    /**
     * @return true if the animation is not terminated
     */
    public boolean hasNext() {
        // Stays true on the call that returns a cycle's last frame and turns false only on the
        // following completing call, when getNextFrameForComplete returns null and reset runs.
        return lastMovement != Step.NONE;
    }


    /**
     * Gets the next animation frame following the previous movement step.
     *
     * Gives the next animation frame to approach the stand position progressively.
     * The process terminates when stand position is reached and can not be extended.
     *
     * @param seconds time delta time
     * @return animation frame to portray to approach the stand position if available
     */
    public Frame getNext(float seconds) {
        // Idle: there is nothing to complete, so the last pose is repeated.
        if (lastMovement == Step.NONE) {
            return lastFrame;
        }
        Cycle cycle = cycles.get(lastMovement);
        // Advances the active cycle along its completion path; null means the cycle had already
        // finished or was at rest, so there is nothing more to play.
        Frame result = cycle.getNextFrameForComplete(seconds);
        if (result == null) {
            // Goes idle and keeps showing the frame from the previous call, which for a finished
            // path is the cycle's last frame.
            reset();
            result = lastFrame;
        } else {
            lastFrame = result;
        }
        return lastFrame;
    }


    /**
     * Gets the next animation frame following a movement step.
     *
     * Gives the next frame according to the move type and the previous.
     *
     * If the movement is the same as the last one, simply get the next frame otherwise
     * let the previous movement step completed and follow the new one.
     *
     * If the previous movement is not terminated, get the next completing frame and then
     * follow the specified movement.
     *
     * @param movement Move
     * @param seconds time delta time
     * @return current animation frame to portray if available
     */
    public Frame getNext(Step movement, float seconds) {
        // NONE has no cycle in the map and would make the animater look idle, so it is rejected;
        // completing without a new step goes through getNext(float) instead.
        if (movement == Step.NONE) {
            throw new IllegalArgumentException("movement: " + movement);
        }
        // Starting from idle: reset puts the cycle at its first interval with completed set, then
        // the loop call clears completed and advances from there.
        if (lastMovement == Step.NONE) {
            lastMovement = movement;
            Cycle cycle = cycles.get(movement);
            cycle.reset();
            lastFrame = cycle.getNextFrameForLoop(seconds);
            return lastFrame;
        }
        // Same step as before: keep looping, and the cycle itself wraps its cursor from interval
        // to interval.
        if (lastMovement == movement) {
            Cycle cycle = cycles.get(movement);
            lastFrame = cycle.getNextFrameForLoop(seconds);
            return lastFrame;
        }
        // Different step: these seconds are spent completing the old cycle, not starting the new
        // one. For example, going from FORWARD to LEFT mid-stride keeps returning walk frames
        // toward the stand pose until the walk cycle is done.
        Frame completeFrame = getNext(seconds);
        // The old cycle had already finished, so getNext(float) has gone idle and the recursive
        // call starts the new step through the idle branch in this same call.
        if (!hasNext()) {
            reset();
            return getNext(movement, seconds);
        } else {
            lastFrame = completeFrame;
        }
        return lastFrame;
    }

    /**
     * resets the current animation
     */
    public void reset() {
        // Only the step is cleared; each cycle keeps its interval and completed flag, and
        // lastFrame is kept for getNext(float) to return while idle.
        lastMovement = Step.NONE;
    }


    /** animation data */
    public static final class Frame {
        /** animation sequence name */
        public final String sequence;

        /** animation sequence cursor */
        public final float index;

        /**
         * Private, so frames come only from this class: the default frame, the cycles' loop and
         * completion frames, and JumpUp's last frame.
         */
        private Frame(String sequence, float index) {
            this.sequence = sequence;
            this.index = index;
        }

        @Override
        public String toString() {
            return "Frame (" + sequence + "): " + index;
        }
    }


    /** internal struct for animation frames sequencer */
    private final static class Segment {
        /**
         * Cursor units per second: a segment of period p runs from 0 to 1 in p seconds, e.g.
         * period 0.5 gives 2 per second, so 0.1 s moves the cursor by 0.2.
         */
        private final float incrementPerSecond;

        /**
         * Position in the segment, 0 at its start and 1 at its end; the cycles carry overflow past
         * 1 or below 0 into the next segment rather than clamping it.
         */
        private float animIndex = 0;

        /**
         * Reversible segments are rewound toward 0 during completion instead of being played
         * forward; the flag comes from the owning cycle's reversibleIntervals set.
         */
        private boolean reversible = false;

        private Segment(float period, boolean reversible) {
            incrementPerSecond = 1 / period;
            this.reversible = reversible;
        }

        /**
         * Moves the cursor forward by the elapsed time and returns it, possibly past 1 for the
         * caller to wrap.
         */
        private float getNextIndex(float seconds) {
            animIndex += incrementPerSecond * seconds;
            return animIndex;
        }

        /**
         * Moves the cursor backward; a result below 0 is what getNextFrameForComplete treats as
         * leaving the segment.
         */
        private float getPreviousIndex(float seconds) {
            animIndex -= incrementPerSecond * seconds;
            return animIndex;
        }

        private void reset() {
            animIndex = 0;
        }

        /**
         * Starts the segment at a carried-over offset instead of 0, so time left over from the
         * previous segment is not lost.
         */
        private void reset(float index) {
            animIndex = index;
        }
    }


    /** cycle for various animations, giving next frames */
    private static abstract class Cycle {

        /**
         * Current interval: null before the first loop call and after a completion path has run
         * past its last interval.
         */
        Interval interval = null;

        /**
         * True when nothing needs completing: at construction, after reset, and after a completion
         * path ends; each loop call clears it.
         */
        boolean completed = true;

        /**
         * One segment per interval, filled by each subclass's constructor; every interval its
         * transition methods can return needs an entry here.
         */
        final Map<Interval, Segment> segments = new EnumMap<>(Interval.class);


        /**
         * Next interval while the step keeps being requested; looping always plays forward.
         */
        abstract Interval getNextIntervalForLoop(Interval interval);

        /**
         * Next interval on the way to rest, or null when the current interval is the last one to
         * play.
         */
        abstract Interval getNextIntervalForComplete(Interval interval);

        /**
         * Frame returned on the call that finishes a completion path.
         */
        abstract Frame getLastFrame();

        abstract Interval getFirstInterval();

        abstract String getAnimationName(Interval interval);


        /**
         * Puts the cycle at its starting interval and marks it completed, so a completion call
         * before any loop call returns null.
         */
        final void reset() {
            interval = getFirstInterval();
            completed = true;
        }


        /**
         * Gets the next frame for Interval looping.
         * @param seconds time delta time
         * @return next Frame
         */
        final Frame getNextFrameForLoop(float seconds) {
            // Runs only on first use after construction or after a finished path nulled the
            // interval; Animater's idle start calls reset first, so for it the interval is already
            // set.
            if (interval == null) {
                interval = getFirstInterval();
                segments.get(interval).reset();
            }
            // From here on the cycle has to be completed before Animater lets another step start.
            completed = false;
            Segment segment = segments.get(interval);
            float animIndex = segment.getNextIndex(seconds);
            // Wraps across as many intervals as the elapsed time spans, carrying the excess.
            // Example: cursor 0.9 plus 0.3 gives 1.2, so this interval resets to 0 and the next
            // starts at 0.2. The excess is carried as a fraction, not rescaled to the next
            // interval's period.
            while (animIndex >= 1) {
                segment.reset();
                interval = getNextIntervalForLoop(interval);
                animIndex = animIndex - 1;
                segment = segments.get(interval);
                segment.reset(animIndex);
            }
            String animName = getAnimationName(interval);
            return new Frame(animName, animIndex);
        }


        /**
         * Gets the next Frame for Interval which needs to be completed.
         * @return next Frame or null if complete
         */
        final Frame getNextFrameForComplete(float seconds) {
            // Nothing to complete: the cycle is at rest, or its path has already finished.
            if (completed || interval == null) {
                return null;
            }
            float animIndex;
            Segment segment = segments.get(interval);
            // Reversible interval: rewind it, and each time the cursor drops below 0, move on to
            // the next completion interval.
            if (segment.reversible) {
                animIndex = segment.getPreviousIndex(seconds);
                // Example: cursor 0.1 rewound by 0.3 gives -0.2. A reversible next interval then
                // starts at 0.8 and keeps rewinding, while a forward-played one starts at 0.2,
                // mirroring the overshoot. A null next interval ends the loop with the path
                // finished.
                while (animIndex < 0 && interval != null) {
                    segment.reset();
                    interval = getNextIntervalForComplete(interval);
                    if (interval != null) {
                        segment = segments.get(interval);
                        if (segment.reversible) {
                            animIndex = animIndex + 1;
                        } else {
                            animIndex = -animIndex;
                        }
                        segment.reset(animIndex);
                    }
                }
            } else {
                // Forward interval: play it to 1 and carry the excess into the next completion
                // interval, as the loop path does.
                animIndex = segment.getNextIndex(seconds);
                while (animIndex >= 1 && interval != null) {
                    segment.reset();
                    interval = getNextIntervalForComplete(interval);
                    if (interval != null) {
                        segment = segments.get(interval);
                        animIndex = animIndex - 1;
                        segment.reset(animIndex);
                    }
                }
            }
            // The path ran past its last interval: mark completed so the next call returns null,
            // and show this cycle's rest frame now.
            if (interval == null) {
                completed = true;
                return getLastFrame();
            }
            String animName = getAnimationName(interval);
            return new Frame(animName, animIndex);
        }
    }


    /**
     * Forward walk that loops STAND_RTOP, then WALK_RTOP_RAHEAD, WALK_RAHEAD_LTOP,
     * WALK_LTOP_LAHEAD, WALK_LAHEAD_RTOP and back to WALK_RTOP_RAHEAD. During completion the
     * reversible intervals are rewound and the others played on, ending in RTOP_STAND or
     * LTOP_STAND. For example, interrupted in WALK_RTOP_RAHEAD, it rewinds that interval and then
     * plays RTOP_STAND to its end.
     */
    private static final class WalkForward extends Cycle {
        /**
         * Intervals rewound during completion; all the others play forward to their end.
         */
        static final Set<Interval> reversibleIntervals = Collections.unmodifiableSet(EnumSet.of(
                Interval.STAND_RTOP, Interval.STAND_LTOP,
                Interval.WALK_RTOP_RAHEAD, Interval.WALK_LTOP_LAHEAD
        ));
        WalkForward(AvatarInfo avatarInfo) {
            initSegment(avatarInfo, Interval.STAND_RTOP);
            initSegment(avatarInfo, Interval.STAND_LTOP);
            initSegment(avatarInfo, Interval.WALK_RAHEAD_LTOP);
            initSegment(avatarInfo, Interval.WALK_LAHEAD_RTOP);
            initSegment(avatarInfo, Interval.WALK_RTOP_RAHEAD);
            initSegment(avatarInfo, Interval.WALK_LTOP_LAHEAD);
            initSegment(avatarInfo, Interval.RTOP_STAND);
            initSegment(avatarInfo, Interval.LTOP_STAND);
        }
        /**
         * Builds one segment per interval, taking its speed from the period of the animation whose
         * name is the interval's constant name in avatarInfo.animations.
         */
        void initSegment(AvatarInfo avatarInfo, Interval interval) {
            String animName = getAnimationName(interval);
            AvatarInfo.Animation animation = avatarInfo.animations.get(animName);
            boolean reversible = reversibleIntervals.contains(interval);
            Segment segment = new Segment(animation.period, reversible);
            segments.put(interval, segment);
        }
        @Override
        Frame getLastFrame() {
            return DEFAULT_FRAME;
        }
        @Override
        String getAnimationName(Interval interval) {
            return String.valueOf(interval);
        }
        @Override
        Interval getFirstInterval() {
            return Interval.STAND_RTOP;
        }
        @Override
        Interval getNextIntervalForLoop(Interval interval) {
            switch (interval) {
                case STAND_RTOP: return Interval.WALK_RTOP_RAHEAD;
                case STAND_LTOP: return Interval.WALK_LTOP_LAHEAD;
                case WALK_RTOP_RAHEAD: return Interval.WALK_RAHEAD_LTOP;
                case WALK_LTOP_LAHEAD: return Interval.WALK_LAHEAD_RTOP;
                case WALK_RAHEAD_LTOP: return Interval.WALK_LTOP_LAHEAD;
                case WALK_LAHEAD_RTOP: return Interval.WALK_RTOP_RAHEAD;
                case RTOP_STAND: return Interval.STAND_RTOP;
                case LTOP_STAND: return Interval.STAND_LTOP;
                default:
                    throw new AssertionError("interval: " + interval);
            }
        }
        @Override
        Interval getNextIntervalForComplete(Interval interval) {
            switch (interval) {
                case STAND_RTOP: return null;
                case STAND_LTOP: return null;
                case WALK_RTOP_RAHEAD: return Interval.RTOP_STAND;
                case WALK_LTOP_LAHEAD: return Interval.LTOP_STAND;
                case WALK_RAHEAD_LTOP: return Interval.LTOP_STAND;
                case WALK_LAHEAD_RTOP: return Interval.RTOP_STAND;
                case RTOP_STAND: return null;
                case LTOP_STAND: return null;
                default:
                    throw new AssertionError("interval: " + interval);
            }
        }
    }


    /**
     * Backward walk that starts on STAND_LTOP, unlike the forward walk, and loops
     * BWD_LTOP_LBEHIND, BWD_LBEHIND_RTOP, BWD_RTOP_RBEHIND, BWD_RBEHIND_LTOP. It uses the same
     * stand animations as WalkForward but keeps its own segments, so the two cycles' cursors are
     * independent.
     */
    private static final class WalkBackward extends Cycle {
        static final Set<Interval> reversibleIntervals = Collections.unmodifiableSet(EnumSet.of(
                Interval.STAND_RTOP, Interval.STAND_LTOP,
                Interval.BWD_RTOP_RBEHIND, Interval.BWD_LTOP_LBEHIND
        ));
        WalkBackward(AvatarInfo avatarInfo) {
            initSegment(avatarInfo, Interval.STAND_RTOP);
            initSegment(avatarInfo, Interval.STAND_LTOP);
            initSegment(avatarInfo, Interval.BWD_RTOP_RBEHIND);
            initSegment(avatarInfo, Interval.BWD_LTOP_LBEHIND);
            initSegment(avatarInfo, Interval.BWD_RBEHIND_LTOP);
            initSegment(avatarInfo, Interval.BWD_LBEHIND_RTOP);
            initSegment(avatarInfo, Interval.RTOP_STAND);
            initSegment(avatarInfo, Interval.LTOP_STAND);
        }
        void initSegment(AvatarInfo avatarInfo, Interval interval) {
            String animName = getAnimationName(interval);
            AvatarInfo.Animation animation = avatarInfo.animations.get(animName);
            boolean reversible = reversibleIntervals.contains(interval);
            Segment segment = new Segment(animation.period, reversible);
            segments.put(interval, segment);
        }
        @Override
        Frame getLastFrame() {
            return DEFAULT_FRAME;
        }
        @Override
        String getAnimationName(Interval interval) {
            return String.valueOf(interval);
        }
        @Override
        Interval getFirstInterval() {
            return Interval.STAND_LTOP;
        }
        @Override
        Interval getNextIntervalForLoop(Interval interval) {
            switch (interval) {
                case STAND_RTOP: return Interval.BWD_RTOP_RBEHIND;
                case STAND_LTOP: return Interval.BWD_LTOP_LBEHIND;
                case RTOP_STAND: return Interval.STAND_RTOP;
                case LTOP_STAND: return Interval.STAND_LTOP;
                case BWD_RTOP_RBEHIND: return Interval.BWD_RBEHIND_LTOP;
                case BWD_LTOP_LBEHIND: return Interval.BWD_LBEHIND_RTOP;
                case BWD_RBEHIND_LTOP: return Interval.BWD_LTOP_LBEHIND;
                case BWD_LBEHIND_RTOP: return Interval.BWD_RTOP_RBEHIND;
                default:
                    throw new AssertionError("interval: " + interval);
            }
        }
        @Override
        Interval getNextIntervalForComplete(Interval interval) {
            switch (interval) {
                case STAND_RTOP: return null;
                case STAND_LTOP: return null;
                case RTOP_STAND: return null;
                case LTOP_STAND: return null;
                case BWD_RTOP_RBEHIND: return Interval.RTOP_STAND;
                case BWD_LTOP_LBEHIND: return Interval.LTOP_STAND;
                case BWD_RBEHIND_LTOP: return Interval.LTOP_STAND;
                case BWD_LBEHIND_RTOP: return Interval.RTOP_STAND;
                default:
                    throw new AssertionError("interval: " + interval);
            }
        }
    }


    /**
     * Right strafe, a three-interval ring from stand back to stand. Completion rewinds
     * STRAFE_STAND_RTOP, or plays STRAFE_RTOP_LTOP and STRAFE_LTOP_STAND forward, so every path
     * ends at stand.
     */
    private static final class StrafeRight extends Cycle {
        static final Set<Interval> reversibleIntervals = Collections.unmodifiableSet(EnumSet.of(
                Interval.STRAFE_STAND_RTOP
        ));
        StrafeRight(AvatarInfo avatarInfo) {
            initSegment(avatarInfo, Interval.STRAFE_STAND_RTOP);
            initSegment(avatarInfo, Interval.STRAFE_RTOP_LTOP);
            initSegment(avatarInfo, Interval.STRAFE_LTOP_STAND);
        }
        void initSegment(AvatarInfo avatarInfo, Interval interval) {
            String animName = getAnimationName(interval);
            AvatarInfo.Animation animation = avatarInfo.animations.get(animName);
            boolean reversible = reversibleIntervals.contains(interval);
            Segment segment = new Segment(animation.period, reversible);
            segments.put(interval, segment);
        }
        @Override
        Frame getLastFrame() {
            return DEFAULT_FRAME;
        }
        @Override
        String getAnimationName(Interval interval) {
            return String.valueOf(interval);
        }
        @Override
        Interval getFirstInterval() {
            return Interval.STRAFE_STAND_RTOP;
        }
        @Override
        Interval getNextIntervalForLoop(Interval interval) {
            switch (interval) {
                case STRAFE_STAND_RTOP: return Interval.STRAFE_RTOP_LTOP;
                case STRAFE_RTOP_LTOP: return Interval.STRAFE_LTOP_STAND;
                // Looping passes back through the stand pose every third interval.
                case STRAFE_LTOP_STAND: return Interval.STRAFE_STAND_RTOP;
                default:
                    throw new AssertionError("interval: " + interval);
            }
        }
        @Override
        Interval getNextIntervalForComplete(Interval interval) {
            switch (interval) {
                case STRAFE_STAND_RTOP: return null;
                case STRAFE_RTOP_LTOP: return Interval.STRAFE_LTOP_STAND;
                case STRAFE_LTOP_STAND: return null;
                default:
                    throw new AssertionError("interval: " + interval);
            }
        }
    }


    /**
     * Mirror of StrafeRight, with the LTOP and RTOP sides swapped.
     */
    private static final class StrafeLeft extends Cycle {
        static final Set<Interval> reversibleIntervals = Collections.unmodifiableSet(EnumSet.of(
                Interval.STRAFE_STAND_LTOP
        ));
        StrafeLeft(AvatarInfo avatarInfo) {
            initSegment(avatarInfo, Interval.STRAFE_STAND_LTOP);
            initSegment(avatarInfo, Interval.STRAFE_LTOP_RTOP);
            initSegment(avatarInfo, Interval.STRAFE_RTOP_STAND);
        }
        void initSegment(AvatarInfo avatarInfo, Interval interval) {
            String animName = getAnimationName(interval);
            AvatarInfo.Animation animation = avatarInfo.animations.get(animName);
            boolean reversible = reversibleIntervals.contains(interval);
            Segment segment = new Segment(animation.period, reversible);
            segments.put(interval, segment);
        }
        @Override
        Frame getLastFrame() {
            return DEFAULT_FRAME;
        }
        @Override
        String getAnimationName(Interval interval) {
            return String.valueOf(interval);
        }
        @Override
        Interval getFirstInterval() {
            return Interval.STRAFE_STAND_LTOP;
        }
        @Override
        Interval getNextIntervalForLoop(Interval interval) {
            switch (interval) {
                case STRAFE_STAND_LTOP: return Interval.STRAFE_LTOP_RTOP;
                case STRAFE_LTOP_RTOP: return Interval.STRAFE_RTOP_STAND;
                case STRAFE_RTOP_STAND: return Interval.STRAFE_STAND_LTOP;
                default:
                    throw new AssertionError("interval: " + interval);
            }
        }
        @Override
        Interval getNextIntervalForComplete(Interval interval) {
            switch (interval) {
                case STRAFE_STAND_LTOP: return null;
                case STRAFE_LTOP_RTOP: return Interval.STRAFE_RTOP_STAND;
                case STRAFE_RTOP_STAND: return null;
                default:
                    throw new AssertionError("interval: " + interval);
            }
        }
    }


    /**
     * Turn that alternates TURN_STAND_FEETOPEN and TURN_FEETOPEN_STAND. Completion rewinds the
     * first interval or plays the second to its end, and either way the path then finishes.
     */
    private static final class Turn extends Cycle {
        static final Set<Interval> reversibleIntervals = Collections.unmodifiableSet(EnumSet.of(
                Interval.TURN_STAND_FEETOPEN
        ));
        Turn(AvatarInfo avatarInfo) {
            initSegment(avatarInfo, Interval.TURN_STAND_FEETOPEN);
            initSegment(avatarInfo, Interval.TURN_FEETOPEN_STAND);
        }
        void initSegment(AvatarInfo avatarInfo, Interval interval) {
            String animName = getAnimationName(interval);
            AvatarInfo.Animation animation = avatarInfo.animations.get(animName);
            boolean reversible = reversibleIntervals.contains(interval);
            Segment segment = new Segment(animation.period, reversible);
            segments.put(interval, segment);
        }
        @Override
        Frame getLastFrame() {
            return DEFAULT_FRAME;
        }
        @Override
        String getAnimationName(Interval interval) {
            return String.valueOf(interval);
        }
        @Override
        Interval getFirstInterval() {
            return Interval.TURN_STAND_FEETOPEN;
        }
        @Override
        Interval getNextIntervalForLoop(Interval interval) {
            switch (interval) {
                case TURN_STAND_FEETOPEN: return Interval.TURN_FEETOPEN_STAND;
                case TURN_FEETOPEN_STAND: return Interval.TURN_STAND_FEETOPEN;
                default:
                    throw new AssertionError("interval: " + interval);
            }
        }
        @Override
        Interval getNextIntervalForComplete(Interval interval) {
            switch (interval) {
                case TURN_STAND_FEETOPEN: return null;
                case TURN_FEETOPEN_STAND: return null;
                default:
                    throw new AssertionError("interval: " + interval);
            }
        }
    }


    /**
     * Same structure as WalkForward with the RUN_ intervals. It starts on RUN_STAND_RTOP, and
     * RUN_RTOP_STAND or RUN_LTOP_STAND is where completion ends.
     */
    private static final class Run extends Cycle {
        static final Set<Interval> reversibleIntervals = Collections.unmodifiableSet(EnumSet.of(
                Interval.RUN_STAND_RTOP, Interval.RUN_STAND_LTOP,
                Interval.RUN_RTOP_RAHEAD, Interval.RUN_LTOP_LAHEAD
        ));
        Run(AvatarInfo avatarInfo) {
            initSegment(avatarInfo, Interval.RUN_STAND_RTOP);
            initSegment(avatarInfo, Interval.RUN_STAND_LTOP);
            initSegment(avatarInfo, Interval.RUN_RAHEAD_LTOP);
            initSegment(avatarInfo, Interval.RUN_LAHEAD_RTOP);
            initSegment(avatarInfo, Interval.RUN_RTOP_RAHEAD);
            initSegment(avatarInfo, Interval.RUN_LTOP_LAHEAD);
            initSegment(avatarInfo, Interval.RUN_RTOP_STAND);
            initSegment(avatarInfo, Interval.RUN_LTOP_STAND);
        }
        void initSegment(AvatarInfo avatarInfo, Interval interval) {
            String animName = getAnimationName(interval);
            AvatarInfo.Animation animation = avatarInfo.animations.get(animName);
            boolean reversible = reversibleIntervals.contains(interval);
            Segment segment = new Segment(animation.period, reversible);
            segments.put(interval, segment);
        }
        @Override
        Frame getLastFrame() {
            return DEFAULT_FRAME;
        }
        @Override
        String getAnimationName(Interval interval) {
            return String.valueOf(interval);
        }
        @Override
        Interval getFirstInterval() {
            return Interval.RUN_STAND_RTOP;
        }
        @Override
        Interval getNextIntervalForLoop(Interval interval) {
            switch (interval) {
                case RUN_STAND_RTOP: return Interval.RUN_RTOP_RAHEAD;
                case RUN_STAND_LTOP: return Interval.RUN_LTOP_LAHEAD;
                case RUN_RTOP_RAHEAD: return Interval.RUN_RAHEAD_LTOP;
                case RUN_LTOP_LAHEAD: return Interval.RUN_LAHEAD_RTOP;
                case RUN_RAHEAD_LTOP: return Interval.RUN_LTOP_LAHEAD;
                case RUN_LAHEAD_RTOP: return Interval.RUN_RTOP_RAHEAD;
                case RUN_RTOP_STAND: return Interval.RUN_STAND_RTOP;
                case RUN_LTOP_STAND: return Interval.RUN_STAND_LTOP;
                default:
                    throw new AssertionError("interval: " + interval);
            }
        }
        @Override
        Interval getNextIntervalForComplete(Interval interval) {
            switch (interval) {
                case RUN_STAND_RTOP: return null;
                case RUN_STAND_LTOP: return null;
                case RUN_RTOP_RAHEAD: return Interval.RUN_RTOP_STAND;
                case RUN_LTOP_LAHEAD: return Interval.RUN_LTOP_STAND;
                case RUN_RAHEAD_LTOP: return Interval.RUN_LTOP_STAND;
                case RUN_LAHEAD_RTOP: return Interval.RUN_RTOP_STAND;
                case RUN_RTOP_STAND: return null;
                case RUN_LTOP_STAND: return null;
                default:
                    throw new AssertionError("interval: " + interval);
            }
        }
    }


    /**
     * Jump up: plays JUMPUP_STAND_SPRING and JUMPUP_SPRING_TOP once, then loops JUMPUP_TOP onto
     * itself for as long as the step is requested.
     */
    private static final class JumpUp extends Cycle {
        static final Set<Interval> reversibleIntervals = Collections.unmodifiableSet(EnumSet.of(
                Interval.JUMPUP_STAND_SPRING
        ));
        JumpUp(AvatarInfo avatarInfo) {
            initSegment(avatarInfo, Interval.JUMPUP_STAND_SPRING);
            initSegment(avatarInfo, Interval.JUMPUP_SPRING_TOP);
            initSegment(avatarInfo, Interval.JUMPUP_TOP);
        }
        void initSegment(AvatarInfo avatarInfo, Interval interval) {
            String animName = getAnimationName(interval);
            AvatarInfo.Animation animation = avatarInfo.animations.get(animName);
            boolean reversible = reversibleIntervals.contains(interval);
            Segment segment = new Segment(animation.period, reversible);
            segments.put(interval, segment);
        }
        @Override
        Frame getLastFrame() {
            // Unlike the other cycles, a finished completion shows the top pose at cursor 1 rather
            // than the default frame.
            return new Frame(getAnimationName(Interval.JUMPUP_TOP), 1);
        }
        @Override
        String getAnimationName(Interval interval) {
            return String.valueOf(interval);
        }
        @Override
        Interval getFirstInterval() {
            return Interval.JUMPUP_STAND_SPRING;
        }
        @Override
        Interval getNextIntervalForLoop(Interval interval) {
            switch (interval) {
                case JUMPUP_STAND_SPRING: return Interval.JUMPUP_SPRING_TOP;
                case JUMPUP_SPRING_TOP: return Interval.JUMPUP_TOP;
                // Holding the top: each time the cursor passes 1, this interval restarts with the
                // carried excess.
                case JUMPUP_TOP: return Interval.JUMPUP_TOP;
                default:
                    throw new AssertionError("interval: " + interval);
            }
        }
        @Override
        Interval getNextIntervalForComplete(Interval interval) {
            switch (interval) {
                case JUMPUP_STAND_SPRING: return null;
                case JUMPUP_SPRING_TOP: return null;
                case JUMPUP_TOP: return null;
                default:
                    throw new AssertionError("interval: " + interval);
            }
        }
    }


    /**
     * Fall after a jump: plays JUMPFALL_TOP_FALLING once and then repeats JUMPFALL_FALLING;
     * completion plays on through JUMPFALL_FALLING_SPRING and JUMPFALL_SPRING_STAND. The
     * reversible set is empty, so completion always moves forward.
     */
    private static final class JumpFall extends Cycle {
        static final Set<Interval> reversibleIntervals = Collections.unmodifiableSet(EnumSet.noneOf(Interval.class));
        JumpFall(AvatarInfo avatarInfo) {
            initSegment(avatarInfo, Interval.JUMPFALL_TOP_FALLING);
            initSegment(avatarInfo, Interval.JUMPFALL_FALLING);
            initSegment(avatarInfo, Interval.JUMPFALL_FALLING_SPRING);
            initSegment(avatarInfo, Interval.JUMPFALL_SPRING_STAND);
        }
        void initSegment(AvatarInfo avatarInfo, Interval interval) {
            String animName = getAnimationName(interval);
            AvatarInfo.Animation animation = avatarInfo.animations.get(animName);
            boolean reversible = reversibleIntervals.contains(interval);
            Segment segment = new Segment(animation.period, reversible);
            segments.put(interval, segment);
        }
        @Override
        Frame getLastFrame() {
            return DEFAULT_FRAME;
        }
        @Override
        String getAnimationName(Interval interval) {
            return String.valueOf(interval);
        }
        @Override
        Interval getFirstInterval() {
            return Interval.JUMPFALL_TOP_FALLING;
        }
        @Override
        Interval getNextIntervalForLoop(Interval interval) {
            switch (interval) {
                case JUMPFALL_TOP_FALLING: return Interval.JUMPFALL_FALLING;
                case JUMPFALL_FALLING: return Interval.JUMPFALL_FALLING;
                // Looping from a landing interval returns to JUMPFALL_FALLING, so requesting the
                // step again mid-landing goes back to the fall.
                case JUMPFALL_FALLING_SPRING: return Interval.JUMPFALL_FALLING;
                case JUMPFALL_SPRING_STAND: return Interval.JUMPFALL_FALLING;
                default:
                    throw new AssertionError("interval: " + interval);
            }
        }
        @Override
        Interval getNextIntervalForComplete(Interval interval) {
            switch (interval) {
                case JUMPFALL_TOP_FALLING: return Interval.JUMPFALL_FALLING_SPRING;
                case JUMPFALL_FALLING: return Interval.JUMPFALL_FALLING_SPRING;
                case JUMPFALL_FALLING_SPRING: return Interval.JUMPFALL_SPRING_STAND;
                case JUMPFALL_SPRING_STAND: return null;
                default:
                    throw new AssertionError("interval: " + interval);
            }
        }
    }


    /**
     * Fall from standing: like JumpFall but entered through FALLDOWN_STAND_FALLING, which
     * completion rewinds if the fall has not yet got past it.
     */
    private static final class FallDown extends Cycle {
        static final Set<Interval> reversibleIntervals = Collections.unmodifiableSet(EnumSet.of(
                Interval.FALLDOWN_STAND_FALLING
        ));
        FallDown(AvatarInfo avatarInfo) {
            initSegment(avatarInfo, Interval.FALLDOWN_STAND_FALLING);
            // Uses JumpFall's interval names, so both cycles play the same falling and landing
            // animations, each with its own segments.
            initSegment(avatarInfo, Interval.JUMPFALL_FALLING);
            initSegment(avatarInfo, Interval.JUMPFALL_FALLING_SPRING);
            initSegment(avatarInfo, Interval.JUMPFALL_SPRING_STAND);
        }
        void initSegment(AvatarInfo avatarInfo, Interval interval) {
            String animName = getAnimationName(interval);
            AvatarInfo.Animation animation = avatarInfo.animations.get(animName);
            boolean reversible = reversibleIntervals.contains(interval);
            Segment segment = new Segment(animation.period, reversible);
            segments.put(interval, segment);
        }
        @Override
        Frame getLastFrame() {
            return DEFAULT_FRAME;
        }
        @Override
        String getAnimationName(Interval interval) {
            return String.valueOf(interval);
        }
        @Override
        Interval getFirstInterval() {
            return Interval.FALLDOWN_STAND_FALLING;
        }
        @Override
        Interval getNextIntervalForLoop(Interval interval) {
            switch (interval) {
                case JUMPFALL_FALLING: return Interval.JUMPFALL_FALLING;
                case JUMPFALL_FALLING_SPRING: return Interval.JUMPFALL_FALLING;
                case JUMPFALL_SPRING_STAND: return Interval.JUMPFALL_FALLING;
                case FALLDOWN_STAND_FALLING: return Interval.JUMPFALL_FALLING;
                default:
                    throw new AssertionError("interval: " + interval);
            }
        }
        @Override
        Interval getNextIntervalForComplete(Interval interval) {
            switch (interval) {
                case JUMPFALL_FALLING: return Interval.JUMPFALL_FALLING_SPRING;
                case JUMPFALL_FALLING_SPRING: return Interval.JUMPFALL_SPRING_STAND;
                case JUMPFALL_SPRING_STAND: return null;
                // The rewound start ends at the stand pose, so nothing follows it.
                case FALLDOWN_STAND_FALLING: return null;
                default:
                    throw new AssertionError("interval: " + interval);
            }
        }
    }
}
