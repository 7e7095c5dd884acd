/*
 * Opening message naming the user and their Locale; toString prints only the name, leaving the
 * locale out of logs.
 */
package raft.karga.net;

import java.io.Serializable;
import java.util.Locale;

public class InitConn extends Message implements Serializable {

  private static final long serialVersionUID = 1L;
  public final String userName;
  public final Locale locale;

  public InitConn(String userName, Locale locale) {
    super(Message.Type.INIT_CONN);
    this.userName = userName;
    this.locale = locale;
  }
  @Override
  public String toString() {
    return "InitConn: " + userName;
  }
}
