/*
 * Shows a closable profile panel for one user in a read-only styled text pane, and hides it on
 * connection loss, on logout and on a move to another node. The panel registers with the desktop's
 * PostMan for connection and move events. login stores the logged-in user, and showUserInfo later
 * compares that user with the displayed one to decide whether wealth and hidden details appear.
 * The button, Enter and Escape all close through connectionClosed, and once the panel is hidden
 * the component listener hands focus back to the world view. Rendering failures are caught in
 * showUserInfo and replaced by the exception's stack trace.
 */
package raft.karga.gui.swing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.text.BadLocationException;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import raft.karga.core.Logger;
import raft.karga.core.User;
import raft.karga.core.UserInfo;
import raft.karga.core.Util;
import raft.karga.net.Login;
import raft.karga.net.Logout;
import raft.karga.net.Move;
import raft.karga.world.KConfig;

public class InfoPanel extends Swing.ListenerAlphaPanel {
    private final Logger logger = Logger.getLogger();
    private final Desktop desktop;
    /**
     * This bundle must stay declared above the buttons, because field initializers run in textual
     * order and the button labels read from it.
     */
    private final ResourceBundle resources = ResourceBundle.getBundle(
            "raft.karga.gui.swing.res.RInfoPanel", KConfig.locale);
    private final ColorPane colorPane = new ColorPane();
    private final Swing.Button closeButton = new Swing.Button(resources.getString("closeButton"), Swing.BUTTON_COLOR);
    private final Swing.Button beFriendButton = new Swing.Button(resources.getString("beFriendButton"), Swing.BUTTON_COLOR);
    /**
     * The logged-in user from the last login; it stays null until a login arrives.
     */
    private User user;

