/*
 * Part of the game server stand-in (not the game's server): the game's server is not in this code.
 * This plain stand-in keeps the world (Root), the user accounts and the logged in users, and relays
 * the users' events with the project's own classes.
 */
package raft.karga.server;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import raft.karga.core.FriendList;
import raft.karga.core.Inventory;
import raft.karga.core.KAction;
import raft.karga.core.Logger;
import raft.karga.core.Node;
import raft.karga.core.Region;
import raft.karga.core.Root;
import raft.karga.core.User;
import raft.karga.core.UserInfo;
import raft.karga.core.Util;
import raft.karga.net.Friend;
import raft.karga.net.Login;
import raft.karga.net.Message;
import raft.karga.net.Move;
import raft.karga.net.Rmi;
import raft.karga.net.Server;

/**
 * The server: <code>new Karga(dir)</code> then <code>connector.start()</code>. Its base dir holds
 * the accounts file, one account a line: <code>name password male|female papels</code> ('#'
 * starts a comment). All state changes run under this object's lock.
 */
public class Karga implements Server {
	static final int RMI_PORT = 9998;
	static final int TCP_PORT = 9999;
	static final String ACCOUNTS_FILE = "accounts.txt";

	private final Logger logger = Logger.getLogger();

	/** The network side; start() opens the RMI registry and the message channel. */
	public final Connector connector = new Connector(this);

	final Root root = createRoot();
	final Actions actions = new Actions(this);
	/** logged in users by name */
	final Map<String, UserSession> sessions = new TreeMap<String, UserSession>();
	private final Map<String, Account> accounts = new TreeMap<String, Account>();
	private long lastId = 0;

	/** An account read from the accounts file; its inventory and friends live in memory. */
	private static class Account {
		final String password;
		final User.Sex sex;
		final UserInfo info;
		final Inventory inventory = new Inventory();
		final FriendList friendList = new FriendList();

		Account(String name, String password, User.Sex sex, long papels) {
			this.password = password;
			this.sex = sex;
			this.info = new UserInfo(name, sex);
			inventory.setWealth(papels);
		}
	}

