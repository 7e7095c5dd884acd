package raft.karga.client;

import java.util.LinkedHashSet;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.SwingUtilities;

import raft.karga.core.Inventory;
import raft.karga.core.KAction;
import raft.karga.core.Logger;
import raft.karga.core.Node;
import raft.karga.core.Root;
import raft.karga.core.User;
import raft.karga.net.Act;
import raft.karga.net.ActionBlock;
import raft.karga.net.Friend;
import raft.karga.net.Game;
import raft.karga.net.Login;
import raft.karga.net.Logout;
import raft.karga.net.Look;
import raft.karga.net.Move;
import raft.karga.net.OneChangedAwayStatus;
import raft.karga.net.Papel;
import raft.karga.net.Seize;
import raft.karga.net.SystemMessage;
import raft.karga.net.Visibility;
import raft.karga.world.KConfig;
import raft.karga.world.KObject3D;
import raft.karga.world.User3D;

/**
 * The Class PostMan.
 */
public class PostMan 
{
	/**
	 * Optional replacement for the Swing event dispatch thread, used to run posted events.
	 * Queue must make messages received in the same order as they are added
	 */
	public interface Queue
	{
		/**
		 * Register the runnable to be run in a secure way
		 * @param runnable A runnable to run
		 */
		public void offer(Runnable runnable);
	}
	
	/** The logger. */
	private final Logger logger = Logger.getLogger();
	/** The resources. */
	private final ResourceBundle resources = ResourceBundle.getBundle("raft.karga.client.res.RPostMan", KConfig.locale);
	/** The queue. */
	private final Queue queue;
	
	/** The listener. */
	private final Listener listener = new Listener();
	
	/** The connection listeners. */
	private Set<Mail.ConnectionListener> connectionListeners = new LinkedHashSet<Mail.ConnectionListener>();
	/** The system listeners. */
	private Set<Mail.SystemListener> systemListeners = new LinkedHashSet<Mail.SystemListener>();
	/** The window listeners. */
	private Set<Mail.WindowListener> windowListeners = new LinkedHashSet<Mail.WindowListener>();
	/** The one move listeners. */
	private Set<Mail.OneMoveListener> oneMoveListeners = new LinkedHashSet<Mail.OneMoveListener>();
	/** The user move listeners. */
	private Set<Mail.UserMoveListener> userMoveListeners = new LinkedHashSet<Mail.UserMoveListener>();
	/** The one act listeners. */
	private Set<Mail.OneActListener> oneActListeners = new LinkedHashSet<Mail.OneActListener>();
	/** The user act listeners. */
	private Set<Mail.UserActListener> userActListeners = new LinkedHashSet<Mail.UserActListener>();
	/** The suggestion listeners. */
	private Set<Mail.SuggestionListener> suggestionListeners = new LinkedHashSet<Mail.SuggestionListener>();
	/** The papel listeners. */
	private Set<Mail.PapelListener> papelListeners = new LinkedHashSet<Mail.PapelListener>();
	/** The seize listeners. */
	private Set<Mail.SeizeListener> seizeListeners = new LinkedHashSet<Mail.SeizeListener>();
	/** The game listeners. */
	private Set<Mail.GameListener> gameListeners = new LinkedHashSet<Mail.GameListener>();
	/** The selection listeners. */
	private Set<Mail.SelectionListener> selectionListeners = new LinkedHashSet<Mail.SelectionListener>();
	/** The apperance listeners. */
	private Set<Mail.ApperanceListener> apperanceListeners = new LinkedHashSet<Mail.ApperanceListener>();
	/** The visibility listeners. */
	private Set<Mail.VisibilityListener> visibilityListeners = new LinkedHashSet<Mail.VisibilityListener>();
	/** The configuration listeners. */
	private Set<Mail.ConfigurationListener> configurationListeners = new LinkedHashSet<Mail.ConfigurationListener>();
	/** The activity listeners. */
	private Set<Mail.ActivityListener> activityListeners = new LinkedHashSet<Mail.ActivityListener>();
	/** The friend listeners. */
	private Set<Mail.FriendListener> friendListeners = new LinkedHashSet<Mail.FriendListener>();
	
	/** The connector. */
	private Connector connector;
	/** The gui. */
	private Gui gui;
	
	/** The root. */
	private Root root;
	/** The node. */
	private Node node;
	/** The user of the client. */
	private User user;
	
	/** Wether player has entered any region. */
	private boolean enteredAnyRegion = false;
	
	/**
	 * Instantiates a new post man without any queue.
	 */
	public PostMan()
	{
		// Without a queue, every posted event runs on the Swing event dispatch thread through
		// invokeLater.
		this(null);
	}
	
	/**
	 * Instantiates a new post man with a given queue.
	 * @param queue the queue, where runnables are offered
	 */
	public PostMan(Queue queue)
	{
		this.queue = queue;
		// The internal listener is registered before anyone else can add one, so it comes first in
		// each of these LinkedHashSets. That way it updates root, node and user before other
		// listeners see the same event. Configuration listeners are the exception:
		// addConfigurationListener moves it to the end.
		addConnectionListener(listener);
		addUserMoveListener(listener);
		addOneMoveListener(listener);
		addUserActListener(listener);
		addOneActListener(listener);
		addVisibilityListener(listener);
		addSuggestionListener(listener);
		addPapelListener(listener);
		addSeizeListener(listener);
		addConfigurationListener(listener);
		addFriendListener(listener);
	}
	
	/**
	 * Sets the gui.
	 *
	 * @param gui the new gui
	 */
	public void setGui(Gui gui)
	{
		// gui may be null. connectionClosed and logout then show no error.
		this.gui = gui;
	}
	
	/**
	 * Sets the connector.
	 *
	 * @param connector the new connector
	 */
	void setConnector(Connector connector)
	{
		// connector may be null. connectionClosed then shows nothing, and the failed send in
		// userAppeared is logged.
		this.connector = connector;
	}

	/**
	 * Submit the runnable to the queue, or to the Swing event dispatch thread (EDT) if there is no queue.
	 * @param runnable A runnable to run
	 */
	private void submit(Runnable runnable) {
		// A queue must run runnables in the order they were offered, as invokeLater does. The
		// handlers depend on that order; for example, userEntered sets node before oneMoved reads
		// it.
		if (queue != null) {
			queue.offer(runnable);
		} else {
			SwingUtilities.invokeLater(runnable);
		}
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		return "PostMan (buko)";
	}
	
	/*
	 * CONNECTION
	 */
	
	/**
	 * Adds the connection listener.
	 *
	 * @param l the l
	 */
	public void addConnectionListener(Mail.ConnectionListener l)
	{
		synchronized(connectionListeners)
		{
			connectionListeners.add(l);
		}
	}
	
	/**
	 * Removes the connection listener.
	 *
	 * @param l the l
	 */
	public void removeConnectionListener(Mail.ConnectionListener l)
	{
		synchronized(connectionListeners)
		{
			connectionListeners.remove(l);
		}
	}
	
	/**
	 * Post login.
	 *
	 * @param login the login
	 */
	void postLogin(final Login login)
	{
		// Every post method follows this pattern. The event is delivered later on the dispatch
		// thread, not inside this call. The set stays locked for the whole pass, so add and remove
		// calls from other threads wait until it ends. A listener that throws is logged, and the
		// remaining listeners still run. A listener must not add or remove a listener of the same
		// set from inside its callback: the lock is reentrant, so the set changes mid-iteration
		// and the iterator can throw ConcurrentModificationException outside the try.
		submit(new Runnable()
		{
			@Override
			public void run()
			{
				synchronized(connectionListeners)
				{
					for (Mail.ConnectionListener l : connectionListeners)
					{
						try
						{
							l.login(login);
						}
						catch(Exception e)
						{
							logger.warning(e);
						}
					}
				}
			}
		});
	}
	
	/**
	 * Post logout.
	 *
	 * @param logout the logout
	 */
	void postLogout(final Logout logout)
	{
		submit(new Runnable()
		{
			@Override
			public void run()
			{
				synchronized(connectionListeners)
				{
					for (Mail.ConnectionListener l : connectionListeners)
					{
						try
						{
							l.logout(logout);
						}
						catch(Exception e)
						{
							logger.warning(e);
						}
					}
				}
			}
		});
	}
	
	/**
	 * Post connection closed.
	 */
	public void postConnectionClosed()
	{
		submit(new Runnable()
		{
			@Override
			public void run()
			{
				synchronized(connectionListeners)
				{
					for (Mail.ConnectionListener l : connectionListeners)
					{
						try
						{
							l.connectionClosed();
						}
						catch(Exception e)
						{
							logger.warning(e);
						}
					}
				}
			}
		});
	}
	
	/*
	 * SYSTEM
	 */
	
	/**
	 * Adds the system listener.
	 *
	 * @param l the l
	 */
	public void addSystemListener(Mail.SystemListener l)
	{
		synchronized(systemListeners)
		{
			systemListeners.add(l);
		}
	}
	
	/**
	 * Removes the system listener.
	 *
	 * @param l the l
	 */
	public void removeSystemListener(Mail.SystemListener l)
	{
		synchronized(systemListeners)
		{
			systemListeners.remove(l);
		}
	}
	
	/**
	 * Post system message.
	 *
	 * @param systemMessage the system message
	 */
	void postSystemMessage(final SystemMessage systemMessage)
	{
		submit(new Runnable()
		{
			@Override
			public void run()
			{
				synchronized(systemListeners)
				{
					for (Mail.SystemListener l : systemListeners)
					{
						try
						{
							l.systemMessageArrived(systemMessage);
						}
						catch(Exception e)
						{
							logger.warning(e);
						}
					}
				}
			}
		});
	}
	
	/**
	 * Post action block.
	 *
	 * @param actionBlock the action block
	 */
	void postActionBlock(final ActionBlock actionBlock)
	{
		submit(new Runnable()
		{
			@Override
			public void run()
			{
				synchronized(systemListeners)
				{
					for (Mail.SystemListener l : systemListeners)
					{
						try
						{
							l.actionBlocked(actionBlock);
						}
						catch(Exception e)
						{
							logger.warning(e);
						}
					}
				}
			}
		});
	}
	
