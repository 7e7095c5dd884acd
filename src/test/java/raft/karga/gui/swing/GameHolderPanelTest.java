package raft.karga.gui.swing;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static raft.karga.Clients.answer;
import static raft.karga.Clients.await;
import static raft.karga.Clients.button;
import static raft.karga.Clients.enter;
import static raft.karga.Clients.find;
import static raft.karga.Clients.guest;
import static raft.karga.Clients.label;
import static raft.karga.Clients.pictured;
import static raft.karga.Clients.press;
import static raft.karga.Clients.shown;
import static raft.karga.Clients.suggest;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import raft.karga.Clients;
import raft.karga.core.User;
import raft.karga.gui.swing.game.RoshamboPanel;

/**
 * The roshambo game: suggested and accepted like any action, it opens the game panel of both
 * players, who play it there.
 */
class GameHolderPanelTest {
	
	/**
	 * Each turn reaches both players' panels with the scores; at three wins both read the winner,
	 * and the game is over for both.
	 */
	@Test
	void gamePlayedToTheWinner() throws Exception {
		final Desktop partner = guest("partner", User.Sex.FEMALE), desktop = guest("owner", User.Sex.MALE);
		final GameHolderPanel[] panels = start(desktop, partner);
		final String owner = desktop.getUser().name, winner = partner.getUser().name;
		for (int turn = 1; turn <= 3; turn++) {
			move(desktop, "rock");
			move(partner, "paper");
			for (GameHolderPanel panel : panels) {
				final int score = turn;
				await("the scores of turn " + turn, () -> label(panel, winner + ": " + score)
						&& label(panel, owner + ": 0"));
			}
		}
		for (GameHolderPanel panel : panels) {
			await("the winner", () -> label(panel, winner + " won") && button(panel, "close") != null);
		}
		await("the game over for both", () -> !desktop.getUser().isPlayingGame()
				&& !partner.getUser().isPlayingGame());
	}
	
	/**
	 * A resignation ends the game for both, the other player winning; only Close is left.
	 */
	@Test
	void resignationEndsGame() throws Exception {
		final Desktop partner = guest("partner", User.Sex.FEMALE), desktop = guest("owner", User.Sex.MALE);
		final GameHolderPanel[] panels = start(desktop, partner);
		final String resigner = desktop.getUser().name, winner = partner.getUser().name;
		press(panels[0], "resign");
		for (GameHolderPanel panel : panels) {
			await("the resignation", () -> label(panel, resigner + " resigned, " + winner + " won")
					&& button(panel, "close") != null);
			assertNull(button(panel, "resign"));
		}
		await("the game over for both", () -> !desktop.getUser().isPlayingGame()
				&& !partner.getUser().isPlayingGame());
	}
	
	@AfterEach
	void close() {
		Clients.closeAll();
	}
	
	/**
	 * The user suggests roshambo to the partner, who accepts it.
	 * 
	 * @return the game panels of the user and the partner, both showing the game
	 */
	private static GameHolderPanel[] start(Desktop desktop, Desktop partner) throws Exception {
		enter(partner, desktop);
		suggest(desktop, partner, "to play roshambo");
		press(answer(partner, desktop.getUser().name + " suggests to play roshambo"), "accept");
		GameHolderPanel[] panels = {shown(desktop, GameHolderPanel.class), shown(partner, GameHolderPanel.class)};
		for (GameHolderPanel panel : panels)
			assertNotNull(find(panel, RoshamboPanel.class));
		return panels;
	}
	
	/**
	 * The player presses the move's button, the one with its picture.
	 */
	private static void move(Desktop desktop, String move) throws Exception {
		final RoshamboPanel panel = find(desktop, RoshamboPanel.class);
		await("the " + move + " button enabled", () -> pictured(panel, "/" + move + ".png").isEnabled());
		SwingUtilities.invokeAndWait(() -> pictured(panel, "/" + move + ".png").doClick());
	}
}
