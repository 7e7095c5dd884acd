/*
 * Keeps a scrolling, localized text log of game events for the local user, shown as a Swing panel
 * on the desktop. The constructor registers the panel with the desktop's PostMan for every
 * listener family it implements, and each callback formats a resource-bundle pattern and passes it
 * to appendNewLine. Callbacks share state: user is set by login, node and region are set by
 * entering, changing node or teleporting, and snapshots of visibility lists are diffed to report
 * changes. Most handlers dereference user or node, so login and userEntered must arrive before the
 * other events. Mouse input on the log is passed on to the world panel underneath.
 */
package raft.karga.gui.swing;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import raft.karga.core.KAction;
import raft.karga.core.Logger;
import raft.karga.core.Node;
import raft.karga.core.Region;
import raft.karga.core.User;
import raft.karga.net.Act;
import raft.karga.net.ActionBlock;
import raft.karga.net.Friend;
import raft.karga.net.Game;
import raft.karga.net.Login;
import raft.karga.net.Logout;
import raft.karga.net.Move;
import raft.karga.net.Papel;
import raft.karga.net.SystemMessage;
import raft.karga.net.Visibility;
import raft.karga.world.KConfig;

/**
 * this is the graphical container for our PostMan to invoke methods upon events.
 */
public class EventsPanel extends Swing.ListenerAlphaPanel {
	/**
	 * Pixel width of the empty border around the text; appendNewLine also uses it as slack when
	 * deciding whether the view sits at the bottom.
	 */
	private static final int BORDER_SIZE = 5;
	private final Logger logger = Logger.getLogger();
	
	private final Desktop desktop;
	
	/**
	 * Supplies every pattern and fixed string used below, in KConfig.locale; the same locale is
	 * used for system messages and action display names.
	 */
	private final ResourceBundle resources = ResourceBundle.getBundle("raft.karga.gui.swing.res.REventsPanel", KConfig.locale);
	
	private final Swing.ColorPane txtEvents = new Swing.ColorPane(Swing.TEXT_COLOR, 20);
	private final Swing.ScrollPane scrollPane = new Swing.ScrollPane(txtEvents);
	
	/**
	 * Set by login and null until then, so handlers that read user.name or call user methods need
	 * login to have run first.
	 */
	private User user;
	private Region region;
	/**
	 * Node the local user is in, set by userEntered, userChangedNode and userTeleported;
	 * showEventOfUser treats null as "show nothing", but most other handlers dereference it
	 * directly.
	 */
	private Node node;
	
	/**
	 * Copies of the user's visible and invisible lists, taken at login and after each
	 * userChangedVisibilityList; that method diffs the live lists against them to report names
	 * added or removed.
	 */
	private Set<String> lastVisibleList;
	private Set<String> lastInvisibleList;
	/**
	 * Pending old lists per user name, stored by oneChangingVisibilityList and consumed by
	 * oneChangedVisibilityList; cleared when the local user changes node or teleports so stale
	 * entries from the old node are dropped.
	 */
	private Map<String, Visibility.OneChangedVisibilityList> lastVisibilities = new HashMap<String, Visibility.OneChangedVisibilityList>();
	
