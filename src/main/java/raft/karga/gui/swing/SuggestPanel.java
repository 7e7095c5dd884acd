package raft.karga.gui.swing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ScrollPaneConstants;

import raft.karga.core.KAction;
import raft.karga.core.Logger;
import raft.karga.core.User;
import raft.karga.core.Util;
import raft.karga.net.Act;
import raft.karga.net.Friend;
import raft.karga.net.Login;
import raft.karga.net.Logout;
import raft.karga.net.Move;
import raft.karga.net.Papel;
import raft.karga.net.Visibility;
import raft.karga.world.KConfig;

/**
 * For starting suggest actions.<br>
 * User can suggest games or simple actions to others. Then suggestee(s) can accept or reject the
 * suggestions. If confirmed then user may start game/action. This panel shows suggestion
 * state and alows user to accept or reject or cancel suggestions.
 * 
 */
public class SuggestPanel extends Swing.ListenerAlphaPanel {

    private final Logger logger = Logger.getLogger();

    private final ResourceBundle resources = ResourceBundle.getBundle(
            "raft.karga.gui.swing.res.RSuggestPanel", KConfig.locale); //$NON-NLS-1$ 

    private final Desktop desktop;

    /**
     * Our user. Set on {@link #login(Login)}.
     */
    private User user;

    /**
     * The action being suggested; it is null after reset() until itsSuggestTime sets it.
     */
    private KAction.DoAble doAble;

    /**
     * The users we wanted for this suggestion.<br>
     * as user may decide to chose or cancel anytime during suggestion, this collection is
     * non-final.
     */
    private Collection<String> partners = new ArrayList<String>();

    /**
     * Users which we have received {@link Act.OneAcceptedSuggestion} from them or whose papel
     * request we accepted.<br>
     * A user is removed from this list when he rejects or leaves.
     */
    private Collection<String> acceptedUsers = new HashSet<String>();

    /**
     * Users which we've received {@link Act.OneRejectedSuggestion} from them or which have left.
     */
    private Collection<String> rejectedUsers = new HashSet<String>();

    /**
     * Last suggest received after last suggest sent.<br>
     * Cleared on {@link #reset()}.
     */
    private Act.Suggest suggest;

    /**
     * Id of the current suggestion; null indicates that we are not suggesting (either completed or
     * cancelled/rejected).
     */
    private String suggestionId;

    /**
     * The latest papel request for the current suggestion; accepting it pays requestedPapels.
     */
    private Papel.PapelRequested papelRequested;

    private String papelRequestingUser;

    private int requestedPapels;

    /**
     * Rejects current suggestion/ all suggestions.
     * 
     * @see Act.Suggestion#cancel()
     */
    private final Swing.Button btnCancel;

    /**
     * Starts the suggested game/action. Shown once someone has accepted.
     */
    private final Swing.Button btnStart;

    /**
     * Sends a suggestion.<br>
     * Can be used just once unless cancelled.
     * 
     * @see Act.Suggestion#cancel()
     */
    private final Swing.Button btnSuggest;

    private final Swing.Button btnAcceptPapels;

    /**
     * Shows when all players reject/exit suggestion or the suggestion is done. Hides all other
     * buttons (Suggest included).
     */
    private final Swing.Button btnClose;

    /**
     * Shows events and errors
     */
    private final Swing.ColorPane txtEvents;

    public SuggestPanel(final Desktop desktop) {

        this.btnCancel = new ActionButton(resources.getString("CANCEL_BUTTON")); //$NON-NLS-1$

        this.btnStart = new ActionButton(resources.getString("START_BUTTON")); //$NON-NLS-1$

        this.btnSuggest = new ActionButton(resources.getString("SUGGEST_BUTTON")); //$NON-NLS-1$

        this.btnAcceptPapels = new ActionButton(resources.getString("ACCEPT_BUTTON")); //$NON-NLS-1$

        this.btnClose = new ActionButton(resources.getString("CLOSE_BUTTON")); //$NON-NLS-1$

        this.txtEvents = new Swing.ColorPane(Swing.TEXT_COLOR);

        this.desktop = desktop;
        initComponents();
        reset();
        // Listeners are added after initComponents() and reset(), so incoming events always find
        // the components built and the state initialised.
        desktop.getPostMan().addConnectionListener(this);
        desktop.getPostMan().addSuggestionListener(this);
        desktop.getPostMan().addPapelListener(this);
        desktop.getPostMan().addOneMoveListener(this);
        desktop.getPostMan().addUserMoveListener(this);
        desktop.getPostMan().addVisibilityListener(this);
        desktop.getPostMan().addFriendListener(this);

        super.addComponentListener(new ComponentAdapter() {

            @Override
            public void componentHidden(final ComponentEvent e) {
                // When the panel is hidden, focus goes back to the world view.
                desktop.focusWorld();
            }

            @Override
            public void componentResized(final ComponentEvent event) {
                // This keeps the newest event line in view after a resize.
                txtEvents.setCaretPosition(txtEvents.getDocument().getLength());
                revalidate();
            }
        });
    }

