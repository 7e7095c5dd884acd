/*
 * turkish bundle, chosen by ResourceBundle for the tr locale; getContents returns this class's
 * table, keyed by the inherited constants.
 */
package raft.karga.client.res;

public class RPostMan_tr extends RPostMan
{
  @Override
  protected Object[][] getContents()
  {
    return contents;
  }

  /**
   * non-ascii letters are written as unicode escapes.
   */
  private static final Object[][] contents = {
    {ERROR_LOST_CONNECTION, "eyvah eyvah !\nsunucu bilgisayarla baglant\u0131 koptu."},
    {LOGOUT_CONCURRENT_USE, "bu karga hesab\u0131 ba\u015fka bir bilgisayarda kullan\u0131l\u0131yor"},
    {LOGOUT_INACTIVITY, "cok uzun inaktivite suresi\n(heartbeat mesaj\u0131 al\u0131namad\u0131)"},
    {LOGOUT_KICKED_OUT, "sistemden at\u0131ld\u0131n\u0131z !"},
  };
}