	/*
	 * MOVE
	 */
	
	/**
	 * Adds the user move listener.
	 *
	 * @param l the l
	 */
	public void addUserMoveListener(Mail.UserMoveListener l)
	{
		synchronized(userMoveListeners)
		{
			userMoveListeners.add(l);
		}
	}
	
	/**
	 * Removes the user move listener.
	 *
	 * @param l the l
	 */
	public void removeUserMoveListener(Mail.UserMoveListener l)
	{
		synchronized(userMoveListeners)
		{
			userMoveListeners.remove(l);
		}
	}

	/**
	 * Post user entered.
	 *
	 * @param userEntered the user entered
	 */
	void postUserEntered(final Move.UserEntered userEntered)
	{
		submit(new Runnable()
		{
			@Override
			public void run()
			{
				synchronized(userMoveListeners)
				{
					for (Mail.UserMoveListener l : userMoveListeners)
					{
						try
						{
							l.userEntered(userEntered);
						}
						catch(Exception e)
						{
							logger.warning(e);
						}
					}
				}
			}
		});
	}
	
	/**
	 * Post user appeared.
	 *
	 * @param userAppeared the user appeared
	 */
	public void postUserAppeared(final Move.UserAppeared userAppeared)
	{
		// The internal listener forwards this event to the server through the connector.
		submit(new Runnable()
		{
			@Override
			public void run()
			{
				synchronized(userMoveListeners)
				{
					for (Mail.UserMoveListener l : userMoveListeners)
					{
						try
						{
							l.userAppeared(userAppeared);
						}
						catch(Exception e)
						{
							logger.warning(e);
						}
					}
				}
			}
		});
	}
	
	/**
	 * Post user changed node.
	 *
	 * @param userChangedNode the user changed node
	 */
	void postUserChangedNode(final Move.UserChangedNode userChangedNode)
	{
		submit(new Runnable()
		{
			@Override
			public void run()
			{
				synchronized(userMoveListeners)
				{
					for (Mail.UserMoveListener l : userMoveListeners)
					{
						try
						{
							l.userChangedNode(userChangedNode);
						}
						catch(Exception e)
						{
							logger.warning(e);
						}
					}
				}
			}
		});
	}
	
	/**
	 * Post user teleported.
	 *
	 * @param userTeleported the user teleported
	 */
	void postUserTeleported(final Move.UserTeleported userTeleported)
	{
		submit(new Runnable()
		{
			@Override
			public void run()
			{
				synchronized(userMoveListeners)
				{
					for (Mail.UserMoveListener l : userMoveListeners)
					{
						try
						{
							l.userTeleported(userTeleported);
						}
						catch(Exception e)
						{
							logger.warning(e);
						}
					}
				}
			}
		});
	}
	
	/**
	 * Adds the one move listener.
	 *
	 * @param l the l
	 */
	public void addOneMoveListener(Mail.OneMoveListener l)
	{
		synchronized(oneMoveListeners)
		{
			// add returns false for a duplicate. The listener keeps its earlier position and is
			// still called once per event.
			boolean result = oneMoveListeners.add(l);
			logger.fine("added one move listener: {0}, {1}", result, l);
		}
	}
	
	/**
	 * Removes the one move listener.
	 *
	 * @param l the l
	 */
	public void removeOneMoveListener(Mail.OneMoveListener l)
	{
		synchronized(oneMoveListeners)
		{
			// Removing a listener that is not present returns false and changes nothing.
			boolean result = oneMoveListeners.remove(l);
			logger.fine("removed one move listener: {0}, {1}", result, l);
		}
	}
	
	/**
	 * Post one entered.
	 *
	 * @param oneEntered the one entered
	 */
	void postOneEntered(final Move.OneEntered oneEntered)
	{
		submit(new Runnable()
		{
			@Override
			public void run()
			{
				synchronized(oneMoveListeners)
				{
					for (Mail.OneMoveListener l : oneMoveListeners)
					{
						try
						{
							l.oneEntered(oneEntered);
						}
						catch(Exception e)
						{
							logger.warning(e);
						}
					}
				}
			}
		});
	}
	
	/**
	 * Post one changed node.
	 *
	 * @param oneChangedNode the one changed node
	 */
	void postOneChangedNode(final Move.OneChangedNode oneChangedNode)
	{
		submit(new Runnable()
		{
			@Override
			public void run()
			{
				synchronized(oneMoveListeners)
				{
					for (Mail.OneMoveListener l : oneMoveListeners)
					{
						try
						{
							l.oneChangedNode(oneChangedNode);
						}
						catch(Exception e)
						{
							logger.warning(e);
						}
					}
				}
			}
		});
	}
	
	/**
	 * Post one teleported.
	 *
	 * @param oneTeleported the one teleported
	 */
	void postOneTeleported(final Move.OneTeleported oneTeleported)
	{
		submit(new Runnable()
		{
			@Override
			public void run()
			{
				synchronized(oneMoveListeners)
				{
					for (Mail.OneMoveListener l : oneMoveListeners)
					{
						try
						{
							l.oneTeleported(oneTeleported);
						}
						catch(Exception e)
						{
							logger.warning(e);
						}
					}
				}
			}
		});
	}
	
	/**
	 * Post one moved.
	 *
	 * @param oneMoved the one moved
	 */
	void postOneMoved(final Move.OneMoved oneMoved)
	{
		submit(new Runnable()
		{
			@Override
			public void run()
			{
				synchronized(oneMoveListeners)
				{
					for (Mail.OneMoveListener l : oneMoveListeners)
					{
						try
						{
							l.oneMoved(oneMoved);
						}
						catch(Exception e)
						{
							logger.warning(e);
						}
					}
				}
			}
		});
	}
	
	/**
	 * Post one appeared.
	 *
	 * @param oneAppeared the one appeared
	 */
	void postOneAppeared(final Move.OneAppeared oneAppeared)
	{
		submit(new Runnable()
		{
			@Override
			public void run()
			{
				synchronized(oneMoveListeners)
				{
					for (Mail.OneMoveListener l : oneMoveListeners)
					{
						try
						{
							l.oneAppeared(oneAppeared);
						}
						catch(Exception e)
						{
							logger.warning(e);
						}
					}
				}
			}
		});
	}
	
	/**
	 * Post one exited.
	 *
	 * @param oneExited the one exited
	 */
	void postOneExited(final Move.OneExited oneExited)
	{
		submit(new Runnable()
		{
			@Override
			public void run()
			{
				synchronized(oneMoveListeners)
				{
					for (Mail.OneMoveListener l : oneMoveListeners)
					{
						try
						{
							l.oneExiting(oneExited);
						}
						catch(Exception e)
						{
							logger.warning(e);
						}
					}
					// This is a second pass, so every listener's oneExiting runs before any
					// listener's oneExited. All of them see the leaving user still attached to its
					// node. The internal listener detaches that user in oneExited, and since it
					// comes first in the set, a single pass would detach the user before later
					// listeners got oneExiting.
					for (Mail.OneMoveListener l : oneMoveListeners)
					{
						try
						{
							l.oneExited(oneExited);
						}
						catch(Exception e)
						{
							logger.warning(e);
						}
					}
				}
			}
		});
	}
	
	/*
	 * ACT 
	 */
	
	/**
	 * Adds the one act listener.
	 *
	 * @param l the l
	 */
	public void addOneActListener(Mail.OneActListener l)
	{
		synchronized(oneActListeners)
		{
			boolean result = oneActListeners.add(l);
			logger.fine("added one act listener: {0}, {1}", result, l);
		}
	}
	
	/**
	 * Removes the one act listener.
	 *
	 * @param l the l
	 */
	public void removeOneActListener(Mail.OneActListener l)
	{
		synchronized(oneActListeners)
		{
			boolean result = oneActListeners.remove(l);
			logger.fine("removed one act listener: {0}, {1}", result, l);
		}
	}
	
	/**
	 * Post one acted.
	 *
	 * @param oneActed the one acted
	 */
	void postOneActed(final Act.OneActed oneActed)
	{
		submit(new Runnable()
		{
			@Override
			public void run()
			{
				synchronized(oneActListeners)
				{
					for (Mail.OneActListener l : oneActListeners)
					{
						try
						{
							l.oneActed(oneActed);
						}
						catch(Exception e)
						{
							logger.warning(e);
						}
					}
				}
			}
		});
	}
	
	/**
	 * Post some started.
	 *
	 * @param someStarted the some started
	 */
	void postSomeStarted(final Act.SomeStarted someStarted)
	{
		submit(new Runnable()
		{
			@Override
			public void run()
			{
				synchronized(oneActListeners)
				{
					for (Mail.OneActListener l : oneActListeners)
					{
						try
						{
							l.someStarted(someStarted);
						}
						catch(Exception e)
						{
							logger.warning(e);
						}
					}
				}
			}
		});
	}
	
	/**
	 * Post some did.
	 *
	 * @param someDid the some did
	 */
	void postSomeDid(final Act.SomeDid someDid)
	{
		submit(new Runnable()
		{
			@Override
			public void run()
			{
				synchronized(oneActListeners)
				{
					for (Mail.OneActListener l : oneActListeners)
					{
						try
						{
							l.someDid(someDid);
						}
						catch(Exception e)
						{
							logger.warning(e);
						}
					}
				}
			}
		});
	}
	
	/**
	 * Post some stopped.
	 *
	 * @param someStopped the some stopped
	 */
	void postSomeStopped(final Act.SomeStopped someStopped)
	{
		submit(new Runnable()
		{
			@Override
			public void run()
			{
				synchronized(oneActListeners)
				{
					for (Mail.OneActListener l : oneActListeners)
					{
						try
						{
							l.someStopped(someStopped);
						}
						catch(Exception e)
						{
							logger.warning(e);
						}
					}
				}
			}
		});
	}
	
