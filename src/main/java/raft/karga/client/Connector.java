/*
 * Connects the client to the game server over two channels: remote calls through an RMI registry
 * for login and session actions, and a TCP socket that carries length-prefixed serialized Message
 * objects both ways. A login fetches the Server stub, wraps the returned session, opens the
 * socket, starts a reader thread and a heartbeat timer, and only then hands the login result to
 * the PostMan. The reader thread passes each incoming message to the PostMan method matching its
 * type, while outgoing messages are written by a single-thread executor. The connector's monitor
 * guards socket, session and closedByUser, which the reader thread also changes when its stream
 * fails.
 */
package raft.karga.client;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.StreamCorruptedException;
import java.net.Socket;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.util.Collection;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import raft.karga.core.Info3D;
import raft.karga.core.Logger;
import raft.karga.core.User;
import raft.karga.core.Util3D;
import raft.karga.net.Act;
import raft.karga.net.ActionBlock;
import raft.karga.net.Friend;
import raft.karga.net.Game;
import raft.karga.net.HeartBeat;
import raft.karga.net.InitConn;
import raft.karga.net.Login;
import raft.karga.net.Logout;
import raft.karga.net.Look;
import raft.karga.net.Message;
import raft.karga.net.Move;
import raft.karga.net.OneChangedAwayStatus;
import raft.karga.net.Papel;
import raft.karga.net.Rmi;
import raft.karga.net.Seize;
import raft.karga.net.Server;
import raft.karga.net.Session;
import raft.karga.net.SystemMessage;
import raft.karga.net.Visibility;
import raft.karga.world.KConfig;

public class Connector
{
	private static final int DEFAULT_TCP_PORT = 9999;

	private static final int DEFAULT_RMI_PORT = 9998;

	/**
	 * The classes a message from the server may hold: the protocol's own, jPCT's, the java.lang
	 * and java.util values in them and the RMI stubs handed over in them. Any other is refused.
	 */
	private static final ObjectInputFilter MESSAGE_CLASSES = ObjectInputFilter.Config.createFilter(
			"raft.karga.net.**;raft.karga.core.*;com.threed.jpct.*;java.lang.*;java.util.*;"
			+ "java.lang.reflect.Proxy;java.rmi.server.RemoteObject*;jdk.proxy*;!*");

	private final Logger logger = Logger.getLogger();

	private final int tcpPort;

	private final int rmiPort;

	private final String host;

	/**
	 * One worker thread keeps queued outgoing messages in the order sendMessage received them and
	 * keeps blocking socket writes off the caller's thread.
	 */
	private final Executor executor = Executors.newFixedThreadPool(1);

	private final PostMan postMan;

	private Session session;

	private Socket socket;

	private Out out;

	/**
	 * Starts true, so isClosedByUser reports true before any connection; connect clears it and
	 * only the public disconnect sets it again.
	 */
	private boolean closedByUser = true;

	private Timer timer;

	/**
	 * Written by sendMessage and by every session wrapper that calls resetLastMessageTime; read by
	 * the heartbeat task on the timer thread without the lock.
	 */
	private long lastMessageTime = System.currentTimeMillis();

	private long lastActivityTime = System.currentTimeMillis();

	public Connector(PostMan postMan, String host)
	{
		this(postMan, host, DEFAULT_TCP_PORT, DEFAULT_RMI_PORT);
	}

	/**
	 * Registers this connector with the PostMan, so the PostMan is tied to this instance from
	 * construction on.
	 */
	public Connector(PostMan postMan, String host, int tcpPort, int rmiPort)
	{
		this.postMan = postMan;
		this.host = host;
		this.tcpPort = tcpPort;
		this.rmiPort = rmiPort;
		postMan.setConnector(this);
	}

	/**
	 * Order matters: the remote login runs first, so a failed login throws before any socket is
	 * opened or state changes; the session is set and the socket connected before the login is
	 * posted, so listeners already see a connected client.
	 */
	public synchronized Login userLogin(String userName, String password) throws Exception
	{
		Login login = getServer().userLogin(userName, password);
		session = new SessionImpl(login.session);
		logger.info("user login ok, user {0}", userName);
		connect(userName);
		postMan.postLogin(login);
		if (login.userEntered != null)
			postMan.postUserEntered(login.userEntered);
		return login;
	}

