/*
 * english bundle; getContents returns its own table, keyed by the inherited constants, with texts
 * equal to the base bundle's.
 */
package raft.karga.client.res;

public class RPostMan_en extends RPostMan
{
  @Override
  protected Object[][] getContents()
  {
    return contents;
  }

  private static final Object[][] contents = {
    {ERROR_LOST_CONNECTION, "oops !\nlost connection with server"},
    {LOGOUT_CONCURRENT_USE, "this account is used at another computer"},
    {LOGOUT_INACTIVITY, "too much inactivity\n(no heartbeat recived)"},
    {LOGOUT_KICKED_OUT, "you have been kicked out !"},
  };
}
