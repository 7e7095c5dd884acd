package raft.karga.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.NoSuchElementException;

import org.junit.jupiter.api.Test;

import raft.karga.net.game.Roshambo;

/**
 * The rules a roshambo game is played by: its turns and which move wins.
 */
class GamesTest {
	
	/**
	 * A turn is complete once every player has moved; until the next turn a player moves only
	 * once, and one not in the game never.
	 */
	@Test
	void everyPlayerMovesOnceATurn() throws Exception {
		Games.TurnHolder<Roshambo.Move> turns = new Games.TurnHolder<Roshambo.Move>(Arrays.asList("ann", "bob"),
				Games.TurnHolder.ARBITRARY_TURN);
		assertFalse(turns.makeMove("bob", Roshambo.Move.ROCK));
		assertThrows(Games.NotPlayersTurnException.class, () -> turns.makeMove("bob", Roshambo.Move.PAPER));
		assertThrows(NoSuchElementException.class, () -> turns.makeMove("cem", Roshambo.Move.PAPER));
		assertTrue(turns.makeMove("ann", Roshambo.Move.SCISSORS));
		assertEquals(Roshambo.Move.ROCK, turns.getMove("bob"));
		
		turns.newTurn();
		assertFalse(turns.makeMove("bob", Roshambo.Move.PAPER));
	}
	
	/**
	 * Rock beats scissors, scissors paper and paper rock, each from either side; equal moves
	 * draw.
	 */
	@Test
	void roshamboMovesScored() {
		Roshambo.Move[][] wins = {{Roshambo.Move.ROCK, Roshambo.Move.SCISSORS},
				{Roshambo.Move.SCISSORS, Roshambo.Move.PAPER}, {Roshambo.Move.PAPER, Roshambo.Move.ROCK}};
		for (Roshambo.Move[] win : wins) {
			assertEquals(Games.Score.WIN, win[0].score(win[1]));
			assertEquals(Games.Score.LOST, win[1].score(win[0]));
			assertEquals(Games.Score.DRAW, win[0].score(win[0]));
		}
	}
}