	/**
	 * Post one said.
	 *
	 * @param oneSaid the one said
	 */
	void postOneSaid(final Act.OneSaid oneSaid)
	{
		submit(new Runnable()
		{
			@Override
			public void run()
			{
				synchronized(oneActListeners)
				{
					for (Mail.OneActListener l : oneActListeners)
					{
						try
						{
							l.oneSaid(oneSaid);
						}
						catch(Exception e)
						{
							logger.warning(e);
						}
					}
				}
			}
		});
	}
	
	/**
	 * Adds the user act listener.
	 *
	 * @param l the l
	 */
	public void addUserActListener(Mail.UserActListener l)
	{
		synchronized(userActListeners)
		{
			boolean result = userActListeners.add(l);
			logger.fine("added user act listener: {0}, {1}", result, l);
		}
	}
	
	/**
	 * Removes the user act listener.
	 *
	 * @param l the l
	 */
	public void removeUserActListener(Mail.UserActListener l)
	{
		synchronized(userActListeners)
		{
			boolean result = userActListeners.remove(l);
			logger.fine("removed user act listener: {0}, {1}", result, l);
		}
	}
	
	/**
	 * Post action ended.
	 *
	 * @param actionEnded the action ended
	 */
	void postActionEnded(final Act.ActionEnded actionEnded)
	{
		submit(new Runnable()
		{
			@Override
			public void run()
			{
				synchronized(userActListeners)
				{
					for (Mail.UserActListener l : userActListeners)
					{
						try
						{
							l.actionEnded(actionEnded);
						}
						catch(Exception e)
						{
							logger.warning(e);
						}
					}
				}
			}
		});
	}
	
	/**
	 * Post user started action.
	 *
	 * @param userStartedAction the user started action
	 */
	void postUserStartedAction(final Act.UserStartedAction userStartedAction)
	{
		submit(new Runnable()
		{
			@Override
			public void run()
			{
				synchronized(userActListeners)
				{
					for (Mail.UserActListener l : userActListeners)
					{
						try
						{
							l.userStartedAction(userStartedAction);
						}
						catch(Exception e)
						{
							logger.warning(e);
						}
					}
				}
			}
		});
	}
	
	/**
	 * Post user started game.
	 *
	 * @param userStartedGame the user started game
	 */
	void postUserStartedGame(final Act.UserStartedGame userStartedGame)
	{
		submit(new Runnable()
		{
			@Override
			public void run()
			{
				synchronized(userActListeners)
				{
					for (Mail.UserActListener l : userActListeners)
					{
						try
						{
							l.userStartedGame(userStartedGame);
						}
						catch(Exception e)
						{
							logger.warning(e);
						}
					}
				}
			}
		});
	}
	
	/**
	 * Post user stopped.
	 *
	 * @param userStopped the user stopped
	 */
	void postUserStopped(final Act.UserStopped userStopped)
	{
		submit(new Runnable()
		{
			@Override
			public void run()
			{
				synchronized(userActListeners)
				{
					for (Mail.UserActListener l : userActListeners)
					{
						try
						{
							l.userStopped(userStopped);
						}
						catch(Exception e)
						{
							logger.warning(e);
						}
					}
				}
			}
		});
	}
	
	/**
	 * Post user said.
	 *
	 * @param userSaid the user said
	 */
	public void postUserSaid(final Act.OneSaid userSaid)
	{
		submit(new Runnable()
		{
			@Override
			public void run()
			{
				synchronized(userActListeners)
				{
					for (Mail.UserActListener l : userActListeners)
					{
						try
						{
							l.userSaid(userSaid);
						}
						catch(Exception e)
						{
							logger.warning(e);
						}
					}
				}
			}
		});
	}
	
	/*
	 * SUGGESTION	
	 */
	
	/**
	 * Adds the suggestion listener.
	 *
	 * @param l the l
	 */
	public void addSuggestionListener(Mail.SuggestionListener l)
	{
		synchronized(suggestionListeners)
		{
			boolean result = suggestionListeners.add(l);
			logger.fine("added suggestion listener: {0}, {1}", result, l);
		}
	}
	
	/**
	 * Removes the suggestion listener.
	 *
	 * @param l the l
	 */
	public void removeSuggestionListener(Mail.SuggestionListener l)
	{
		synchronized(suggestionListeners)
		{
			boolean result = suggestionListeners.remove(l);
			logger.fine("removed suggestion act listener: {0}, {1}", result, l);
		}
	}

	/**
	 * Post user suggested.
	 *
	 * @param suggest the suggest
	 */
	void postUserSuggested(final Act.Suggest suggest)
	{
		submit(new Runnable()
		{
			@Override
			public void run()
			{
				synchronized(suggestionListeners)
				{
					for (Mail.SuggestionListener l : suggestionListeners)
					{
						try
						{
							l.userSuggested(suggest) ;
						}
						catch(Exception e)
						{
							logger.warning(e);
						}
					}
				}
			}
		});
	}

	/**
	 * Post one suggested.
	 *
	 * @param oneSuggested the one suggested
	 */
	void postOneSuggested(final Act.OneSuggested oneSuggested)
	{
		submit(new Runnable()
		{
			@Override
			public void run()
			{
				synchronized(suggestionListeners)
				{
					for (Mail.SuggestionListener l : suggestionListeners)
					{
						try
						{
							l.oneSuggested(oneSuggested) ;
						}
						catch(Exception e)
						{
							logger.warning(e);
						}
					}
				}
			}
		});
	}

	/**
	 * Post suggestion done.
	 *
	 * @param suggestionDone the suggestion done
	 */
	void postSuggestionDone(final Act.SuggestionDone suggestionDone)
	{
		submit(new Runnable()
		{
			@Override
			public void run()
			{
				synchronized(suggestionListeners)
				{
					for (Mail.SuggestionListener l : suggestionListeners)
					{
						try
						{
							l.suggestionDone(suggestionDone) ;
						}
						catch(Exception e)
						{
							logger.warning(e);
						}
					}
				}
			}
		});
	}

	/**
	 * Post one accepted.
	 *
	 * @param oneAccepted the one accepted
	 */
	void postOneAccepted(final Act.OneAcceptedSuggestion oneAccepted)
	{
		submit(new Runnable()
		{
			@Override
			public void run()
			{
				synchronized(suggestionListeners)
				{
					for (Mail.SuggestionListener l : suggestionListeners)
					{
						try
						{
							l.oneAcceptedSuggestion(oneAccepted) ;
						}
						catch(Exception e)
						{
							logger.warning(e);
						}
					}
				}
			}
		});
	}
	
	/**
	 * Post one rejected.
	 *
	 * @param oneRejected the one rejected
	 */
	void postOneRejected(final Act.OneRejectedSuggestion oneRejected)
	{
		submit(new Runnable()
		{
			@Override
			public void run()
			{
				synchronized(suggestionListeners)
				{
					for (Mail.SuggestionListener l : suggestionListeners)
					{
						try
						{
							l.oneRejected(oneRejected) ;
						}
						catch(Exception e)
						{
							logger.warning(e);
						}
					}
				}
			}
		});
	}

	/**
	 * Post one changed want suggestion.
	 *
	 * @param oneChangedWantSuggestion the one changed want suggestion
	 */
	void postOneChangedWantSuggestion(final Act.OneChangedWantSuggestion oneChangedWantSuggestion)
	{
		submit(new Runnable()
		{
			@Override
			public void run()
			{
				synchronized(suggestionListeners)
				{
					for (Mail.SuggestionListener l : suggestionListeners)
					{
						try
						{
							l.oneChangedWantSuggestion(oneChangedWantSuggestion) ;
						}
						catch(Exception e)
						{
							logger.warning(e);
						}
					}
				}
			}
		});
	}

	/*
	 * PAPEL
	 */
	
	/**
	 * Adds the papel listener.
	 *
	 * @param l the l
	 */
	public void addPapelListener(Mail.PapelListener l)
	{
		synchronized(papelListeners)
		{
			boolean result = papelListeners.add(l);
			logger.fine("added papel listener: {0}, {1}", result, l);
		}
	}
	
	/**
	 * Removes the papel listener.
	 *
	 * @param l the l
	 */
	public void removePapelListener(Mail.PapelListener l)
	{
		synchronized(papelListeners)
		{
			boolean result = papelListeners.remove(l);
			logger.fine("removed papel listener: {0}, {1}", result, l);
		}
	}

	/**
	 * Post one requested papel.
	 *
	 * @param oneRequestedPapel the one requested papel
	 */
	void postOneRequestedPapel(final Papel.OneRequestedPapel oneRequestedPapel)
	{
		submit(new Runnable()
		{
			@Override
			public void run()
			{
				synchronized(papelListeners)
				{
					for (Mail.PapelListener l : papelListeners)
					{
						try
						{
							l.oneRequestedPapel(oneRequestedPapel) ;
						}
						catch(Exception e)
						{
							logger.warning(e);
						}
					}
				}
			}
		});
	}

	/**
	 * Post one accepted papel request.
	 *
	 * @param oneAcceptedPapelRequest the one accepted papel request
	 */
	void postOneAcceptedPapelRequest(final Papel.OneAcceptedPapelRequest oneAcceptedPapelRequest)
	{
		submit(new Runnable()
		{
			@Override
			public void run()
			{
				synchronized(papelListeners)
				{
					for (Mail.PapelListener l : papelListeners)
					{
						try
						{
							l.oneAcceptedPapelRequest(oneAcceptedPapelRequest) ;
						}
						catch(Exception e)
						{
							logger.warning(e);
						}
					}
				}
			}
		});
	}

	/**
	 * Post one rejected papel request.
	 *
	 * @param oneRejectedPapelRequest the one rejected papel request
	 */
	void postOneRejectedPapelRequest(final Papel.OneRejectedPapelRequest oneRejectedPapelRequest)
	{
		submit(new Runnable()
		{
			@Override
			public void run()
			{
				synchronized(papelListeners)
				{
					for (Mail.PapelListener l : papelListeners)
					{
						try
						{
							l.oneRejectedPapelRequest(oneRejectedPapelRequest) ;
						}
						catch(Exception e)
						{
							logger.warning(e);
						}
					}
				}
			}
		});
	}

