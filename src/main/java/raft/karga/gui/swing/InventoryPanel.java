/*
 * Shows a two-row status bar with the logged-in user's name and current region and node, plus a
 * marker while the user is invisible. Login stores the user and syncs the marker, and entering or
 * changing node rewrites the labels. The bar is hidden on a node change until the user appears
 * again, and also on logout or connection loss. setNode reads the stored user, so it depends on
 * login having run first.
 */
package raft.karga.gui.swing;

import java.awt.GridLayout;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

import raft.karga.core.Logger;
import raft.karga.core.Node;
import raft.karga.core.Region;
import raft.karga.core.User;
import raft.karga.net.Login;
import raft.karga.net.Logout;
import raft.karga.net.Move;
import raft.karga.world.KConfig;

public class InventoryPanel extends Swing.ListenerAlphaPanel {
    private final Logger logger = Logger.getLogger();
    private final Desktop desktop;
    private final ResourceBundle resources = ResourceBundle.getBundle(
            "raft.karga.gui.swing.res.RInventoryPanel", KConfig.locale);
    private User user;
    private Node node;
    private final Swing.Label userLabel = new Swing.Label(Swing.getEmptyString(75), Swing.TITLE_COLOR, 10);
    private final Swing.Label locationLabel = new Swing.Label("", Swing.LABEL_COLOR, 10);
    /**
     * This marker is hidden on connection loss and otherwise follows the user's visibility through
     * userChangedVisibility.
     */
    private final Swing.Label invisibleLabel = new Swing.Label(resources.getString("INVISIBLE_LABEL"), Swing.OFF_COLOR, 11);

    public InventoryPanel(Desktop desktop) {
        final JPanel contentPane = new Swing.Panel();
        // The first row holds the user label, with glue pushing the invisible marker to the right
        // edge; the second row holds the location.
        contentPane.setLayout(new GridLayout(2, 1));
        contentPane.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
        final Swing.Panel topPanel = new Swing.Panel();
        topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.X_AXIS));
        topPanel.add(userLabel);
        topPanel.add(Box.createHorizontalGlue());
        topPanel.add(invisibleLabel);
        contentPane.add(topPanel);
        contentPane.add(locationLabel);
        super.setContentPane(contentPane);
        // Not focusable, so clicking the bar does not take keyboard focus.
        setFocusable(false);
        this.desktop = desktop;
        desktop.getPostMan().addUserMoveListener(this);
        desktop.getPostMan().addConnectionListener(this);
        desktop.getPostMan().addVisibilityListener(this);
    }

    /**
     * Needs login to have set user first, because user.name is read here. usernamePattern gets the
     * name as {0}, and locationPattern gets the region name as {0} and the node name as {1}.
     */
    private void setNode(Node n) {
        Region region = n.getRegion();
        node = n;
        String userText = MessageFormat.format(resources.getString("usernamePattern"), user.name);
        userLabel.setText(userText);
        String locationText = MessageFormat.format(resources.getString("locationPattern"), region.getName(), node.getName());
        locationLabel.setText(locationText);
        logger.fine("set list model for nodes, registered listener");
    }

    @Override
    public void connectionClosed() {
        super.setVisible(false);
        invisibleLabel.setVisible(false);
    }

    @Override
    public void login(Login login) {
        this.user = login.user;
        // Syncs the marker with the user's visibility at login instead of waiting for a visibility
        // event.
        userChangedVisibility(user.isVisible());
    }

    @Override
    public void logout(Logout logout) {
        connectionClosed();
    }

    @Override
    public void userEntered(Move.UserEntered userEntered) {
        setNode(userEntered.entryNode);
    }

    @Override
    public void userAppeared(Move.UserAppeared userAppeared) {
        super.setVisible(true);
    }

    /**
     * The labels change at once, but the bar stays hidden until userAppeared shows it again for
     * the new node.
     */
    @Override
    public void userChangedNode(Move.UserChangedNode userChangedNode) {
        setNode(userChangedNode.to);
        super.setVisible(false);
    }

    @Override
    public void userChangedVisibility(boolean visible) {
        // The logic is inverted: the marker shows while the user is not visible.
        invisibleLabel.setVisible(!visible);
    }

    @Override
    public String toString() {
        return "InventoryPanel";
    }
}
