/*
 * Swing panel that keeps every suggestion reported through the desktop's post man in a map keyed
 * by suggestion id, shows one of them and lets the user accept it, reject it or ask papels for it.
 * Listener callbacks for answers, papel replies, departures and visibility changes add a line to
 * the stored SuggestionInfo. They also append that line to the text pane when its id equals
 * currentSuggestionId. itsAcceptTime chooses the shown suggestion, and done() leaves only the
 * Close button. Connection loss, logout and leaving the node wipe all state. Accept and reject run
 * through desktop.runInBackground and hand UI updates back with invokeLater, while the papel
 * request runs on the calling thread.
 */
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
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;

import raft.karga.core.KAction;
import raft.karga.core.Logger;
import raft.karga.core.User;
import raft.karga.core.Util;
import raft.karga.net.Act;
import raft.karga.net.Login;
import raft.karga.net.Logout;
import raft.karga.net.Move;
import raft.karga.net.Papel;
import raft.karga.net.Visibility;
import raft.karga.world.KConfig;

public class AcceptPanel extends Swing.ListenerAlphaPanel {
    private static final long serialVersionUID = 1L;

    private final Logger logger = Logger.getLogger();
    private final ResourceBundle resources = ResourceBundle.getBundle(
            "raft.karga.gui.swing.res.RAcceptPanel", KConfig.locale);
    private final Desktop desktop;
    /**
     * Set by login and null before it; getHeader, resetButtons and updateForVisibility read its
     * name, guest flag and visibility.
     */
    private User user;
    /**
     * Id of the suggestion shown in txtEvents, or null when none is shown, after done() or after
     * reset(); handlers compare incoming ids against it to decide whether to append to the pane.
     */
    private String currentSuggestionId;

    /**
     * key is suggestionId
     */
    private final Map<String, SuggestionInfo> suggestions =
            new Util.SafeMap<String, SuggestionInfo>();

    /**
     * Centered for the horizontal BoxLayout and not focusable, so a click leaves keyboard focus
     * where it was.
     */
    @SuppressWarnings("serial")
    class ActionButton extends Swing.Button {
        ActionButton(String text) {
            super(text, Swing.BUTTON_COLOR);
            this.setAlignmentX(Component.CENTER_ALIGNMENT);
            this.setFocusable(false);
        }
    }

    private final Swing.Button btnAccept = new ActionButton(
            resources.getString("ACCEPT_BUTTON"));
    private final Swing.Button btnReject = new ActionButton(
            resources.getString("REJECT_BUTTON"));
    private final Swing.Button btnRequestPapels = new ActionButton(
            resources.getString("REQUEST_PAPELS_BUTTON"));
    private final Swing.Button btnClose = new ActionButton(
            resources.getString("CLOSE_BUTTON"));
    private final Swing.ColorPane txtEvents = new Swing.ColorPane(Swing.TEXT_COLOR);

    /**
     * Keeps the header text built once and every answer line received so far, so
     * showSuggestionInfo can replay the whole history when the shown suggestion changes.
     */
    class SuggestionInfo {
        final Act.OneSuggested oneSuggested;
        final KAction.DoAble doAble;
        final String header;
        final List<String> answers = new ArrayList<String>();

        SuggestionInfo(Act.OneSuggested oneSuggested) {
            this.oneSuggested = oneSuggested;
            this.doAble = oneSuggested.doAble;
            // The header is built here from the user field, so a suggestion arriving before login
            // has no name to drop from the partner list.
            header = this.getHeader();
        }

        /**
         * Placeholder for the user's own suggestion, with every field null; oneLeaved skips such
         * entries by testing oneSuggested for null.
         */
        SuggestionInfo() {
            this.oneSuggested = null;
            this.header = null;
            this.doAble = null;
        }

        void addAnswer(String answer) {
            answers.add(answer);
        }

