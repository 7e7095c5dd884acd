/*
 * Builds a side panel of buttons for talking, the avatar, help, an optional lights panel and
 * pending action suggestions, and keeps it in step with events from the desktop's post man. The
 * constructor registers the panel for connection, move and selection events, and registers the
 * inner suggestion button for suggestion and visibility events, so all later state arrives through
 * listener callbacks. The panel stores the current user, node and selection, which the button
 * actions and the suggestion button read when they run. Closing the connection, logging out or
 * changing node hides the panel and clears the suggestions; userAppeared shows it again.
 */
package raft.karga.gui.swing;

import java.awt.Color;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import raft.karga.client.Gui;
import raft.karga.client.Mail;
import raft.karga.core.KAction;
import raft.karga.core.Logger;
import raft.karga.core.Node;
import raft.karga.core.User;
import raft.karga.core.Util;
import raft.karga.net.Act;
import raft.karga.net.Login;
import raft.karga.net.Logout;
import raft.karga.net.Move;
import raft.karga.net.Visibility;
import raft.karga.world.KConfig;

public class ActionPanel extends Swing.ListenerAlphaPanel {

	private static final long serialVersionUID = 1L;

	private final Logger logger = Logger.getLogger();
	private final ResourceBundle resources = ResourceBundle.getBundle("raft.karga.gui.swing.res.RActionPanel", KConfig.locale);

	private final Desktop desktop;
	private final Swing.Panel buttonPanel;


	/**
	 * Starts as EMPTY so a talk click before any selection event passes EMPTY rather than null.
	 */
	private Gui.Selection selection = Gui.Selection.EMPTY;
	/**
	 * Null until login; updateState checks for this before reading the user's suggestion
	 * preference.
	 */
	private User user;
	/**
	 * Set by userEntered, userChangedNode and userTeleported; updateForVisibility looks up
	 * suggesting users through it.
	 */
	private Node node;

	final static String ICON_RES = "/images/icon_rolleyes.gif";

	private final AcceptSuggestionButton suggestionsButton = new AcceptSuggestionButton();
	/**
	 * Field initializers run in textual order, so resources, declared above, is ready before these
	 * buttons and the suggestion button (whose constructor formats its label from it) are built.
	 */
	private final JButton talkButton = createButton(resources.getString("talkButton"), Swing.BUTTON_COLOR);
	private final JButton avatarButton = createButton(resources.getString("avatarButton"), Swing.BUTTON_COLOR);
	private final JButton helpButton = createButton(resources.getString("helpButton"), Swing.BUTTON_COLOR);
	private final JButton lightsButton = createButton("lights", Swing.BUTTON_COLOR);