	/**
	 * Post wealth changed.
	 *
	 * @param wealthChanged the wealth changed
	 */
	void postWealthChanged(final Papel.WealthChanged wealthChanged)
	{
		submit(new Runnable()
		{
			@Override
			public void run()
			{
				synchronized(papelListeners)
				{
					for (Mail.PapelListener l : papelListeners)
					{
						try
						{
							l.wealthChanged(wealthChanged) ;
						}
						catch(Exception e)
						{
							logger.warning(e);
						}
					}
				}
			}
		});
	}

	/*
	 * SEIZE
	 */
	
	/**
	 * Adds the seize listener.
	 *
	 * @param l the l
	 */
	public void addSeizeListener(Mail.SeizeListener l)
	{
		synchronized(seizeListeners)
		{
			boolean result = seizeListeners.add(l);
			logger.fine("added seize listener: {0}, {1}", result, l);
		}
	}
	
	/**
	 * Removes the seize listener.
	 *
	 * @param l the l
	 */
	public void removeSeizeListener(Mail.SeizeListener l)
	{
		synchronized(seizeListeners)
		{
			boolean result = seizeListeners.remove(l);
			logger.fine("removed seize listener: {0}, {1}", result, l);
		}
	}

	/**
	 * Post one seized point.
	 *
	 * @param oneSeizedPoint the one seized point
	 */
	void postOneSeizedPoint(final Seize.OneSeizedPoint oneSeizedPoint)
	{
		submit(new Runnable()
		{
			@Override
			public void run()
			{
				synchronized(seizeListeners)
				{
					for (Mail.SeizeListener l : seizeListeners)
					{
						try
						{
							l.oneSeizedPoint(oneSeizedPoint) ;
						}
						catch(Exception e)
						{
							logger.warning(e);
						}
					}
				}
			}
		});
	}

	/**
	 * Post one released point.
	 *
	 * @param oneReleasedPoint the one released point
	 */
	void postOneReleasedPoint(final Seize.OneReleasedPoint oneReleasedPoint)
	{
		submit(new Runnable()
		{
			@Override
			public void run()
			{
				synchronized(seizeListeners)
				{
					for (Mail.SeizeListener l : seizeListeners)
					{
						try
						{
							l.oneReleasedPoint(oneReleasedPoint) ;
						}
						catch(Exception e)
						{
							logger.warning(e);
						}
					}
				}
			}
		});
	}

	/*
	 * GAME
	 */

	/**
	 * Adds the game listener.
	 *
	 * @param l the l
	 */
	public void addGameListener(Mail.GameListener l)
	{
		synchronized(gameListeners)
		{
			boolean result = gameListeners.add(l);
			logger.fine("added game listener: {0}, {1}", result, l);
		}
	}
	
	/**
	 * Removes the game listener.
	 *
	 * @param l the l
	 */
	public void removeGameListener(Mail.GameListener l)
	{
		synchronized(gameListeners)
		{
			boolean result = gameListeners.remove(l);
			logger.fine("removed game listener: {0}, {1}", result, l);
		}
	}
	
	/**
	 * Post turn completed.
	 *
	 * @param turnCompleted the turn completed
	 */
	void postTurnCompleted(final Game.TurnCompleted turnCompleted)
	{
		submit(new Runnable()
		{
			@Override
			public void run()
			{
				synchronized(gameListeners)
				{
					for (Mail.GameListener l : gameListeners)
					{
						try
						{
							l.turnCompleted(turnCompleted) ;
						}
						catch(Exception e)
						{
							logger.warning(e);
						}
					}
				}
			}
		});
	}

	/**
	 * Post game completed.
	 *
	 * @param gameCompleted the game completed
	 */
	void postGameCompleted(final Game.GameCompleted gameCompleted)
	{
		submit(new Runnable()
		{
			@Override
			public void run()
			{
				synchronized(gameListeners)
				{
					for (Mail.GameListener l : gameListeners)
					{
						try
						{
							l.gameCompleted(gameCompleted) ;
						}
						catch(Exception e)
						{
							logger.warning(e);
						}
					}
				}
			}
		});
	}


	/*
	 * SELECTION
	 */
	
	/**
	 * Adds the selection listener.
	 *
	 * @param l the l
	 */
	public void addSelectionListener(Mail.SelectionListener l)
	{
		synchronized(selectionListeners)
		{
			boolean result = selectionListeners.add(l);
			logger.fine("added selection listener: {0}, {1}", result, l);
		}
	}
	
	/**
	 * Removes the selection listener.
	 *
	 * @param l the l
	 */
	public void removeSelectionListener(Mail.SelectionListener l)
	{
		synchronized(selectionListeners)
		{
			boolean result = selectionListeners.remove(l);
			logger.fine("removed selection listener: {0}, {1}", result, l);
		}
	}
	
	/**
	 * Post mouse over none.
	 */
	public void postMouseOverNone()
	{
		submit(new Runnable()
		{
			@Override
			public void run()
			{
				synchronized(selectionListeners)
				{
					for (Mail.SelectionListener l : selectionListeners)
					{
						try
						{
							l.mouseOverNone();
						}
						catch(Exception e)
						{
							logger.warning(e);
						}
					}
				}
			}
		});
	}
	
	/**
	 * Post mouse over user.
	 */
	public void postMouseOverUser()
	{
		submit(new Runnable()
		{
			@Override
			public void run()
			{
				synchronized(selectionListeners)
				{
					for (Mail.SelectionListener l : selectionListeners)
					{
						try
						{
							l.mouseOverUser();
						}
						catch(Exception e)
						{
							logger.warning(e);
						}
					}
				}
			}
		});
	}
	
	/**
	 * Post mouse over user.
	 *
	 * @param user3d the user3d
	 */
	public void postMouseOverUser(final User3D user3d)
	{
		submit(new Runnable()
		{
			@Override
			public void run()
			{
				synchronized(selectionListeners)
				{
					for (Mail.SelectionListener l : selectionListeners)
					{
						try
						{
							l.mouseOverUser(user3d);
						}
						catch(Exception e)
						{
							logger.warning(e);
						}
					}
				}
			}
		});
	}
	
	/**
	 * Post mouse over object.
	 *
	 * @param kobject3d the kobject3d
	 */
	public void postMouseOverObject(final KObject3D kobject3d)
	{
		submit(new Runnable()
		{
			@Override
			public void run()
			{
				synchronized(selectionListeners)
				{
					for (Mail.SelectionListener l : selectionListeners)
					{
						try
						{
							l.mouseOverObject(kobject3d);
						}
						catch(Exception e)
						{
							logger.warning(e);
						}
					}
				}
			}
		});
	}
	
	/**
	 * Post selection changed.
	 *
	 * @param selection the selection
	 */
	public void postSelectionChanged(final Gui.Selection selection)
	{
		submit(new Runnable()
		{
			@Override
			public void run()
			{
				synchronized(selectionListeners)
				{
					for (Mail.SelectionListener l : selectionListeners)
					{
						try
						{
							l.selectionChanged(selection);
						}
						catch(Exception e)
						{
							logger.warning(e);
						}
					}
				}
			}
		});
	}
	
	/*
	 * APPERANCE
	 */
	
	/**
	 * Adds the apperance listener.
	 *
	 * @param l the l
	 */
	public void addApperanceListener(Mail.ApperanceListener l)
	{
		synchronized(apperanceListeners)
		{
			boolean result = apperanceListeners.add(l);
			logger.fine("added apperance listener: {0}, {1}", result, l);
		}
	}
	
	/**
	 * Removes the apperance listener.
	 *
	 * @param l the l
	 */
	public void removeApperanceListener(Mail.ApperanceListener l)
	{
		synchronized(apperanceListeners)
		{
			boolean result = apperanceListeners.remove(l);
			logger.fine("removed apperance listener: {0}, {1}", result, l);
		}
	}
	
	/**
	 * Post one changed apperance.
	 *
	 * @param oneChangedApperance the one changed apperance
	 */
	public void postOneChangedApperance(final Look.OneChangedApperance oneChangedApperance)
	{
		submit(new Runnable()
		{
			@Override
			public void run()
			{
				synchronized(apperanceListeners)
				{
					for (Mail.ApperanceListener l : apperanceListeners)
					{
						try
						{
							l.oneChangedApperance(oneChangedApperance);
						}
						catch(Exception e)
						{
							logger.warning(e);
						}
					}
				}
			}
		});
	}
	
	/*
	 * VISIBILITY
	 */
	
	/**
	 * Adds the visibility listener.
	 *
	 * @param l the l
	 */
	public void addVisibilityListener(Mail.VisibilityListener l)
	{
		synchronized(visibilityListeners)
		{
			boolean result = visibilityListeners.add(l);
			logger.fine("added visibility listener: {0}, {1}", result, l);
		}
	}
	
	/**
	 * Removes the visibility listener.
	 *
	 * @param l the l
	 */
	public void removeVisibilityListener(Mail.VisibilityListener l)
	{
		synchronized(visibilityListeners)
		{
			boolean result = visibilityListeners.remove(l);
			logger.fine("removed visibility listener: {0}, {1}", result, l);
		}
	}
	
	/**
	 * Post one changed visibility.
	 *
	 * @param oneChangedVisibility the one changed visibility
	 */
	void postOneChangedVisibility(final Visibility.OneChangedVisibility oneChangedVisibility)
	{
		submit(new Runnable()
		{
			@Override
			public void run()
			{
				synchronized(visibilityListeners)
				{
					for (Mail.VisibilityListener l : visibilityListeners)
					{
						try
						{
							l.oneChangedVisibility(oneChangedVisibility);
						}
						catch(Exception e)
						{
							logger.warning(e);
						}
					}
				}
			}
		});
	}
	