	public EventsPanel(final Desktop desktop) {
		this.desktop = desktop;
		
		txtEvents.setBorder(BorderFactory.createEmptyBorder(BORDER_SIZE,BORDER_SIZE, BORDER_SIZE, BORDER_SIZE));
		
		final Swing.Panel contentPane = new Swing.Panel();
		contentPane.setLayout(new BorderLayout());
		
		// Only vertical scrolling is offered, and appendNewLine's end-of-view test looks only at
		// the vertical extent of the view rectangle.
		scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		contentPane.add(scrollPane, BorderLayout.CENTER);
		
		final Swing.Panel labelPanel = new Swing.Panel();
		labelPanel.setLayout(new GridLayout(1,2));
		labelPanel.add(new Swing.Label("copy s t u d i o", Swing.LIGHT_TEXT_COLOR, SwingConstants.CENTER));
		labelPanel.add(new Swing.Label("www.game.example", Swing.LIGHT_TEXT_COLOR, SwingConstants.CENTER));
		contentPane.add(labelPanel, BorderLayout.SOUTH);
		
		// Neither the panel nor the text takes keyboard focus, in keeping with its mouse input
		// being handed to the world panel.
		super.setFocusable(false);
		txtEvents.setFocusable(false);
		super.setContentPane(contentPane);
		
		// One registration per event family handled below; each call passes this, so the class has
		// to implement every one of these listener interfaces.
		desktop.getPostMan().addConnectionListener(this);
		desktop.getPostMan().addSystemListener(this);
		desktop.getPostMan().addUserMoveListener(this);
		desktop.getPostMan().addOneMoveListener(this);
		desktop.getPostMan().addVisibilityListener(this);
		desktop.getPostMan().addOneActListener(this);
		desktop.getPostMan().addUserActListener(this);
		desktop.getPostMan().addGameListener(this);
		desktop.getPostMan().addSuggestionListener(this);
		desktop.getPostMan().addPapelListener(this);
		desktop.getPostMan().addConfigurationListener(this);
		desktop.getPostMan().addFriendListener(this);
		
		// The first line of the log is the welcome text, written before any event can arrive.
		appendNewLine(resources.getString("welcomeMessage"));
		
		// Presses, clicks, moves and drags on the text are re-targeted at the world panel, so the
		// log does not swallow those mouse events; on move the desktop's cursor is copied so the
		// pointer matches the world panel's.
		txtEvents.addMouseListener(new MouseAdapter() {
			public void mousePressed(final MouseEvent e) {forwardMouseEvent(e);};
			public void mouseClicked(final MouseEvent e) {forwardMouseEvent(e);};
		});
		
		txtEvents.addMouseMotionListener(new MouseMotionAdapter() {
			public void mouseMoved(final MouseEvent e) {forwardMouseEvent(e);EventsPanel.this.txtEvents.setCursor(desktop.getCursor());};
			public void mouseDragged(final MouseEvent e) {forwardMouseEvent(e);};
		});
	}
	
	/**
	 * convertMouseEvent rewrites the coordinates from txtEvents space into the world panel's space
	 * before the event is dispatched to it.
	 */
	private void forwardMouseEvent(final MouseEvent e) {
		final MouseEvent eventForWorldPanel = SwingUtilities.convertMouseEvent(txtEvents, e, desktop.getWorldPanel());
		desktop.getWorldPanel().dispatchEvent(eventForWorldPanel);
	}
	
	/**
	 * Decides whether the reader is at the end of the log: if the bottom of the visible rectangle
	 * plus BORDER_SIZE reaches the text height, -1 is passed; otherwise the model offset of the
	 * view's top-left corner is passed to the pane. Example: y=300, height=200 gives 505, so a
	 * text height of 505 counts as at the end and 506 does not.
	 */
	private void appendNewLine(final String text) {
		final Rectangle viewRect = scrollPane.getViewport().getViewRect();
		final boolean scrolledToEnd = viewRect.y+viewRect.height+BORDER_SIZE >= txtEvents.getHeight();
		if (scrolledToEnd) {
			txtEvents.appendNewLine(text,-1);
		} else {
			int caretPos = txtEvents.viewToModel(viewRect.getLocation());
			txtEvents.appendNewLine(text, caretPos);
		}
	}
	
	@Override
	public void connectionClosed() {
		// Hiding is the only reaction to a closed connection; logout reuses it.
		super.setVisible(false);
	}
	
	@Override
	public void login(Login login) {
		this.user = login.user;
		
		// Copies rather than references, so later diffs compare against the lists as they were at
		// login.
		lastVisibleList = new HashSet<String>(user.getVisibleList());
		lastInvisibleList = new HashSet<String>(user.getInvisibleList());
	}
	
	@Override
	public void logout(Logout logout) {
		connectionClosed();
	}
	
	@Override
	public void systemMessageArrived(SystemMessage systemMessage) {
		appendNewLine(MessageFormat.format(resources.getString("SYSTEM_MESSAGE_PATTERN"), systemMessage.getMessage(KConfig.locale)));
	}
	