    /**
     * Shows suggestion panel. User may suggest this to new users or ok to already suggested users (
     * {@link #partners}.
     * 
     * @param doAble
     * @param partners
     *            names of the possible partners. can be empty.
     */
    public void itsSuggestTime(final KAction.DoAble doAble,
            final Collection<String> partners) {
        // While a sent suggestion is still open (suggestionId non-null), a new one is refused. A
        // panel that was prepared but never sent has a null id, so it is simply reset and
        // replaced.
        if (isSuggesting()) {
            desktop.showMessage(
                    resources.getString("CANCEL_OTHER_SUGGESTION_FIRST"),
                    KConfig.showMessagePeriod);
            return;
        }
        reset();

        // here all states are ok. make the panel
        this.doAble = doAble;
        // The caller's collection is copied, so a later reset() clears only this copy and never
        // the caller's collection.
        this.partners = new ArrayList<String>(partners);
        // For a standard collection this gives "[a, b]"; cutting the first and last character
        // leaves "a, b". An empty collection gives "[]", which becomes an empty string.
        String partnersString = String.valueOf(partners);
        partnersString = partnersString.substring(1,
                partnersString.length() - 1);// remove un necessary brackets
        switch (doAble.type) {
        case GAME:
            txtEvents.appendNewLine(MessageFormat.format(
                    resources.getString("SUGGEST_GAME_PATTERN"), //$NON-NLS-1$
                    partnersString, doAble.getDisplay(KConfig.locale)));
            break;

        case TELEPORT_TO_ROOM:
            txtEvents.appendNewLine(MessageFormat.format(
                    resources.getString("INVITE_TO_ROOM_PATTERN"), //$NON-NLS-1$
                    partnersString));
            break;

        default:// simple action
            txtEvents.appendNewLine(MessageFormat.format(
                    resources.getString("SUGGEST_SIMPLE_PATTERN"), //$NON-NLS-1$
                    partnersString, doAble.getDisplay(KConfig.locale)));
            break;
        }
    }

    public boolean isSuggesting() {
        return suggestionId != null;
    }

    /**
     * Truncates collections and resets components enablings.
     */
    private void reset() {
        suggestionId = null;
        suggest = null;
        doAble = null;
        papelRequested = null;
        partners.clear();
        acceptedUsers.clear();
        rejectedUsers.clear();
        txtEvents.setText("");

        // enable all buttons
        btnSuggest.setEnabled(true);
        btnCancel.setEnabled(true);
        btnStart.setEnabled(true);
        btnAcceptPapels.setEnabled(true);

        // user must select an action
        btnSuggest.setVisible(true);
        btnCancel.setVisible(true);

        // hidden until needed
        btnStart.setVisible(false);
        btnAcceptPapels.setVisible(false);
        btnClose.setVisible(false);
    }

    @Override
    public void connectionClosed() {
        // Losing the connection drops the suggestion without sending a cancel.
        setVisible(false);
        reset();
    }

    @Override
    public void login(final Login login) {
        user = login.user;
    }

    @Override
    public void logout(final Logout logout) {
        // Logging out is handled exactly like a lost connection.
        connectionClosed();
    }

    @Override
    public void oneAcceptedSuggestion(
            final Act.OneAcceptedSuggestion oneAccepted) {
        // When we are not suggesting, suggestionId is null, and equals(null) is false, so the
        // event is ignored.
        if (!oneAccepted.suggestionId.equals(suggestionId)) {
            return;
        }
        acceptedUsers.add(oneAccepted.userName);
        // update
        txtEvents.appendNewLine(MessageFormat.format(
                resources.getString("ONE_ACCEPTED_PATTERN"), //$NON-NLS-1$
                oneAccepted.userName));
        updateState();
    }