	/**
	 * Post one changed visibility list.
	 *
	 * @param oneChangedVisibilityList the one changed visibility list
	 */
	void postOneChangedVisibilityList(final Visibility.OneChangedVisibilityList oneChangedVisibilityList)
	{
		submit(new Runnable()
		{
			@Override
			public void run()
			{
				synchronized(visibilityListeners)
				{
					// The snapshot is built from the user as node holds it now, before any
					// listener runs. So oneChangingVisibilityList sees the state that the internal
					// listener then replaces in oneChangedVisibilityList. This needs node to be
					// set. The lookup sits outside the per-listener try, so if it throws, no
					// listener gets either call.
					Visibility.OneChangedVisibilityList oldVisibilityList = new Visibility.OneChangedVisibilityList(node.getUser(oneChangedVisibilityList.userName));
					for (Mail.VisibilityListener l : visibilityListeners)
					{
						try
						{
							l.oneChangingVisibilityList(oldVisibilityList);
						}
						catch(Exception e)
						{
							logger.warning(e);
						}
					}
					for (Mail.VisibilityListener l : visibilityListeners)
					{
						try
						{
							l.oneChangedVisibilityList(oneChangedVisibilityList);
						}
						catch(Exception e)
						{
							logger.warning(e);
						}
					}
				}
			}
		});
	}
	
	/**
	 * Post user changed visibility.
	 *
	 * @param visible the visible
	 */
	public void postUserChangedVisibility(final boolean visible)
	{
		// The internal listener applies this to our own user.
		submit(new Runnable()
		{
			@Override
			public void run()
			{
				synchronized(visibilityListeners)
				{
					for (Mail.VisibilityListener l : visibilityListeners)
					{
						try
						{
							l.userChangedVisibility(visible);
						}
						catch(Exception e)
						{
							logger.warning(e);
						}
					}
				}
			}
		});
	}
	
	/**
	 * Post user changed visibility list.
	 *
	 * @param visibleList the visible list
	 * @param invisibleList the invisible list
	 */
	public void postUserChangedVisibilityList(final Set<String> visibleList, final Set<String> invisibleList)
	{
		// The internal listener replaces both lists on our own user.
		submit(new Runnable()
		{
			@Override
			public void run()
			{
				synchronized(visibilityListeners)
				{
					for (Mail.VisibilityListener l : visibilityListeners)
					{
						try
						{
							l.userChangedVisibilityList(visibleList, invisibleList);
						}
						catch(Exception e)
						{
							logger.warning(e);
						}
					}
				}
			}
		});
	}

	/*
	 * WINDOW
	 */

	/**
	 * Adds the window listener.
	 *
	 * @param l the l
	 */
	public void addWindowListener(Mail.WindowListener l)
	{
		synchronized(windowListeners)
		{
			boolean result = windowListeners.add(l);
			logger.fine("added window listener: {0}, {1}", result, l);
		}
	}
	
	/**
	 * Removes the window listener.
	 *
	 * @param l the l
	 */
	public void removeWindowListener(Mail.WindowListener l)
	{
		synchronized(windowListeners)
		{
			boolean result = windowListeners.remove(l);
			logger.fine("removed window listener: {0}, {1}", result, l);
		}
	}
	
	/**
	 * Post window activated.
	 */
	public void postWindowActivated()
	{
		submit(new Runnable()
		{
			@Override
			public void run()
			{
				synchronized(windowListeners)
				{
					for (Mail.WindowListener l : windowListeners)
					{
						try
						{
							l.windowActivated();
						}
						catch(Exception e)
						{
							logger.warning(e);
						}
					}
				}
			}
		});
	}
	
	/**
	 * Post window deactivated.
	 */
	public void postWindowDeactivated()
	{
		submit(new Runnable()
		{
			@Override
			public void run()
			{
				synchronized(windowListeners)
				{
					for (Mail.WindowListener l : windowListeners)
					{
						try
						{
							l.windowDeactivated();
						}
						catch(Exception e)
						{
							logger.warning(e);
						}
					}
				}
			}
		});
	}
	
	/*
	 * CONFIGURATION
	 */
	
	/**
	 * Adds the configuration listener.
	 *
	 * @param l the l
	 */
	public void addConfigurationListener(Mail.ConfigurationListener l)
	{
		synchronized(configurationListeners)
		{
			// Adding a listener that is already present returns false and keeps its old position.
			// Even when the internal listener itself is passed in, it ends up last.
			boolean result = configurationListeners.add(l);
			
			/* The internal listener is kept last, so it runs after the other configuration listeners */
			if(configurationListeners.contains(listener))
			{
				// Removing before re-adding is what moves it to the end. A LinkedHashSet keeps an
				// element's first position when the element is added again, so add alone would
				// leave the internal listener where it was.
				configurationListeners.remove(listener);
				configurationListeners.add(listener);
			}
			
			logger.fine("added configuration listener: {0}, {1}", result, l);
		}
	}
	
	/**
	 * Removes the configuration listener.
	 *
	 * @param l the l
	 */
	public void removeConfigurationListener(Mail.ConfigurationListener l)
	{
		synchronized(configurationListeners)
		{
			boolean result = configurationListeners.remove(l);
			logger.fine("removed configuration listener: {0}, {1}", result, l);
		}
	}
	
	/**
	 * Post video settings changed.
	 *
	 * @param settings the settings
	 */
	public void postVideoSettingsChanged(final KConfig.Video settings)
	{
		submit(new Runnable()
		{
			@Override
			public void run()
			{
				synchronized(configurationListeners)
				{
					for (Mail.ConfigurationListener l : configurationListeners)
					{
						try
						{
							l.videoSettingsChanged(settings);
						}
						catch(Exception e)
						{
							logger.warning(e);
						}
					}
				}
			}
		});
	}
	
	/**
	 * Post audio settings changed.
	 *
	 * @param settings the settings
	 */
	public void postAudioSettingsChanged(final KConfig.Audio settings)
	{
		submit(new Runnable()
		{
			@Override
			public void run()
			{
				synchronized(configurationListeners)
				{
					for (Mail.ConfigurationListener l : configurationListeners)
					{
						try
						{
							l.audioSettingsChanged(settings);
						}
						catch(Exception e)
						{
							logger.warning(e);
						}
					}
				}
			}
		});
	}
	
	/**
	 * Post balloons settings changed.
	 *
	 * @param settings the settings
	 */
	public void postBalloonsSettingsChanged(final KConfig.Balloons settings)
	{
		submit(new Runnable()
		{
			@Override
			public void run()
			{
				synchronized(configurationListeners)
				{
					for (Mail.ConfigurationListener l : configurationListeners)
					{
						try
						{
							l.balloonsSettingsChanged(settings);
						}
						catch(Exception e)
						{
							logger.warning(e);
						}
					}
				}
			}
		});
	}
	
	/**
	 * Post settings loaded.
	 */
	public void postSettingsLoaded()
	{
		submit(new Runnable()
		{
			@Override
			public void run()
			{
				synchronized(configurationListeners)
				{
					for (Mail.ConfigurationListener l : configurationListeners)
					{
						try
						{
							l.settingsLoaded();
						}
						catch(Exception e)
						{
							logger.warning(e);
						}
					}
				}
			}
		});
	}
	
	/**
	 * Post settings saved.
	 */
	public void postSettingsSaved()
	{
		submit(new Runnable()
		{
			@Override
			public void run()
			{
				synchronized(configurationListeners)
				{
					for (Mail.ConfigurationListener l : configurationListeners)
					{
						try
						{
							l.settingsSaved();
						}
						catch(Exception e)
						{
							logger.warning(e);
						}
					}
				}
			}
		});
	}
	
	/*
	 * ACTIVITY
	 */
	
	/**
	 * Adds the activity listener.
	 *
	 * @param l the l
	 */
	public void addActivityListener(Mail.ActivityListener l)
	{
		synchronized(activityListeners)
		{
			boolean result = activityListeners.add(l);
			logger.fine("added activity listener: {0}, {1}", result, l);
		}
	}
	
	/**
	 * Removes the activity listener.
	 *
	 * @param l the l
	 */
	public void removeActivityListener(Mail.ActivityListener l)
	{
		synchronized(activityListeners)
		{
			boolean result = activityListeners.remove(l);
			logger.fine("removed activity listener: {0}, {1}", result, l);
		}
	}
	
	/**
	 * Post user did something.
	 */
	public void postUserDidSomething()
	{
		submit(new Runnable()
		{
			@Override
			public void run()
			{
				synchronized(activityListeners)
				{
					for (Mail.ActivityListener l : activityListeners)
					{
						try
						{
							l.userDidSomething();
						}
						catch(Exception e)
						{
							logger.warning(e);
						}
					}
				}
			}
		});
	}
	
	/**
	 * Post one changed away status.
	 *
	 * @param awayStatus the away status
	 */
	void postOneChangedAwayStatus(final OneChangedAwayStatus awayStatus)
	{
		submit(new Runnable()
		{
			@Override
			public void run()
			{
				synchronized(activityListeners)
				{
					for (Mail.ActivityListener l : activityListeners)
					{
						try
						{
							l.oneChangedAwayStatus(awayStatus);
						}
						catch(Exception e)
						{
							logger.warning(e);
						}
					}
				}
			}
		});
	}
	
	/*
	 * FRIEND
	 */
	
	/**
	 * Adds the friend listener.
	 *
	 * @param l the l
	 */
	public void addFriendListener(Mail.FriendListener l)
	{
		synchronized(friendListeners)
		{
			boolean result = friendListeners.add(l);
			logger.fine("added friend listener: {0}, {1}", result, l);
		}
	}
	
	/**
	 * Removes the friend listener.
	 *
	 * @param l the l
	 */
	public void removeFriendListener(Mail.FriendListener l)
	{
		synchronized(friendListeners)
		{
			boolean result = friendListeners.remove(l);
			logger.fine("removed friend listener: {0}, {1}", result, l);
		}
	}
	
	/**
	 * Delivers the new friendship to friend listeners. The internal listener adds withUser to the
	 * friend list with the reported online status.
	 */
	public void postUserBecameFriend(final Friend.UserBecameFriend userBecameFriend)
	{
		submit(new Runnable()
		{
			@Override
			public void run()
			{
				synchronized(friendListeners)
				{
					for (Mail.FriendListener l : friendListeners)
					{
						try {
							l.onUserBecameFriend(userBecameFriend);
						} catch (Exception e) {
							logger.warning(e);
						}
					}
				}
			}
		});
	}
	
