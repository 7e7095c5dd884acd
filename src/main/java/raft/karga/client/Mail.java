package raft.karga.client;

import java.util.Set;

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
 * all listeners implement this interface.
 * 
 * all interface methods start with name like 'oneEntered' instead of enteredOne. this makes them easier to recognise.
 * prefix of 'one' means that it is about other users than myself. this applies to all mail methods. for eaxmple:
 * oneExiting, oneExited, oneActed, oneSuggested.
 * 
 * all empty adapter classes end in word 'Adapter' to differ them from interfaces using 'Listener'.
 * 
 * unless otherwise mentioned, all adapter classes implement all methods with empty body. so, listeners should extend
 * them and override to implement wanted behavious.
 */
public interface Mail
{
  /**
   * listener to be informed about login and logout actions of user which not refer to sections of game
   */
  public interface ConnectionListener
  {
    /**
     * invoked when user becomes logged in
     */
    public void login(Login login);

    /**
     * invoked when user becomes logged out
     */
    public void logout(Logout logout);

    /**
     * invoked when connection is closed
     */
    public void connectionClosed();

    /**
     * abstract even though every method has a body, so it can only be used by subclassing; a
     * subclass overrides just the callbacks it needs and the others stay no-ops.
     */
    abstract static public class Adapter implements ConnectionListener
    {
      /**
       * empty bodies make each callback optional, so a subclass that overrides only login still
       * compiles and ignores logout and connectionClosed.
       */
      public void login(Login login)
      {
      }

      public void logout(Logout logout)
      {
      }

      /**
       * takes no argument, unlike login and logout, so a listener gets no event object describing
       * why the connection ended.
       */
      public void connectionClosed()
      {
      }
    }
  }

  /**
   * listener to be informed about movement of user only
   */
  public interface UserMoveListener
  {
    /**
     * invkoked when current user enters the game in the begining. not when user connects.
     */
    public void userEntered(Move.UserEntered userEntered);

    /**
     * invked when current user appears in a room when teleportation.
     */
    public void userAppeared(Move.UserAppeared userAppeared);

    /**
     * invked when current user changes its node, which is the sub units of rooms called chat circles.
     */
    public void userChangedNode(Move.UserChangedNode userChangedNode);

    /**
     * invked when current user teleports.
     */
    public void userTeleported(Move.UserTeleported userTeleported);

    /**
     * empty adapter implementation
     */
    abstract static public class Adapter implements UserMoveListener
    {
      /**
       * like the other adapter methods, this does nothing, so a subclass that ignores teleports
       * never needs to override userTeleported.
       */
      public void userEntered(Move.UserEntered userEntered)
      {
      }

      public void userAppeared(Move.UserAppeared userAppeared)
      {
      }

      public void userChangedNode(Move.UserChangedNode userChangedNode)
      {
      }

      public void userTeleported(Move.UserTeleported userTeleported)
      {
      }
    }
  }

  /**
   * listener to be informed about friendship actions
   */
  public interface FriendListener
  {
    /**
     * invoked when user becomes friend with someone
     */
    public void onUserBecameFriend(Friend.UserBecameFriend userBecameFriend);

    /**
     * invoked when user breaks friendship with someone
     */
    public void onUserBecameUnFriend(Friend.UserBecameUnFriend userBecameUnFriend);

    /**
     * invoked when one person wants to be friend with someone else, which might be current user
     */
    public void onOneSuggestedFriendShip(Friend.OneSuggestedFriendShip oneSuggestedFriendShip);

    /**
     * invoked when a friend of current user becomes logged in.
     */
    public void onFriendLoggedIn(Friend.FriendLoggedIn friendLoggedIn);

    /**
     * invoked when a friend of current user becomes logged out.
     */
    public void onFriendLoggedOut(Friend.FriendLoggedOut friendLoggedOut);

    /**
     * invoked when a friend of current user changes status.
     */
    public void onFriendStatusChanged(Friend.FriendStatusChanged friendStatusChanged);

    /**
     * invked when informing that friendship suggestion is sent.
     */
    public void onFriendSuggestionSent(String friendName);
  }

