/*
 * Groups the serializable messages and remote callback interfaces for user actions, speech and
 * suggestions. Each message subclass passes a fixed Message.Type constant to its superclass and
 * stores final fields set once in the constructor. Collections of user names are rebuilt as a
 * Util.SafeSet and wrapped in an unmodifiable view, so receivers cannot add or remove names
 * through the field. The constructors enforce the split between action kinds: SomeDid accepts only
 * ONE_TIME actions, SomeStarted only other periods, UserStartedAction rejects GAME actions and
 * UserStartedGame requires them. Suggestion messages refer to a suggestion by its suggestionId
 * string.
 */
package raft.karga.net;

import java.io.Serializable;
import java.rmi.Remote;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import raft.karga.core.KAction;
import raft.karga.core.User;
import raft.karga.core.Util;

/**
 * Serves only as a namespace for the nested types; it declares no fields or methods of its own.
 */
public class Act {

  /**
   * Extends java.rmi.Remote, so calls may cross the network; each method declares throws Exception
   * so transport failures reach the caller. A reference of this type travels inside OneSuggested.
   */
  public interface Suggested extends Remote {
    void accept() throws Exception;
    void reject() throws Exception;
    String requestPapel(int papels) throws Exception;
  }

  /**
   * Carries the action as a plain string, unlike the other action messages, which hold a KAction
   * or its actionId.
   */
  public static class OneActed extends Message implements Serializable {

    private static final long serialVersionUID = 1L;
    public final String userName;
    public final String action;

    public OneActed(User user, String action) {
      // Keeps only user.name, so the User object itself is not serialized with the message.
      this(user.name, action);
    }
    public OneActed(String userName, String action) {
      super(Type.ONE_ACTED);
      this.userName = userName;
      this.action = action;
    }
    @Override
    public String toString() {
      return "OneActed " + userName + " " + action;
    }
  }
  /**
   * Refers to the action by actionId alone, so receivers must already know the action to match it.
   */
  public static class SomeStopped extends Message implements Serializable {
    private static final long serialVersionUID = 1L;
    public final Set<String> userNames;
    public final String actionId;
    public SomeStopped(User user, KAction action) {
      this(Arrays.asList(user.name), action);
    }
    public SomeStopped(Collection<String> userNames, KAction action) {
      super(Message.Type.SOME_STOPPED);
      // Writes through this field throw UnsupportedOperationException, because the set is wrapped
      // read-only.
      this.userNames = Collections.unmodifiableSet(new Util.SafeSet<String>(userNames));
      this.actionId = action.actionId;
    }
    @Override
    public String toString() {
      return "SomeStopped " + userNames + " " + actionId;
    }
  }

  /**
   * Keeps the whole KAction; only one-time actions are allowed, with SomeStarted covering the
   * other periods.
   */
  public static class SomeDid extends Message implements Serializable {
    private static final long serialVersionUID = 1L;
    public final Set<String> userNames;
    public final KAction action;
    public SomeDid(User user, KAction action) {
      this(Arrays.asList(user.name), action);
    }
    public SomeDid(String userName, Collection<String> userNames, KAction action) {
      // Passes the set built from userNames and a one-element array holding userName to
      // Util.Collections.mergeInto and uses its result; for userName "a" and userNames ["b"],
      // mergeInto receives the set {b} and the array [a].
      this(Util.Collections.mergeInto(new Util.SafeSet<String>(userNames), new String[]{userName}), action);
    }
    public SomeDid(Collection<String> userNames, KAction action) {
      super(Message.Type.SOME_DID);
      // Any period other than ONE_TIME throws IllegalArgumentException before the fields are set;
      // SomeStarted applies the opposite test, so each period fits exactly one of the two
      // messages.
      if (action.period != KAction.Period.ONE_TIME) {
        throw new IllegalArgumentException("action is not one-time");
      }
      this.userNames = Collections.unmodifiableSet(new Util.SafeSet<String>(userNames));
      this.action = action;
    }
    @Override
    public String toString() {
      return "SomeDid " + userNames + " " + action;
    }
  }

  public static class OneSaid extends Message implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Decides the recipients: WHISPER needs a non-empty name set, NORMAL and SHOUT need an empty
     * one.
     */
    public static enum Volume {
      WHISPER, NORMAL, SHOUT;
    }

    public final String userName;
    public final Volume volume;
    public final String message;
    public final Set<String> userNames;