	/**
	 * Post user became un friend.
	 *
	 * @param userBecameUnFriend the user became un friend
	 */
	public void postUserBecameUnFriend(final Friend.UserBecameUnFriend userBecameUnFriend)
	{
		submit(new Runnable()
		{
			@Override
			public void run()
			{
				synchronized(friendListeners)
				{
					for (Mail.FriendListener l : friendListeners)
					{
						try {
							l.onUserBecameUnFriend(userBecameUnFriend);
						} catch (Exception e) {
							logger.warning(e);
						}
					}
				}
			}
		});
	}
	
	/**
	 * Post one suggested friend ship.
	 *
	 * @param oneSuggestedFriendShip the one suggested friend ship
	 */
	public void postOneSuggestedFriendShip(final Friend.OneSuggestedFriendShip oneSuggestedFriendShip)
	{
		submit(new Runnable()
		{
			@Override
			public void run()
			{
				synchronized(friendListeners)
				{
					for (Mail.FriendListener l : friendListeners)
					{
						try {
							l.onOneSuggestedFriendShip(oneSuggestedFriendShip);
						} catch (Exception e) {
							logger.warning(e);
						}
					}
				}
			}
		});
	}
	
	/**
	 * Delivers a friend's login to friend listeners; the internal listener marks that friend
	 * online.
	 */
	public void postFriendLoggedIn(final Friend.FriendLoggedIn friendLoggedIn)
	{
		submit(new Runnable()
		{
			@Override
			public void run()
			{
				synchronized(friendListeners)
				{
					for (Mail.FriendListener l : friendListeners)
					{
						try {
							l.onFriendLoggedIn(friendLoggedIn);
						} catch (Exception e) {
							logger.warning(e);
						}
					}
				}
			}
		});
	}
	
	/**
	 * Delivers a friend's logout to friend listeners; the internal listener marks that friend
	 * offline.
	 */
	public void postFriendLoggedOut(final Friend.FriendLoggedOut friendLoggedOut)
	{
		submit(new Runnable()
		{
			@Override
			public void run()
			{
				synchronized(friendListeners)
				{
					for (Mail.FriendListener l : friendListeners)
					{
						try {
							l.onFriendLoggedOut(friendLoggedOut);
						} catch (Exception e) {
							logger.warning(e);
						}
					}
				}
			}
		});
	}
	
	/**
	 * Delivers a friend's status change to friend listeners; the internal listener ignores it.
	 */
	public void postFriendStatusChanged(final Friend.FriendStatusChanged friendStatusChanged)
	{
		submit(new Runnable()
		{
			@Override
			public void run()
			{
				synchronized(friendListeners)
				{
					for (Mail.FriendListener l : friendListeners)
					{
						try {
							l.onFriendStatusChanged(friendStatusChanged);
						} catch (Exception e) {
							logger.warning(e);
						}
					}
				}
			}
		});
	}
	
	/**
	 * Delivers the name of the user our user sent a friendship request to. The internal listener
	 * records it as an outgoing request.
	 */
	public void postFriendSuggestionSent(final String withUser)
	{
		submit(new Runnable()
		{
			@Override
			public void run()
			{
				synchronized(friendListeners)
				{
					for (Mail.FriendListener l : friendListeners)
					{
						try {
							l.onFriendSuggestionSent(withUser);
						} catch (Exception e) {
							logger.warning(e);
						}
					}
				}
			}
		});
	}
	