	/**
	 * Same sequence as userLogin, with a guest login call on the server instead.
	 */
	public synchronized Login guestLogin(String userName, User.Sex sex) throws Exception
	{
		Login login = getServer().guestLogin(userName, sex);
		session = new SessionImpl(login.session);
		logger.info("guest login ok, user {0}", userName);
		connect(userName);
		postMan.postLogin(login);
		if (login.userEntered != null)
			postMan.postUserEntered(login.userEntered);
		return login;
	}

	public synchronized Session getSession()
	{
		return session;
	}

	public synchronized boolean isClosedByUser()
	{
		return closedByUser;
	}

	/**
	 * The reader thread starts before InitConn is written, so nothing the server sends in reply is
	 * missed; InitConn is written directly on the caller's thread and is always the first frame on
	 * a new socket.
	 */
	private synchronized void connect(String userName) throws Exception
	{
		socket = new Socket(host, tcpPort);
		logger.info("connected to host {0}:{1}", host, tcpPort);
		MessageReader reader = new MessageReader(socket);
		new Thread(reader, "MessageReader").start();
		out = reader.out;
		out.write(new InitConn(userName, KConfig.locale));
		closedByUser = false;
		logger.fine("send user name {0}", userName);
		// Cancelling an earlier timer keeps a reconnect from leaving two heartbeat tasks running.
		if (timer != null)
			timer.cancel();
		timer = new Timer("heartbeat timer", true);
		// The check runs five times per period: with a period of 10000 ms it runs every 2000 ms,
		// so a heartbeat goes out between 10000 and 12000 ms after the last send. The timer is a
		// daemon and does not keep the JVM alive.
		timer.schedule(new HeartBeatTask(), KConfig.heartBeatPeriod / 5, KConfig.heartBeatPeriod / 5);
	}

	public synchronized void disconnect()
	{
		disconnect(true);
	}

	/**
	 * Throws if already disconnected. Only the user path sets closedByUser, so a drop found by the
	 * reader leaves it false. Closing the socket makes the reader's blocking read fail, which ends
	 * that thread.
	 */
	private synchronized void disconnect(boolean byUser)
	{
		if (null == socket)
			throw new IllegalStateException("not connected");
		if (timer != null)
		{
			timer.cancel();
			timer = null;
		}
		if (byUser)
			closedByUser = true;
		// A failure to close is ignored, since the socket is dropped either way.
		try
		{
			socket.close();
		}
		catch (Exception e)
		{
			// ignore
		}
		socket = null;
		session = null;
	}

	/**
	 * Looks up the registry and the server stub afresh on each call, using the Rmi client socket
	 * factory for the registry connection.
	 */
	private Server getServer() throws Exception
	{
		Registry registry = LocateRegistry.getRegistry(host, rmiPort, new Rmi.ClientSocketFactory());
		Server server = (Server) registry.lookup("raft/karga/Server");
		logger.info("got remote server on host {0}:{1}", host, rmiPort);
		return server;
	}

	public synchronized boolean isConnected()
	{
		return socket != null;
	}

	/**
	 * The connection check runs on the caller's thread under the lock and throws at once, but the
	 * write happens later on the executor; a failed write is only logged and the caller is not
	 * told.
	 */
	public synchronized void sendMessage(final Message message)
	{
		if (null == socket)
			throw new IllegalStateException("not connected");
		resetLastMessageTime();
		executor.execute(new Runnable()
		{
			public void run()
			{
				try
				{
					out.write(message);
				}
				catch (Exception e)
				{
					logger.warning("exception sending message {0}, {1}", message, e);
				}
			}
		});
	}

	private void resetLastMessageTime()
	{
		lastMessageTime = System.currentTimeMillis();
	}

	/**
	 * Runs on the timer thread; if the connection is already gone, sendMessage throws
	 * IllegalStateException, which is caught and logged here.
	 */
	class HeartBeatTask extends TimerTask
	{
		@Override
		public void run()
		{
			try
			{
				// only send a heartbeat if nothing else was sent within the period
				if (System.currentTimeMillis() - lastMessageTime > KConfig.heartBeatPeriod)
					sendMessage(new HeartBeat());
			}
			catch (Exception e)
			{
				logger.warning("exception in timer task {0}", e);
			}
		}
	}

	/**
	 * Owns the In and Out pair of one socket; readerSocket lets it tell, after a reconnect,
	 * whether it still belongs to the current connection.
	 */
	class MessageReader implements Runnable
	{
		private final In in;

		private final Out out;

		private final Socket readerSocket;

		MessageReader(Socket socket) throws IOException
		{
			readerSocket = socket;
			out = new Out(socket.getOutputStream());
			in = new In(socket.getInputStream());
		}

