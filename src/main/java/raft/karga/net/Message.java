/*
 * Base of the network messages: each subclass passes one fixed Type constant through the protected
 * constructor, and receivers dispatch on the final type field. Type constants are serialized by
 * name, so renaming one breaks exchange with peers that still use the old name, while adding or
 * reordering constants leaves the serialized form intact.
 */
package raft.karga.net;

import java.io.Serializable;

/** Message superclass */
public abstract class Message implements Serializable {

  private static final long serialVersionUID = 1L;

  public static enum Type {
    SYSTEM_MESSAGE,
    ACTION_BLOCK,
    INIT_CONN,
    LOGOUT,
    HEART_BEAT,

    USER_APPEARED,
    USER_TELEPORTED,
    ONE_APPEARED,
    ONE_ENTERED,
    ONE_EXITED,
    ONE_CHANGED_NODE,
    ONE_TELEPORTED,
    ONE_MOVED,

    ONE_SAID,

    ONE_ACTED,
    SOME_STOPPED,

    ONE_SUGGESTED,
    SUGGESTION_DONE,
    ONE_ACCEPTED_SUGGESTION,
    ONE_REJECTED_SUGGESTION,
    ONE_CHANGED_WANT_SUGGESTION,

    ONE_REQUESTED_PAPEL,
    ONE_ACCEPTED_PAPEL_REQUEST,
    ONE_REJECTED_PAPEL_REQUEST,

    WEALTH_CHANGED,

    ACTION_ENDED,
    USER_STARTED_ACTION,
    USER_STARTED_GAME,
    USER_STOPPED,
    SOME_STARTED,
    SOME_DID,

    ONE_CHANGED_APPERANCE,

    ONE_CHANGED_VISIBILITY,
    ONE_CHANGED_VISIBILITY_LIST,
    ONE_CHANGED_AWAY_STATUS,
    ONE_SEIZED_POINT,
    ONE_RELEASED_POINT,

    TURN_COMPLETED,
    GAME_COMPLETED,
    PLAYER_RESIGNED,

    USER_BECAME_FRIEND,
    USER_BECAME_UNFRIEND,
    ONE_SUGGESTED_FRIENDSHIP,
    FRIEND_LOGGED_IN,
    FRIEND_LOGGED_OUT,
    FRIEND_STATUS_CHANGED,
  }

  public final Type type;

  protected Message(Type type) {
    this.type = type;
  }
}
