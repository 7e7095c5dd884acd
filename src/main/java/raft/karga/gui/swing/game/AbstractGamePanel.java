/*
 * Base for the game views held by a GameHolderPanel: subclasses receive turn and completion events
 * and may offer extra buttons.
 */
package raft.karga.gui.swing.game;

import java.util.ArrayList;
import java.util.List;

import raft.karga.gui.swing.GameHolderPanel;
import raft.karga.gui.swing.Swing;
import raft.karga.net.Game;

public abstract class AbstractGamePanel extends Swing.Panel {

    private static final long serialVersionUID = 1L;
    protected final GameHolderPanel gamePanel;

    public AbstractGamePanel(GameHolderPanel gamePanel) {
        super();
        this.gamePanel = gamePanel;
    }

    public abstract void turnCompleted(Game.TurnCompleted turn);

    public abstract void gameCompleted(Game.GameCompleted completed);

    /**
     * Returns a fresh empty list by default; subclasses override it to supply their own buttons.
     */
    public List<Swing.Button> getButtons() {
        return new ArrayList<>();
    }
}