  /**
   * listener to be informed about user's activity changes
   */
  public static interface ActivityListener
  {
    /**
     * invoked when current user does something
     */
    public void userDidSomething();

    /**
     * invoked when one changes away status.
     */
    public void oneChangedAwayStatus(OneChangedAwayStatus oneChangedAwayStatus);
  }

  /**
   * listener for to be informed about configuration changes
   */
  public interface ConfigurationListener
  {
    /**
     * each KConfig section has its own callback, and this one receives only the video part of the
     * configuration.
     */
    public void videoSettingsChanged(KConfig.Video videoSettings);

    public void audioSettingsChanged(KConfig.Audio audioSettings);

    public void balloonsSettingsChanged(KConfig.Balloons balloonsSettings);

    /**
     * carries no data, so a listener that needs the saved values must read them from the
     * configuration itself.
     */
    public void settingsSaved();

    /**
     * carries no data either, so a listener must fetch the freshly loaded values itself.
     */
    public void settingsLoaded();
  }

  /**
   * visibility callbacks follow the naming rule above: the 'user' methods are about the current
   * user and the 'one' methods are about other users.
   */
  public interface VisibilityListener
  {
    /**
     * invoked when visibility of current user changed to visible or invisible.
     */
    public void userChangedVisibility(boolean v);

    /**
     * invoked when visibility list of current user changed.
     */
    public void userChangedVisibilityList(Set<String> vc, Set<String> ic);

    /**
     * another user's change arrives as a Visibility event, while the current user's change comes
     * as a plain boolean.
     */
    public void oneChangedVisibility(Visibility.OneChangedVisibility oneChangedVisibility);

    /**
     * receives the same OneChangedVisibilityList type as oneChangedVisibilityList below, so only
     * the method being called tells the two notifications apart.
     */
    public void oneChangingVisibilityList(Visibility.OneChangedVisibilityList oneChangingVisibilityList);

    public void oneChangedVisibilityList(Visibility.OneChangedVisibilityList oneChangedVisibilityList);
  }

  /**
   * listener to be informed about users avatar changes.
   */
  public interface ApperanceListener
  {
    /**
     * invoked when someone's apperance changes.
     */
    public void oneChangedApperance(Look.OneChangedApperance oneChangedApperance);
  }

  /**
   * listener to be informed about user's mouse over other objects and users.
   */
  public interface SelectionListener
  {
    /**
     * invoked when selection is removed (mouse is over space or system or air)
     */
    public void mouseOverNone();

    /**
     * invoked when mouse is over the current user.
     */
    public void mouseOverUser();

    /**
     * invoked when mouse is over other user.
     */
    public void mouseOverUser(User3D user);

    /**
     * invoked when mouse is over world kobject.
     */
    public void mouseOverObject(KObject3D airItem);

    /**
     * invoked when selected target is changed from an entry to another entry, from user3d to kobject3d and other
     * combinations.
     */
    public void selectionChanged(Gui.Selection selection);
  }

  /**
   * listener to be informed about games
   */
  public interface GameListener
  {
    /**
     * invoked at the end of a turn
     */
    public void turnCompleted(Game.TurnCompleted turnCompleted);

    /**
     * invoked at the end of a game
     */
    public void gameCompleted(Game.GameCompleted gameCompleted);
  }

  /**
   * listener to be informed about pointed objects
   */
  public interface SeizeListener
  {
    /**
     * invoked when user points to an object.
     */
    public void oneSeizedPoint(Seize.OneSeizedPoint oneSeizedPoint);

    /**
     * invoked when user un-points to an object, if it was pointed before.
     */
    public void oneReleasedPoint(Seize.OneReleasedPoint oneReleasedPoint);
  }

  /**
   * listener to be informed about wealth transfers between users
   */
  public static interface PapelListener
  {
    /**
     * invoked when a user request wealth transfer between him/her and another user
     */
    public void oneRequestedPapel(Papel.OneRequestedPapel oneRequestedPapel);

    /**
     * invoked when a user accepts other's wealth transfer request.
     */
    public void oneAcceptedPapelRequest(Papel.OneAcceptedPapelRequest oneAcceptedPapelRequest);

    /**
     * invoked when a user rejects other's wealth transfer request.
     */
    public void oneRejectedPapelRequest(Papel.OneRejectedPapelRequest oneRejectedPapelRequest);