	@Override
	public void actionBlocked(final ActionBlock actionBlock) {
		// TALK has its own pattern taking only the seconds; every other action puts the action as
		// {0} and the seconds as {1}.
		switch (actionBlock.action) {
			case TALK:
				appendNewLine(MessageFormat.format(resources.getString("TALK_BLOCKED_PATTERN"), actionBlock.seconds));
				break;
			default:
				appendNewLine(MessageFormat.format(resources.getString("ACTION_BLOCKED_PATTERN"), actionBlock.action, actionBlock.seconds));
				break;
		}
	}
	
	@Override
	public void userEntered(final Move.UserEntered userEntered) {
		// Region is read from the entry node here; displayLocation needs both node and region.
		node = userEntered.entryNode;
		region = userEntered.entryNode.getRegion();
		
		displayLocation();
	}
	
	@Override
	public void userAppeared(final Move.UserAppeared userAppeared) {
		// The panel becomes visible only on this event; node changes and teleports hide it again
		// until the next userAppeared.
		super.setVisible(true);
	}
	
	@Override
	public void userChangedNode(Move.UserChangedNode userChangedNode) {
		// Only node is replaced, so the region name shown by displayLocation is the one kept from
		// the last entry or teleport.
		node = userChangedNode.to;
		
		lastVisibilities.clear();
		super.setVisible(false);
		
		displayLocation();
	}
	
	@Override
	public void userTeleported(Move.UserTeleported userTeleported) {
		// A teleport within the same node changes nothing: no hiding, no clearing, no location
		// line.
		if (userTeleported.sameNode) return;
		
		node = userTeleported.to;
		region = node.getRegion();
		
		lastVisibilities.clear();
		super.setVisible(false);
		
		displayLocation();
	}
	
	@Override
	public void oneEntered(Move.OneEntered oneEntered) {
		if (!showEventOfUser(oneEntered.user.name)) return;
		appendNewLine(MessageFormat.format(resources.getString("USER_ENTERED_PATTERN"), oneEntered.user.name));
	}
	
	@Override
	public void oneAppeared(Move.OneAppeared oneAppeared) {
		if (!showEventOfUser(oneAppeared.userName)) return;
		displayOneAppeared(oneAppeared.userName);
	}
	
	@Override
	public void oneExiting(final Move.OneExited oneExited) {
		// Runs before the visibility check so guest bookkeeping happens even for a hidden user; it
		// looks the user up in node, so it needs the user to still be in the node.
		updateVisibleInvisibleListForGuest(oneExited.userName);
		
		if (!showEventOfUser(oneExited.userName)) return;
		displayOneExited(oneExited.userName);
	}
	
	@Override
	public void oneChangedNode(Move.OneChangedNode oneChangedNode) {
		// Unlike showEventOfUser this needs no node membership, so it works for a user leaving as
		// well as one arriving.
		if (!oneChangedNode.user.isVisibleTo(user.name)) return;
		// The line depends on which end of the move is the local node: the from end reports where
		// the user went, the to end where they came from.
		if (node.isSameNode(oneChangedNode.from)) {
			appendNewLine(MessageFormat.format(resources.getString("ONE_WENT_TO_PATTERN"), oneChangedNode.user.name, oneChangedNode.to.node));
		} else if (node.isSameNode(oneChangedNode.to)) {
			appendNewLine(MessageFormat.format(resources.getString("ONE_CAME_FROM_PATTERN"), oneChangedNode.user.name, oneChangedNode.from.node));
		} else {
			assert false : "node: "+node+": "+oneChangedNode;
		}
	}
	
	@Override
	public void oneTeleported(Move.OneTeleported oneTeleported) {
		if (!oneTeleported.user.isVisibleTo(user.name)) return;
		// Teleports within one node produce no line.
		if (oneTeleported.sameNode) return;
		if (node.isSameNode(oneTeleported.from)) {
			appendNewLine(MessageFormat.format(resources.getString("ONE_TELEPORTED_OUT_PATTERN"), oneTeleported.user.name));
		} else if (node.isSameNode(oneTeleported.to)) {
			appendNewLine(MessageFormat.format(resources.getString("ONE_TELEPORTED_IN_PATTERN"), oneTeleported.user.name));
		} else {
			assert false : "node: "+node+": "+oneTeleported;
		}
		
	}
	
