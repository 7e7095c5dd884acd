package raft.karga.gui.swing;

import java.awt.GridLayout;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.SwingConstants;

import raft.karga.client.Gui;
import raft.karga.core.Logger;
import raft.karga.core.User;
import raft.karga.net.Login;
import raft.karga.net.Logout;
import raft.karga.net.Move;
import raft.karga.world.KConfig;
import raft.karga.world.KObject3D;
import raft.karga.world.User3D;

/**
 * A transparent panel showing information about the current selection.
 */
public class SelectionPanel extends Swing.ListenerAlphaPanel
{
	private static final long serialVersionUID = 1;
    private final Logger logger = Logger.getLogger();
    private final Desktop desktop;
    
    /** This panel's bundle of localized resources */
	private final ResourceBundle resources = ResourceBundle.getBundle("raft.karga.gui.swing.res.RSelectionPanel", KConfig.locale);

    /** A label showing action or default */
    private final Swing.Label summaryLabel = new Swing.Label(" ", Swing.LIGHT_TEXT_COLOR, SwingConstants.CENTER);

    /** A label showing the users of the current selection */
    private final Swing.Label selectionLabel = new Swing.Label(" ", Swing.LABEL_COLOR, SwingConstants.CENTER);

    /** The logged-in user */
    private User user;

    // Constructor
	/**
	 * Creates a new transparent panel showing the current selection.
	 *
	 * @param desktop the desktop whose post man delivers the events
	 */
	public SelectionPanel(Desktop desktop)
	{
          // Listens to connection, move and selection events. Summary goes in the top row, the
          // selected users below it.
          this.desktop = desktop;
	  desktop.getPostMan().addConnectionListener(this);
	  desktop.getPostMan().addUserMoveListener(this);
	  desktop.getPostMan().addSelectionListener(this);
	  final Swing.Panel contentPane = new Swing.Panel();
	  contentPane.setLayout(new GridLayout(2,1));
	  contentPane.add(summaryLabel);
	  contentPane.add(selectionLabel);
	  this.setContentPane(contentPane);
	}

    // ConnectionListener interface
	public void connectionClosed()
	{
		// Clears both labels and hides the panel. Logout, node changes and teleports to another
		// node all end here.
		updateObject(null);
		updateSelection(Gui.Selection.EMPTY);
		super.setVisible(false);
	}

	public void login(Login login) 
	{
		this.user = login.user;
	}
	public void logout(Logout logout)
	{
		connectionClosed();
	}

	// UserMoveListener interface
    public void userAppeared(Move.UserAppeared userAppeared)
    {
		// Appearing in the world starts with blank labels and shows the panel.
		updateObject(null);
		updateSelection(Gui.Selection.EMPTY);
		super.setVisible(true);
	}
    public void userChangedNode(Move.UserChangedNode userChangedNode) 
    {
		connectionClosed();
	}
    public void userTeleported(Move.UserTeleported userTeleported) 
    {
		// A teleport within the same node keeps the current labels and visibility.
		if (userTeleported.sameNode) { return; }
		connectionClosed();
	}

	// SelectionListener interface
	public void selectionChanged(Gui.Selection selection)
	{
		updateSelection(selection);
	}
	public void mouseOverNone()
	{
		updateObject(null);
	}
	public void mouseOverUser()
	{
		updateToUser();
	}
	public void mouseOverUser(User3D user3d)
	{
		updateObject(user3d);
	}
	public void mouseOverObject(KObject3D kobject3d)
	{
		updateObject(kobject3d);
	}

	// Private helper methods
	/** Update the summary label to show the user's own name */
	private void updateToUser()
	{
		// Relies on the user stored by login.
		summaryLabel.setText(MessageFormat.format(resources.getString("selfPattern"),
				user.name));
	}
	/**  Update the panels labels for a new object hovered over */
	private void updateObject(KObject3D kobject3d)
	{
		// The object's default action wins over its name. An object with neither shows blank.
		if (kobject3d == null) 
		{
			summaryLabel.setText(" ");
		}
		else if (kobject3d.getDefaultAction() != null) 
		{
			summaryLabel.setText(kobject3d.getDefaultAction().getDisplay(KConfig.locale));
		}
                else if (kobject3d.kobject == null)
                {
                        summaryLabel.setText(" ");
                }
		else 
		{
			summaryLabel.setText(kobject3d.kobject.name);
		}
	}
	
	/** Update the selection label based on the given selection. */
	private void updateSelection(Gui.Selection selection)
	{
	    selectionLabel.setText(selection.getUsersText());
	}
	
	@Override
	public String toString()
	{
	    return "SelectionPanel";
	}
}
