/*
 * Models an access check that maps a User to an Access result. The ItemBased variant holds a bot,
 * a success message, a failure message and a sorted set of item names filled at construction. Its
 * check builds the Access from the success message and the bot.
 */
package raft.karga.core;

import java.io.Serializable;
import java.util.Set;

public abstract class Restriction implements Serializable
{
   private final static long serialVersionUID = 1;

   public abstract Access getAccess(User user);

   public static class ItemBased extends Restriction
         implements
            Serializable
   {
      private final static long serialVersionUID = 1;

      private final Bot       bot;
      private final String    sucessMessage, failedMessage;
      private final Set<String> items;

      public ItemBased(Bot bot, String sucessMessage, String failedMessage)
      {
         this.bot = bot;
         this.sucessMessage = sucessMessage;
         this.failedMessage = failedMessage;
         this.items = new Util.SafeSortedSet<String>();
      }

      public ItemBased(Bot bot, String sucessMessage, String failedMessage,
            String item)
      {
         this(bot, sucessMessage, failedMessage);
         items.add(item);
      }

      public ItemBased(Bot bot, String sucessMessage, String failedMessage,
            Set<String> items)
      {
         // The items set is created by the base constructor, so the one-item and many-item
         // constructors chain to it first and then fill it.
         this(bot, sucessMessage, failedMessage);
         this.items.addAll(items);
      }

      @Override
      public Access getAccess(User user)
      {
         // Yields true with the success message for every user; neither the user nor the items set
         // is read here.
         return new Access(true, sucessMessage, bot);
      }
   }
}
