/*
 * Shows the sign-in form and turns its input into a call on the desktop's connector: either a
 * named-user login with a password, or a guest login with a chosen sex. The panel registers with
 * the desktop's post man as a connection listener. It hides itself when a Login arrives and
 * reappears after a logout or a closed connection. The Login button and the Enter key share one
 * action, and the Enter bindings on the two text fields are added each time the panel is shown.
 * Ticking the guest box swaps the password row for the sex row, then resizes and recenters the
 * panel.
 */
package raft.karga.gui.swing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.rmi.ConnectException;
import java.rmi.NotBoundException;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

import raft.karga.client.Mail;
import raft.karga.core.Logger;
import raft.karga.core.User;
import raft.karga.core.Util;
import raft.karga.net.Login;
import raft.karga.net.Logout;
import raft.karga.world.KConfig;

/**
 * GUI for Login frame.
 *
 * @see Desktop
 */
public class LoginPanel extends Swing.Panel implements Mail.ConnectionListener
{
	private final Logger logger = Logger.getLogger();
	private final Desktop desktop;
	
	/** This panel's bundle of localized resources */
	private final ResourceBundle resources = ResourceBundle.getBundle("raft.karga.gui.swing.res.RLoginPanel", KConfig.locale);

	private final Swing.PasswordField txtPassword = new Swing.PasswordField(Swing.TEXT_COLOR);
	private final Swing.TextField txtUserName = new Swing.TextField(Swing.TEXT_COLOR);

	/**
	 * Field initializers run in declaration order, so these bundle lookups depend on resources
	 * being declared above them.
	 */
	private final Swing.RadioButton radioMale = new Swing.RadioButton(resources.getString("male"), Swing.TEXT_COLOR);
	private final Swing.RadioButton radioFemale = new Swing.RadioButton(resources.getString("female"), Swing.TEXT_COLOR, true);
	/**
	 * Not final because initComponents assigns it, and the guest checkbox listener reads it later.
	 */
	private JPanel sexRow;

	private final Swing.Button btnLogin = new Swing.Button(resources.getString("loginButton"), Swing.BUTTON_COLOR);
	/**
	 * Assigned in the constructor rather than here because its action comes from the desktop
	 * passed in.
	 */
	private final Swing.Button btnExit;
	private final Swing.CheckBox chkGuest = new Swing.CheckBox(resources.getString("guestLogin"), Swing.LABEL_COLOR);

	/** The welcome message label */
	private final Swing.Label welcomeLabel = new Swing.Label(resources.getString("welcomeMessage"), Swing.TEXT_COLOR, SwingConstants.CENTER);

	/** The guest restriction message label */
	private final Swing.Label guestRestrictionLabel = new Swing.Label(resources.getString("GUEST_RESTRICTION_MESSAGE"), Swing.OFF_COLOR, SwingConstants.CENTER);
	