    public InfoPanel(Desktop desktop) {
        this.desktop = desktop;
        desktop.getPostMan().addConnectionListener(this);
        desktop.getPostMan().addUserMoveListener(this);
        final Swing.Panel contentPane = new Swing.Panel();
        contentPane.setLayout(new BorderLayout());
        final Swing.ScrollPane scrollPane = new Swing.ScrollPane(colorPane);
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        contentPane.add(scrollPane, BorderLayout.CENTER);
        final Swing.Panel pnButtons = new Swing.Panel();
        closeButton.setAlignmentX(Component.CENTER_ALIGNMENT);
        pnButtons.add(closeButton);
        pnButtons.add(beFriendButton);
        contentPane.add(pnButtons, BorderLayout.SOUTH);
        super.setContentPane(contentPane);
        // closeAction and beFriendAction are declared below the constructor, but as field
        // initializers they are already assigned before this body runs.
        closeButton.addActionListener(closeAction);
        beFriendButton.addActionListener(beFriendAction);
        // keys
        this.getActionMap().put("close", closeAction);
        // Enter and Escape typed anywhere inside the panel fire the same close action as the
        // button, because the bindings use WHEN_ANCESTOR_OF_FOCUSED_COMPONENT.
        this.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke('\n'), "close");
        this.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke((char) 27), "close");
        // This fires however the panel gets hidden, including by logout or a node change, so
        // keyboard focus goes back to the world view in each case.
        super.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentHidden(ComponentEvent e) {
                desktop.focusWorld();
            }
        });
    }

    private final Action closeAction = new AbstractAction() {
        @Override
        public void actionPerformed(ActionEvent actionEvent) {
            // Closing reuses the connection-loss path, which only hides the panel.
            connectionClosed();
        }
    };

    private final Action beFriendAction = new AbstractAction() {
        @Override
        public void actionPerformed(ActionEvent actionEvent) {
            desktop.showMessage("implement this !", KConfig.showMessagePeriod);
        }
    };

    /**
     * Hiding is the only teardown: the text stays in the pane until the next showUserInfo clears
     * it.
     */
    @Override
    public void connectionClosed() {
        super.setVisible(false);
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
    public void userChangedNode(Move.UserChangedNode userChangedNode) {
        connectionClosed();
    }

    /**
     * Hides the befriend button on every call and then renders. Any exception from rendering,
     * either a bad document offset or a runtime failure on the user data, is logged and the stack
     * trace is shown in place of the profile. This method does not make the panel visible.
     */
    public void showUserInfo(User user) {
        try {
            beFriendButton.setVisible(false);
            colorPane.showUserInfo(user);
        } catch (Exception e) {
            logger.warning("exception showing info for {0}, {1}", user, e);
            colorPane.showException(e);
        }
    }

    /**
     * A read-only styled text pane that renders a user's profile as coloured lines. It is reused
     * across calls, so every render starts by clearing the document.
     */
    class ColorPane extends Swing.TextPane {
        private final StyledDocument document;
        /**
         * These attribute sets are shared across renders. The foregrounds of header and color are
         * reset in every gender branch, so colours from an earlier profile do not carry over.
         */
        private final MutableAttributeSet regular = new SimpleAttributeSet();
        private final MutableAttributeSet header = new SimpleAttributeSet();
        private final MutableAttributeSet center = new SimpleAttributeSet();
        private final MutableAttributeSet color = new SimpleAttributeSet();
        /**
         * Formats birth and membership dates as day, full month name and year in the configured
         * locale.
         */
        private final DateFormat dateFormat = new SimpleDateFormat("dd MMMM yyyy", KConfig.locale);

        private ColorPane() {
            super(Color.RED);
            setEditable(false);
            this.document = getStyledDocument();
            StyleConstants.setAlignment(center, StyleConstants.ALIGN_CENTER);
            StyleConstants.setFontSize(header, 18);
            StyleConstants.setForeground(regular, Swing.LIGHT_TEXT_COLOR);
            // Centres the paragraph at offset 0 of the still-empty document, once, at
            // construction.
            document.setParagraphAttributes(0, 0, center, false);
        }

        private void showUserInfo(User user) throws BadLocationException {
            // Clears the previous profile so that the nickname insert at offset 0 below lands at
            // the start of an empty document.
            document.remove(0, document.getLength());
            UserInfo info = user.info.getUnicode();
            // gender
            switch (info.sex2) {
                case MALE:
                    StyleConstants.setForeground(header, Swing.TITLE_COLOR);
                    StyleConstants.setForeground(color, Color.BLUE);
                    document.insertString(0, info.nickName + "\n", header);
                    document.insertString(document.getLength(), "(" + resources.getString("male") + ")\n", color);
                    break;
                case FEMALE:
                    StyleConstants.setForeground(header, Swing.TITLE_COLOR);
                    StyleConstants.setForeground(color, Color.PINK);
                    document.insertString(0, info.nickName + "\n", header);
                    document.insertString(document.getLength(), "(" + resources.getString("female") + ")\n", color);
                    break;
                default:
                    StyleConstants.setForeground(header, Swing.TITLE_COLOR);
                    StyleConstants.setForeground(color, Color.RED);
                    document.insertString(0, info.nickName + "\n", header);
            }
            // Guests get only the guest line; the hidden-details warning and the detail fields are
            // skipped for them.
            if (user.isGuest()) {
                document.insertString(document.getLength(), "\n" + resources.getString("guest") + "\n", regular);
            } else {
                if (info.hideDetails) {
                    MutableAttributeSet warning = new SimpleAttributeSet();
                    StyleConstants.setForeground(warning, Swing.WARNING_COLOR);
                    document.insertString(document.getLength(), "\n" + resources.getString("INFORMATION_HIDDEN") + "\n", warning);
                }
                // Details appear when the user has not hidden them, or when the viewer is looking
                // at their own profile. In that second case the warning above is still printed
                // first.
                if (!info.hideDetails || user.equals(InfoPanel.this.user)) {
                    MutableAttributeSet question = new SimpleAttributeSet();
                    StyleConstants.setForeground(question, Swing.LABEL_COLOR);
                    StyleConstants.setBold(question, false);
                    MutableAttributeSet answer = new SimpleAttributeSet();
                    StyleConstants.setForeground(answer, Swing.LIGHT_TEXT_COLOR);
                    StyleConstants.setBold(answer, true);
                    // Wealth is shown only on one's own profile, formatted by WEALTH_PATTERN with
                    // the wealth as {0} and the bonus wealth as {1}.
                    if (user.equals(InfoPanel.this.user)) {
                        document.insertString(document.getLength(), "\n" + resources.getString("WEALTH") + ": ", question);
                        document.insertString(document.getLength(), MessageFormat.format(resources.getString("WEALTH_PATTERN"),
                                user.getInventory().getWealth(), user.getInventory().getBonusWealth()), answer);
                    }
                    document.insertString(document.getLength(), "\n" + resources.getString("country") + ": ", question);
                    document.insertString(document.getLength(), info.country, answer);
                    document.insertString(document.getLength(), "\n" + resources.getString("city") + ": ", question);
                    document.insertString(document.getLength(), info.city, answer);
                    document.insertString(document.getLength(), "\n" + resources.getString("birthDate") + ": ", question);
                    document.insertString(document.getLength(), dateFormat.format(info.birthDate), answer);
                    document.insertString(document.getLength(), "\n" + resources.getString("MEMBER_SINCE") + ": ", question);
                    // A memberSince of 0 counts as unknown and shows the ANCIENT_TIMES text
                    // instead of a formatted date.
                    document.insertString(document.getLength(), info.memberSince != 0 ? dateFormat.format(info.memberSince)
                            : resources.getString("ANCIENT_TIMES"), answer);
                    document.insertString(document.getLength(), "\n" + resources.getString("about") + ":\n ", question);
                    document.insertString(document.getLength(), info.about, answer);
                }
            }
            // Moves the caret to the start so the scroll pane shows the profile from its top.
            setCaretPosition(0);
        }

        /**
         * Replaces all styled content with plain stack-trace text in the off colour. The pane's
         * foreground stays changed afterwards, but each later profile line sets its own colour
         * through its attribute set.
         */
        private void showException(Exception e) {
            setForeground(Swing.OFF_COLOR);
            setText(Util.String.getStackTraceString(e));
            setCaretPosition(0);
        }
    }
}
