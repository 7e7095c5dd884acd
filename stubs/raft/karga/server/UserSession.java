/*
 * Part of the game server stand-in (not the game's server): one logged in user, its remote Session
 * and the messages it sends over the TCP channel.
 */
package raft.karga.server;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import raft.karga.core.FriendList;
import raft.karga.core.Info3D;
import raft.karga.core.Inventory;
import raft.karga.core.KAction;
import raft.karga.core.Logger;
import raft.karga.core.Node;
import raft.karga.core.Region;
import raft.karga.core.User;
import raft.karga.core.Util;
import raft.karga.core.Util3D;
import raft.karga.net.Act;
import raft.karga.net.Friend;
import raft.karga.net.Logout;
import raft.karga.net.Look;
import raft.karga.net.Message;
import raft.karga.net.Move;
import raft.karga.net.OneChangedAwayStatus;
import raft.karga.net.Seize;
import raft.karga.net.Session;
import raft.karga.net.Visibility;

class UserSession implements Session {
	private final Logger logger = Logger.getLogger();
	private final Karga karga;
	final User user;
	/** the exported stub handed to the client */
	final Session stub;
	private Connector.Link link;
	/** messages sent before the client's socket is bound */
	private final List<byte[]> pending = new ArrayList<byte[]>();
	private boolean loggedOut = false;

	UserSession(Karga karga, User user) throws Exception {
		this.karga = karga;
		this.user = user;
		this.stub = Karga.export(this);
	}

	// message channel

	void send(Message message) {
		send(Connector.frame(message));
	}

	void send(byte[] frame) {
		if (loggedOut)
			return;
		if (link != null)
			link.write(frame);
		else
			pending.add(frame);
	}

	void attach(Connector.Link link) {
		if (this.link != null)
			this.link.close();
		this.link = link;
		for (byte[] frame : pending)
			link.write(frame);
		pending.clear();
	}

	void linkClosed(Connector.Link link) {
		if (this.link == link)
			logout();
	}

	/** A message from the client: kept in the user's state and relayed to the others in its node. */
	void received(Message message) {
		final Node node = user.getNode();
		switch (message.type) {
			case USER_APPEARED: {
				final Move.UserAppeared userAppeared = (Move.UserAppeared) message;
				user.getInfo3D().setLocation(userAppeared.position);
				user.getInfo3D().setDirection(userAppeared.direction);
				user.getInfo3D().setVisible(true);
				if (node != null)
					karga.sendToNode(node, new Move.OneAppeared(user), user.name);
				return;
			}
			case ONE_MOVED: {
				final Move.OneMoved oneMoved = (Move.OneMoved) message;
				user.getInfo3D().setLocation(oneMoved.getLastLocation());
				user.getInfo3D().setDirection(oneMoved.getLastDirection());
				break;
			}
			case ONE_SAID: {
				final Act.OneSaid oneSaid = (Act.OneSaid) message;
				if (oneSaid.volume == Act.OneSaid.Volume.WHISPER) {
					if (node != null) {
						for (String userName : oneSaid.userNames) {
							if (!user.isSameUser(userName) && node.hasUser(userName))
								karga.session(userName).send(message);
						}
					}
					return;
				}
				break;
			}
			case ONE_ACTED:
				break;
			case ONE_CHANGED_WANT_SUGGESTION:
				user.setWantsSuggestion(((Act.OneChangedWantSuggestion) message).wantsSuggestion);
				break;
			case ONE_CHANGED_VISIBILITY:
				user.setVisible(((Visibility.OneChangedVisibility) message).visible);
				break;
			case ONE_CHANGED_VISIBILITY_LIST: {
				final Visibility.OneChangedVisibilityList list = (Visibility.OneChangedVisibilityList) message;
				user.setVisibleList(list.visibleList);
				user.setInvisibleList(list.invisibleList);
				break;
			}
			case ONE_CHANGED_AWAY_STATUS:
				user.getInfo3D().setAway(((OneChangedAwayStatus) message).away);
				break;
			case HEART_BEAT:
				return;
			default:
				logger.warning("unexpected message from {0}: {1}", user.name, message);
				return;
		}
		if (node != null)
			karga.sendToNode(node, message, user.name);
	}

	// moving

	/** Places the user on the region's entry node; the others there see it enter. */
	Move.UserEntered enter(Region region) {
		final Node from = user.getNode();
		final Node to = region.getEntryNodes().iterator().next();
		if (!to.equals(from)) {
			if (from != null) {
				leaveNode(null);
				user.setNode(to);
				karga.sendToNode(from, new Move.OneExited(user, from.getLocater()), user.name);
			} else {
				user.setNode(to);
			}
			karga.sendToNode(to, new Move.OneEntered(user, to.getLocater()), user.name);
		}
		return new Move.UserEntered(karga.root, to, Karga.others(to, user.name));
	}