		public void run()
		{
			logger.info("message reader started");
			try
			{
				while (true)
				{
					// Blocks until a whole frame arrives; any failure, including the socket being
					// closed, leaves the loop through the catch below.
					Message message = in.read();
					switch (message.type)
					{
						case SYSTEM_MESSAGE:
							postMan.postSystemMessage((SystemMessage) message);
							break;
						case ACTION_BLOCK:
							postMan.postActionBlock((ActionBlock) message);
							break;
						case LOGOUT:
							postMan.postLogout((Logout) message);
							break;
						case USER_TELEPORTED:
							postMan.postUserTeleported((Move.UserTeleported) message);
							break;
						case ONE_ENTERED:
							postMan.postOneEntered((Move.OneEntered) message);
							break;
						case ONE_EXITED:
							postMan.postOneExited((Move.OneExited) message);
							break;
						case ONE_APPEARED:
							postMan.postOneAppeared((Move.OneAppeared) message);
							break;
						case ONE_CHANGED_NODE:
							postMan.postOneChangedNode((Move.OneChangedNode) message);
							break;
						case ONE_TELEPORTED:
							postMan.postOneTeleported((Move.OneTeleported) message);
							break;
						case ONE_MOVED:
							postMan.postOneMoved((Move.OneMoved) message);
							break;
						case ONE_ACTED:
							postMan.postOneActed((Act.OneActed) message);
							break;
						case ACTION_ENDED:
							postMan.postActionEnded((Act.ActionEnded) message);
							break;
						case USER_STARTED_ACTION:
							postMan.postUserStartedAction((Act.UserStartedAction) message);
							break;
						case USER_STARTED_GAME:
							postMan.postUserStartedGame((Act.UserStartedGame) message);
							break;
						case USER_STOPPED:
							postMan.postUserStopped((Act.UserStopped) message);
							break;
						case SOME_STARTED:
							postMan.postSomeStarted((Act.SomeStarted) message);
							break;
						case SOME_DID:
							postMan.postSomeDid((Act.SomeDid) message);
							break;
						case SOME_STOPPED:
							postMan.postSomeStopped((Act.SomeStopped) message);
							break;
						case ONE_SAID:
							postMan.postOneSaid((Act.OneSaid) message);
							break;
						case ONE_SUGGESTED:
							postMan.postOneSuggested((Act.OneSuggested) message);
							break;
						case SUGGESTION_DONE:
							postMan.postSuggestionDone((Act.SuggestionDone) message);
							break;
						case ONE_ACCEPTED_SUGGESTION:
							postMan.postOneAccepted((Act.OneAcceptedSuggestion) message);
							break;
						case ONE_REJECTED_SUGGESTION:
							postMan.postOneRejected((Act.OneRejectedSuggestion) message);
							break;
						case ONE_CHANGED_WANT_SUGGESTION:
							postMan.postOneChangedWantSuggestion((Act.OneChangedWantSuggestion) message);
							break;
						case ONE_REQUESTED_PAPEL:
							postMan.postOneRequestedPapel((Papel.OneRequestedPapel) message);
							break;
						case ONE_ACCEPTED_PAPEL_REQUEST:
							postMan.postOneAcceptedPapelRequest((Papel.OneAcceptedPapelRequest) message);
							break;
						case ONE_REJECTED_PAPEL_REQUEST:
							postMan.postOneRejectedPapelRequest((Papel.OneRejectedPapelRequest) message);
							break;
						case WEALTH_CHANGED:
							postMan.postWealthChanged((Papel.WealthChanged) message);
							break;
						case ONE_SEIZED_POINT:
							postMan.postOneSeizedPoint((Seize.OneSeizedPoint) message);
							break;
						case ONE_RELEASED_POINT:
							postMan.postOneReleasedPoint((Seize.OneReleasedPoint) message);
							break;
						case TURN_COMPLETED:
							postMan.postTurnCompleted((Game.TurnCompleted) message);
							break;
						case GAME_COMPLETED:
							postMan.postGameCompleted((Game.GameCompleted) message);
							break;
						case ONE_CHANGED_APPERANCE:
							postMan.postOneChangedApperance((Look.OneChangedApperance) message);
							break;
						case ONE_CHANGED_VISIBILITY:
							postMan.postOneChangedVisibility((Visibility.OneChangedVisibility) message);
							break;
						case ONE_CHANGED_VISIBILITY_LIST:
							postMan.postOneChangedVisibilityList((Visibility.OneChangedVisibilityList) message);
							break;
						case ONE_CHANGED_AWAY_STATUS:
							postMan.postOneChangedAwayStatus((OneChangedAwayStatus) message);
							break;
						case USER_BECAME_FRIEND:
							postMan.postUserBecameFriend((Friend.UserBecameFriend) message);
							break;
						case USER_BECAME_UNFRIEND:
							postMan.postUserBecameUnFriend((Friend.UserBecameUnFriend) message);
							break;
						case ONE_SUGGESTED_FRIENDSHIP:
							postMan.postOneSuggestedFriendShip((Friend.OneSuggestedFriendShip) message);
							break;
						case FRIEND_LOGGED_IN:
							postMan.postFriendLoggedIn((Friend.FriendLoggedIn) message);
							break;
						case FRIEND_LOGGED_OUT:
							postMan.postFriendLoggedOut((Friend.FriendLoggedOut) message);
							break;
						case FRIEND_STATUS_CHANGED:
							postMan.postFriendStatusChanged((Friend.FriendStatusChanged) message);
							break;
						// An unknown type ends the reader through the catch below, handled the
						// same way as a lost connection.
						default:
							throw new AssertionError("message type: " + message.type + " : " + message);
					}
					logger.fine("dispatched message: {0}", message);
				}
			}
			catch (Throwable t)
			{
				logger.warning("exception {0}", t);
				boolean current;
				synchronized (Connector.this)
				{
					// True when the socket is already null, as after a disconnect, or is still
					// this reader's socket; a reader left over from a replaced connection posts
					// nothing.
					current = socket == null || socket == readerSocket;
				}
				if (current)
					postMan.postConnectionClosed();
				synchronized (Connector.this)
				{
					// Only the reader of the current socket tears it down, so an old reader cannot
					// close a newer connection; disconnect(false) leaves closedByUser unchanged.
					if (socket == readerSocket)
					{
						try
						{
							disconnect(false);
						}
						catch (Exception e2)
						{
							// ignore
						}
						session = null;
					}
				}
				logger.info("message reader quiting");
			}
		}
	}

