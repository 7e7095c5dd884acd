/*
 * A Swing view for playing Roshambo against one other user. Each Roshambo.Move gets a button, and
 * a click disables them all, appends a TurnPanel showing the local move and calls player.makeMove
 * on a background thread. turnCompleted then fills both moves into that latest TurnPanel, updates
 * both scores, and either re-enables the buttons and animates the turn result or marks the game
 * complete once a score reaches options.completesAt. The resign button, exposed through
 * getButtons, resigns in the background and swaps itself for the holder's close button, while
 * gameCompleted disables the controls and shows a status message chosen by the completion's
 * subtype.
 */
package raft.karga.gui.swing.game;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import raft.karga.core.Games;
import raft.karga.core.Logger;
import raft.karga.core.Util;
import raft.karga.gui.swing.GameHolderPanel;
import raft.karga.gui.swing.Swing;
import raft.karga.net.Game;
import raft.karga.net.game.Roshambo;
import raft.karga.world.KConfig;

public class RoshamboPanel extends AbstractGamePanel {

    private static final boolean ENABLE = true;
    private static final boolean DISABLE = false;
    private static final Icon EMPTY_ICON = new ImageIcon(
            RoshamboPanel.class.getResource("/images/games/roshambo/empty.png"));
    /**
     * The three icon maps are filled once per Move in the static block and wrapped as
     * unmodifiable.
     */
    private static final Map<Roshambo.Move, Icon> ICONS;
    private static final Map<Roshambo.Move, Icon> DISABLED_ICONS;
    private static final Map<Roshambo.Move, Icon> SMALL_ICONS;
    private final Logger logger = Logger.getLogger();
    private final ResourceBundle resources = ResourceBundle.getBundle(
            "raft.karga.gui.swing.game.res.RRoshamboPanel", KConfig.locale);
    private final String user;
    private final String owner;
    private final String partner;
    /**
     * Whichever of owner and partner is not the local user, named in the waiting message.
     */
    private final String otherUser;
    private final Roshambo.Player player;
    private final Roshambo.Options options;
    private final Set<Swing.Button> buttons = new HashSet<>();
    private final Swing.Panel historyPanel = new Swing.Panel();
    private final Swing.Button resignButton = new Swing.Button(
            resources.getString("RESIGN_BUTTON"), Swing.BUTTON_COLOR);
    /**
     * The panel for the turn in progress; each move click replaces it, and turnCompleted writes
     * the opponent's move into it, so a move click must come before each turnCompleted.
     */
    private TurnPanel turnPanel;

    static {
        Map<Roshambo.Move, Icon> tmpIcons = new Util.SafeMap<>();
        Map<Roshambo.Move, Icon> tmpDisabledIcons = new Util.SafeMap<>();
        Map<Roshambo.Move, Icon> tmpSmallIcons = new Util.SafeMap<>();
        for (Roshambo.Move move : Roshambo.Move.values()) {
            // Locale.ENGLISH keeps the lowercase icon name independent of the default locale; it
            // names the normal icon, an "_off" variant for the disabled state, and a 32 by 32
            // scaled copy for the history.
            String iconName = move.toString().toLowerCase(Locale.ENGLISH);
            ImageIcon icon = new ImageIcon(
                    RoshamboPanel.class.getResource("/images/games/roshambo/" + iconName + ".png"));
            ImageIcon disabledIcon = new ImageIcon(
                    RoshamboPanel.class.getResource("/images/games/roshambo/" + iconName + "_off.png"));
            ImageIcon smallIcon = new ImageIcon(
                    icon.getImage().getScaledInstance(32, 32, Image.SCALE_SMOOTH));

            tmpIcons.put(move, icon);
            tmpDisabledIcons.put(move, disabledIcon);
            tmpSmallIcons.put(move, smallIcon);
        }
        ICONS = Collections.unmodifiableMap(tmpIcons);
        DISABLED_ICONS = Collections.unmodifiableMap(tmpDisabledIcons);
        SMALL_ICONS = Collections.unmodifiableMap(tmpSmallIcons);
    }