	/** Ends the user's suggestions and actions in its node; it shows again on UserAppeared. */
	private void leaveNode(Util3D.Position position) {
		karga.actions.leave(this);
		if (position != null) {
			user.getInfo3D().setLocation(position.location);
			user.getInfo3D().setDirection(position.direction);
		}
		user.getInfo3D().setVisible(false);
	}

	/** Moves the user to the node; the others in both nodes see it go. */
	Move.UserTeleported teleport(Node to, String entryName, Util3D.Position position) {
		final Node from = user.getNode();
		final boolean sameNode = to.equals(from);
		if (!sameNode) {
			if (from != null)
				leaveNode(position);
			user.setNode(to);
		}
		final Move.OneTeleported oneTeleported = new Move.OneTeleported(user, from, to, entryName, position);
		if (from != null && !sameNode)
			karga.sendToNode(from, oneTeleported, user.name);
		karga.sendToNode(to, oneTeleported, user.name);
		return new Move.UserTeleported(from, to, entryName, Karga.others(to, user.name));
	}

	private Region region(String regionName) {
		return regionName == null ? user.getNode().getRegion() : karga.root.getRegion(regionName);
	}

	/** Ends what the user does, tells its friends and the others in its node, closes its socket. */
	void logout() {
		if (loggedOut)
			return;
		final Node node = user.getNode();
		if (node != null) {
			leaveNode(null);
			user.setNode(null);
			karga.sendToNode(node, new Move.OneExited(user, node.getLocater()), user.name);
		}
		loggedOut = true;
		karga.sessions.remove(user.name);
		for (String friendName : user.getFriendList().getFriends()) {
			karga.friendList(friendName).setOnline(user.name, false);
			final UserSession friend = karga.sessions.get(friendName);
			if (friend != null)
				friend.send(new Friend.FriendLoggedOut(user.name));
		}
		Karga.unexport(this);
		if (link != null)
			link.close();
		logger.info("logged out: {0}", user);
	}

	// Session

	public void release() throws Exception {
		synchronized (karga) {
			logout();
		}
	}

	public Move.UserEntered enterRegion(String regionName) throws Exception {
		synchronized (karga) {
			return Karga.copy(enter(karga.root.getRegion(regionName)));
		}
	}

	public Move.UserChangedNode changeNode(String regionName, String nodeName, String entryName,
			Util3D.Position userPosition) throws Exception {
		synchronized (karga) {
			final Node from = user.getNode();
			final Node to = region(regionName).getNode(nodeName);
			leaveNode(userPosition);
			user.setNode(to);
			final Move.OneChangedNode oneChangedNode = new Move.OneChangedNode(user, from, to, userPosition);
			karga.sendToNode(from, oneChangedNode, user.name);
			karga.sendToNode(to, oneChangedNode, user.name);
			return Karga.copy(new Move.UserChangedNode(from, to, entryName, Karga.others(to, user.name)));
		}
	}

	public Move.UserTeleported teleport(String regionName, String nodeName, String entryName,
			Util3D.Position userPosition) throws Exception {
		synchronized (karga) {
			return Karga.copy(teleport(region(regionName).getNode(nodeName), entryName, userPosition));
		}
	}

	/** Starts an action alone; SomeStarted refuses ONE_TIME actions, UserStartedAction games. */
	public Act.UserStartedAction startAction(String actionName) throws Exception {
		synchronized (karga) {
			final KAction action = user.getNode().getAction(actionName).createAction();
			final Act.SomeStarted someStarted = new Act.SomeStarted(user, action);
			final Act.UserStartedAction userStarted = new Act.UserStartedAction(action);
			user.startAction(action);
			karga.sendToNode(user.getNode(), someStarted, user.name);
			return Karga.copy(userStarted);
		}
	}

	public Act.UserStopped stopAction(String actionId) throws Exception {
		synchronized (karga) {
			final KAction action = user.stopAction(actionId);
			karga.sendToNode(user.getNode(), new Act.SomeStopped(user, action), user.name);
			return Karga.copy(new Act.UserStopped(action));
		}
	}

	public Act.Suggest suggestAction(String actionName, Collection<String> userNames) throws Exception {
		synchronized (karga) {
			return Karga.copy(karga.actions.suggest(this, user.getNode().getAction(actionName), userNames));
		}
	}

