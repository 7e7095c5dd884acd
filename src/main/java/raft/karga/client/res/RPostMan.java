/*
 * supplies default texts for lost-connection and forced-logout messages as a ListResourceBundle;
 * ResourceBundle lookup falls back to this base when no locale subclass matches.
 */
package raft.karga.client.res;

import java.util.ListResourceBundle;

public class RPostMan extends ListResourceBundle
{
  @Override
  protected Object[][] getContents()
  {
    return contents;
  }

  /**
   * key constants equal their own names and are shared by the locale subclasses' tables.
   */
  public static final String ERROR_LOST_CONNECTION = "ERROR_LOST_CONNECTION";
  public static final String LOGOUT_CONCURRENT_USE = "LOGOUT_CONCURRENT_USE";
  public static final String LOGOUT_INACTIVITY = "LOGOUT_INACTIVITY";
  public static final String LOGOUT_KICKED_OUT = "LOGOUT_KICKED_OUT";

  private static final Object[][] contents = {
    {ERROR_LOST_CONNECTION, "oops !\nlost connection with server"},
    {LOGOUT_CONCURRENT_USE, "this account is used at another computer"},
    {LOGOUT_INACTIVITY, "too much inactivity\n(no heartbeat recived)"},
    {LOGOUT_KICKED_OUT, "you have been kicked out !"},
  };
}
