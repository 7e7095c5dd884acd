/*
 * Default texts for a login form: button and field labels, gender choices, and guest and welcome
 * notices. It also holds errors for an empty name, failed authentication, a duplicate name, a
 * banned address and an unreachable server. Keys are the public constants, whose string values are
 * what callers pass to getString.
 */
package raft.karga.gui.swing.res;

import java.util.ListResourceBundle;

public class RLoginPanel extends ListResourceBundle
{
    public static final String LOGIN_BUTTON="loginButton";
    public static final String EXIT_BUTTON="exitButton";
    public static final String GUEST_LOGIN="guestLogin";
    public static final String USER_NAME="userName";
    public static final String PASSWORD="password";
    public static final String SEX="sex";
    public static final String MALE="male";
    public static final String FEMALE="female";
    public static final String ERROR_EMPTY_USERNAME="errorEmptyUserName";
    public static final String ERROR_AUTHENTICATION="errorAuthentication";
    public static final String ERROR_DUPLICATE_USER="errorDuplicateUser";
    public static final String ERROR_IP_BANNED="ERROR_IP_BANNED";
    public static final String ERROR_CONNECTION="ERROR_CONNECTION";
    /**
     * The key string "welcomeMessage" also appears in REventsPanel_tr. The two sit under different
     * base names, so the lookups do not collide.
     */
    public static final String WELCOME_MESAGE="welcomeMessage";
    public static final String GUEST_RESTRICTION_MESSAGE="GUEST_RESTRICTION_MESSAGE";
    public static final String WELCOME_MESAGE_PLAIN="welcomeMessagePlain";
    
    protected Object[][] getContents()
    {
        return contents;
    }
    
    /**
     * The HTML values start with <html>, which Swing's JLabel renders as HTML.
     * WELCOME_MESAGE_PLAIN carries the same welcome text with newlines for plain-text display. The
     * single quotes in these values stay literal only while the text is not run through
     * MessageFormat. The labels for user name, password and sex end with a space that is part of
     * the value.
     */
    private static final Object[][] contents = {
        {LOGIN_BUTTON, "login"},
        {EXIT_BUTTON, "exit"},
        {GUEST_LOGIN, "guest login"},
        {USER_NAME, "user name "},
        {PASSWORD, "password "},
        {SEX, "sex "},
        {MALE, "male"},
        {FEMALE, "female"},
        {ERROR_EMPTY_USERNAME, "username cannot be empty"},
        {ERROR_AUTHENTICATION, "invalid username or password"},
        {ERROR_DUPLICATE_USER, "user name already exist, select another"},
        {ERROR_IP_BANNED, "this ip is banned !"},
        {ERROR_CONNECTION, "cannot reach server\nserver is probably down, please try again later"},
        {WELCOME_MESAGE, "<html><center><h2><font color='#5889d3'>welcome to karga</font></h2><p>if this is your first visit to karga,</p><p>just select a user name and check 'guest login'</p></center></html>"},
        {WELCOME_MESAGE_PLAIN, "welcome to karga\nif this is your first visit to karga,\njust select a user name and check 'guest login'\n"},
        {GUEST_RESTRICTION_MESSAGE, "<html><center><p>as guest login feature is often abused,</p><p>guest users aren't allowed to talk anymore :/</p><p>you will see what others say</p><p>but your messages won't be delivered to others</p></center></html>"}
    };
}