	public ActionPanel(Desktop desktop) {

		this.desktop = desktop;

		// Registers the panel and the suggestion button as listeners, so from here on their state
		// changes only through these callbacks.
		desktop.getPostMan().addConnectionListener(this);
		desktop.getPostMan().addUserMoveListener(this);
		desktop.getPostMan().addSelectionListener(this);
		desktop.getPostMan().addSuggestionListener(suggestionsButton);
		desktop.getPostMan().addVisibilityListener(suggestionsButton);

		setFocusable(false);

		final JPanel contentPane = new Swing.Panel();

		buttonPanel = new Swing.Panel();
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.Y_AXIS));

		contentPane.add(buttonPanel);

		// Uses the first character of the localized string, so an empty resource value would throw
		// here.
		talkButton.setMnemonic(resources.getString("talkMnemonic").charAt(0));
		talkButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Reads the selection field at click time, so the talk panel gets the latest
				// selection, not the one at construction.
				desktop.showTalkPanel(selection);
			}
		});
		avatarButton.setMnemonic(resources.getString("avatarMnemonic").charAt(0));
		avatarButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				desktop.showAvatarPanel();
			}
		});
		helpButton.setMnemonic(resources.getString("helpMnemonic").charAt(0));
		helpButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				desktop.showHelpPanel();
			}
		});
		lightsButton.setMnemonic('l');
		lightsButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				desktop.showLightsPanel();
			}
		});

		buttonPanel.add(talkButton);
		buttonPanel.add(avatarButton);
		buttonPanel.add(suggestionsButton);
		// The lights button is always created and wired, but it is only added to the panel when
		// KConfig.HOME is true.
		if (KConfig.HOME)
			buttonPanel.add(lightsButton);
		buttonPanel.add(helpButton);

		super.setContentPane(contentPane);
	}

	/**
	 * Gives these buttons the same centered, unfocusable, borderless setup that ActionButton
	 * applies to the suggestion button.
	 */
	JButton createButton(String text, Color color) {
		JButton b = new Swing.Button(text, color);
		b.setAlignmentX(0.5f);
		b.setFocusable(false);
		b.setBorderPainted(false);
		return b;
	}

	/**
	 * Also used by logout and node changes: hides the panel and empties the pending suggestions.
	 */
	public void connectionClosed() {
		super.setVisible(false);
		suggestionsButton.reset();
	}

	public void login(Login login) {
		user = login.user;
		// The checkbox means "don't want", so it is set to the inverse of the user's preference;
		// setSelected fires no action event, so no change message is sent back.
		suggestionsButton.dontWantSuggestionItem.setSelected(!user.doesWantSuggestion());
		suggestionsButton.updateState();
	}

	public void logout(Logout logout) {
		connectionClosed();
	}

	public void userEntered(Move.UserEntered userEntered) {
		node = userEntered.entryNode;
	}

	public void userAppeared(Move.UserAppeared userAppeared) {
		super.setVisible(true);
	}

	/**
	 * Clears state before the node is replaced; the panel stays hidden until userAppeared.
	 */
	public void userChangedNode(Move.UserChangedNode userChangedNode) {
		connectionClosed();
		node = userChangedNode.to;
	}

	public void userTeleported(Move.UserTeleported userTeleported) {
		// A teleport within the same node keeps the panel visible and the suggestions pending.
		if (userTeleported.sameNode)
			return;
		connectionClosed();
		node = userTeleported.to;
	}

	public void selectionChanged(Gui.Selection selection) {
		this.selection = selection;
	}

	public String toString() {
		return "ActionPanel";
	}

	class ActionButton extends Swing.Button {
		ActionButton(String text, Color foreground) {
			super(text, foreground);
			setAlignmentX(0.5f);
			setFocusable(false);
			setBorderPainted(false);
		}
	}

	class IconButton extends Swing.Button {
		IconButton(String text, Color foreground, ImageIcon icon) {
			super(text, foreground);
			setIcon(icon);
			setFocusable(false);
			setBorderPainted(false);
			setAlignmentX(0.5f);
		}
		/**
		 * Sets the rollover icon to the same image, so hovering does not change the picture.
		 */
		public void setIcon(Icon icon) {
			super.setIcon(icon);
			super.setRolloverIcon(icon);
		}
	}

	class AcceptSuggestionButton extends ActionButton implements Mail.SuggestionListener, Mail.VisibilityListener {

		/**
		 * Keyed by suggestionId; a second suggestion with the same id replaces the first.
		 */
		private Map<String, Act.OneSuggested> suggestions = new Util.SafeMap<String, Act.OneSuggested>();
		private Icon icon = new ImageIcon(getClass().getResource(ICON_RES));

		AcceptSuggestionButton() {
			super("", Swing.BUTTON_COLOR);
			reset();

			addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {

					// The popup is rebuilt on every click, so it lists exactly the suggestions
					// pending at that moment.
					JPopupMenu popup = new JPopupMenu("karga");

					for (Act.OneSuggested oneSuggested : suggestions.values()) {

						KAction.DoAble doAble = oneSuggested.doAble;

						String menuText;
						// Teleport suggestions show only the suggesting user's name; unknown types
						// fall back to the simple pattern.
						switch (doAble.type) {
							case SIMPLE:
								menuText = MessageFormat.format(resources.getString("ACCEPT_SIMPLE_SUGGESTION_PATTERN"), oneSuggested.userName, doAble.getDisplay(KConfig.locale));
								break;
							case GAME:
								menuText = MessageFormat.format(resources.getString("ACCEPT_GAME_SUGGESTION_PATTERN"), oneSuggested.userName, doAble.getDisplay(KConfig.locale));
								break;
							case TELEPORT_TO_ROOM:
								menuText = MessageFormat.format(resources.getString("ACCEPT_GOTO_PRIVATE_ROOM_SUGGESTION_PATTERN"), oneSuggested.userName);
								break;
							default:
								menuText = MessageFormat.format(resources.getString("ACCEPT_SIMPLE_SUGGESTION_PATTERN"), oneSuggested.userName, doAble.getDisplay(KConfig.locale));
								break;
						}

						popup.add(new JMenuItem(new AbstractAction(menuText) {
							public void actionPerformed(ActionEvent e) {
								// Accepting only opens the accept panel; the entry stays in the
								// map until suggestionDone, a visibility change or a reset removes
								// it.
								desktop.showAcceptPanel(oneSuggested.suggestionId);
							}
						}));

					}

					// The reject-all item is shown only when something is pending; the preference
					// checkbox and cancel are always shown.
					if (!suggestions.isEmpty()) {
						popup.addSeparator();
						popup.add(rejectAllItem);
					}
					popup.add(dontWantSuggestionItem);

					popup.addSeparator();
					popup.add(cancelItem);

					// Places the popup at the current mouse position inside the desktop.
					Point p = desktop.getMousePosition(true);
					desktop.showPopup(popup, p.x, p.y);
				}
			});
		}

		/**
		 * Has no action, so choosing it just closes the popup.
		 */
		private final JMenuItem cancelItem = new JMenuItem(resources.getString("cancelItem"));
		private final JMenuItem rejectAllItem = new JMenuItem(new AbstractAction(resources.getString("rejectAllItem")) {
			public void actionPerformed(ActionEvent e) {

				// Copy, then remove only the copied entries, so suggestions arriving meanwhile stay
				// pending. Removing first updates the count at once, before the slower reject calls
				// run.
				final List<Act.OneSuggested> tmpSuggestions = new ArrayList<Act.OneSuggested>(suggestions.values());
				for (Act.OneSuggested copied : tmpSuggestions)
					suggestions.remove(copied.suggestionId, copied);
				updateState();

				// The reject calls run on a separate thread, off the Swing event thread; a failure
				// is logged and the loop goes on with the remaining suggestions.
				new Thread(new Runnable() {
					public void run() {

						for (Act.OneSuggested oneSuggested : tmpSuggestions) {
							try {
								oneSuggested.suggested.reject();
								logger.fine("rejected {0}", oneSuggested);
							} catch (Exception ex) {
								logger.warning("exception in rejecting {0} {1}", oneSuggested, ex);
							}
						}
					}
				}).start();
			}
		});
		private final JCheckBoxMenuItem dontWantSuggestionItem = new JCheckBoxMenuItem(new AbstractAction(resources.getString("dontWantSuggestionItem")) {
			public void actionPerformed(ActionEvent e) {

				// By the time the action fires the checkbox has already toggled, so isSelected
				// gives the new state.
				boolean wantsSuggestion = !dontWantSuggestionItem.isSelected();
				user.setWantsSuggestion(wantsSuggestion);

				Act.OneChangedWantSuggestion oneChangedWantSuggestion = new Act.OneChangedWantSuggestion(user, wantsSuggestion);
				// The local preference is updated first, then the change is sent over the
				// connector.
				desktop.getConnector().sendMessage(oneChangedWantSuggestion);

				updateState();
			}
		});

		/**
		 * Called from the constructor and from connectionClosed.
		 */
		private void reset() {
			suggestions.clear();
			updateState();
		}

		/**
		 * Only individual suggestions and their completion change this button; these callbacks are
		 * ignored.
		 */
		public void userSuggested(Act.Suggest suggest) {}

		public void oneAcceptedSuggestion(Act.OneAcceptedSuggestion oneAccepted) {}

		public void oneRejected(Act.OneRejectedSuggestion oneRejected) {}

		/**
		 * The assert runs only when assertions are enabled; it expects the user to be among the
		 * partners.
		 */
		public void oneSuggested(Act.OneSuggested oneSuggested) {
			assert oneSuggested.partners.contains(user.name);
			suggestions.put(oneSuggested.suggestionId, oneSuggested);
			updateState();
		}

		public void suggestionDone(Act.SuggestionDone suggestionDone) {
			// Ids not in the map are ignored, so the label is redrawn only when an entry was
			// actually removed.
			if(suggestions.containsKey(suggestionDone.suggestionId)){
				suggestions.remove(suggestionDone.suggestionId);
				updateState();
			}
		}

		public void oneChangedWantSuggestion(Act.OneChangedWantSuggestion oneChangedWantSuggestion) {}

		public void oneChangingVisibilityList(Visibility.OneChangedVisibilityList oneChangedVisibilityList) {}

		/**
		 * Every visibility change, whether for one user or a whole list, rechecks all pending
		 * suggestions.
		 */
		public void oneChangedVisibility(Visibility.OneChangedVisibility oneChangedVisibility) {
			updateForVisibility();
		}

		public void oneChangedVisibilityList(Visibility.OneChangedVisibilityList oneChangedVisibilityList) {
			updateForVisibility();
		}

		public void userChangedVisibility(boolean visible) {
			updateForVisibility();
		}

		public void userChangedVisibilityList(Set<String> visibleList, Set<String> invisibleList) {
			updateForVisibility();
		}

		// drops suggestions from users this user is no longer visible to
		private void updateForVisibility() {

			boolean changed = false;
			Iterator<Act.OneSuggested> i = suggestions.values().iterator();
			while(i.hasNext()){
				Act.OneSuggested oneSuggested = i.next();
				// Needs node to have been set by a move event; each suggestion's sender is
				// resolved by name in the current node.
				User suggestingUser = node.getUser(oneSuggested.userName);
				if(!user.isVisibleTo(suggestingUser)){
					i.remove();
					changed = true;
				}
			}
			// The label is redrawn only when at least one suggestion was dropped.
			if(changed)
				updateState();
		}

		private void updateState() {

			// The label is the pattern formatted with the pending count, for example 2 with two
			// suggestions pending.
			String label = MessageFormat.format(resources.getString("suggestionsPattern"), suggestions.size());
			setText(label);

			// Pending suggestions take priority and color the button ON; otherwise the color shows
			// the user's preference (OFF when declined), and before login it keeps the default
			// button color.
			if (!suggestions.isEmpty()) {
				setForeground(Swing.ON_COLOR);
			} else if (user != null) {
				setForeground(user.doesWantSuggestion() ? Swing.BUTTON_COLOR : Swing.OFF_COLOR);
			} else {
				setForeground(Swing.BUTTON_COLOR);
			}

			// The icon appears only while suggestions are pending, and reject-all is enabled under
			// the same condition.
			setIcon(suggestions.isEmpty() ? null : icon);

			rejectAllItem.setEnabled(!suggestions.isEmpty());
		}

		/**
		 * Same as IconButton: rollover uses the same icon, so it is also cleared when the icon is
		 * null.
		 */
		public void setIcon(Icon icon) {
			super.setIcon(icon);
			super.setRolloverIcon(icon);
		}
		public String toString() {
			return "AcceptSuggestionButton";
		}
	}
}
