/*
 * Defines the rock-paper-scissors game as nested types. There is an options class and a player
 * interface that receives moves. The Move enum scores one move against another. Event classes
 * report a finished turn with both moves and both scores, or a game that ended normally, by
 * resignation, or because a player exited.
 */
package raft.karga.net.game;

import java.io.Serializable;

import raft.karga.core.Games;
import raft.karga.net.Game;

public class Roshambo
{
    public static class Options extends Game.Options implements Serializable
    {
        private static final long serialVersionUID = 1L;
        public Options(int roundsAt) { super(roundsAt); }
    }

    public static interface Player extends Game.Player
    {
        public void makeMove(Move move) throws Exception;
    }

    public static enum Move
    {
        ROCK,
        PAPER,
        SCISSORS;
        /**
         * Scores this move against other from the difference of their ordinals, so it depends on
         * the declaration order ROCK, PAPER, SCISSORS. A difference of 1 or -2 is a win: PAPER(1)
         * minus ROCK(0) is 1, and ROCK(0) minus SCISSORS(2) is -2. A difference of -1 or 2 is a
         * loss, and 0 is a draw. Reordering the constants changes every result, and other must not
         * be null.
         */
        public Games.Score score(Move other)
        {
            int result = ordinal() - other.ordinal();
            switch (result)
            {
            case -2:
            case 1: return Games.Score.WIN;
            case -1:
            case 2: return Games.Score.LOST;
            case 0: return Games.Score.DRAW;
            }
            // With three constants the difference stays within -2..2, so this is reached only if
            // constants are added.
            throw new AssertionError(result);
        }
    }

    /**
     * Event for one finished turn. It carries both players' moves and scores along with the turn
     * id passed to the parent.
     */
    public static class TurnCompleted extends Game.TurnCompleted
    {
        private static final long serialVersionUID = 1L;
        public final Move ownerMove;
        public final Move partnerMove;
        public final int ownerScore;
        public final int partnerScore;

        public TurnCompleted(String turnId,
                             Move ownerMove,
                             Move partnerMove,
                             int ownerScore,
                             int partnerScore)
        {
            super(turnId);
            this.ownerMove = ownerMove;
            this.partnerMove = partnerMove;
            this.ownerScore = ownerScore;
            this.partnerScore = partnerScore;
        }

        /**
         * Prints, for example, "Roshambo.TurnCompleted ROCK-PAPER: 0-1".
         */
        @Override public String toString()
        {
            return "Roshambo.TurnCompleted " + ownerMove + "-" + partnerMove + ": " + ownerScore + "-" + partnerScore;
        }
    }

    public static class GameEnded extends Game.GameCompleted
    {
        private static final long serialVersionUID = 1L;
        public GameEnded(String gameId, String winner) { super(gameId, winner); }
    }

    /**
     * Records who resigned separately from the winner passed to the parent.
     */
    public static class OneResigned extends Game.GameCompleted
    {
        private static final long serialVersionUID = 1L;
        public final String resigner;
        public OneResigned(String gameId, String winner, String resigner)
        {
            super(gameId, winner);
            this.resigner = resigner;
        }
    }

    /**
     * Records who exited separately from the winner passed to the parent.
     */
    public static class OneExited extends Game.GameCompleted
    {
        private static final long serialVersionUID = 1L;
        public final String exiter;
        public OneExited(String gameId, String winner, String exiter)
        {
            super(gameId, winner);
            this.exiter = exiter;
        }
    }
}