	public Karga(String dir) throws IOException {
		final File file = new File(dir, ACCOUNTS_FILE);
		if (!file.exists()) {
			logger.warning("no accounts file {0}, only guests can log in", file);
			return;
		}
		final BufferedReader reader = new BufferedReader(new FileReader(file));
		try {
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				line = line.replaceAll("#.*", "").trim();
				if (line.isEmpty())
					continue;
				final String[] words = line.split("\\s+");
				accounts.put(words[0], new Account(words[0], words[1],
						User.Sex.valueOf(words[2].toUpperCase(Locale.ENGLISH)), Long.parseLong(words[3])));
			}
		} finally {
			reader.close();
		}
		logger.info("server accounts: {0}", accounts.keySet());
	}

	/**
	 * The world: regions "park" (nodes "square", entry, and "garden") and "beach" (node "shore",
	 * entry), each offering "hug" and "roshambo"; filled like the JiBX binding.
	 */
	private static Root createRoot() {
		final Root root = Binding.create(Root.class);
		Binding.set(root, "tmpRegions", new ArrayList<Region>(Arrays.asList(
				createRegion("park", createNode("square", true), createNode("garden", false)),
				createRegion("beach", createNode("shore", true)))));
		return Binding.postSet(root);
	}

	private static Region createRegion(String name, Node... nodes) {
		final Region region = Binding.create(Region.class);
		Binding.set(region, "name", name);
		Binding.set(region, "description", name);
		Binding.set(region, "tmpNodes", new ArrayList<Node>(Arrays.asList(nodes)));
		Binding.set(region, "tmpActions", new ArrayList<KAction.DoAble>(Arrays.asList(
				createDoAble("hug", KAction.Type.SIMPLE, KAction.Period.ONE_TIME),
				createDoAble("roshambo", KAction.Type.GAME, KAction.Period.CONTINUOUS))));
		return Binding.postSet(region);
	}

	private static Node createNode(String name, boolean entryNode) {
		final Node node = Binding.create(Node.class);
		Binding.set(node, "name", name);
		Binding.set(node, "isEntryNode", entryNode);
		Binding.set(node, "version", "1");
		Binding.set(node, "tmpActions", new ArrayList<KAction.DoAble>());
		return Binding.postSet(node);
	}

	private static KAction.DoAble createDoAble(String name, KAction.Type type, KAction.Period period) {
		final KAction.DoAble doAble = Binding.create(KAction.DoAble.class);
		doAble.name = name;
		doAble.type = type;
		doAble.plurality = KAction.Plurality.BINARY;
		doAble.period = period;
		doAble.scope = KAction.Scope.NODE;
		doAble.sexuality = KAction.Sexuality.UNISEX;
		doAble.animation = KAction.Animation.UNISEX;
		Binding.set(doAble, "tmpDisplays", new ArrayList<Util.Display>());
		return Binding.postSet(doAble);
	}

	// Server

	public synchronized Login userLogin(String userName, String password) throws Exception {
		final Account account = accounts.get(userName);
		if (account == null || !account.password.equals(password))
			throw new Util.AuthenticationException("wrong user name or password: " + userName);
		final User user = new User.Human(userName, account.sex);
		user.info = account.info;
		user.setInventory(account.inventory);
		user.setFriendList(account.friendList);
		return login(user);
	}

	public synchronized Login guestLogin(String name, User.Sex sex) throws Exception {
		if (accounts.containsKey(name))
			throw new Util.DuplicateUserException(name);
		final User user = new User.Guest(name, sex);
		user.info = new UserInfo(name, sex);
		return login(user);
	}

	private Login login(User user) throws Exception {
		if (sessions.containsKey(user.name))
			throw new Util.DuplicateUserException(user.name);
		final UserSession session = new UserSession(this, user);
		sessions.put(user.name, session);
		logger.info("logged in: {0}", user);

		for (String friendName : user.getFriendList().getFriends()) {
			final UserSession friend = sessions.get(friendName);
			user.getFriendList().setOnline(friendName, friend != null);
			friendList(friendName).setOnline(user.name, true);
			if (friend != null)
				friend.send(new Friend.FriendLoggedIn(user.name));
		}

		// With one visible region the user enters it at once.
		if (root.visibleSize() == 1) {
			final Move.UserEntered userEntered = session.enter(root.getVisibleRegions().iterator().next());
			return copy(new Login(user, session.stub, root, userEntered));
		}
		return copy(new Login(user, session.stub, root));
	}

	// helpers

	/** The friend list of an account. */
	FriendList friendList(String userName) {
		final Account account = accounts.get(userName);
		if (account == null)
			throw new Util.NoSuchUserException(userName);
		return account.friendList;
	}

	/** The logged in user's session; throws when the user is not logged in. */
	UserSession session(String userName) {
		final UserSession session = sessions.get(userName);
		if (session == null)
			throw new Util.NoSuchUserException(userName);
		return session;
	}

	String nextId(String prefix) {
		return prefix + ":" + (++lastId);
	}

	/** Sends the message to the users in the node but those named. */
	void sendToNode(Node node, Message message, Collection<String> except) {
		final byte[] frame = Connector.frame(message);
		for (User user : node.getUsers()) {
			if (!except.contains(user.name))
				session(user.name).send(frame);
		}
	}

	void sendToNode(Node node, Message message, String except) {
		sendToNode(node, message, Arrays.asList(except));
	}

	/** The users in the node but the named one. */
	static List<User> others(Node node, String userName) {
		final List<User> users = new ArrayList<User>();
		for (User user : node.getUsers()) {
			if (!user.isSameUser(userName))
				users.add(user);
		}
		return users;
	}

	/** A deep copy, taken under the lock, of what RMI sends after the call returns. */
	static <T> T copy(T t) {
		return Util.Resource.copyObject(t);
	}

	/** Exports a remote object with the project's socket factories; returns its stub. */
	@SuppressWarnings("unchecked")
	static <T extends Remote> T export(T object) throws RemoteException {
		return (T) UnicastRemoteObject.exportObject(object, 0, new Rmi.ClientSocketFactory(),
				new Rmi.ServerSocketFactory());
	}

	static void unexport(Remote object) {
		try {
			UnicastRemoteObject.unexportObject(object, true);
		} catch (RemoteException e) {
			// not exported
		}
	}
}