    @Override
    public void oneRejected(final Act.OneRejectedSuggestion oneRejected) {
        if (!oneRejected.suggestionId.equals(suggestionId)) {
            return;
        }
        acceptedUsers.remove(oneRejected.userName);
        rejectedUsers.add(oneRejected.userName);
        // update
        txtEvents.appendNewLine(MessageFormat.format(
                resources.getString("ONE_REJECTED_PATTERN"), //$NON-NLS-1$
                oneRejected.userName));
        updateState();

    }

    @Override
    public void suggestionDone(final Act.SuggestionDone suggestionDone) {
        if (!isSuggesting()) {
            return;
        }
        if (!Util.equals(suggestionId, suggestionDone.suggestionId)) {
            return;
        }
        done();
    }

    @Override
    public void oneChangedWantSuggestion(
            final Act.OneChangedWantSuggestion oneChangedWantSuggestion) {
        // don't care
    }

    @Override
    public void oneRequestedPapel(final Papel.OneRequestedPapel oneRequestedPapel) {
        switch (oneRequestedPapel.requestFor) {
        case SUGGESTION:
            if (!Util.equals(suggestionId, oneRequestedPapel.key)) {
                return;
            }
            // Only papel requests whose fromUserName is our own user are shown here.
            if (!user.isSameUser(oneRequestedPapel.fromUserName)) {
                return;
            }
            txtEvents.appendNewLine(MessageFormat.format(resources.getString("PAPEL_REQUESTED_PATTERN"), //$NON-NLS-1$
                    oneRequestedPapel.userName, oneRequestedPapel.papels));
            // Only the latest request is kept; a newer one overwrites the user and the amount.
            papelRequested = oneRequestedPapel.papelRequested;
            papelRequestingUser = oneRequestedPapel.userName;
            requestedPapels = oneRequestedPapel.papels;
            btnAcceptPapels.setVisible(true);
            break;

        default:
            // nothing
            break;
        }
    }

    @Override
    public void oneAcceptedPapelRequest(
            final Papel.OneAcceptedPapelRequest oneAcceptedPapelRequest) {
        // nothing
    }

    @Override
    public void oneRejectedPapelRequest(
            final Papel.OneRejectedPapelRequest oneRejectedPapelRequest) {
        // nothing
    }

    @Override
    public void wealthChanged(final Papel.WealthChanged wealthChanged) {
        // no need for this panel's functionality
    }

    @Override
    public void oneExited(final Move.OneExited oneExited) {
        oneLeaved(oneExited.userName);
    }

    @Override
    public void oneChangedNode(final Move.OneChangedNode oneChangedNode) {
        oneLeaved(oneChangedNode.user.name);
    }

    @Override
    public void userChangedNode(final Move.UserChangedNode userChangedNode) {
        // Moving to another node ends any suggestion in progress.
        connectionClosed();
    }

    @Override
    public void userTeleported(final Move.UserTeleported userTeleported) {
        // A teleport within the same node leaves the suggestion untouched.
        if (userTeleported.sameNode) {// no effect
            return;
        }
        connectionClosed();
    }

    @Override
    public void oneChangedVisibility(
            final Visibility.OneChangedVisibility oneChangedVisibility) {
        if (!oneChangedVisibility.visible) {
            oneLeaved(oneChangedVisibility.userName);
        }
    }

    @Override
    public void oneChangedVisibilityList(
            final Visibility.OneChangedVisibilityList oneChangedVisibilityList) {
        // The other user has made himself invisible to us, which counts as leaving.
        if (oneChangedVisibilityList.invisibleList.contains(user.name)) {
            oneLeaved(oneChangedVisibilityList.userName);
        }
    }

    @Override
    public void userChangedVisibility(final boolean visible) {
        if (!visible) {
            // Going invisible ourselves ends the suggestion, but it is not cancelled on the
            // server.
            done();
        }
    }

    @Override
    public void onFriendLoggedOut(final Friend.FriendLoggedOut friendLoggedOut) {
        oneLeaved(friendLoggedOut.userName);
    }