	@Override
	public void someStarted(final Act.SomeStarted someStarted) {
		// Returns from the whole method if any participant is hidden, so the line is dropped
		// entirely. Example: [ann, bob] with bob hidden prints nothing.
		for (final String user : someStarted.userNames) {
			if (!showEventOfUser(user)) return;
		}
		String userNames = someStarted.userNames.toString();
		// Drops the first and last characters, the brackets of the collection's toString: "[ann,
		// bob]" becomes "ann, bob".
		userNames = userNames.substring(1, userNames.length()-1);
		switch (someStarted.action.type) {
			case GAME:
				appendNewLine(MessageFormat.format(resources.getString("SOME_STARTED_GAME_PATTERN"),
						userNames, getLocalizedActionName(someStarted.action)));
				break;
			default:
				appendNewLine(MessageFormat.format(resources.getString("SOME_STARTED_SIMPLE_PATTERN"),
						userNames, getLocalizedActionName(someStarted.action)));
				break;
		}
	}
	
	/**
	 * Stops produce no line.
	 */
	@Override
	public void someStopped(final Act.SomeStopped someStopped) {
	}
	
	@Override
	public void oneSaid(final Act.OneSaid oneSaid) {
		if (!showEventOfUser(oneSaid.userName)) return;
		// Builds the recipient list for a whisper. Example: ann whispers to [ann, me, bob];
		// removing ann gives [me, bob], and moving me to the front as the TO_YOU text gives "to
		// you, bob" for WHISPERS_PATTERN. If only the local user remains the to-you pattern is
		// used; if nobody remains, the alone pattern. remove drops only the first occurrence of
		// each name.
		switch (oneSaid.volume) {
			case WHISPER:
				boolean userInList = false;
				final List<String> users = new ArrayList<String>(oneSaid.userNames);
				users.remove(oneSaid.userName);
				if (users.remove(user.name)) {
					users.add(0, resources.getString("TO_YOU"));
					userInList = true;
				}
				if (users.isEmpty()) {
					appendNewLine(MessageFormat.format(resources.getString("WHISPERS_ALONE_PATTERN"), oneSaid.userName, oneSaid.message));
				} else {
					if (userInList && users.size() == 1) {
						appendNewLine(MessageFormat.format(resources.getString("WHISPERS_TO_YOU_PATTERN"), oneSaid.userName, oneSaid.message));
					} else {
						String userNames = users.toString();
						userNames = userNames.substring(1, userNames.length()-1);
						appendNewLine(MessageFormat.format(resources.getString("WHISPERS_PATTERN"), oneSaid.userName, userNames, oneSaid.message));
					}
				}
				break;
			case NORMAL:
				appendNewLine(MessageFormat.format(resources.getString("SAYS_PATTERN"), oneSaid.userName, oneSaid.message));
				break;
			case SHOUT:
				appendNewLine(MessageFormat.format(resources.getString("SHOUTS_PATTERN"), oneSaid.userName, oneSaid.message));
				break;
			default:
				// Any other volume stops here with an AssertionError instead of printing nothing.
				throw new AssertionError("oneSaid.volume: "+oneSaid.volume);
		}
	}
	
	@Override
	public void userStartedAction(Act.UserStartedAction userStartedAction) {
		// No visibility check: the local user's own actions are always logged.
		appendNewLine(MessageFormat.format(resources.getString("USER_STARTED_SIMPLE_PATTERN"), getLocalizedActionName(userStartedAction.action)));
	}
	
	@Override
	public void userStartedGame(Act.UserStartedGame userStartedGame) {
		appendNewLine(MessageFormat.format(resources.getString("USER_STARTED_GAME_PATTERN"), getLocalizedActionName(userStartedGame.action)));
	}
	
	@Override
	public void userStopped(final Act.UserStopped userStopped) {
	}
	
	@Override
	public void userSaid(final Act.OneSaid userSaid) {
		// Own speech takes the same path as others'; showEventOfUser returns true for the user's
		// own name, so it is never filtered.
		oneSaid(userSaid);
	}
	
	@Override
	public void oneAcceptedSuggestion(Act.OneAcceptedSuggestion oneAccepted) {
		if (!showEventOfUser(oneAccepted.userName)) return;
		appendNewLine(MessageFormat.format(resources.getString("ONE_ACCEPTED_PATTERN"), oneAccepted.userName));
	}
	