    public RoshamboPanel(GameHolderPanel gamePanel, String user, String owner,
            String partner, Roshambo.Player player, Roshambo.Options options) {
        super(gamePanel);
        this.user = user;
        // For example, with user and owner both "a" and partner "b", otherUser becomes "b"; any
        // user who is not the owner sees the owner as the other user.
        this.otherUser = user.equals(owner) ? partner : owner;
        this.owner = owner;
        this.partner = partner;
        this.player = player;
        this.options = options;

        setLayout(new BorderLayout());
        // One grid column per move, so the buttons follow the order of Move.values().
        Swing.Panel buttonsPanel = new Swing.Panel(new GridLayout(1, Roshambo.Move.values().length));
        for (Roshambo.Move move : Roshambo.Move.values()) {
            buttonsPanel.add(createMoveButton(move));
        }
        add(buttonsPanel, BorderLayout.NORTH);

        Swing.Panel centerPanel = new Swing.Panel(new BorderLayout());
        centerPanel.add(new Swing.Label(resources.getString("HISTORY_LABEL"),
                Swing.LIGHT_TEXT_COLOR, SwingConstants.CENTER), BorderLayout.NORTH);
        historyPanel.setLayout(new BoxLayout(historyPanel, BoxLayout.Y_AXIS));
        // Vertical glue ahead of the turn panels pushes the history toward the bottom of the box.
        historyPanel.add(Box.createVerticalGlue());
        Swing.ScrollPane historyScrollPane = new Swing.ScrollPane(historyPanel);
        centerPanel.add(historyScrollPane, BorderLayout.CENTER);
        add(centerPanel, BorderLayout.CENTER);
        gamePanel.setTitle(resources.getString("TITLE"));
        gamePanel.setStatus(resources.getString("MAKE_MOVE"));

        // resignAction is declared below, but field initializers run before the constructor body,
        // so it is already set here.
        resignButton.addActionListener(resignAction);
    }
    private final Action resignAction = new AbstractAction() {

        @Override
        public void actionPerformed(ActionEvent e) {
            // Move buttons and the resign button are disabled before the background call so the
            // user cannot act again while resigning.
            enableButtons(DISABLE);
            resignButton.setEnabled(false);
            gamePanel.runInBackground(new Runnable() {

                @Override
                public void run() {
                    try {
                        player.resign();
                        // The background runnable is off the event thread, so the button changes
                        // are handed back through invokeLater.
                        SwingUtilities.invokeLater(new Runnable() {

                            @Override
                            public void run() {
                                resignButton.setVisible(false);
                                gamePanel.showCloseButton(true);
                            }
                        });
                    } catch (Exception e) {
                        logger.warning(e);
                        gamePanel.showError(e);
                    }
                }
            });
        }
    };

    @Override
    public List<Swing.Button> getButtons() {
        // The holder receives only the resign button; the move buttons stay inside this panel.
        return Arrays.asList(resignButton);
    }

