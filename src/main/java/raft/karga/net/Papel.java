/*
 * Defines the messages of a papel exchange between users: a request with a positive count and a
 * request id, an acceptance or rejection that carries the same id and key, and a wealth change
 * with old and new amounts. PapelRequested is an RMI Remote interface with accept and reject, and
 * a request message carries one so the receiving side has an object on which to answer.
 */
package raft.karga.net;

import java.io.Serializable;
import java.rmi.Remote;

public class Papel {
  public enum RequestFor {
    SUGGESTION
  };

  /** papels requested from an user sent from a client to an another */
  public static class OneRequestedPapel extends Message implements Serializable {
    private static final long serialVersionUID = 1;
    public final RequestFor requestFor;
    public final String requestId;
    public final String key;
    public final String userName;
    public final String fromUserName;
    /**
     * The Remote handle whose accept or reject, each able to throw Exception, answers this
     * request.
     */
    public final PapelRequested papelRequested;
    public final int papels;

    public OneRequestedPapel(RequestFor requestFor, String requestId, String key, String userName,
        String fromUserName, PapelRequested papelRequested, int papels) {
      super(Message.Type.ONE_REQUESTED_PAPEL);
      this.requestFor = requestFor;
      this.requestId = requestId;
      this.key = key;
      this.userName = userName;
      this.fromUserName = fromUserName;
      this.papelRequested = papelRequested;
      this.papels = papels;
      // Fields are assigned first, but a count of zero or less throws IllegalArgumentException, so
      // no such message is returned; papels 0 gives the text "papels: 0".
      if (papels <= 0)
        throw new IllegalArgumentException("papels: " + papels);
    }

    @Override
    public String toString() {
      return "OneRequestedPapel for " + requestFor + ": " + userName + " " + papels
          + " papels, from " + fromUserName;
    }
  }

  /** papels requested and confirmed from a user from a session to a source client session */
  public static class OneAcceptedPapelRequest extends Message implements Serializable {
    private static final long serialVersionUID = 1;
    /**
     * requestId and key mirror the fields of the same names in OneRequestedPapel.
     */
    public final String requestId;
    public final String userName;
    public final String key;

    public OneAcceptedPapelRequest(String requestId, String userName, String key) {
      super(Message.Type.ONE_ACCEPTED_PAPEL_REQUEST);
      this.requestId = requestId;
      this.userName = userName;
      this.key = key;
    }

    @Override
    public String toString() {
      return "OneAcceptedPapelRequest (" + requestId + "), " + userName;
    }
  }

  /** papels requested and denied from a user from a session to a source client session */
  public static class OneRejectedPapelRequest extends Message implements Serializable {
    private static final long serialVersionUID = 1;
    public final String requestId;
    public final String userName;
    public final String key;

    public OneRejectedPapelRequest(String requestId, String userName, String key) {
      super(Message.Type.ONE_REJECTED_PAPEL_REQUEST);
      this.requestId = requestId;
      this.userName = userName;
      this.key = key;
    }

    @Override
    public String toString() {
      return "OneRejectedPapelRequest (" + requestId + "), " + userName;
    }
  }

  /** wealth changed of a user sent from a session to its client */
  public static class WealthChanged extends Message implements Serializable {
    private static final long serialVersionUID = 1;
    public final String userName;
    public final long oldWealth;
    public final long newWealth;

    /**
     * Both amounts are carried, though toString shows only newWealth.
     */
    public WealthChanged(String userName, long oldWealth, long newWealth) {
      super(Message.Type.WEALTH_CHANGED);
      this.userName = userName;
      this.oldWealth = oldWealth;
      this.newWealth = newWealth;
    }

    @Override
    public String toString() {
      return "WealthChanged  for " + userName + ", " + newWealth + " papels";
    }
  }

  /** papels requested to be accepted or rejected an user */
  public interface PapelRequested extends Remote {
    void accept() throws Exception;

    void reject() throws Exception;
  }
}