	@Override
	public void oneRejected(Act.OneRejectedSuggestion oneRejected) {
		if (!showEventOfUser(oneRejected.userName)) return;
		appendNewLine(MessageFormat.format(resources.getString("ONE_REJECTED_PATTERN"), oneRejected.userName));
	}

	@Override
	public void oneSuggested(final Act.OneSuggested oneSuggested) {
		if (!showEventOfUser(oneSuggested.userName)) return;
		final KAction.DoAble doAble = oneSuggested.doAble;
		switch (doAble.type) {
			case GAME:
				appendNewLine(MessageFormat.format(resources.getString("SUGGESTION_GAME_PATTERN"), oneSuggested.userName, doAble.getDisplay(KConfig.locale)));
				break;
			case TELEPORT_TO_ROOM:
				appendNewLine(MessageFormat.format(resources.getString("INVITE_PRIVATE_ROOM_PATTERN"), oneSuggested.userName));
				break;
			default:
				appendNewLine(MessageFormat.format(resources.getString("SUGGESTION_SIMPLE_PATTERN"), oneSuggested.userName, doAble.getDisplay(KConfig.locale)));
				break;
		}
	}
	
	@Override
	public void oneRequestedPapel(Papel.OneRequestedPapel oneRequestedPapel) {
		// Only requests whose fromUserName is the local user are logged.
		if (!user.isSameUser(oneRequestedPapel.fromUserName)) return;
		appendNewLine(MessageFormat.format(resources.getString("PAPEL_REQUESTED_PATTERN"), oneRequestedPapel.userName, oneRequestedPapel.papels));
	}
	
	@Override
	public void oneAcceptedPapelRequest(Papel.OneAcceptedPapelRequest oneAcceptedPapelRequest) {
		appendNewLine(MessageFormat.format(resources.getString("PAPEL_REQUESTED_ACCEPTED"), oneAcceptedPapelRequest.userName));
	}
	
	@Override
	public void oneRejectedPapelRequest(Papel.OneRejectedPapelRequest oneRejectedPapelRequest) {
		appendNewLine(MessageFormat.format(resources.getString("PAPEL_REQUESTED_REJECTED"), oneRejectedPapelRequest.userName));
	}
	
	@Override
	public void wealthChanged(final Papel.WealthChanged wealthChanged) {
		appendNewLine(MessageFormat.format(resources.getString("INVENTORY_UPDATED_PATTERN"), wealthChanged.newWealth));
	}
	
	@Override
	public void gameCompleted(final Game.GameCompleted gameCompleted) {
		// A completed game without a winner writes nothing.
		if (gameCompleted.winner == null) return;
		if (!showEventOfUser(gameCompleted.winner)) return;
		appendNewLine(MessageFormat.format(resources.getString("GAME_COMPLETED_PATTERN"), gameCompleted.winner));
	}
	
	@Override
	public void oneChangedVisibility(Visibility.OneChangedVisibility oneChangedVisibility) {
		// Becoming visible is reported only if we can now see the user and our name is not in
		// their visible list; becoming invisible only if we can no longer see them and our name is
		// not in their invisible list. node.getUser is used without a null check, so the user has
		// to be in the node.
		final boolean canSee = showEventOfUser(oneChangedVisibility.userName);
		final User otherUser = node.getUser(oneChangedVisibility.userName);
		if (oneChangedVisibility.visible) {
			if (!canSee) return;
			if (otherUser.getVisibleList().contains(user.name)) return;
			displayOneAppeared(oneChangedVisibility.userName);
		} else {
			if (canSee) return;
			if (otherUser.getInvisibleList().contains(user.name)) return;
			displayOneExited(oneChangedVisibility.userName);
		}
	}
	
	@Override
	public void userChangedVisibility(boolean visible) {
		if (visible) {
			appendNewLine(resources.getString("USER_VISIBLE"));
		} else {
			appendNewLine(resources.getString("USER_INVISIBLE"));
		}
	}
	