	/**
	 * Internal listener that keeps the client state (root, node, user) in sync with received events.
	 */
	class Listener implements 
		Mail.ConnectionListener, 
		Mail.UserMoveListener, Mail.OneMoveListener, 
		Mail.UserActListener, Mail.OneActListener, 
		Mail.VisibilityListener, Mail.SuggestionListener, 
		Mail.PapelListener, Mail.SeizeListener, 
		Mail.ConfigurationListener, Mail.FriendListener
	{

		/* (non-Javadoc)
		 * @see raft.karga.client.Mail.ConnectionListener#connectionClosed()
		 */
		@Override
		public void connectionClosed()
		{
			// Cleared so that region-gated move and act events are dropped until the next
			// userEntered or the first teleport.
			enteredAnyRegion = false;
			// An error is shown only for a close the user did not request, and only when both
			// connector and gui are set.
			if(connector != null && !connector.isClosedByUser() && gui != null)
			{
				gui.showError(resources.getString("ERROR_LOST_CONNECTION"));
			}
		}

		/* (non-Javadoc)
		 * @see raft.karga.client.Mail.ConnectionListener#login(raft.karga.net.Login)
		 */
		@Override
		public void login(Login login)
		{
			// Root must be set here, because userEntered attaches the entry node to it.
			root = login.root;
			
			// This user object from the login becomes the client's own user for every later
			// handler. Its inventory, friend list and private rooms come from the same login.
			user = login.user;
			user.setInventory(login.inventory);
			user.setFriendList(login.friendList);
			user.setPrivateRooms(login.privateRooms);
			
			/* Do NOT use client time instead of server time */
			KConfig.serverTimeDifference = System.currentTimeMillis() - login.serverTime;
			// The difference is client clock minus server clock at login, and it includes transit
			// delay. A client at 1,000,500 ms and a server at 1,000,000 ms give 500, so server
			// time is local time minus 500. Inventory is given the same value.
			Inventory.setServerTimeDifference(KConfig.serverTimeDifference);
		}


		/* (non-Javadoc)
		 * @see raft.karga.client.Mail.ConnectionListener#logout(raft.karga.net.Logout)
		 */
		@Override
		public void logout(Logout logout)
		{
			// Cleared for the same reason as in connectionClosed.
			enteredAnyRegion = false;
			// Reasons not listed below keep the lost-connection text and are logged as warnings.
			String errMessage = resources.getString("ERROR_LOST_CONNECTION");
			switch(logout.reason)
			{
				case KICKED_OUT:
					errMessage = resources.getString("LOGOUT_KICKED_OUT");
					break;
				case INACTIVITY:
					errMessage = resources.getString("LOGOUT_INACTIVITY");
					break;
				case CONCURRENT_USE:
					errMessage = resources.getString("LOGOUT_CONCURRENT_USE");
					break;
				default:
					logger.warning("unhandled logout reason: {0}", logout.reason);
					break;
			}
			if(gui != null)
			{
				gui.showError(errMessage);
			}
			
		}


		/* (non-Javadoc)
		 * @see raft.karga.client.Mail.UserMoveListener#userEntered(raft.karga.net.Move.UserEntered)
		 */
		@Override
		public void userEntered(Move.UserEntered userEntered)
		{
			// The entry node is attached to root first. Then our user is placed on it, then every
			// other listed user.
			node = userEntered.entryNode;
			node.attach(root);
			user.setNode(node);
			user.getInfo3D().setVisible(true);
			// The loop variable shadows the field, so our own user is reached as
			// PostMan.this.user. It was placed above and is skipped here.
			for(User user : userEntered.users)
			{
				if(!PostMan.this.user.equals(user))
				{
					user.setNode(node);
				}
			}
			// Set last, so the handlers gated on it only start applying once the region is
			// populated.
			enteredAnyRegion = true;
			logger.info("placed users region {0}", userEntered);
		}

		/* (non-Javadoc)
		 * @see raft.karga.client.Mail.UserMoveListener#userAppeared(raft.karga.net.Move.UserAppeared)
		 */
		@Override
		public void userAppeared(Move.UserAppeared userAppeared)
		{
			try
			{
				// The appearance goes out to the server from the dispatch thread. Any failure,
				// including a connector that is not yet set, is logged and dropped.
				connector.sendMessage(userAppeared);
				logger.fine("sent {0}", userAppeared);
			}
			catch(Exception e)
			{
				logger.warning("exception while sending message {0}", e);
			}

		}

		/* (non-Javadoc)
		 * @see raft.karga.client.Mail.UserMoveListener#userChangedNode(raft.karga.net.Move.UserChangedNode)
		 */
		@Override
		public void userChangedNode(Move.UserChangedNode userChangedNode)
		{
			changeNode(userChangedNode.to, userChangedNode.users);
		}

		/* (non-Javadoc)
		 * @see raft.karga.client.Mail.UserMoveListener#userTeleported(raft.karga.net.Move.UserTeleported)
		 */
		@Override
		public void userTeleported(Move.UserTeleported userTeleported)
		{
			// A teleport can be our first arrival in a region. It then makes our avatar visible
			// and opens the gated handlers, as userEntered does.
			if(!enteredAnyRegion)
			{
				enteredAnyRegion = true;
				user.getInfo3D().setVisible(true);
			}
			// A teleport within the same node leaves node and all users as they are.
			if(userTeleported.sameNode)
			{
				return;
			}
			changeNode(userTeleported.to, userTeleported.users);
		}

		/**
		 * Shared code to change node
		 *
		 * @param newNode the new node
		 * @param newNodeUsers the new node users
		 */
		private void changeNode(Node newNode, Set<User> newNodeUsers)
		{
			// The whole swap happens under root's monitor, so code synchronizing on root never
			// sees our user between the old node and the new one.
			synchronized (root) {
				// The new node is attached to root before anyone is placed on it.
				newNode.attach(root);
				Node oldNode = user.getNode();
				user.setNode(null); //detach user from its node
				if (oldNode != null)
				{
					oldNode.clearUsers();
				}
				// node must be replaced before the loop, because the other users are placed onto
				// node.
				node = newNode;
				user.setNode(newNode); //attach user to its new node
				for (User u : newNodeUsers) {
					if (PostMan.this.user.equals(u)) {
						// This is only checked with assertions enabled. Otherwise our user is
						// skipped, as in userEntered.
						assert false : "our user is sent in node users";
						continue;
					}
					u.setNode(node);
				}
				logger.info("changed user node {0}", newNode);
			}
		}

		/* (non-Javadoc)
		 * @see raft.karga.client.Mail.OneMoveListener#oneEntered(raft.karga.net.Move.OneEntered)
		 */
		@Override
		public void oneEntered(Move.OneEntered oneEntered)
		{
			// Events that arrive before our user entered a region are dropped. The region's users
			// arrive all at once with userEntered.
			if(!enteredAnyRegion)
			{
				return;
			}
			User user = oneEntered.user;
			// Our own user is placed only by userEntered and changeNode.
			if(PostMan.this.user.equals(user))
			{
				return;
			}
			// The locater resolves the node from root, so it may be a node other than ours.
			Node node = oneEntered.nodeLocater.locateNode(root);
			user.setNode(node);
			logger.fine("entered {0} to {1}", user, node);
		}

		/* (non-Javadoc)
		 * @see raft.karga.client.Mail.OneMoveListener#oneExited(raft.karga.net.Move.OneExited)
		 */
		@Override
		public void oneExited(Move.OneExited oneExited)
		{
			if(!enteredAnyRegion)
			{
				return;
			}
			// The user is looked up by name on the node being left, while still attached to it.
			Node lastNode = oneExited.nodeLocater.locateNode(root);
			User user = lastNode.getUser(oneExited.userName);
			// After a guest leaves, our user always ends up invisible to that guest's name, with
			// system false. An existing invisibility is first lifted and then set again.
			if(user.isGuest())
			{
				if(PostMan.this.user.isInvisibleTo(user))
				{
					PostMan.this.user.beVisibleTo(user.name, /*system=*/ false);
				}
				PostMan.this.user.beInvisibleTo(user.name, /*system=*/ false);
			}
			user.setNode(null);
			logger.fine("exited {0} from {1}", user, lastNode);
		}

		/* (non-Javadoc)
		 * @see raft.karga.client.Mail.OneMoveListener#oneAppeared(raft.karga.net.Move.OneAppeared)
		 */
		@Override
		public void oneAppeared(Move.OneAppeared oneAppeared)
		{
			// There is no region check here. This needs node to be set and the named user to be on
			// it.
			User user = node.getUser(oneAppeared.userName);
			user.getInfo3D().copy(oneAppeared.info3d);	
		}


		/* (non-Javadoc)
		 * @see raft.karga.client.Mail.OneMoveListener#oneChangedNode(raft.karga.net.Move.OneChangedNode)
		 */
		@Override
		public void oneChangedNode(Move.OneChangedNode oneChangedNode)
		{
			if(!enteredAnyRegion)
			{
				return;
			}
			if(PostMan.this.user.equals(oneChangedNode.user))
			{
				return;
			}
			// node is our current node. A user leaving it is detached through the instance held
			// there. A user arriving is placed using the instance from the message. Moves between
			// two other nodes change nothing here and are only logged.
			if(node.isSameNode(oneChangedNode.from))
			{
				node.getUser(oneChangedNode.user.name).setNode(null);
			}
			else if(node.isSameNode(oneChangedNode.to))
			{
				Node to = oneChangedNode.to.locateNode(root);
				oneChangedNode.user.setNode(to);
			}
			logger.fine("moved {0} for {1} to {2}", oneChangedNode.user.name, oneChangedNode.from, oneChangedNode.to);
		}

		/* (non-Javadoc)
		 * @see raft.karga.client.Mail.OneMoveListener#oneTeleported(raft.karga.net.Move.OneTeleported)
		 */
		@Override
		public void oneTeleported(Move.OneTeleported oneTeleported)
		{
			// The same rules apply as in oneChangedNode, but without the enteredAnyRegion check.
			if(oneTeleported.sameNode)
			{
				return;
			}
			if(PostMan.this.user.equals(oneTeleported.user))
			{
				return;
			}
			if(node.isSameNode(oneTeleported.from))
			{
				node.getUser(oneTeleported.user.name).setNode(null);
			}
			else if(node.isSameNode(oneTeleported.to))
			{
				Node to = oneTeleported.to.locateNode(root);
				oneTeleported.user.setNode(to);
			}
			logger.fine("moved {0} for {1} to {2}", oneTeleported.user.name, oneTeleported.from, oneTeleported.to);
		}

		/* (non-Javadoc)
		 * @see raft.karga.client.Mail.OneMoveListener#oneMoved(raft.karga.net.Move.OneMoved)
		 */
		@Override
		public void oneMoved(Move.OneMoved oneMoved)
		{
			// Only the last location and direction are applied; earlier steps of the move are not
			// replayed.
			node.getUser(oneMoved.userName).getInfo3D().setLocation(oneMoved.getLastLocation());
			node.getUser(oneMoved.userName).getInfo3D().setDirection(oneMoved.getLastDirection());

		}

		/* (non-Javadoc)
		 * @see raft.karga.client.Mail.OneMoveListener#oneExiting(raft.karga.net.Move.OneExited)
		 */
		@Override
		public void oneExiting(Move.OneExited oneExited)
		{
			/* do nothing */
		}

		/**
		 * Said events change no client state here.
		 */
		@Override
		public void oneSaid(Act.OneSaid oneSaid)
		{
			/* do nothing */	
		}

		/* (non-Javadoc)
		 * @see raft.karga.client.Mail.OneActListener#oneActed(raft.karga.net.Act.OneActed)
		 */
		@Override
		public void oneActed(Act.OneActed oneActed) 
		{
			/* do nothing */
		}

		/* (non-Javadoc)
		 * @see raft.karga.client.Mail.OneActListener#someStopped(raft.karga.net.Act.SomeStopped)
		 */
		@Override
		public void someStopped(Act.SomeStopped someStopped)
		{
			if(!enteredAnyRegion)
			{
				return;
			}
			// Every named user must be on our current node.
			for(String userName : someStopped.userNames)
			{
				User user = node.getUser(userName);
				user.stopAction(someStopped.actionId);
			}
			logger.fine("processed {0}", someStopped);
		}

		/* (non-Javadoc)
		 * @see raft.karga.client.Mail.OneActListener#someStarted(raft.karga.net.Act.SomeStarted)
		 */
		@Override
		public void someStarted(Act.SomeStarted someStarted)
		{
			if(!enteredAnyRegion)
			{
				return;
			}
			for(String userName : someStarted.userNames)
			{
				User user = node.getUser(userName);
				user.startAction(someStarted.action);
			}
			logger.fine("processed {0}", someStarted);
		}

		/* (non-Javadoc)
		 * @see raft.karga.client.Mail.OneActListener#someDid(raft.karga.net.Act.SomeDid)
		 */
		@Override
		public void someDid(Act.SomeDid someDid)
		{
			if(!enteredAnyRegion)
			{
				return;
			}
			for(String userName : someDid.userNames)
			{
				User user = node.getUser(userName);
				user.didAction(someDid.action);
			}
			logger.fine("processed {0}", someDid);
		}

		/* (non-Javadoc)
		 * @see raft.karga.client.Mail.UserActListener#actionEnded(raft.karga.net.Act.ActionEnded)
		 */
		@Override
		public void actionEnded(Act.ActionEnded actionEnded)
		{
			// Stops the action on our user and on every user the returned action lists. Unlike the
			// other act handlers, this one does not wait for enteredAnyRegion.
			KAction action = user.stopAction(actionEnded.actionId);
			for(User partner : action.getUsers())
			{
				partner.stopAction(actionEnded.actionId);
			}

		}

		/* (non-Javadoc)
		 * @see raft.karga.client.Mail.UserActListener#userStartedAction(raft.karga.net.Act.UserStartedAction)
		 */
		@Override
		public void userStartedAction(Act.UserStartedAction userStarted)
		{
			if(!enteredAnyRegion)
			{
				return;
			}
			user.startAction(userStarted.action);
			// With no partners, only our user starts the action.
			if(userStarted.partners != null)
			{
				for(String partner : userStarted.partners)
				{
					node.getUser(partner).startAction(userStarted.action);
				}
			}
			logger.fine("processed {0}", userStarted);

		}

		/* (non-Javadoc)
		 * @see raft.karga.client.Mail.UserActListener#userStartedGame(raft.karga.net.Act.UserStartedGame)
		 */
		@Override
		public void userStartedGame(Act.UserStartedGame userStartedGame)
		{
			// A started game is handled exactly like a started action, including the region check.
			userStartedAction(userStartedGame);
		}

		/* (non-Javadoc)
		 * @see raft.karga.client.Mail.UserActListener#userStopped(raft.karga.net.Act.UserStopped)
		 */
		@Override
		public void userStopped(Act.UserStopped userStopped)
		{
			if(!enteredAnyRegion)
			{
				return;
			}
			// Only our own user is stopped; any partners are not.
			user.stopAction(userStopped.actionId);
			logger.fine("processed {0}", userStopped);
		}

		/* (non-Javadoc)
		 * @see raft.karga.client.Mail.UserActListener#userSaid(raft.karga.net.Act.OneSaid)
		 */
		@Override
		public void userSaid(Act.OneSaid userSaid)
		{
			/* do nothing */
		}


		/* (non-Javadoc)
		 * @see raft.karga.client.Mail.VisibilityListener#oneChangedVisibility(raft.karga.net.Visibility.OneChangedVisibility)
		 */
		@Override
		public void oneChangedVisibility(Visibility.OneChangedVisibility oneChangedVisibility)
		{
			// There is no region check here; node must be set and hold the named user.
			User user = node.getUser(oneChangedVisibility.userName);
			user.setVisible(oneChangedVisibility.visible);
		}

		/**
		 * Receives the state of the user before its visibility lists change; nothing to do here.
		 */
		@Override
		public void oneChangingVisibilityList(
				Visibility.OneChangedVisibilityList oneChangedVisibilityList) {
			
		}

		/**
		 * Applies the new visible and invisible lists to the user.
		 */
		@Override
		public void oneChangedVisibilityList(Visibility.OneChangedVisibilityList oneChangedVisibilityList)
		{
			// Both lists are replaced on the instance held by our current node.
			User user = node.getUser(oneChangedVisibilityList.userName);
			user.setVisibleList(oneChangedVisibilityList.visibleList);
			user.setInvisibleList(oneChangedVisibilityList.invisibleList);
		}

		/* (non-Javadoc)
		 * @see raft.karga.client.Mail.VisibilityListener#userChangedVisibility(boolean)
		 */
		@Override
		public void userChangedVisibility(boolean visible)
		{
			user.setVisible(visible);
		}

		/* (non-Javadoc)
		 * @see raft.karga.client.Mail.VisibilityListener#userChangedVisibilityList(java.util.Set, java.util.Set)
		 */
		@Override
		public void userChangedVisibilityList(Set<String> visibleList, Set<String> invisibleList)
		{
			user.setVisibleList(visibleList);
			user.setInvisibleList(invisibleList);
		}

		/* (non-Javadoc)
		 * @see raft.karga.client.Mail.SuggestionListener#userSuggested(raft.karga.net.Act.Suggest)
		 */
		@Override
		public void userSuggested(Act.Suggest suggest) 
		{
			/* do nothing */
		}

		/* (non-Javadoc)
		 * @see raft.karga.client.Mail.SuggestionListener#oneSuggested(raft.karga.net.Act.OneSuggested)
		 */
		@Override
		public void oneSuggested(Act.OneSuggested oneSuggested) 
		{
			/* do nothing */
		}
		
		/* (non-Javadoc)
		 * @see raft.karga.client.Mail.SuggestionListener#suggestionDone(raft.karga.net.Act.SuggestionDone)
		 */
		@Override
		public void suggestionDone(Act.SuggestionDone suggestionDone)
		{
			/* do nothing */
		}
		
		/* (non-Javadoc)
		 * @see raft.karga.client.Mail.SuggestionListener#oneAcceptedSuggestion(raft.karga.net.Act.OneAcceptedSuggestion)
		 */
		@Override
		public void oneAcceptedSuggestion(Act.OneAcceptedSuggestion oneAccepted)
		{
			/* do nothing */
		}

		/* (non-Javadoc)
		 * @see raft.karga.client.Mail.SuggestionListener#oneRejected(raft.karga.net.Act.OneRejectedSuggestion)
		 */
		@Override
		public void oneRejected(Act.OneRejectedSuggestion oneRejected) 
		{
			/* do nothing */
		}
		
		/* (non-Javadoc)
		 * @see raft.karga.client.Mail.SuggestionListener#oneChangedWantSuggestion(raft.karga.net.Act.OneChangedWantSuggestion)
		 */
		@Override
		public void oneChangedWantSuggestion(Act.OneChangedWantSuggestion oneChangedWantSuggestion)
		{
			// The named user must be on our current node.
			User user = node.getUser(oneChangedWantSuggestion.userName);
			user.setWantsSuggestion(oneChangedWantSuggestion.wantsSuggestion);
		}

		/* (non-Javadoc)
		 * @see raft.karga.client.Mail.PapelListener#oneRequestedPapel(raft.karga.net.Papel.OneRequestedPapel)
		 */
		@Override
		public void oneRequestedPapel(Papel.OneRequestedPapel oneRequestedPapel) 
		{
			/* do nothing */
		}

		/* (non-Javadoc)
		 * @see raft.karga.client.Mail.PapelListener#oneAcceptedPapelRequest(raft.karga.net.Papel.OneAcceptedPapelRequest)
		 */
		@Override
		public void oneAcceptedPapelRequest(
				Papel.OneAcceptedPapelRequest oneAcceptedPapelRequest)
		{
			/* do nothing */
		}

		/* (non-Javadoc)
		 * @see raft.karga.client.Mail.PapelListener#oneRejectedPapelRequest(raft.karga.net.Papel.OneRejectedPapelRequest)
		 */
		@Override
		public void oneRejectedPapelRequest(
				Papel.OneRejectedPapelRequest oneRejectedPapelRequest)
		{
			/* do nothing */
		}

		/* (non-Javadoc)
		 * @see raft.karga.client.Mail.PapelListener#wealthChanged(raft.karga.net.Papel.WealthChanged)
		 */
		@Override
		public void wealthChanged(Papel.WealthChanged wealthChanged)
		{
			// Only our own wealth is tracked; changes for other users are ignored.
			if(user.isSameUser(wealthChanged.userName))
			{
				user.getInventory().setWealth(wealthChanged.newWealth);
			}
		}

		/* (non-Javadoc)
		 * @see raft.karga.client.Mail.SeizeListener#oneSeizedPoint(raft.karga.net.Seize.OneSeizedPoint)
		 */
		@Override
		public void oneSeizedPoint(Seize.OneSeizedPoint oneSeizedPoint) 
		{
			// The seizing user must be on our user's current node.
			user.getNode().getUser(oneSeizedPoint.userName).seizePoint(oneSeizedPoint.pointName);
		}

		/* (non-Javadoc)
		 * @see raft.karga.client.Mail.SeizeListener#oneReleasedPoint(raft.karga.net.Seize.OneReleasedPoint)
		 */
		@Override
		public void oneReleasedPoint(Seize.OneReleasedPoint oneReleasedPoint)
		{
			user.getNode().getUser(oneReleasedPoint.userName).releasePoint(oneReleasedPoint.pointName);
		}

		/* (non-Javadoc)
		 * @see raft.karga.client.Mail.ConfigurationListener#videoSettingsChanged(raft.karga.world.KConfig.Video)
		 */
		@Override
		public void videoSettingsChanged(KConfig.Video settings)
		{
			// Because this listener is kept last among configuration listeners, the others still
			// read the previous KConfig values during the same event. They can get the new values
			// only from settings.
			KConfig.fullScreen = settings.fullScreen;
		}

		/* (non-Javadoc)
		 * @see raft.karga.client.Mail.ConfigurationListener#audioSettingsChanged(raft.karga.world.KConfig.Audio)
		 */
		@Override
		public void audioSettingsChanged(KConfig.Audio settings)
		{
			// Settings are copied field by field into the KConfig statics. A field not listed here
			// is not applied.
			KConfig.mute = settings.mute;
			KConfig.playAmbientSound = settings.playAmbientSound;
			KConfig.dynamicSounds = settings.dynamicSounds;
			KConfig.reverseStereo = settings.reverseStereo;
			KConfig.overAllGain = settings.overAllGain;
		}

		/* (non-Javadoc)
		 * @see raft.karga.client.Mail.ConfigurationListener#balloonsSettingsChanged(raft.karga.world.KConfig.Balloons)
		 */
		@Override
		public void balloonsSettingsChanged(KConfig.Balloons settings)
		{
			// Copied into KConfig just as the audio settings are.
			KConfig.balloonsEnabled = settings.enabled;
			KConfig.showFirstPersonBalloons = settings.fpsBalloons;
			KConfig.showUserNameOnBalloons = settings.showNames;
			KConfig.balloonsFontSizeMultiplier = settings.size;
			KConfig.balloonsShowPeriod = settings.period;
		}

		/* (non-Javadoc)
		 * @see raft.karga.client.Mail.ConfigurationListener#settingsSaved()
		 */
		@Override
		public void settingsSaved()
		{
		}
		
		/* (non-Javadoc)
		 * @see raft.karga.client.Mail.ConfigurationListener#settingsLoaded()
		 */
		@Override
		public void settingsLoaded()
		{
		}
		
		/* (non-Javadoc)
		 * @see raft.karga.client.Mail.FriendListener#onUserBecameFriend(raft.karga.net.Friend.UserBecameFriend)
		 */
		@Override
		public void onUserBecameFriend(Friend.UserBecameFriend userBecameFriend)
		{
			// The friend is added first so that setOnline can record the status reported with it.
			user.getFriendList().add(userBecameFriend.withUser);
			user.getFriendList().setOnline(userBecameFriend.withUser, userBecameFriend.online);
		}

		/* (non-Javadoc)
		 * @see raft.karga.client.Mail.FriendListener#onUserBecameUnFriend(raft.karga.net.Friend.UserBecameUnFriend)
		 */
		@Override
		public void onUserBecameUnFriend(Friend.UserBecameUnFriend userBecameUnFriend)
		{
			user.getFriendList().remove(userBecameUnFriend.withUser);
		}
		
		/* (non-Javadoc)
		 * @see raft.karga.client.Mail.FriendListener#onOneSuggestedFriendShip(raft.karga.net.Friend.OneSuggestedFriendShip)
		 */
		@Override
		public void onOneSuggestedFriendShip(Friend.OneSuggestedFriendShip oneSuggestedFriendShip)
		{
			// The pending request is keyed by the sender's nickName, while the other friend
			// handlers use user names.
			user.getFriendList().addPendingRequest(oneSuggestedFriendShip.userInfo.nickName);
		}
		
		/* (non-Javadoc)
		 * @see raft.karga.client.Mail.FriendListener#onFriendLoggedIn(raft.karga.net.Friend.FriendLoggedIn)
		 */
		@Override
		public void onFriendLoggedIn(Friend.FriendLoggedIn friendLoggedIn)
		{
			// Sets online status only; the friend is expected to be in the list already.
			user.getFriendList().setOnline(friendLoggedIn.userName, true);
		}
		
		/* (non-Javadoc)
		 * @see raft.karga.client.Mail.FriendListener#onFriendLoggedOut(raft.karga.net.Friend.FriendLoggedOut)
		 */
		@Override
		public void onFriendLoggedOut(Friend.FriendLoggedOut friendLoggedOut)
		{
			user.getFriendList().setOnline(friendLoggedOut.userName, false);
		}
		
		/* (non-Javadoc)
		 * @see raft.karga.client.Mail.FriendListener#onFriendStatusChanged(raft.karga.net.Friend.FriendStatusChanged)
		 */
		@Override
		public void onFriendStatusChanged(Friend.FriendStatusChanged friendStatusChanged)
		{
			/* nothing to do */
		}
		
		/* (non-Javadoc)
		 * @see raft.karga.client.Mail.FriendListener#onFriendSuggestionSent(java.lang.String)
		 */
		@Override
		public void onFriendSuggestionSent(String withUser)
		{
			// Records a request that our user sent to withUser.
			user.getFriendList().addFriendshipRequest(withUser);
		}
	};

}