        String getHeader() {
            List<String> partners = new ArrayList<String>(oneSuggested.partners);
            // remove(Object) drops the first matching name, so the header names only the other
            // partners.
            partners.remove(user.name);

            String partnersString;
            if (partners.isEmpty())
                partnersString = resources.getString("TO_YOU");
            else {
                // String.valueOf of a list gives a bracketed form such as "[ann, bob]"; the
                // substring strips the brackets to "ann, bob", and the AND and TO_YOU texts are
                // then appended.
                partnersString = String.valueOf(partners);
                partnersString = partnersString.substring(1, partnersString
                        .length() - 1);
                partnersString += resources.getString("AND") + " "
                        + resources.getString("TO_YOU");
            }

            KAction.DoAble doAble = oneSuggested.doAble;
            String doAbleText = doAble.getDisplay(KConfig.locale);
            // GAME and the default case pass the doAble display text as a third argument;
            // TELEPORT_TO_ROOM passes only the suggester and the partner text.
            switch (doAble.type) {
            case GAME:
                return MessageFormat.format(resources
                        .getString("SUGGEST_GAME_PATTERN"),
                        oneSuggested.userName, partnersString, doAbleText);
            case TELEPORT_TO_ROOM:
                return MessageFormat.format(resources
                        .getString("INVITE_TO_ROOM_PATTERN"),
                        oneSuggested.userName, partnersString);
            default:
                return MessageFormat.format(resources
                        .getString("SUGGEST_SIMPLE_PATTERN"),
                        oneSuggested.userName, partnersString, doAbleText);
            }
        }
    }

    /**
     * Creates the accept panel and registers it with the post man.
     * 
     * @param desktop
     */
    public AcceptPanel(final Desktop desktop) {
        this.desktop = desktop;

        this.initComponents();
        // After these six registrations the post man calls this panel's listener methods below for
        // connection, suggestion, papel, move, user move and visibility events.
        desktop.getPostMan().addConnectionListener(this);
        desktop.getPostMan().addSuggestionListener(this);
        desktop.getPostMan().addPapelListener(this);
        desktop.getPostMan().addOneMoveListener(this);
        desktop.getPostMan().addUserMoveListener(this);
        desktop.getPostMan().addVisibilityListener(this);

        // Whenever the panel is hidden, by Close, reject or connection loss, focus goes back to
        // the world view.
        super.addComponentListener(new ComponentAdapter() {
            public void componentHidden(final ComponentEvent e) {
                desktop.focusWorld();
            }

        });
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {
    	Swing.Panel contentPane=new Swing.Panel();
    	contentPane.setLayout(new BorderLayout());
    	
    	Swing.Panel buttonPanel=new Swing.Panel();
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 10));
	    buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
	    // The glue takes the free space on the left, so the four buttons sit at the right edge, 10
	    // pixels in from the border.
	    buttonPanel.add(Box.createHorizontalGlue());
	    buttonPanel.add(btnAccept);
	    buttonPanel.add(btnRequestPapels);
	    buttonPanel.add(btnReject);
	    buttonPanel.add(btnClose);
    	