	@Override
	public void userChangedVisibilityList(Set<String> visibleList, Set<String> invisibleList) {
		// Reads the user's current lists rather than the parameters. New minus last gives added
		// names, last minus new gives removed ones. Example: last {a, b}, now {b, c} reports "c"
		// added and "a" removed.
		final Set<String> tmpVisibleList = new HashSet<String>(user.getVisibleList());
		final Set<String> tmpInvisibleList = new HashSet<String>(user.getInvisibleList());
		
		tmpVisibleList.removeAll(lastVisibleList);
		tmpInvisibleList.removeAll(lastInvisibleList);
		
		if (!tmpVisibleList.isEmpty()) {
			String visListText = tmpVisibleList.toString();
			visListText = visListText.substring(1, visListText.length()-1);
			appendNewLine(MessageFormat.format(resources.getString("ADDED_TO_VISIBLE_PATTERN"), visListText));
		}
		if (!tmpInvisibleList.isEmpty()) {
			String unvisListText = tmpInvisibleList.toString();
			unvisListText = unvisListText.substring(1, unvisListText.length()-1);
			appendNewLine(MessageFormat.format(resources.getString("ADDED_TO_INVISIBLE_PATTERN"), unvisListText));
		}
		
		// These removals change the snapshot sets in place; that is harmless only because both are
		// replaced with fresh copies below.
		lastVisibleList.removeAll(user.getVisibleList());
		lastInvisibleList.removeAll(user.getInvisibleList());
		if (!lastVisibleList.isEmpty()) {
			String visListText = lastVisibleList.toString();
			visListText = visListText.substring(1, visListText.length()-1);
			appendNewLine(MessageFormat.format(resources.getString("REMOVED_FROM_VISIBLE_PATTERN"), visListText));
		}
		if (!lastInvisibleList.isEmpty()) {
			String unvisListText = lastInvisibleList.toString();
			unvisListText = unvisListText.substring(1, unvisListText.length()-1);
			appendNewLine(MessageFormat.format(resources.getString("REMOVED_FROM_INVISIBLE_PATTERN"), unvisListText));
		}
		lastVisibleList = new HashSet<String>(user.getVisibleList());
		lastInvisibleList = new HashSet<String>(user.getInvisibleList());
	}
	
	@Override
	public void oneChangingVisibilityList(Visibility.OneChangedVisibilityList oneChangedVisibilityList) {
		lastVisibilities.put(oneChangedVisibilityList.userName, oneChangedVisibilityList);
	}
	
	@Override
	public void oneChangedVisibilityList(Visibility.OneChangedVisibilityList oneChangedVisibilityList) {
		// remove makes each stored entry usable once; without a matching oneChangingVisibilityList
		// the change is logged as a warning and not displayed.
		final Visibility.OneChangedVisibilityList oldVisibility = lastVisibilities.remove(oneChangedVisibilityList.userName);
		if (oldVisibility == null) {
			logger.warning("couldnt get old visibility list for {0}", oneChangedVisibilityList.userName);
			return;
		}
		final User otherUser = node.getUser(oneChangedVisibilityList.userName);
			
		// Branches are tried in order and only the first match runs, so a change to whether we are
		// in the invisible list takes precedence over one to the visible list. The visible-list
		// branches report only when otherUser.isVisible() is false, because otherwise that list
		// does not change what we see.
		if (oldVisibility.invisibleList.contains(user.name) && !oneChangedVisibilityList.invisibleList.contains(user.name)) {
			if (!showEventOfUser(oneChangedVisibilityList.userName)) return;
			
			displayOneAppeared(oneChangedVisibilityList.userName);
		} else if (!oldVisibility.invisibleList.contains(user.name) && oneChangedVisibilityList.invisibleList.contains(user.name)) {
			if (showEventOfUser(oneChangedVisibilityList.userName)) return;
			
			displayOneExited(oneChangedVisibilityList.userName);
		} else if (oldVisibility.visibleList.contains(user.name) && !oneChangedVisibilityList.visibleList.contains(user.name)) {
			if (otherUser.isVisible()) return;
			
			displayOneExited(oneChangedVisibilityList.userName);
		} else if (!oldVisibility.visibleList.contains(user.name) && oneChangedVisibilityList.visibleList.contains(user.name)) {
			if (otherUser.isVisible()) return;
			
			displayOneAppeared(oneChangedVisibilityList.userName);
		}
	}
	