    /**
     * invoked when an amount of wealth is transferred between two users.
     */
    public void wealthChanged(Papel.WealthChanged wealthChanged);
  }

  /**
   * listener to be informed about suggestion requests and if suggestion is accepted or not
   */
  public interface SuggestionListener
  {
    /**
     * invked when current user has sent a suggestion request
     */
    public void userSuggested(Act.Suggest suggest);

    /**
     * invoked when a user has sent a suggestion request
     */
    public void oneSuggested(Act.OneSuggested oneSuggested);

    /**
     * invked when current user has done a suggestion
     */
    public void suggestionDone(Act.SuggestionDone suggestionDone);

    /**
     * invked when someone has accepted current user's suggestion
     */
    public void oneAcceptedSuggestion(Act.OneAcceptedSuggestion oneAcceptedSuggestion);

    /**
     * invoked when someone has rejected current user's suggestion
     */
    public void oneRejected(Act.OneRejectedSuggestion oneRejectedSuggestion);

    /**
     * invoked when a user changes want of being suggested
     */
    public void oneChangedWantSuggestion(Act.OneChangedWantSuggestion oneChangedWantSuggestion);
  }

  /**
   * listener to be informed about other users' actions, excluding their movements
   */
  public interface OneActListener
  {
    /**
     * invoked when some else has started an action
     */
    public void someStarted(Act.SomeStarted someStarted);

    /**
     * invoked when some else has did an action once
     */
    public void someDid(Act.SomeDid someDid);

    /**
     * invoked when some else has stopped an action
     */
    public void someStopped(Act.SomeStopped someStopped);

    /**
     * invoked when some says a message
     */
    public void oneSaid(Act.OneSaid oneSaid);

    /**
     * invoked when a user acts in any way
     */
    public void oneActed(Act.OneActed oneActed);
  }

  /**
   * listener to be informed about current user's actions, excluding movements
   */
  public interface UserActListener
  {
    /**
     * invoked when current user has ended an action
     */
    public void actionEnded(Act.ActionEnded actionEnded);

    /**
     * invoked when current user has started an action
     */
    public void userStartedAction(Act.UserStartedAction userStartedAction);

    /**
     * invoked when current user has started a game
     */
    public void userStartedGame(Act.UserStartedGame userStartedGame);

    /**
     * invoked when current user stopped
     */
    public void userStopped(Act.UserStopped userStopped);

    /**
     * invoked when current user says a message
     */
    public void userSaid(Act.OneSaid oneSaid);
  }

  /**
   * listener to be informed about other user's movement
   */
  public interface OneMoveListener
  {
    /**
     * invked when some one enters.
     */
    public void oneEntered(Move.OneEntered oneEntered);

    /**
     * invoked when some one is exiting current room by chagning its room or disconnecting from system.
     */
    public void oneExiting(Move.OneExited oneExiting);

    /**
     * invked when someone has exited to another room or disconnetcted
     */
    public void oneExited(Move.OneExited oneExited);

    /**
     * invked when one appears in a room when teleportation.
     */
    public void oneAppeared(Move.OneAppeared oneAppeared);

    /**
     * invked when one changes its node, which is the sub units of rooms called chat circles.
     */
    public void oneChangedNode(Move.OneChangedNode oneChangedNode);

    /**
     * invked when one teleports.
     */
    public void oneTeleported(Move.OneTeleported oneTeleported);

    /**
     * invokeed when someone moved.
     */
    public void oneMoved(Move.OneMoved oneMoved);
  }

  /**
   * listener to be informed about events for windows
   */
  public interface WindowListener
  {
    /**
     * invoked when kargaGame window gains focus.
     */
    public void windowActivated();

    /**
     * invoked when kargaGame window loses focus.
     */
    public void windowDeactivated();
  }

  /**
   * listener to be informed about system messages
   */
  public interface SystemListener
  {
    /**
     * invoked when a system message arrives
     */
    public void systemMessageArrived(SystemMessage systemMessage);

    /**
     * invoked when an action is blocked
     */
    public void actionBlocked(ActionBlock actionBlock);
  }
}