	public LoginPanel(Desktop desktop)
	{
		this.desktop = desktop;
		this.btnExit = new Swing.Button(desktop.exitAction, Swing.BUTTON_COLOR);
		// Registering makes the post man call connectionClosed, login and logout below when those
		// events arrive.
		this.desktop.getPostMan().addConnectionListener(this);
		// loginAction is a field initializer, so it is already set here even though it is declared
		// below the constructor; initComponents attaches it to the button and the action map.
		initComponents();
		this.addComponentListener(new ComponentAdapter()
		{
			public void componentShown(ComponentEvent event)
			{
				txtUserName.requestFocus();
				// Maps Enter to the "login" key that initComponents put in the action map, so
				// Enter triggers a login while any child of the panel has focus.
				getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke('\n'), "login");
				// Binding Enter in each text field's keymap as well makes Enter in either field
				// run loginAction directly.
				txtUserName.getKeymap().addActionForKeyStroke(KeyStroke.getKeyStroke('\n'), loginAction);
				txtPassword.getKeymap().addActionForKeyStroke(KeyStroke.getKeyStroke('\n'), loginAction);
			}
			public void componentHidden(ComponentEvent event)
			{
				// Removes every binding from both keymaps, including the Enter bindings added when
				// the panel was shown.
				txtUserName.getKeymap().removeBindings();
				txtPassword.getKeymap().removeBindings();
			}
		});
	}
	
	public void connectionClosed()
	{
		// A closed connection brings the form back so the user can sign in again.
		super.setVisible(true);
	}

	public void login(Login login)
	{
		super.setVisible(false);
		// Copies the user name carried by the Login message into the field.
		txtUserName.setText(login.user.name);
	}

	public void logout(Logout logout)
	{
		super.setVisible(true);
	}

	/** Action which occurs when you push the Login button. */
	private final Action loginAction = new AbstractAction()
	{
		public void actionPerformed(ActionEvent actionEvent)
		{
			try
			{
                // The button is disabled and the wait cursor is set before the blocking connector
                // call; the finally block restores both on every exit, including the early
                // returns.
                btnLogin.setEnabled(false);
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				String userName = txtUserName.getText();
				String password = new String(txtPassword.getPassword());
				// The password is cleared before any check, so every attempt, failed or not, needs
				// it typed again.
				txtPassword.setText("");
				// An empty name stops here without contacting the connector; the finally block
				// still re-enables the button.
				if (userName.equals("")) 
				{ 
					desktop.showError(LoginPanel.this, resources.getString("errorEmptyUserName"));
					return; 
				}
                if (chkGuest.isSelected())
                {
                    // A guest login sends the name and the selected sex only; the password read
                    // above is not used on this path.
                    User.Sex sex = (radioMale.isSelected() ? User.Sex.MALE : User.Sex.FEMALE);
                    desktop.getConnector().guestLogin(userName, sex);
                    logger.info("guest login ok {0}", userName);
                }
                else
                {
                    desktop.getConnector().userLogin(userName, password);
                    logger.info("user login ok {0}", userName);
                }
			}
			catch (Util.AuthenticationException authException)
			{
                // Each known failure maps to its own localized message; a refused connection and
                // an unbound RMI name both show the same ERROR_CONNECTION text.
                logger.warning(authException);
				desktop.showError(LoginPanel.this, resources.getString("errorAuthentication"));
				return;
			}
			catch (Util.DuplicateUserException duplicateException)
			{
                logger.warning(duplicateException);
				desktop.showError(LoginPanel.this, resources.getString("errorDuplicateUser"));
				return;
			}
			catch (Util.IpBannedException e)
			{
                logger.warning(e);
				desktop.showError(LoginPanel.this, resources.getString("ERROR_IP_BANNED"));
				return;
			}
			catch (ConnectException connectException) 
			{
                logger.warning(connectException);
				desktop.showError(LoginPanel.this, resources.getString("ERROR_CONNECTION"));
				return;
			}
            catch (NotBoundException rmiBoundException)
            {
                logger.warning(rmiBoundException);
                desktop.showError(LoginPanel.this, resources.getString("ERROR_CONNECTION"));
                return;
            }
            catch (Throwable t)
            {
                // Any other error is shown by passing the throwable itself to showError instead of
                // a bundle message.
                logger.warning(t);
                desktop.showError(LoginPanel.this, t);
            }
            finally
			{
                btnLogin.setEnabled(true);
                setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		}
	};

    /**
     * Builds a BorderLayout with the form rows in the center and the welcome and guest-restriction
     * labels at the top. It relies on the field initializers having already created the components
     * it lays out.
     */
    private void initComponents()
    {
        // Layout table
        this.setLayout(new BorderLayout());
        {
            Swing.Panel pnFields = new Swing.Panel();
            pnFields.setLayout(new BoxLayout(pnFields, BoxLayout.Y_AXIS));
            {
                final JPanel userNameRow = getGridPanel(getLabel(resources.getString("userName")), txtUserName);
                final JPanel passwordRow = getGridPanel(getLabel(resources.getString("password")), txtPassword);
                {
                    final Swing.Panel pnSex = new Swing.Panel();
                    pnSex.add(radioMale);
                    pnSex.add(radioFemale);
                    sexRow = getGridPanel(getLabel(resources.getString("sex")), pnSex);
                }
                // The sex row starts hidden; only the guest checkbox listener below shows it.
                sexRow.setVisible(false);
                // A blank label fills the left cell so the checkbox lines up with the fields in
                // the rows above.
                JPanel guestRow = getGridPanel(getLabel(" "), chkGuest);

                pnFields.add(userNameRow);
                pnFields.add(passwordRow);
                pnFields.add(sexRow);
                pnFields.add(guestRow);
                {
                    final ButtonGroup group = new ButtonGroup();
                    group.add(radioMale);
                    group.add(radioFemale);
                    // Once both buttons are in the group, selecting radioMale deselects
                    // radioFemale, so male is the default whatever the constructor set.
                    radioMale.setSelected(true);
                }
                pnFields.add(getLabel(" "));
                {
                    final Swing.Panel pnButtons = new Swing.Panel();
                    btnLogin.setAlignmentX(Component.CENTER_ALIGNMENT);
                    btnLogin.setFocusPainted(true);
                    pnButtons.add(btnLogin);
                    // APPLICATION and DESKTOP add the Exit button and fall through to the break,
                    // while APPLET gets no Exit button; any other mode throws.
                    switch (desktop.mode)
                    {
                        case APPLICATION:
                        case DESKTOP:
                            pnButtons.add(btnExit);
                        case APPLET:
                            break;
                        default:	
                            throw new AssertionError("mode" + desktop.mode);
                    }
                    pnFields.add(pnButtons);
                }
                chkGuest.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent event)
                    {
                        // Checking the box shows the sex row and the restriction label and hides
                        // the password row; unchecking reverses all three. revalidate and setSize
                        // then fit the panel to its new preferred size before it is recentered on
                        // the desktop.
                        sexRow.setVisible(chkGuest.isSelected());
                        passwordRow.setVisible(!chkGuest.isSelected());
                        guestRestrictionLabel.setVisible(chkGuest.isSelected());
                        revalidate();
                        setSize(getPreferredSize());
                        desktop.centerComponent(LoginPanel.this);
                    }
                });
            }
            this.add(pnFields, BorderLayout.CENTER);
        }
        {
            final Swing.Panel titlePanel = new Swing.Panel();
            titlePanel.setLayout(new BoxLayout(titlePanel, BoxLayout.Y_AXIS));
            welcomeLabel.setBorder(BorderFactory.createEmptyBorder(30, 0, 15, 0));
            titlePanel.add(welcomeLabel);
            titlePanel.add(guestRestrictionLabel);
            titlePanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 15, 0));
            // Keeps the restriction label in step with the checkbox's initial state, as the
            // listener does on later changes.
            guestRestrictionLabel.setVisible(chkGuest.isSelected());
            this.add(titlePanel, BorderLayout.NORTH);
        }
        // One action object serves the button, the "login" action-map key used by the Enter
        // input-map entry, and the text-field keymaps.
        btnLogin.addActionListener(loginAction);
        getActionMap().put("login", loginAction);
    }

    /**
     * Lays the given components in one row of equal-width cells. For example, a label and a field
     * each take half the width. The row is centered in the vertical box.
     */
    private JPanel getGridPanel(JComponent... components)
    {
        Swing.Panel panel = new Swing.Panel();
        panel.setAlignmentX(Component.CENTER_ALIGNMENT);
        panel.setLayout(new GridLayout(1, components.length));
        for(JComponent c: components)
            panel.add(c);
        return panel;
    }

    private JLabel getLabel(String text)
    {
        // Trailing alignment pushes each label against the field to its right.
        Swing.Label label = new Swing.Label(text, Swing.LABEL_COLOR, SwingConstants.TRAILING);
        return label;
    }

    private void resetCursor()
    {
        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }
}
