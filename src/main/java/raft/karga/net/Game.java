/*
 * Game-specific pieces: a remote Player handle that exposes resign, an Options value set once, and
 * the GameEvent message family. Every GameEvent subclass passes its own Type and the gameId up to
 * GameEvent, so receivers can route any game event by gameId before looking at its kind.
 */
package raft.karga.net;

import java.io.Serializable;
import java.rmi.Remote;

public class Game {

  public interface Player extends Remote {
    void resign() throws Exception;
  }

  /**
   * Plain Serializable, not a Message; it travels inside UserStartedGame.
   */
  public static class Options implements Serializable {
    private static final long serialVersionUID = 1L;
    public final int completesAt;
    public Options(int completesAt) {
      this.completesAt = completesAt;
    }
  }
  public static abstract class GameEvent extends Message implements Serializable {
    private static final long serialVersionUID = 1L;
    public final String gameId;
    public GameEvent(Type type, String gameId) {
      super(type);
      this.gameId = gameId;
    }
  }
  public static class TurnCompleted extends GameEvent implements Serializable {
    private static final long serialVersionUID = 1L;
    public TurnCompleted(String gameId) {
      super(Type.TURN_COMPLETED, gameId);
    }
    @Override
    public String toString() {
      // Omits gameId, unlike the other two events.
      return "TurnCompleted";
    }
  }
  public static class PlayerResigned extends GameEvent {
    private static final long serialVersionUID = 1L;
    public final String player;
    public PlayerResigned(String gameId, String player) {
      super(Type.PLAYER_RESIGNED, gameId);
      this.player = player;
    }
    @Override
    public String toString() {
      return "PlayerResigned " + player + "@" + gameId;
    }
  }
  public static class GameCompleted extends GameEvent implements Serializable {
    private static final long serialVersionUID = 1L;
    public final String winner;
    public GameCompleted(String gameId, String winner) {
      super(Type.GAME_COMPLETED, gameId);
      this.winner = winner;
    }
    @Override
    public String toString() {
      return "GameCompleted: " + gameId + ", winner: " + winner;
    }
  }
}