    private Swing.Button createMoveButton(final Roshambo.Move move) {
        // The label is empty because the icon alone identifies the move; the disabled icon shows
        // whenever enableButtons turns the buttons off.
        Swing.Button button = new Swing.Button("", Swing.BUTTON_COLOR);
        button.setIcon(ICONS.get(move));
        button.setDisabledIcon(DISABLED_ICONS.get(move));
        buttons.add(button);

        button.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent event) {
                // Buttons stay disabled until turnCompleted decides whether another move is
                // allowed.
                enableButtons(DISABLE);
                gamePanel.setStatus(MessageFormat.format(
                        resources.getString("WAITING_OPPONENT_PATTERN"), otherUser));
                turnPanel = new TurnPanel();
                turnPanel.setUserMove(move);
                historyPanel.add(turnPanel);
                historyPanel.revalidate();
                // Scrolling to the bottom-right corner of the preferred size brings the newly
                // added turn into view.
                Dimension size = historyPanel.getPreferredSize();
                historyPanel.scrollRectToVisible(
                        new Rectangle(size.width, size.height, 0, 0));
                gamePanel.runInBackground(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // The move call runs through the holder's background runner; a failure
                            // is logged and shown, and the buttons stay disabled.
                            player.makeMove(move);
                        } catch (Exception e) {
                            logger.warning(e);
                            gamePanel.showError(e);
                        }
                    }
                });
            }
        });
        return button;
    }

    private void enableButtons(boolean enable) {
        for (Swing.Button button : buttons) {
            button.setEnabled(enable);
        }
    }

    @Override
    public void turnCompleted(Game.TurnCompleted turnCompleted) {
        // The cast assumes the holder passes only Roshambo turn results to this panel.
        Roshambo.TurnCompleted turn = (Roshambo.TurnCompleted) turnCompleted;
        gamePanel.showScore(owner, turn.ownerScore);
        gamePanel.showScore(partner, turn.partnerScore);
        turnPanel.ownerLabel.setIcon(SMALL_ICONS.get(turn.ownerMove));
        turnPanel.partnerLabel.setIcon(SMALL_ICONS.get(turn.partnerMove));
        // The game ends when either side reaches the target: with completesAt 3, scores of 3 and 1
        // complete it, while 2 and 2 do not.
        boolean completed = turn.ownerScore >= options.completesAt || turn.partnerScore >= options.completesAt;

        // move buttons stay disabled once the game is completed
        enableButtons(!completed);

        gamePanel.setStatus(completed
                ? resources.getString("GAME_COMPLETED")
                : resources.getString("MAKE_MOVE"));

        if (completed) {
            gamePanel.showCloseButton(true);
        } else {
            // Score is read from the owner's side, so WIN animates the owner, LOST animates the
            // partner, and a draw animates with no winner.
            Games.Score score = turn.ownerMove.score(turn.partnerMove);
            switch (score) {
                case DRAW:
                    gamePanel.animateTurn(true, null);
                    break;
                case WIN:
                    gamePanel.animateTurn(false, owner);
                    break;
                case LOST:
                    gamePanel.animateTurn(false, partner);
                    break;
                default:
                    logger.warning("score {0}", score);
            }
        }
    }

    @Override
    public void gameCompleted(Game.GameCompleted completed) {
        // Completion can arrive from a resignation or exit as well as from scoring, so the
        // controls are turned off here regardless of what turnCompleted did.
        enableButtons(DISABLE);
        resignButton.setVisible(false);

        // The subtype picks the message pattern: resignation and exit name who left as well as the
        // winner, and any other completion gets the plain completed text.
        if (completed instanceof Roshambo.GameEnded) {
            Roshambo.GameEnded gameCompleted = (Roshambo.GameEnded) completed;
            gamePanel.setStatus(MessageFormat.format(
                    resources.getString("GAME_ENDED_PATTERN"), gameCompleted.winner));
        } else if (completed instanceof Roshambo.OneResigned) {
            Roshambo.OneResigned oneResigned = (Roshambo.OneResigned) completed;
            gamePanel.setStatus(MessageFormat.format(
                    resources.getString("ONE_RESIGNED_PATTERN"),
                    oneResigned.resigner, completed.winner));
        } else if (completed instanceof Roshambo.OneExited) {
            Roshambo.OneExited oneExited = (Roshambo.OneExited) completed;
            gamePanel.setStatus(MessageFormat.format(
                    resources.getString("ONE_EXITED_PATTERN"),
                    oneExited.exiter, completed.winner));
        } else {
            gamePanel.setStatus(resources.getString("GAME_COMPLETED"));
        }
    }

    /**
     * One history row holding both players' moves, with the local user's move always on the left.
     */
    private class TurnPanel extends Swing.Panel {

        private final Swing.Label ownerLabel = new Swing.Label(EMPTY_ICON);
        private final Swing.Label partnerLabel = new Swing.Label(EMPTY_ICON);

        private TurnPanel() {
            super();
            setLayout(new GridLayout(1, 2));
            // The maximum width of three icon widths keeps the row from stretching across the box
            // layout, and its height is one icon.
            setMaximumSize(new Dimension(EMPTY_ICON.getIconWidth() * 3, EMPTY_ICON.getIconHeight()));

            if (user.equals(owner)) {
                add(ownerLabel);
                add(partnerLabel);
            } else {
                add(partnerLabel);
                add(ownerLabel);
            }
        }

        /**
         * Shows the local move at once on the local user's side, before the opponent's move
         * arrives with turnCompleted.
         */
        private void setUserMove(Roshambo.Move move) {
            if (user.equals(owner)) {
                ownerLabel.setIcon(SMALL_ICONS.get(move));
            } else {
                partnerLabel.setIcon(SMALL_ICONS.get(move));
            }
        }
    }
}
