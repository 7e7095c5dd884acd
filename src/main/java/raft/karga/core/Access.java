package raft.karga.core;

import java.io.Serializable;

/**
 * response to a login request. if allowed, holds the granted bot. if refused, holds a message about the refuse.
 */
public class Access implements Serializable
{
  private static final long serialVersionUID = 1L;
  private final boolean allowed;
  private final String message;
  private final Bot bot;

  /**
   * nothing is checked here, so bot may be null on refusal, message may be null on success, and
   * any other combination is also accepted.
   */
  public Access(boolean allowed, String message, Bot bot)
  {
    this.allowed = allowed;
    this.message = message;
    this.bot = bot;
  }// end Access

  public boolean isAllowed()
  {
    return allowed;
  }// end isAllowed

  public String getMessage()
  {
    return message;
  }// end getMessage

  public Bot getBot()
  {
    return bot;
  }//end getBot
}//end class
