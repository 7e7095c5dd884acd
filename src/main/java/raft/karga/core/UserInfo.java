/*
 * Holds a user's profile fields and keeps the sex twice, as the two-valued User.Human.Sex and the
 * four-valued User.Sex, deriving one from the other by enum name. getUnicode returns a copy with
 * its text fields passed through Util.String.htmlToUnicode.
 */
package raft.karga.core;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

public class UserInfo implements Serializable
{
   private final static long serialVersionUID = 1;

   public enum Language {
      ENGLISH, TURKISH
   }

   public String              nickName;
   public User.Human.Sex      sex;
   public User.Sex            sex2;
   
   public long                birthDate;
   public long                memberSince = System.currentTimeMillis();
   public long                lastLoginTime = System.currentTimeMillis();
   
   public String              country;
   public String              city;
   public String              about;

   public Language            language;

   public boolean             hideDetails = false;

   public transient long      surplusPromotionTime = 0;

   public UserInfo(String nickName, User.Sex sex)
   {
      this.nickName = nickName;
      this.sex2 = sex;
      // Maps by name, so only MALE and FEMALE succeed; SHEMALE or NONE make valueOf throw
      // IllegalArgumentException.
      this.sex = User.Human.Sex.valueOf(sex.toString()); // unsafe bu
   }

   public UserInfo getUnicode()
   {
      // The constructor sets both timestamps to the current time, and the lines below overwrite
      // them with the originals. surplusPromotionTime is not copied and stays 0.
      UserInfo info = new UserInfo(null, sex2);
      info.sex = this.sex;
      info.nickName = Util.String.htmlToUnicode(nickName);
      info.birthDate = birthDate;
      info.memberSince = memberSince;
      info.lastLoginTime = lastLoginTime;
      info.country = Util.String.htmlToUnicode(country);
      info.city = Util.String.htmlToUnicode(city);
      info.about = Util.String.htmlToUnicode(about);
      info.language = language;
      info.hideDetails = hideDetails;
      return info;
   }

   private void readObject(ObjectInputStream in) throws IOException,
         ClassNotFoundException
   {
      in.defaultReadObject();
      // sex2 is overwritten from sex after reading, so it matches sex by name; the transient
      // surplusPromotionTime comes back as 0.
      sex2 = User.Sex.valueOf(sex.toString()); // unsafe bu
   }
}
