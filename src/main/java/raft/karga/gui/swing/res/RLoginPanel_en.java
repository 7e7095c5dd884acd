/*
 * English variant of the login texts, repeating the base values under the inherited constants.
 */
package raft.karga.gui.swing.res;

public class RLoginPanel_en extends RLoginPanel
{
    protected Object[][] getContents()
    {
        return contents;
    }
    
    /**
     * When this class is loaded through ResourceBundle.getBundle under the RLoginPanel base name,
     * the base RLoginPanel table is its parent. A key not listed here, such as
     * WELCOME_MESAGE_PLAIN, is therefore resolved from the base table.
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
        {GUEST_RESTRICTION_MESSAGE, "<html><center><p>as guest login feature is often abused,</p><p>guest users aren't allowed to talk anymore :/</p><p>you will see what others say</p><p>but your messages won't be delivered to others</p></center></html>"}
    };
}