	/**
	 * Each frame is a four-byte big-endian length followed by that many serialized bytes; a
	 * 300-byte serialization goes out as writeInt(300) and then the 300 bytes. A new
	 * ObjectOutputStream per message gives each frame its own stream header, so every frame
	 * decodes on its own with no back-references to earlier messages.
	 */
	public final class Out
	{
		private final DataOutputStream dataOut;

		private Out(OutputStream out) throws IOException
		{
			dataOut = new DataOutputStream(out);
		}

		public void write(Message message) throws IOException
		{
			// Locking on this keeps the executor thread and connect from interleaving the bytes of
			// two frames on the socket.
			synchronized (this)
			{
				// each message is written as its length followed by the serialized bytes
				ByteArrayOutputStream bos = new ByteArrayOutputStream(4096);
				ObjectOutputStream oout = new ObjectOutputStream(bos);
				oout.writeObject(message);
				oout.flush();
				byte[] bytes = bos.toByteArray();
				dataOut.writeInt(bytes.length);
				dataOut.write(bytes);
				dataOut.flush();
				logger.fine("wrote message: {0}", message);
			}
		}
	}

	public final class In
	{
		private final DataInputStream dataIn;

		private In(InputStream in) throws IOException
		{
			dataIn = new DataInputStream(in);
		}

		public Message read() throws IOException, ClassNotFoundException
		{
			synchronized (this)
			{
				int size = dataIn.readInt();
				// A zero or negative length is rejected before any array is allocated.
				if (size <= 0)
					throw new StreamCorruptedException("block size: " + size);
				byte[] block = new byte[size];
				// A single read may return fewer bytes than asked, so it loops until the block is
				// full; a 5000-byte frame might arrive as 4096 bytes and then 904.
				for (int totalRead = 0; totalRead < size;)
				{
					int read = dataIn.read(block, totalRead, size - totalRead);
					if (read == -1)
						throw new EOFException();
					totalRead += read;
				}
				// A new stream per frame matches the writer's per-message header; the filter is
				// set before readObject so classes outside MESSAGE_CLASSES are refused while
				// decoding.
				ObjectInputStream oin = new ObjectInputStream(new ByteArrayInputStream(block));
				oin.setObjectInputFilter(MESSAGE_CLASSES);
				return (Message) oin.readObject();
			}
		}
	}