    public OneSaid(String userName, String message, Volume volume) {
      // Supplies an empty recipient set, so this constructor suits NORMAL and SHOUT; a WHISPER
      // built here fails the assertion below when assertions are enabled.
      this(userName, message, volume, new HashSet<String>());
    }
    public OneSaid(String userName, String message, Volume volume, Set<String> userNames) {
      super(Type.ONE_SAID);
      this.userName = userName;
      this.volume = volume;
      this.message = message;
      this.userNames = Collections.unmodifiableSet(new Util.SafeSet<String>(userNames));

      // These are Java asserts, so they run only with assertions enabled (-ea); otherwise a
      // mismatched volume and recipient set is stored as given. A null volume makes the switch
      // throw NullPointerException, and the default branch throws for any constant added to Volume
      // but not listed here.
      switch (volume) {
        case WHISPER:
          assert !userNames.isEmpty();
          break;
        case NORMAL:
        case SHOUT:
          assert userNames.isEmpty();
          break;
        default:
          throw new AssertionError("volume: " + volume);
      }
    }
    @Override
    public String toString() {
      return "OneSaid (" + userName + ") as " + volume + " to " + userNames + " '" + message + "'";
    }
  }

  /**
   * partners may be null and then stays null rather than becoming an empty set, so receivers must
   * check for null.
   */
  public static class UserStartedAction extends Message implements Serializable {
    private static final long serialVersionUID = 1L;
    public final KAction action;
    public final Set<String> partners;

    /**
     * Skips the GAME check, which lets UserStartedGame carry game actions through this
     * constructor.
     */
    protected UserStartedAction(Type type, KAction action, Collection<String> partners) {
      super(type);
      this.action = action;
      this.partners = partners == null ? null : Collections.unmodifiableSet(new Util.SafeSet<String>(partners));
    }

    public UserStartedAction(KAction action) {
      this(action, null);
    }
    public UserStartedAction(KAction action, Collection<String> partners) {
      this(Type.USER_STARTED_ACTION, action, partners);
      // Runs after the fields are set; a GAME action throws IllegalArgumentException here and has
      // to be sent as UserStartedGame.
      if (action.type == KAction.Type.GAME) {
        throw new IllegalArgumentException("action is a game");
      }
    }

    @Override
    public String toString() {
      return "UserStartedAction " + action;
    }
  }
  /**
   * Requires a GAME action and non-null partners, and adds a remote Game.Player handle, the
   * owner's name and game options.
   */
  public static class UserStartedGame extends UserStartedAction implements Serializable {

    private static final long serialVersionUID = 1L;
    public final Game.Player player;
    public final Game.Options options;
    public final String owner;

    public UserStartedGame(KAction action, Game.Player player, String owner, Collection<String> partners,
                           Game.Options options)
    {
      // The superclass accepts null partners, so the null check below is what enforces them for
      // games.
      super(Type.USER_STARTED_GAME, action, partners);

      if (action.type != KAction.Type.GAME) {
        throw new IllegalArgumentException("action is not a game");
      }
      if (partners == null) {
        throw new NullPointerException("partners");
      }
      this.player = player;
      this.options = options;
      this.owner = owner;
    }

    @Override
    public String toString() {
      return "UserStarted " + action;
    }
  }

  public static class ActionEnded extends Message implements Serializable {
    private static final long serialVersionUID = 1L;
    public final String actionId;
    public ActionEnded(KAction action) {
      super(Type.ACTION_ENDED);
      this.actionId = action.actionId;
    }
    @Override
    public String toString() {
      return "ActionEnded: " + actionId;
    }
  }

  public static class UserStopped extends Message implements Serializable {
    private static final long serialVersionUID = 1L;
    public final String name;
    public final String actionId;
    /**
     * Copies name and actionId out of the KAction instead of holding it.
     */
    public UserStopped(KAction action) {
      super(Type.USER_STOPPED);
      this.name = action.name;
      this.actionId = action.actionId;
    }
    @Override
    public String toString() {
      return "UserStopped " + actionId;
    }
  }

  public static class SomeStarted extends Message implements Serializable {
    private static final long serialVersionUID = 1L;
    public final Set<String> userNames;
    public final KAction action;

    public SomeStarted(User user, KAction action) {
      this(Arrays.asList(user.name), action);
    }
    public SomeStarted(String userName, Collection<String> userNames, KAction action) {
      this(Util.Collections.mergeInto(new Util.SafeSet<String>(userNames), new String[]{userName}), action);
    }
    public SomeStarted(Collection<String> userNames, KAction action) {
      super(Type.SOME_STARTED);
      // Any ONE_TIME action throws IllegalArgumentException here.
      if (action.period == KAction.Period.ONE_TIME) {
        throw new IllegalArgumentException("action is not continuous");
      }
      this.userNames = Collections.unmodifiableSet(new Util.SafeSet<String>(userNames));
      this.action = action;
    }
    @Override
    public String toString() {
      return "SomeStarted " + userNames + " " + action;
    }
  }

  /**
   * Bundles the suggesting user's name, the proposed KAction.DoAble, a suggestionId that the
   * accept, reject and done messages also carry, and a remote Suggested handle the receiver can
   * call.
   */
  public static class OneSuggested extends Message implements Serializable {
    private static final long serialVersionUID = 1L;
    public final String userName;
    public final KAction.DoAble doAble;
    public final String suggestionId;
    public final Suggested suggested;
    public final Set<String> partners;
    public OneSuggested(User user, KAction.DoAble doAble, String suggestionId, Suggested suggested, Collection<String> partners) {
      super(Type.ONE_SUGGESTED);
      this.userName = user.name;
      this.doAble = doAble;
      this.suggestionId = suggestionId;
      this.suggested = suggested;
      this.partners = Collections.unmodifiableSet(new Util.SafeSet<String>(partners));
    }
    @Override
    public String toString() {
      return "OneSuggested " + userName + " " + suggestionId + " to " + partners;
    }
  }

  /**
   * Not a Message, so it has no Type; it pairs a suggestionId with a remote Suggestion handle.
   */
  public static class Suggest implements Serializable {
    private static final long serialVersionUID = 1L;
    public final Suggestion suggestion;
    public final String suggestionId;
    public Suggest(String suggestionId, Suggestion suggestion) {
      this.suggestion = suggestion;
      this.suggestionId = suggestionId;
    }
    @Override
    public String toString() {
      return "Suggest " + suggestionId;
    }
  }

  public static class OneChangedWantSuggestion extends Message implements Serializable {
    private static final long serialVersionUID = 1L;
    public final String userName;
    public final boolean wantsSuggestion;
    public OneChangedWantSuggestion(User user, boolean wantsSuggestion) {
      super(Type.ONE_CHANGED_WANT_SUGGESTION);
      this.userName = user.name;
      this.wantsSuggestion = wantsSuggestion;
    }
    @Override
    public String toString() {
      return "OneChangedWantSuggestion (" + userName + ") " + (wantsSuggestion ? "wants" : "DOESNT want");
    }
  }

  public interface Suggestion extends Remote {
    void start() throws Exception;
    void cancel() throws Exception;
  }

  /**
   * Closes a suggestion by its suggestionId, with Reason STARTED or CANCELED.
   */
  public static class SuggestionDone extends Message implements Serializable {

    private static final long serialVersionUID = 1L;
    public final String suggestionId;
    public final Reason reason;
    public static enum Reason {STARTED, CANCELED}

    public SuggestionDone(String suggestionId, Reason reason) {
      super(Type.SUGGESTION_DONE);
      this.suggestionId = suggestionId;
      this.reason = reason;
    }

    @Override
    public String toString() {
      return "SuggestionDone (" + reason + ") " + suggestionId;
    }
  }


  /**
   * Same shape as OneRejectedSuggestion; only the Type differs, so receivers tell accept from
   * reject by type or class.
   */
  public static class OneAcceptedSuggestion extends Message implements Serializable {

    private static final long serialVersionUID = 1L;
    public final String userName;
    public final String suggestionId;

    public OneAcceptedSuggestion(String userName, String suggestionId) {
      super(Type.ONE_ACCEPTED_SUGGESTION);
      this.userName = userName;
      this.suggestionId = suggestionId;
    }

    @Override
    public String toString() {
      return "OneAccepted " + userName + " " + suggestionId;
    }
  }

  public static class OneRejectedSuggestion extends Message implements Serializable {

    private static final long serialVersionUID = 1L;
    public final String userName;
    public final String suggestionId;

    public OneRejectedSuggestion(String userName, String suggestionId) {
      super(Type.ONE_REJECTED_SUGGESTION);
      this.userName = userName;
      this.suggestionId = suggestionId;
    }

    @Override
    public String toString() {
      return "OneRejected " + userName + " " + suggestionId;
    }
  }
}