        final Swing.ScrollPane scrollPane = new Swing.ScrollPane(txtEvents);
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);

        contentPane.add(buttonPanel,BorderLayout.SOUTH);
        contentPane.add(scrollPane,BorderLayout.CENTER);
        
        super.setContentPane(contentPane);
        

		this.btnAccept.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent event) {
				btnAcceptActionPerformed(event);
			}
		});

		this.btnReject.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent event) {
				btnRejectActionPerformed(event);
			}
		});

		this.btnRequestPapels.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent event) {
				btnRequestPapelsPerformed(event);
			}
		});

		this.btnClose.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent event) {
				// Close only hides the panel; the stored suggestions and the current id are kept.
				setVisible(false);
			}
		});

    }

	/**
	 * Disables all three action buttons at once so a second click cannot send another answer while
	 * the background call is pending.
	 */
	private void btnRejectActionPerformed(final ActionEvent evt) {
		this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		this.btnReject.setEnabled(false);
		this.btnAccept.setEnabled(false);
		this.btnRequestPapels.setEnabled(false);
		// The id is copied on the event thread before the background task starts, because
		// currentSuggestionId can change before the task runs.
		final String suggestionId = this.currentSuggestionId;
		this.desktop.runInBackground(new Runnable() {
			@Override
			public void run() {

				try {
					final SuggestionInfo suggestionInfo = suggestions
							.get(suggestionId);
					suggestionInfo.oneSuggested.suggested.reject();
					// Cleared on the event thread only when reject returns normally, and only if
					// the same suggestion is still shown.
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							if (isForCurrentSuggestion(suggestionId)) {
								currentSuggestionId = null;
							}
						}
					});
				} catch (final Exception e) {
					// On failure the buttons become usable again and the error is logged and shown
					// on the event thread.
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							btnAccept.setEnabled(true);
							btnReject.setEnabled(true);
							btnRequestPapels.setEnabled(true);
							logger.warning("exception {0}", e);
							desktop.showError(e);
						}

					});

				} finally {
					// Runs after success and after failure; being queued after the runnable above,
					// it restores the cursor and hides the panel last in both cases.
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
							setVisible(false);
						}
					});
				}
			}
		});
	}

	/**
	 * Same pattern as reject, but the panel stays open and currentSuggestionId is kept, so later
	 * answers still reach the pane.
	 */
	private void btnAcceptActionPerformed(final ActionEvent evt) {
		this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		this.btnReject.setEnabled(false);
		this.btnAccept.setEnabled(false);
		this.btnRequestPapels.setEnabled(false);
		final String suggestionId = this.currentSuggestionId;
		this.desktop.runInBackground(new Runnable() {
			@Override
			public void run() {
				try {
					final SuggestionInfo suggestionInfo = suggestions
							.get(suggestionId);
					suggestionInfo.oneSuggested.suggested.accept();
				} catch (final Exception e) {
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							btnAccept.setEnabled(true);
							btnReject.setEnabled(true);
							btnRequestPapels.setEnabled(true);
							logger.warning("exception {0}", e);
							desktop.showError(e);
						}
					});
				} finally {
					// After any outcome the reject button is enabled again, so after a successful
					// accept the user can still reject the same suggestion.
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
							btnReject.setEnabled(true);
						}
					});
				}
			}
		});
	}

    /**
     * Runs on the caller's thread; the dialog offers "1" as its default text, and a null result
     * stands for the cancel choice.
     */
    private void btnRequestPapelsPerformed(final ActionEvent event) {
        boolean takeBackState = false;

        try {
            final String papelString = this.desktop.getInput(this.desktop,
                    this.resources.getString("REQUEST_PAPELS_TITLE"),
                    this.resources.getString("REQUEST_PAPELS_LABEL"),
                    new String[] {
                            this.resources.getString("REQUEST_PAPELS_BUTTON"),
                            this.resources.getString("CANCEL_BUTTON") }, "1");
            if (papelString == null) {
                return;
            }

            int papels = 0;
            boolean invalidNumber = false;

            try {
                // "3" gives 3 papels; "0" or "-2" parse but are refused by the check below; "abc"
                // throws NumberFormatException; all refused inputs show INVALID_NUMBER and send
                // nothing.
                papels = Integer.parseInt(papelString);
                if (papels <= 0) {
                    invalidNumber = true;
                }
            } catch (final NumberFormatException e) {
                invalidNumber = true;
            }

            if (invalidNumber) {
                this.desktop
                        .showError(
                                this.desktop,
                                this.resources.getString("INVALID_NUMBER"));
                return;
            }

            // Checked after the dialog closes, since the shown suggestion may have ended while the
            // user was typing.
            if (this.currentSuggestionId == null) {
                return;
            }

            this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            this.btnReject.setEnabled(false);
            this.btnAccept.setEnabled(false);
            this.btnRequestPapels.setEnabled(false);

            final SuggestionInfo suggestionInfo = this.suggestions
                    .get(this.currentSuggestionId);
            // On success the three buttons stay disabled until the next resetButtons; only the
            // cursor is restored by the finally block.
            suggestionInfo.oneSuggested.suggested.requestPapel(papels);
        } catch (final Exception e) {
            takeBackState = true;
            this.logger.warning("exception {0}", e);
            this.desktop.showError(e);
        } finally {
            this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
        // Buttons are re-enabled only when requestPapel or the dialog threw.
        if (takeBackState) {
            this.btnAccept.setEnabled(true);
            this.btnReject.setEnabled(true);
            this.btnRequestPapels.setEnabled(true);
        }
    }

    /**
     * Entry point for showing a stored suggestion; showing the one already shown changes nothing.
     */
    public void itsAcceptTime(final String suggestionId) {
        this.showSuggestionInfo(this.suggestions.get(suggestionId));
    }

    /**
     * Empties the map before resetButtons runs, and with the current id null resetButtons hides
     * the papel button.
     */
    private void reset() {
        this.suggestions.clear();
        this.currentSuggestionId = null;
        this.resetButtons();
    }

    /**
     * Shows Accept and Reject enabled and hides Close; the papel button appears only for a SIMPLE
     * doAble while a logged-in non-guest user is set.
     */
    private void resetButtons() {
        this.btnAccept.setEnabled(true);
        this.btnReject.setEnabled(true);
        this.btnRequestPapels.setEnabled(true);
        this.btnAccept.setVisible(true);
        this.btnReject.setVisible(true);
        this.btnClose.setVisible(false);
        if (this.currentSuggestionId != null) {
            final KAction.DoAble doAble = this.suggestions
                    .get(this.currentSuggestionId).doAble;
            switch (doAble.type) {
            case SIMPLE:
                this.btnRequestPapels.setVisible((this.user != null) && !this.user.isGuest() );
                break;
            case GAME:
            case TELEPORT_TO_ROOM:
                this.btnRequestPapels.setVisible(false);
                break;
            default:
                this.btnRequestPapels.setVisible(false);
                // An unknown type hides the papel button and is logged instead of failing.
                this.logger.warning("doAble.type: {0}", doAble.type);
            }
        } else {
            this.btnRequestPapels.setVisible(false);
        }
    }

    // ConnectionAdapter methods
    @Override
    public void connectionClosed() {
        // Hides the panel and then drops every suggestion and the current selection.
        this.setVisible(false);
        this.reset();
    }

    // UserAdapter methods
    @Override
    public void login(final Login login) {
        this.user = login.user;
    }

    @Override
    public void logout(final Logout logout) {
        // Logout, a change of node and a teleport to another node all reuse connectionClosed to
        // wipe the panel.
        this.connectionClosed();
    }

    // SuggestionAdapter methods
    // the user's own suggestion is only registered, without details.
    @Override
    public void userSuggested(final Act.Suggest suggest) {
        // Registers an empty entry under the id so later answers to the user's own suggestion find
        // a map entry.
        this.suggestions.put(suggest.suggestionId, new SuggestionInfo());
    }

    @Override
    public void oneSuggested(final Act.OneSuggested oneSuggested) {
        // Checked only when assertions are enabled; the suggestion is stored either way.
        assert oneSuggested.partners.contains(this.user.name);
        final SuggestionInfo suggestionInfo = new SuggestionInfo(oneSuggested);
        this.suggestions.put(oneSuggested.suggestionId, suggestionInfo);
    }

    @Override
    public void oneAcceptedSuggestion(final Act.OneAcceptedSuggestion oneAccepted) {
        // Answers are stored even for suggestions not shown, so showSuggestionInfo can replay them
        // later.
        final SuggestionInfo suggestionInfo = this.suggestions
                .get(oneAccepted.suggestionId);

        final String answer = MessageFormat.format(this.resources
                .getString("ONE_ACCEPTED"), oneAccepted.userName);

        suggestionInfo.addAnswer(answer);

        if (this.isForCurrentSuggestion(oneAccepted.suggestionId)) {
            this.txtEvents.appendNewLine(answer);
        }
    }

    @Override
    public void oneRejected(final Act.OneRejectedSuggestion oneRejected) {
        final SuggestionInfo suggestionInfo = this.suggestions
                .get(oneRejected.suggestionId);

        final String answer = MessageFormat.format(this.resources
                .getString("ONE_REJECTED"), oneRejected.userName);

        suggestionInfo.addAnswer(answer);

        if (this.isForCurrentSuggestion(oneRejected.suggestionId)) {
            this.txtEvents.appendNewLine(answer);
        }
    }

    @Override
    public void suggestionDone(final Act.SuggestionDone suggestionDone) {
        // The entry is removed first, so papel replies arriving afterwards hit the containsKey
        // guard and are ignored.
        this.suggestions.remove(suggestionDone.suggestionId);
        if (this.isForCurrentSuggestion(suggestionDone.suggestionId)) {
            switch (suggestionDone.reason) {
            case CANCELED: {
                this.txtEvents.appendNewLine(this.resources
                        .getString("CANCELED"));
                break;
            }
            case STARTED: {
                // nothing to show here.
                break;
            }
            default: {
                // Any reason besides CANCELED and STARTED for the shown suggestion throws
                // AssertionError before done() runs.
                throw new AssertionError("reason: " + suggestionDone.reason);
            }
            }
            this.done();
        }
    }

    // PapelAdapter methods
    @Override
    public void oneAcceptedPapelRequest(
            final Papel.OneAcceptedPapelRequest oneAcceptedPapelRequest) {
        // A papel reply can arrive after suggestionDone removed the entry; such replies are
        // dropped.
        if (!this.suggestions.containsKey(oneAcceptedPapelRequest.key)) {
            // already removed.
            return;
        }
        final SuggestionInfo suggestionInfo = this.suggestions
                .get(oneAcceptedPapelRequest.key);

        final String answer = MessageFormat.format(this.resources
                .getString("ONE_ACCEPTED_PAPEL_REQUEST"),
                oneAcceptedPapelRequest.userName);
        suggestionInfo.addAnswer(answer);

        if (this.isForCurrentSuggestion(oneAcceptedPapelRequest.key)) {
            this.txtEvents.appendNewLine(answer);
        }
    }

    @Override
    public void oneRejectedPapelRequest(
            final Papel.OneRejectedPapelRequest oneRejectedPapelRequest) {
        if (!this.suggestions.containsKey(oneRejectedPapelRequest.key)) {
            // already removed.
            return;
        }

        final SuggestionInfo suggestionInfo = this.suggestions
                .get(oneRejectedPapelRequest.key);

        final String answer = MessageFormat.format(this.resources
                .getString("ONE_REJECTED_PAPEL_REQUEST"),
                oneRejectedPapelRequest.userName);
        suggestionInfo.addAnswer(answer);

        if (this.isForCurrentSuggestion(oneRejectedPapelRequest.key)) {
            this.txtEvents.appendNewLine(answer);
        }
    }

    // UserMoveAdapter
    @Override
    public void userChangedNode(final Move.UserChangedNode userChangedNode) {
        this.connectionClosed();
    }

    @Override
    public void userTeleported(final Move.UserTeleported userTeleported) {
        // A teleport inside the same node keeps the panel and its suggestions.
        if (userTeleported.sameNode) {
            return;
        }
        this.connectionClosed();
    }

    // MoveAdapter
    @Override
    public void oneExited(final Move.OneExited oneExited) {
        this.oneLeaved(oneExited.userName);
    }

    @Override
    public void oneChangedNode(final Move.OneChangedNode oneChangedNode) {
        this.oneLeaved(oneChangedNode.user.name);
    }

    // VisibilityAdapter methods
    @Override
    public void oneChangedVisibility(
            final Visibility.OneChangedVisibility oneChangedVisibility) {
        this.updateForVisibility();
    }

    @Override
    public void oneChangedVisibilityList(
            final Visibility.OneChangedVisibilityList oneChangedVisibilityList) {
        this.updateForVisibility();
    }

    @Override
    public void userChangedVisibility(final boolean visible) {
        this.updateForVisibility();
    }

    @Override
    public void userChangedVisibilityList(final Set<String> visibleList,
            final Set<String> invisibleList) {
        this.updateForVisibility();
    }

    /**
     * While a suggestion is shown, any visibility change closes it with done() once the user is no
     * longer visible to the suggester; the entry stays in the map.
     */
    private void updateForVisibility() {
        if (this.currentSuggestionId != null) {
            final SuggestionInfo suggestionInfo = this.suggestions
                    .get(this.currentSuggestionId);
            if (!this.user.isVisibleTo(suggestionInfo.oneSuggested.userName)) {
                this.done();
            }
        }
    }

    /**
     * Adds a departure line to every stored suggestion whose partner list contains the name, not
     * just the shown one; a user in three suggestions yields three lines.
     */
    private void oneLeaved(final String userName) {
        for (final SuggestionInfo suggestionInfo : this.suggestions.values()) {
            if ((suggestionInfo.oneSuggested != null)
                    && suggestionInfo.oneSuggested.partners.contains(userName)) {
                final String answer = MessageFormat.format(this.resources
                        .getString("ONE_LEAVED"), userName);
                suggestionInfo.addAnswer(answer);

                if (this.isForCurrentSuggestion(suggestionInfo.oneSuggested.suggestionId)) {
                    this.txtEvents.appendNewLine(answer);
                }
            }
        }
    }

    /**
     * True when the given id equals the one currently shown.
     */
    private boolean isForCurrentSuggestion(final String suggestionId) {
        return Util.equals(this.currentSuggestionId, suggestionId);
    }

    /**
     * Choosing the suggestion already shown returns early and keeps the pane text; any other
     * choice clears the pane and replays header plus answers in arrival order.
     */
    private void showSuggestionInfo(final SuggestionInfo suggestionInfo) {
        if (Util.equals(this.currentSuggestionId,
                suggestionInfo.oneSuggested.suggestionId)) {
            return;
        }

        this.currentSuggestionId = suggestionInfo.oneSuggested.suggestionId;

        this.txtEvents.setText("");

        this.txtEvents.appendNewLine(suggestionInfo.header);

        for (final String answer : suggestionInfo.answers) {
            this.txtEvents.appendNewLine(answer);
        }

        // Must follow the assignment of currentSuggestionId, because resetButtons reads the doAble
        // type of the current entry.
        this.resetButtons();
    }

    /**
     * Clearing the id stops later answers from reaching the pane while its text stays readable;
     * only the Close button remains visible.
     */
    private void done() {
        this.currentSuggestionId = null;
        this.btnAccept.setVisible(false);
        this.btnReject.setVisible(false);
        this.btnRequestPapels.setVisible(false);
        this.btnClose.setVisible(true);
    }

    @Override
    public String toString() {
        // Fixed text with no state, so it reads the same for every panel.
        return "AcceptPanel";
    }
}
