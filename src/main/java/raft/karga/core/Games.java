package raft.karga.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * common helpers for games: turn tracking, score tables and game exceptions.
 */
public class Games
{

    public static enum Score
    {
        WIN, DRAW, LOST;
    }//end enum

    public static class TurnHolder<T>
    {

        public static boolean STRICT_TURN = true;
        public static boolean ARBITRARY_TURN = false;

        public final boolean strictTurn;

        private final Set<String> playerNames;
        private final List<String> playOrder;
        private final Map<String, T> moves;

        public TurnHolder(List<String> playerNames, boolean strictTurn)
        {

            // put rejects a key that is already present with DuplicateElementException, which
            // makeMove turns into a turn error.
            moves = new Util.SafeMap<String, T>();

            this.strictTurn = strictTurn;
            // the order is kept only for strict turns, and it follows the order of the given list.
            this.playOrder = strictTurn ? new ArrayList<String>(playerNames) : null;

            this.playerNames = Collections.unmodifiableSet(new Util.SafeSet<String>(playerNames));
        }// end TurnHolder

        public boolean makeMove(String playerName, T t) throws GameException
        {

            checkPlayerExist(playerName);

            if (strictTurn)
            {
                // every player listed earlier must already have moved this turn; with order A,B,C,
                // C may move only after A and B, while A may move at any time.
                int order = playOrder.indexOf(playerName);
                for (int i = 0; i < order; i++)
                {
                    String otherPlayer = playOrder.get(i);
                    if (!moves.containsKey(otherPlayer))
                    {
                        throw new NotPlayersTurnException(playerName);
                    }//end if
                }//end i
            }//end if

            // at this point, either this move is the first, or all previous players have done their turn

            try
            {
                // a second move by the same player in one turn ends up as NotPlayersTurnException.
                moves.put(playerName, t);
            }//end try
            catch (Util.DuplicateElementException de)
            {
                // player already played
                throw new NotPlayersTurnException(playerName);
            }//end catch

            // return true if all players made their move for this turn; so we need to call newTurn()
            return moves.size() == playerNames.size();
        }// end makeMove

        public T getMove(String playerName)
        {
            return moves.get(playerName);
        }// end getMove

        public void newTurn()
        {
            moves.clear();
        }// end newTurn

        private void checkPlayerExist(String playerName)
        {
            if (!playerNames.contains(playerName))
            {
                // unchecked, unlike the GameException types, so callers of makeMove do not have to
                // declare it.
                throw new NoSuchElementException(playerName);
            }//end if
        }// end checkPlayerExist
    }// end TurnHolder

    public static class ScoreTable
    {
        public final int completesAt;
        private final Map<String, Integer> scores;

        /**
         * completesAt must be at least 1, and a repeated player name makes construction fail;
         * every player starts at 0.
         */
        public ScoreTable(Collection<String> playerNames, int completesAt) throws GameException
        {
            scores = new HashMap<String, Integer>();
            if (completesAt <= 0)
            {
                throw new IllegalGameOptionException("completesAt: " + completesAt);
            }//end if
            this.completesAt = completesAt;
            for (String player : playerNames)
            {
                if (scores.put(player, 0) != null)
                {
                    throw new Util.DuplicateElementException(player);
                }//end if
            }//end for
        }//end ScoreTable

        public int getScore(String playerName)
        {
            checkPlayerExist(playerName);
            // unboxing cannot fail here, because checkPlayerExist has already confirmed the key.
            return scores.get(playerName);
        }//end getScore

        public boolean addToScore(String playerName)
        {
            return addToScore(playerName, 1);
        }//end addToScore

        /**
         * amount is not checked, so a negative value lowers the score; with completesAt 3, a score
         * of 2 plus 1 gives 3 and returns true.
         */
        public boolean addToScore(String playerName, int amount)
        {
            int score = getScore(playerName);
            score += amount;
            scores.put(playerName, score);
            return score >= completesAt;
        }//end addToScore

        private void checkPlayerExist(String playerName)
        {
            if (!scores.containsKey(playerName))
            {
                throw new NoSuchElementException(playerName);
            }//end if
        }// end checkPlayerExist
    }//end ScoreTable

    /**
     * game-package - specific subtype of exception
     */
    public static class GameException extends Exception
    {
        private static final long serialVersionUID = 1L;
        public GameException()
        {
        }// end GameException

        public GameException(String message)
        {
            super(message);
        }// end GameException
    }// end class

    /**
     * game options of a game have illegal setup
     */
    public static class IllegalGameOptionException extends GameException
    {
        private static final long serialVersionUID = 1L;
        public IllegalGameOptionException()
        {
        }// end IllegalGameOptionException

        public IllegalGameOptionException(String message)
        {
            super(message);
        }// end IllegalGameOptionException
    }// end class

    /**
     * state of game does not permit wanted behaviour
     */
    public static class IllegalGameStateException extends GameException
    {
        private static final long serialVersionUID = 1L;
        public IllegalGameStateException()
        {
        }// end IllegalGameStateException

        public IllegalGameStateException(String message)
        {
            super(message);
        }// end IllegalGameStateException
    }// end class

    /**
     * a player tries to make a move when it is not its turn
     */
    public static class NotPlayersTurnException extends IllegalGameStateException
    {
        /**
         * a subtype of IllegalGameStateException, so catching that type also covers turn errors.
         */
        private static final long serialVersionUID = 1L;
        public NotPlayersTurnException()
        {
        }// end NotPlayersTurnException

        public NotPlayersTurnException(String message)
        {
            super(message);
        }// end NotPlayersTurnException
    }// end class

}