	@Override
	public void onUserBecameFriend(Friend.UserBecameFriend userBecameFriend) {
		appendNewLine(MessageFormat.format(resources.getString("USER_BECAME_FRIEND_PATTERN"), userBecameFriend.withUser));
	}
	
	@Override
	public void onUserBecameUnFriend(Friend.UserBecameUnFriend userBecameUnFriend) {
		appendNewLine(MessageFormat.format(resources.getString("USER_BECAME_UNFRIEND_PATTERN"), userBecameUnFriend.withUser));
	}
	
	@Override
	public void onOneSuggestedFriendShip(Friend.OneSuggestedFriendShip oneSuggestedFriendShip) {
		appendNewLine(MessageFormat.format(resources.getString("ONE_SUGGESTED_FRIENDSHIP_PATTERN"), oneSuggestedFriendShip.userInfo.nickName));
	}
	
	@Override
	public void onFriendLoggedIn(Friend.FriendLoggedIn friendLoggedIn) {
		appendNewLine(MessageFormat.format(resources.getString("FRIEND_LOGGED_IN_PATTERN"), friendLoggedIn.userName));
	}
	
	@Override
	public void onFriendLoggedOut(Friend.FriendLoggedOut friendLoggedOut) {
		appendNewLine(MessageFormat.format(resources.getString("FRIEND_LOGGED_OUT_PATTERN"), friendLoggedOut.userName));
	}
	
	@Override
	public void onFriendStatusChanged(Friend.FriendStatusChanged friendStatusChanged) {
	}
	
	@Override
	public void onFriendSuggestionSent(String withUser) {
		appendNewLine(MessageFormat.format(resources.getString("FRIENDSHIP_SUGGESTION_SENT_PATTERN"), withUser));
	}
	
	/**
	 * Own name is always shown; any other user must be in the current node and visible to the
	 * local user, and a null node shows nothing.
	 */
	private boolean showEventOfUser(final String userName) {
		if (user.isSameUser(userName)) return true;
		if (node == null) return false;
		if (!node.hasUser(userName)) return false;
		
		final User otherUser = node.getUser(userName);
		final boolean result = otherUser.isVisibleTo(user);
		return result;
	}
	
	/**
	 * Removes a leaving guest from the snapshots so the next userChangedVisibilityList does not
	 * report that guest as removed; the local user variable hides the field here.
	 */
	private void updateVisibleInvisibleListForGuest(final String userName) {
		final User user = node.getUser(userName);
		
		if (user.isGuest()) {
			lastVisibleList.remove(userName);
			lastInvisibleList.remove(userName);
		}
	}
	
	private void displayOneAppeared(String userName) {
		appendNewLine(MessageFormat.format(resources.getString("USER_APPEARED_PATTERN"), userName));
	}
	
	private void displayOneExited(String userName) {
		appendNewLine(MessageFormat.format(resources.getString("ONE_EXITED_PATTERN"), userName));
	}
	
	/**
	 * A private room is described by its owner, with its own text when the owner is the local
	 * user; any other node by region and node name, so both fields must be set.
	 */
	private void displayLocation() {
		if (node.isPrivate()) {
			if (user.name.equals(node.getOwner())) {
				appendNewLine(resources.getString("OWN_PRIVATE_ROOM"));
			} else {
				appendNewLine(MessageFormat.format(resources.getString("PRIVATE_ROOM_PATTERN"), node.getOwner()));
			}
		} else {
			appendNewLine(MessageFormat.format(resources.getString("LOCATION_PATTERN"), region.getName(), node.getName()));
		}
	}
	
	
	/**
	 * Looks the action up by name in the current node to get its display text; if the node has no
	 * such action the fixed, unlocalized word "something" is used.
	 */
	private String getLocalizedActionName(final KAction action) {
		try {
			return node.getAction(action.name).getDisplay(KConfig.locale);
		} catch (final NoSuchElementException nse) {
			return "something";
		}
	}
	
	
	@Override
	public void settingsSaved() {
		appendNewLine(resources.getString("SETTINGS_SAVED"));
	}
	
	@Override
	public void settingsLoaded() {
		appendNewLine(resources.getString("SETTINGS_LOADED"));
	}
	
	@Override
	public String toString() {
		return "EventsPanel";
	}
}