    /**
     * Treats a partner who left as having rejected the suggestion.
     */
    private void oneLeaved(final String userName) {
        // Users who are not partners of this suggestion are ignored.
        if (partners.contains(userName)) {
            acceptedUsers.remove(userName);
            rejectedUsers.add(userName);
            txtEvents.appendNewLine(MessageFormat.format(
                    resources.getString("ONE_EXITED_PATTERN"), //$NON-NLS-1$
                    userName));
            updateState();
        }
    }

    /**
     * Shows necessary buttons due current state
     */
    private void updateState() {
        // If partners is empty, containsAll is true, so the panel goes straight to done(). The
        // rejected check runs first, so an empty or fully rejected suggestion closes before the
        // accepted check is reached.
        if (rejectedUsers.containsAll(partners)) {
            done();
            return;
        }

        // Once every partner has accepted, the panel also ends with only Close visible.
        if (acceptedUsers.containsAll(partners)) {
            done();
            return;
        }

        // Some partners accepted while others are still pending or rejected, so Start becomes
        // available and Suggest can no longer be resent.
        if (!acceptedUsers.isEmpty()) {
            btnSuggest.setVisible(false);// cant resent suggest
            btnCancel.setVisible(true);
            btnClose.setVisible(false);
            btnStart.setVisible(true);
            return;
        }

        // else have to wait...
    }

    /**
     * Called when suggestion is finished/cancelled. show very basic buttons/
     */
    private void done() {
        // Clearing the id makes isSuggesting() false, so later events for this suggestion are
        // ignored and a new itsSuggestTime is allowed. The collections stay as they are until
        // reset().
        suggestionId = null;
        btnSuggest.setVisible(false);
        btnCancel.setVisible(false);
        btnStart.setVisible(false);
        btnClose.setVisible(true);
    }

