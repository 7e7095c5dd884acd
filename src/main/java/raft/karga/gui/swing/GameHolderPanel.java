package raft.karga.gui.swing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.SwingConstants;
import javax.swing.Timer;

import raft.karga.core.User;
import raft.karga.core.Util;
import raft.karga.gui.swing.game.AbstractGamePanel;
import raft.karga.gui.swing.game.RoshamboPanel;
import raft.karga.net.Act;
import raft.karga.net.Game;
import raft.karga.net.Login;
import raft.karga.net.Logout;
import raft.karga.net.Move;
import raft.karga.net.game.Roshambo;
import raft.karga.world.KConfig;

/**
 * Holds the game the user plays: a title, a status line, the two players' scores, the game's own
 * panel and buttons, and a Close button that shows once the game is over. It opens when the user
 * starts a game and hands that game's turn and completion events to the game panel.
 */
public class GameHolderPanel extends Swing.ListenerAlphaPanel {

	private static final long serialVersionUID = 1L;

	private final ResourceBundle resources = ResourceBundle.getBundle("raft.karga.gui.swing.res.RGameHolderPanel", KConfig.locale);
	private final Desktop desktop;

	private final Swing.Label titleLabel = new Swing.Label(" ", Swing.TITLE_COLOR, SwingConstants.CENTER);
	private final Swing.Label statusLabel = new Swing.Label(" ", Swing.LABEL_COLOR, SwingConstants.CENTER);
	private final Swing.Panel scoresPanel = new Swing.Panel(new GridLayout(1, 2));
	private final Swing.Panel centerPanel = new Swing.Panel(new BorderLayout());
	private final Swing.Panel buttonsPanel = new Swing.Panel();
	private final Swing.Button closeButton = new Swing.Button(resources.getString("CLOSE_BUTTON"), Swing.BUTTON_COLOR);

	/**
	 * score label of each player, by user name
	 */
	private Map<String, Swing.Label> scoreLabels = new Util.SafeMap<String, Swing.Label>();

	private User user;
	private AbstractGamePanel gamePanel;
	private String gameId;

	public GameHolderPanel(final Desktop desktop) {
		this.desktop = desktop;
		desktop.getPostMan().addConnectionListener(this);
		desktop.getPostMan().addUserMoveListener(this);
		desktop.getPostMan().addUserActListener(this);
		desktop.getPostMan().addGameListener(this);

		Swing.Panel contentPane = new Swing.Panel(new BorderLayout());
		Swing.Panel topPanel = new Swing.Panel(new GridLayout(3, 1));
		topPanel.add(titleLabel);
		topPanel.add(statusLabel);
		topPanel.add(scoresPanel);
		contentPane.add(topPanel, BorderLayout.NORTH);
		contentPane.add(centerPanel, BorderLayout.CENTER);
		contentPane.add(buttonsPanel, BorderLayout.SOUTH);
		super.setContentPane(contentPane);

		closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		});
		super.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentHidden(ComponentEvent e) {
				desktop.focusWorld();
			}
		});
	}

	public void setTitle(String title) {
		titleLabel.setText(title);
	}

	public void setStatus(String status) {
		statusLabel.setText(status);
	}

	public void runInBackground(Runnable runnable) {
		desktop.runInBackground(runnable);
	}

	public void showError(Throwable t) {
		desktop.showError(t);
	}

	public void showCloseButton(boolean show) {
		closeButton.setVisible(show);
	}

	public void showScore(String user, int score) {
		scoreLabels.get(user).setText(user + ": " + score);
	}

	/**
	 * Blinks the winner's score, or both scores for a draw.
	 */
	public void animateTurn(boolean draw, String winner) {
		final List<Swing.Label> labels = new ArrayList<Swing.Label>();
		if (draw)
			labels.addAll(scoreLabels.values());
		else
			labels.add(scoreLabels.get(winner));

		Timer timer = new Timer(150, new ActionListener() {
			int ticks = 0;
			public void actionPerformed(ActionEvent e) {
				ticks++;
				// six ticks: three times on and off, ending in the normal color
				Color color = (ticks % 2 == 1) ? Swing.WARNING_COLOR : Swing.LIGHT_TEXT_COLOR;
				for (Swing.Label label : labels)
					label.setForeground(color);
				if (ticks == 6)
					((Timer) e.getSource()).stop();
			}
		});
		timer.start();
	}

	@Override
	public void userStartedGame(Act.UserStartedGame userStartedGame) {
		String owner = userStartedGame.owner;
		// partners leave out this user, so the owner's partner is the one other player
		String partner = user.name.equals(owner) ? userStartedGame.partners.iterator().next() : user.name;
		String otherUser = user.name.equals(owner) ? partner : owner;

		gameId = userStartedGame.action.actionId;

		// this user's score on the left, like the game's history rows
		scoreLabels = new Util.SafeMap<String, Swing.Label>();
		scoresPanel.removeAll();
		for (String player : new String[] {user.name, otherUser}) {
			Swing.Label label = new Swing.Label(player + ": 0", Swing.LIGHT_TEXT_COLOR, SwingConstants.CENTER);
			scoreLabels.put(player, label);
			scoresPanel.add(label);
		}

		// the game panel sets the title and status
		gamePanel = new RoshamboPanel(this, user.name, owner, partner,
				(Roshambo.Player) userStartedGame.player, (Roshambo.Options) userStartedGame.options);
		centerPanel.removeAll();
		centerPanel.add(gamePanel, BorderLayout.CENTER);

		buttonsPanel.removeAll();
		for (Swing.Button button : gamePanel.getButtons())
			buttonsPanel.add(button);
		buttonsPanel.add(closeButton);
		showCloseButton(false);

		revalidate();
		repaint();
		desktop.showGamePanel();
	}

	@Override
	public void turnCompleted(Game.TurnCompleted turnCompleted) {
		if (gamePanel != null && turnCompleted.gameId.equals(gameId))
			gamePanel.turnCompleted(turnCompleted);
	}

	@Override
	public void gameCompleted(Game.GameCompleted gameCompleted) {
		if (gamePanel != null && gameCompleted.gameId.equals(gameId)) {
			gamePanel.gameCompleted(gameCompleted);
			// also when the other player resigned or left
			showCloseButton(true);
		}
	}

	@Override
	public void login(Login login) {
		user = login.user;
	}

	@Override
	public void logout(Logout logout) {
		connectionClosed();
	}

	@Override
	public void connectionClosed() {
		super.setVisible(false);
	}

	@Override
	public void userChangedNode(Move.UserChangedNode userChangedNode) {
		connectionClosed();
	}

	@Override
	public void userTeleported(Move.UserTeleported userTeleported) {
		if (userTeleported.sameNode)
			return;
		connectionClosed();
	}

	@Override
	public String toString() {
		return "GameHolderPanel";
	}
}
