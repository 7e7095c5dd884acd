/*
 * Turkish login-screen texts, returned as key/value rows from getContents for ResourceBundle
 * lookups under the RLoginPanel base name. The keys here are literal strings rather than
 * constants, so each must exactly match the key the caller passes. Two values are HTML, which
 * Swing components render as formatted text because they begin with <html>. The connection error
 * is split into two lines by \n.
 */
package raft.karga.gui.swing.res;

/**
 * Turkish version of {@link RLoginPanel}
 * 
 */
public class RLoginPanel_tr extends RLoginPanel {
	/**
	 * Replaces the inherited rows outright, so Java inheritance merges nothing in; a key missing
	 * here is looked up in the bundle parent chain that ResourceBundle.getBundle builds.
	 */
	@Override
	protected Object[][] getContents() {
		// Returns the static array itself, not a copy. ListResourceBundle reads it into its lookup
		// map on first use, and a null key or value there makes that load throw
		// NullPointerException.
		return contents;
	}

	//@formatter:off
	private static final Object[][] contents = 
	
		new Object[][] {
			{"userName", "kullanıcı adı "},
			
			{"password", "parola "},
			
			{"sex", "cinsiyet "},
			{"male", "erkek"},
			{"female", "hatun"},
			
			{"errorEmptyUserName", "kullanıcı adı boş bırakılamaz"},		
			{"errorAuthentication", "geçersiz kullanıcı adı veya parola"},
			{"errorDuplicateUser", "bu kullanıcı adı kullanılıyor, başka bi tane seçin"},			
			{"ERROR_IP_BANNED", "bu ip yasaklanmış !"},						
			{"ERROR_CONNECTION", "sunucuya ulaşılamıyor\nsunucu kapalı olabilir, lütfen daha sonra tekrar deneyin"},			
			{"welcomeMessage", "<html><center><h2><font color='#5889d3'>karga'ya hoşgeldin</font></h2><p>eğer bu karga'yı ilk ziyaretin ise,</p><p>bir kullanıcı adı seçip 'konuk girişi'ne tıkla</p></center></html>"},
			
			// Guest Login
			{"guestLogin", "konuk girişi"},
			
			{"GUEST_RESTRICTION_MESSAGE",	"<html>"+"<center>"+
											"<p>" + "konuk girişi özelliği sıkça kötüye kullanıldığı için," + "</p>" +
											"<p>" + "konuk kullanıcıların konuşması engellendi :/" + "</p>" +
											"<p>" + "diğerlerinin söylediklerini görebileceksin" + "</p>" +
											"<p>" + "ama söylediklerin diğerlerine iletilmeyecek" + "</p>" +
											"</center>"+"</html>" },
			
			{"loginButton", "giriş"},
			
			{"exitButton", "çıkış"}
	};
}
//@formatter:on