	/**
	 * Wraps the remote session: most calls forward to the server, post the result to the PostMan
	 * and reset lastMessageTime, so a remote call also delays the next heartbeat. A remote
	 * exception propagates before anything is posted.
	 */
	private class SessionImpl implements Session
	{
		private final Session session;

		private SessionImpl(Session session)
		{
			this.session = session;
		}

		public void release() throws Exception
		{
			session.release();
		}

		/**
		 * Unlike the movement and action calls, entering a region does not post
		 * postUserDidSomething.
		 */
		public Move.UserEntered enterRegion(String regionName) throws Exception
		{
			Move.UserEntered userEntered = session.enterRegion(regionName);
			postMan.postUserEntered(userEntered);
			resetLastMessageTime();
			return userEntered;
		}

		public Move.UserChangedNode changeNode(String region, String node, String entryName, Util3D.Position userPosition)
				throws Exception
		{
			Move.UserChangedNode userChangedNode = session.changeNode(region, node, entryName, userPosition);
			postMan.postUserChangedNode(userChangedNode);
			resetLastMessageTime();
			postMan.postUserDidSomething();
			return userChangedNode;
		}

		public Move.UserTeleported teleport(String region, String node, String entryName, Util3D.Position userPosition)
				throws Exception
		{
			Move.UserTeleported userTeleported = session.teleport(region, node, entryName, userPosition);
			postMan.postUserTeleported(userTeleported);
			resetLastMessageTime();
			postMan.postUserDidSomething();
			return userTeleported;
		}

		public Act.UserStartedAction startAction(String unaryName) throws Exception
		{
			Act.UserStartedAction userStarted = session.startAction(unaryName);
			postMan.postUserStartedAction(userStarted);
			resetLastMessageTime();
			postMan.postUserDidSomething();
			return userStarted;
		}

		public Act.UserStopped stopAction(String actionId) throws Exception
		{
			Act.UserStopped userStopped = session.stopAction(actionId);
			postMan.postUserStopped(userStopped);
			resetLastMessageTime();
			postMan.postUserDidSomething();
			return userStopped;
		}
		
		public Act.Suggest suggestAction(String actionName, Collection<String> partners) throws Exception
		{
			Act.Suggest suggest = session.suggestAction(actionName, partners);
			postMan.postUserSuggested(suggest);
			resetLastMessageTime();
			postMan.postUserDidSomething();
			return suggest;
		}

		public Act.Suggest inviteToPrivateRoom(String roomName, Collection<String> partners) throws Exception
		{
			Act.Suggest suggest = session.inviteToPrivateRoom(roomName, partners);
			postMan.postUserSuggested(suggest);
			resetLastMessageTime();
			postMan.postUserDidSomething();
			return suggest;
		}

		/**
		 * A plain pass-through: nothing is posted and the heartbeat time is not reset.
		 */
		public Look.SetVariationsResult setVariations(Set<Info3D.Variation> variations, long foreseenCost, Set<String> foreseenBoughtItems) throws Exception
		{
			return session.setVariations(variations, foreseenCost, foreseenBoughtItems);
		}

		public void seizePoint(String pointName) throws Exception
		{
			session.seizePoint(pointName);
			resetLastMessageTime();
			postMan.postUserDidSomething();
		}

		public void releasePoint(String pointName) throws Exception
		{
			session.releasePoint(pointName);
			resetLastMessageTime();
			postMan.postUserDidSomething();
		}
		
		public void suggestToBeFriend(String withUser) throws Exception
		{
			session.suggestToBeFriend(withUser);
			// The sent suggestion is posted before the heartbeat reset, and only after the remote
			// call returned normally.
			postMan.postFriendSuggestionSent(withUser);
			resetLastMessageTime();
			postMan.postUserDidSomething();
		}
		
		public void acceptFriendshipRequest(String withUser) throws Exception
		{
			session.acceptFriendshipRequest(withUser);
			resetLastMessageTime();
			postMan.postUserDidSomething();
		}

		public void rejectFriendshipRequest(String withUser) throws Exception
		{
			session.rejectFriendshipRequest(withUser);
			resetLastMessageTime();
			postMan.postUserDidSomething();
		}
		
		public void beUnFriend(String withUser) throws Exception
		{
			session.beUnFriend(withUser);
			resetLastMessageTime();
			postMan.postUserDidSomething();
		}
		
		public void kickOutUser(String userName) throws Exception
		{
			session.kickOutUser(userName);
			resetLastMessageTime();
			postMan.postUserDidSomething();
		}
	}
}
