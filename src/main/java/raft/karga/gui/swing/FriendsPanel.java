/*
 * Registers with the desktop's post man for connection and friend events. Login stores the user
 * whose FriendList backs both lists, and each friend event rebuilds both list models from it
 * through reset. Each button handler reads the selected entry on the event thread and hands a
 * ServerCall to callServer. callServer turns the three list buttons off, runs the call through the
 * desktop's background runner, then turns them back on from the current selections on the event
 * thread. The friends list holds FriendList.Status values and the pending list holds user names,
 * and the handlers cast the selection to those types.
 */
package raft.karga.gui.swing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import raft.karga.core.FriendList;
import raft.karga.core.Logger;
import raft.karga.core.User;
import raft.karga.net.Friend;
import raft.karga.net.Login;
import raft.karga.net.Logout;
import raft.karga.world.KConfig;

/**
 * Shows the user's friends, online ones in the on color, and the friendship requests waiting for
 * an answer. Friends can be deleted and requests accepted or rejected. The server calls run in the
 * background; the lists follow the friend events.
 */
public class FriendsPanel extends Swing.ListenerAlphaPanel {

	private static final long serialVersionUID = 1L;

	private final Logger logger = Logger.getLogger();
	/**
	 * Must stay declared above the list panels and buttons, whose initializers call
	 * resources.getString; field initializers run in order, so moving it below them would leave it
	 * null there.
	 */
	private final ResourceBundle resources = ResourceBundle.getBundle("raft.karga.gui.swing.res.RFriendsPanel", KConfig.locale);
	private final Desktop desktop;

	private final ListPanel friendsPanel = new ListPanel(resources.getString("FRIENDS_LIST_TITLE"));
	private final ListPanel pendingPanel = new ListPanel(resources.getString("PENDING_LIST_TITLE"));
	/**
	 * listButton is an instance method called from a field initializer; it only uses its argument
	 * and Swing constants, so it works before the constructor body has run.
	 */
	private final Swing.Button deleteButton = listButton(resources.getString("DELETE_BUTTON"));
	private final Swing.Button acceptButton = listButton(resources.getString("ACCEPT_BUTTON"));
	private final Swing.Button rejectButton = listButton(resources.getString("REJECT_BUTTON"));
	private final Swing.Button closeButton = new Swing.Button(resources.getString("CLOSE_BUTTON"), Swing.BUTTON_COLOR);

	/**
	 * Null until login; reset and the reject handler dereference it, so they rely on a login
	 * having arrived first.
	 */
	private User user;

	public FriendsPanel(final Desktop desktop) {
		this.desktop = desktop;
		desktop.getPostMan().addConnectionListener(this);
		desktop.getPostMan().addFriendListener(this);

		// friends are shown by name, in the on color while online and the off color otherwise
		friendsPanel.list.setCellRenderer(new Swing.List.CellRenderer(Swing.LABEL_COLOR, Swing.LIGHT_TEXT_COLOR) {
			@Override
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				// reset fills this model only with Status values, so the cast holds; the name, not
				// the Status, is handed to the superclass so the label shows the name text.
				FriendList.Status status = (FriendList.Status) value;
				super.getListCellRendererComponent(list, status.name, index, isSelected, cellHasFocus);
				setForeground(status.online ? Swing.ON_COLOR : Swing.OFF_COLOR);
				return this;
			}
		});
		friendsPanel.buttons.add(deleteButton);
		pendingPanel.buttons.add(acceptButton);
		pendingPanel.buttons.add(rejectButton);

		Swing.Panel contentPane = new Swing.Panel(new BorderLayout());
		Swing.Panel centerPanel = new Swing.Panel(new GridLayout(2, 1));
		centerPanel.add(friendsPanel);
		centerPanel.add(pendingPanel);
		contentPane.add(centerPanel, BorderLayout.CENTER);
		Swing.Panel pnButtons = new Swing.Panel();
		pnButtons.add(closeButton);
		contentPane.add(pnButtons, BorderLayout.SOUTH);
		super.setContentPane(contentPane);

		deleteButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The name is taken here on the event thread, before the background call, so that
				// thread never reads the Swing list; the button is enabled only while this list
				// has a selection.
				final String friendName = ((FriendList.Status) friendsPanel.list.getSelectedValue()).name;
				// the server tells both sides USER_BECAME_UNFRIEND, which refreshes the list
				callServer(new ServerCall() {
					public void call() throws Exception {
						FriendsPanel.this.desktop.getConnector().getSession().beUnFriend(friendName);
						logger.info("deleted friend {0}", friendName);
					}
				});
			}
		});
		acceptButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The pending model holds plain user names, hence the String cast.
				final String userName = (String) pendingPanel.list.getSelectedValue();
				// the server tells both sides USER_BECAME_FRIEND, which also drops the request
				callServer(new ServerCall() {
					public void call() throws Exception {
						FriendsPanel.this.desktop.getConnector().getSession().acceptFriendshipRequest(userName);
						logger.info("accepted friendship request of {0}", userName);
					}
				});
			}
		});
		rejectButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				final String userName = (String) pendingPanel.list.getSelectedValue();
				callServer(new ServerCall() {
					public void call() throws Exception {
						FriendsPanel.this.desktop.getConnector().getSession().rejectFriendshipRequest(userName);
						logger.info("rejected friendship request of {0}", userName);
						// no event follows a rejection, so the request is dropped here, on the
						// event thread like the friend events that change the list
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								// Changing the friend list and then calling reset keeps both shown
								// lists in step with it.
								user.getFriendList().removePendingRequest(userName);
								reset();
							}
						});
					}
				});
			}
		});
		closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		});
		// Close, logout and connection loss all hide the panel, and each then gives focus back to
		// the world view.
		super.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentHidden(ComponentEvent e) {
				desktop.focusWorld();
			}
		});
	}

	/**
	 * Fills both lists again from the user's friend list.
	 */
	public void reset() {
		// Fresh models are built and swapped in rather than edited, so the old rows and their
		// selection are dropped in one step.
		DefaultListModel friends = new DefaultListModel();
		for (FriendList.Status status : user.getFriendList().getFriendsStatus())
			friends.addElement(status);
		friendsPanel.list.setModel(friends);

		DefaultListModel pending = new DefaultListModel();
		for (String userName : user.getFriendList().getPendingRequests())
			pending.addElement(userName);
		pendingPanel.list.setModel(pending);

		// a new model has no selection
		enableButtons();
	}

	private void enableButtons() {
		// Each button follows the selection of its own list; accept and reject share the pending
		// list.
		deleteButton.setEnabled(!friendsPanel.list.isSelectionEmpty());
		acceptButton.setEnabled(!pendingPanel.list.isSelectionEmpty());
		rejectButton.setEnabled(!pendingPanel.list.isSelectionEmpty());
	}

	private interface ServerCall {
		void call() throws Exception;
	}

	/**
	 * Runs the call in the background with the buttons off; an error is shown to the user.
	 */
	private void callServer(final ServerCall serverCall) {
		// Turned off first, so these buttons cannot start a second call on the same selection
		// before this one ends.
		deleteButton.setEnabled(false);
		acceptButton.setEnabled(false);
		rejectButton.setEnabled(false);
		desktop.runInBackground(new Runnable() {
			public void run() {
				try {
					serverCall.call();
				} catch (Exception e) {
					logger.warning(e);
					desktop.showError(e);
				}
				// Runs whether the call failed or not, and on the event thread because Swing
				// components are changed only there; the buttons follow the selections as they are
				// then, so after a reset cleared them they stay off.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						enableButtons();
					}
				});
			}
		});
	}

	private Swing.Button listButton(String text) {
		Swing.Button button = new Swing.Button(text, Swing.BUTTON_COLOR);
		button.setBorderPainted(false);
		button.setMargin(new Insets(0, 0, 0, 0));
		return button;
	}

	@Override
	public void login(Login login) {
		// A new login replaces the user but does not call reset; the lists are filled when reset
		// next runs.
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
	public void onUserBecameFriend(Friend.UserBecameFriend userBecameFriend) {
		// All five friend events rebuild both lists whole from the user's friend list; the event's
		// own fields are not read.
		reset();
	}

	@Override
	public void onUserBecameUnFriend(Friend.UserBecameUnFriend userBecameUnFriend) {
		reset();
	}

	@Override
	public void onOneSuggestedFriendShip(Friend.OneSuggestedFriendShip oneSuggestedFriendShip) {
		reset();
	}

	@Override
	public void onFriendLoggedIn(Friend.FriendLoggedIn friendLoggedIn) {
		reset();
	}

	@Override
	public void onFriendLoggedOut(Friend.FriendLoggedOut friendLoggedOut) {
		reset();
	}

	@Override
	public String toString() {
		return "FriendsPanel";
	}

	/**
	 * A titled list with its buttons on the right, like the lists of the options panel.
	 */
	private class ListPanel extends Swing.Panel {
		private final Swing.List list = new Swing.List(Swing.LABEL_COLOR, Swing.LIGHT_TEXT_COLOR);
		private final Swing.Panel buttons = new Swing.Panel();

		private ListPanel(String title) {
			setLayout(new BorderLayout());
			setBorder(BorderFactory.createTitledBorder(null, title, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, Swing.LIGHT_TEXT_COLOR));

			// Single selection, so getSelectedValue names exactly the one entry each action works
			// on.
			list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			// A selection change in either list re-evaluates all three buttons.
			list.addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					enableButtons();
				}
			});
			Swing.ScrollPane scrollPane = new Swing.ScrollPane(list);
			scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
			scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
			add(scrollPane, BorderLayout.CENTER);

			buttons.setLayout(new BoxLayout(buttons, BoxLayout.Y_AXIS));
			add(buttons, BorderLayout.EAST);
		}
	}
}