    /**
     * Builds the layout and wires the button listeners. Called from the constructor.
     */
    private void initComponents() {

        final Swing.Panel contentPane = new Swing.Panel();
        contentPane.setLayout(new BorderLayout());

        // creating panels

        final Swing.Panel buttonPanel = new Swing.Panel();

        {// BUTTONS PANEL
            // Leaves 10 pixels of padding to the right of the last button.
            buttonPanel.setBorder(BorderFactory
                    .createEmptyBorder(0, 0, 0, 10));
            buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
            // The glue pushes all buttons to the right edge.
            buttonPanel.add(Box.createHorizontalGlue());
            buttonPanel.add(btnSuggest);
            buttonPanel.add(btnAcceptPapels);
            buttonPanel.add(btnCancel);
            buttonPanel.add(btnStart);
            buttonPanel.add(btnClose);
        }
        final Swing.ScrollPane scrollPane = new Swing.ScrollPane(txtEvents);

        // adding panels
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        contentPane.add(buttonPanel, BorderLayout.SOUTH);
        contentPane.add(scrollPane, BorderLayout.CENTER);

        super.setContentPane(contentPane);

        // /////
        // LISTENERS
        // /////

        btnSuggest.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(final ActionEvent evt) {
                try {
                    // The button is disabled before sending so a second click cannot send twice.
                    // It is re-enabled only if sending fails.
                    btnSuggest.setEnabled(false);
                    // transfer cursor
                    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

                    // GAME and SIMPLE both go through suggestAction; TELEPORT_TO_ROOM becomes a
                    // private room invite to the same partners.
                    switch (doAble.type) {
                    case GAME:
                    case SIMPLE:
                        suggest = desktop.getConnector().getSession()
                                .suggestAction(doAble.name, partners);
                        break;
                    case TELEPORT_TO_ROOM:
                        suggest = desktop.getConnector().getSession()
                                .inviteToPrivateRoom(doAble.name, partners);
                        break;
                    default:
                        assert false : doAble.type;
                    }
                    // The id is set only after the session returns a suggest. If sending throws,
                    // it stays null and the panel is not suggesting.
                    suggestionId = suggest.suggestionId;
                    logger.fine("got suggest {0}", suggest);
                    txtEvents.appendNewLine(resources.getString("SUGGESTION_SENT")); //$NON-NLS-1$
                    desktop.getPostMan().postUserDidSomething();
                } catch (final Exception e) {
                    btnSuggest.setEnabled(true);// allow retry
                    logger.warning("exception {0}", e); //$NON-NLS-1$
                    desktop.showError(e);
                } finally {
                    // transfer cursor back
                    setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                    // This runs after both success and failure, so the buttons always reflect the
                    // collections.
                    updateState();
                }
            }
        });

        btnStart.setEnabled(false);

        btnStart.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent event) {
                try {
                    // transfer cursor
                    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    suggest.suggestion.start();
                    logger.fine("started {0}", suggestionId); //$NON-NLS-1$
                    // The panel is hidden only when start succeeds. State is not reset here, so
                    // the suggestion id stays set until done() or reset().
                    setVisible(false);
                } catch (final Exception e) {
                    logger.warning("exception {0}", e); //$NON-NLS-1$
                    desktop.showError(e);
                } finally {
                    // transfer cursor back
                    setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                }
            }
        });

        btnCancel.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(final ActionEvent event) {
                // The cancel request is sent only while suggesting. The panel is reset and hidden
                // either way, even when the cancel call throws.
                if (isSuggesting()) {
                    try {
                        // transfer cursor
                        setCursor(Cursor
                                .getPredefinedCursor(Cursor.WAIT_CURSOR));
                        // disable the btn otherwise if button is pressed twice
                        // exception is fired
                        btnCancel.setEnabled(false);
                        suggest.suggestion.cancel();
                        logger.fine("cancelled suggestion {0}", suggestionId); //$NON-NLS-1$
                    } catch (final Exception e) {
                        // allow retry
                        btnCancel.setEnabled(true);
                        logger.warning("exception {0}", e); //$NON-NLS-1$
                        desktop.showError(e);
                    } finally {
                        // transfer cursor back
                        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                    }
                }
                reset();
                setVisible(false);
            }
        });

        btnAcceptPapels.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent event) {
                // papelRequested is cleared by reset() and the id by done(), so a stale click only
                // logs a warning.
                if (!isSuggesting() || papelRequested == null) {// otherwise
                                                                // we
                                                                // wouldn't see
                                                                // this
                                                                // button
                    logger.warning("btnAcceptPapels shouldnt be visible/enabled"); //$NON-NLS-1$
                } else {
                    try {
                        // The wealth check happens locally, before anything is sent. For example,
                        // wealth 5 against 10 requested throws with required 10 and current 5, and
                        // the accept button is re-enabled.
                        if (user.getInventory().getWealth() < requestedPapels) {
                            throw new Util.NoEnoughWealthException(
                                    requestedPapels, user.getInventory()
                                            .getWealth());
                        }

                        // transfer cursor
                        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                        // disable the btn otherwise if button is pressed twice
                        // exception is fired

                        btnAcceptPapels.setEnabled(false);
                        papelRequested.accept();
                        // After we pay, the requesting user counts as having accepted.
                        acceptedUsers.add(papelRequestingUser);
                        btnAcceptPapels.setVisible(false);
                        updateState();
                        logger.fine("accepted papel request"); //$NON-NLS-1$
                    } catch (final Util.NoEnoughWealthException e) {
                        // allow retry
                        btnAcceptPapels.setEnabled(true);
                        logger.warning(e); //$NON-NLS-1$
                        desktop.showError(MessageFormat.format(
                                resources.getString("NOT_ENOUGH_WEALTH_PATTERN"), //$NON-NLS-1$
                                e.required, e.current));
                    } catch (final Exception e) {
                        // allow retry
                        btnAcceptPapels.setEnabled(true);
                        logger.warning(e); //$NON-NLS-1$
                        desktop.showError(e);
                    } finally {
                        // transfer cursor back
                        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                    }
                }
            }
        });

        btnClose.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(final ActionEvent event) {
                // Close drops all suggestion state and clears the event text.
                reset();
                setVisible(false);
            }

        });
    }

    /**
     * The buttons are centred in the box layout and do not take keyboard focus, so clicking one
     * leaves focus where it was.
     */
    class ActionButton extends Swing.Button {
        ActionButton(final String text) {

            super(text, Swing.BUTTON_COLOR);
            setAlignmentX(Component.CENTER_ALIGNMENT);
            setFocusable(false);
        }
    }
}