	public Act.Suggest inviteToPrivateRoom(String roomName, Collection<String> userNames) throws Exception {
		synchronized (karga) {
			return Karga.copy(karga.actions.suggest(this, user.createInviteRoomAction(roomName), userNames));
		}
	}

	/**
	 * The client knows the prices: the foreseen cost is paid from the wealth (then the bonus
	 * wealth) and the variations named by the keys become the user's items.
	 */
	public Look.SetVariationsResult setVariations(Set<Info3D.Variation> variations, long cost,
			Set<String> boughtKeys) throws Exception {
		synchronized (karga) {
			final Inventory inventory = user.getInventory();
			if (cost > inventory.getTotalWealth())
				throw new Util.NoEnoughWealthException(cost, inventory.getTotalWealth());
			final long fromWealth = Math.min(cost, inventory.getWealth());
			inventory.setWealth(inventory.getWealth() - fromWealth);
			inventory.setBonusWealth(inventory.getBonusWealth() - (cost - fromWealth));
			for (Info3D.Variation variation : variations) {
				final Inventory.VariationItem item = new Inventory.VariationItem(user.sex, variation);
				if (boughtKeys.contains(item.getKeyString()))
					inventory.addItem(item);
			}
			user.getInfo3D().setVariations(variations);
			if (user.getNode() != null)
				karga.sendToNode(user.getNode(), new Look.OneChangedApperance(user.name, variations), user.name);
			return Karga.copy(new Look.SetVariationsResult(inventory, cost));
		}
	}

	/** Node.seizePoint throws Util.AlreadySeizedException for a seized point. */
	public void seizePoint(String pointName) throws Exception {
		synchronized (karga) {
			user.seizePoint(pointName);
			karga.sendToNode(user.getNode(), new Seize.OneSeizedPoint(user, pointName), user.name);
		}
	}

	public void releasePoint(String pointName) throws Exception {
		synchronized (karga) {
			user.releasePoint(pointName);
			karga.sendToNode(user.getNode(), new Seize.OneReleasedPoint(user, pointName), user.name);
		}
	}

	/**
	 * The request waits in the other's friend list (keyed by the requester's name, as the client
	 * keys it by UserInfo.nickName) and is shown when it is online.
	 */
	public void suggestToBeFriend(String friendName) throws Exception {
		synchronized (karga) {
			if (user.isGuest())
				throw new IllegalStateException("guests have no friends");
			if (karga.friendList(friendName).addPendingRequest(user.name)) {
				user.getFriendList().addFriendshipRequest(friendName);
				final UserSession friend = karga.sessions.get(friendName);
				if (friend != null)
					friend.send(new Friend.OneSuggestedFriendShip(user.info));
			}
		}
	}

	public void acceptFriendshipRequest(String fromUserName) throws Exception {
		synchronized (karga) {
			final FriendList friendList = user.getFriendList();
			if (!friendList.hasPendingRequest(fromUserName))
				throw new IllegalStateException("no friendship request from " + fromUserName);
			final FriendList otherList = karga.friendList(fromUserName);
			final UserSession other = karga.sessions.get(fromUserName);
			friendList.add(fromUserName);
			friendList.setOnline(fromUserName, other != null);
			otherList.add(user.name);
			otherList.setOnline(user.name, true);
			send(new Friend.UserBecameFriend(fromUserName, other != null));
			if (other != null)
				other.send(new Friend.UserBecameFriend(user.name, true));
		}
	}

	public void rejectFriendshipRequest(String fromUserName) throws Exception {
		synchronized (karga) {
			user.getFriendList().removePendingRequest(fromUserName);
			karga.friendList(fromUserName).removeFriendshipRequest(user.name);
		}
	}

	public void beUnFriend(String friendName) throws Exception {
		synchronized (karga) {
			if (!user.getFriendList().remove(friendName))
				throw new IllegalStateException("not a friend: " + friendName);
			karga.friendList(friendName).remove(user.name);
			send(new Friend.UserBecameUnFriend(friendName));
			final UserSession friend = karga.sessions.get(friendName);
			if (friend != null)
				friend.send(new Friend.UserBecameUnFriend(user.name));
		}
	}

	/** The owner of a private room may kick a user out of it: the user is logged out. */
	public void kickOutUser(String userName) throws Exception {
		synchronized (karga) {
			final Node node = user.getNode();
			if (node == null || !node.isPrivate() || !user.isSameUser(node.getOwner()) || !node.hasUser(userName))
				throw new IllegalStateException(userName + " is not in a private room of " + user.name);
			final UserSession other = karga.session(userName);
			other.send(new Logout(Logout.Reason.KICKED_OUT));
			other.logout();
		}
	}
}
