/*
 * Shows a two-row status bar with the logged-in user's name and current location, plus a marker
 * while the user is invisible. Login stores the user and syncs the marker, and moves rewrite the
 * labels through setNode. A public node shows region and node names, while a private room shows
 * either an own-room text or the owner's name. After a node change or a teleport to another node
 * the bar stays hidden until the user appears again. Teleports within the same node change
 * nothing, and logout or connection loss hide the bar.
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

public class LocationPanel extends Swing.ListenerAlphaPanel {
    private final Logger logger = Logger.getLogger();
    private final ResourceBundle resources = ResourceBundle.getBundle(
            "raft.karga.gui.swing.res.RLocationPanel", KConfig.locale);
    private User user;
    private final Swing.Label userLabel = new Swing.Label(Swing.getEmptyString(75), Swing.TITLE_COLOR, 10);
    private final Swing.Label locationLabel = new Swing.Label("", Swing.LABEL_COLOR, 10);
    /**
     * This marker is hidden on connection loss and otherwise follows the user's visibility through
     * userChangedVisibility.
     */
    private final Swing.Label invisibleLabel = new Swing.Label(resources.getString("INVISIBLE_LABEL"), Swing.OFF_COLOR, 11);

    public LocationPanel(Desktop desktop) {
        final JPanel contentPane = new Swing.Panel();
        // The first row holds the user label, with glue pushing the invisible marker to the right;
        // the second row holds the location text.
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
        setFocusable(false);
        desktop.getPostMan().addUserMoveListener(this);
        desktop.getPostMan().addConnectionListener(this);
        desktop.getPostMan().addVisibilityListener(this);
    }

    /**
     * Needs login to have set user first, because user.name is read for the username line and for
     * the owner check.
     */
    private void setNode(Node n) {
        Region region = n.getRegion();
        userLabel.setText(MessageFormat.format(resources.getString("usernamePattern"), user.name));
        if (n.isPrivate()) {
            // Ownership is decided by comparing the owner with the user's name. When they match,
            // the fixed OWN_PRIVATE_ROOM text appears; otherwise PRIVATE_ROOM_PATTERN gets the
            // owner as {0}.
            if (user.name.equals(n.getOwner())) {
                locationLabel.setText(resources.getString("OWN_PRIVATE_ROOM"));
            } else {
                locationLabel.setText(MessageFormat.format(resources.getString("PRIVATE_ROOM_PATTERN"), n.getOwner()));
            }
        } else {
            // For a public node, locationPattern gets the region name as {0} and the node name as
            // {1}.
            locationLabel.setText(MessageFormat.format(resources.getString("locationPattern"), region.getName(), n.getName()));
        }
        logger.fine("set node text");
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

    @Override
    public void userChangedNode(Move.UserChangedNode userChangedNode) {
        setNode(userChangedNode.to);
        // The labels change at once, but the bar stays hidden until userAppeared shows it for the
        // new node.
        super.setVisible(false);
    }

    @Override
    public void userTeleported(Move.UserTeleported userTeleported) {
        // A teleport within the same node changes no labels and leaves the bar visible, so no
        // userAppeared is needed to show it again.
        if (userTeleported.sameNode) return;
        setNode(userTeleported.to);
        super.setVisible(false);
    }

    @Override
    public void userChangedVisibility(boolean visible) {
        // The logic is inverted: the marker shows while the user is not visible.
        invisibleLabel.setVisible(!visible);
    }

    @Override
    public String toString() {
        return "LocationPanel";
    }
}
