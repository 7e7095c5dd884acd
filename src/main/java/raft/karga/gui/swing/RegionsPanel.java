/*
 * Lists the regions visible to the logged-in user and lets them enter one. On Login it rebuilds
 * the list model from the root's visible regions and rewires the selection listener, which fills
 * the details pane and enables the Enter button, then shows the panel. The panel hides again on
 * logout, on a closed connection, or when the user enters a region or teleports. The Enter and
 * Cancel actions, also bound to the Enter and Escape keys, ask the session to enter the selected
 * region by name or reset the desktop.
 */
package raft.karga.gui.swing;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import raft.karga.client.Mail;
import raft.karga.core.Logger;
import raft.karga.core.Region;
import raft.karga.net.Login;
import raft.karga.net.Logout;
import raft.karga.net.Move;
import raft.karga.world.KConfig;

/**
 * GUI panel for Regions frame.
 *
 * @see Desktop
 */
public class RegionsPanel extends Swing.Panel implements Mail.ConnectionListener, Mail.UserMoveListener
{
    private final Logger logger = Logger.getLogger();
    private final Desktop desktop;
    
	/** This panel's bundle of localized resources */
	private final ResourceBundle resources = ResourceBundle.getBundle("raft.karga.gui.swing.res.RRegionsPanel", KConfig.locale);

    /**
     * Holds the result of the last enterRegion call made by enterAction.
     */
    private Move.UserEntered userEntered;

    /**
     * Kept so that a later login can remove the previous listener before adding a new one.
     */
    private ListSelectionListener regionSelectionListener;

	/**
	 * Replaced on each login that lists regions; the selection listener and enterAction use it to
	 * map list indices back to Region objects.
	 */
	private RegionListModel listModel;
	private JButton btnEnter;
	private Swing.Label titleLabel;
	private Swing.EditorPane edpDetails;
	private Swing.SplitPane jSplitPane1;
	private Swing.List lstRegions;
	private Swing.Panel pnlButtons;
	private Swing.ScrollPane sclDetails;
	private Swing.ScrollPane sclRegions;

    /**
	 * Creates new form RegionPanel for the specified desktop.
	 */
	public RegionsPanel(Desktop desktop)
	{
		this.desktop = desktop;
        desktop.getPostMan().addConnectionListener(this);
        desktop.getPostMan().addUserMoveListener(this);
		// enterAction and cancelAction are field initializers, so they already exist when
		// initComponents attaches them.
		initComponents();
		addComponentListener(new ComponentAdapter()
		{
			public void componentShown(ComponentEvent event)
			{
				lstRegions.requestFocus();
			}
		});
	}

	public void login(Login login)
	{
		String title = MessageFormat.format(resources.getString("titleTemplate"), login.user.name);
		titleLabel.setText(title);
	    Collection<Region> regions = login.root.getVisibleRegions(); 
		// With exactly one visible region the method returns here: the title is set, but the list
		// is not rebuilt and the panel is not made visible.
		if (regions.size() == 1) { return; }
        this.listModel = new RegionListModel(regions);
        this.lstRegions.setModel(listModel);
        // Removing the old listener first keeps a single listener tied to the current model;
        // otherwise each login would add another.
        if (regionSelectionListener != null)
        {
            this.lstRegions.removeListSelectionListener(regionSelectionListener);
        }
        this.regionSelectionListener = new ListSelectionListener()
        {
            public void valueChanged(ListSelectionEvent e)
            {
                // A selection shows the region's description and enables Enter; a cleared
                // selection (index -1) empties the details and disables Enter.
                int index = lstRegions.getSelectedIndex();
                if (index == -1)
                {
                    edpDetails.setText("");
                    btnEnter.setEnabled(false);
                }
                else
                {
                    btnEnter.setEnabled(true);
                    Region region = listModel.getRegionAt(index);
                    edpDetails.setText(region.getDescription());
                }
            }
        };
        this.lstRegions.addListSelectionListener(regionSelectionListener);
        // Selecting the first entry fires the listener above, so the details are filled at once;
        // with no regions the index is -1 and nothing is selected.
        this.lstRegions.setSelectedIndex(regions.isEmpty() ? -1 : 0);
        this.btnEnter.setEnabled(lstRegions.getSelectedIndex() != -1);
        logger.fine("set list model for, registered listener");
        super.setVisible(true);
    }

	public void logout(Logout logout)
	{
		super.setVisible(false);
	}

    public void connectionClosed()
    {
        super.setVisible(false);
    }

    /**
     * Entering a region or teleporting hides the panel, while userAppeared and userChangedNode
     * leave it as it is.
     */
    public void userEntered(Move.UserEntered userEntered)
    {
        super.setVisible(false);
    }

    public void userAppeared(Move.UserAppeared userAppeared)
    {
    }

    public void userChangedNode(Move.UserChangedNode userChangedNode)
    {
    }

    public void userTeleported(Move.UserTeleported userTeleported)
    {
        super.setVisible(false);
    }

	private void initComponents()
	{
		this.setLayout(new BorderLayout());
		addComponentListener(new ComponentAdapter()
		{
            public void componentResized(ComponentEvent componentEvent)
            {
                // The divider is put back at 100 pixels on every resize, so any position the user
                // dragged it to is lost when the panel resizes.
                jSplitPane1.setDividerLocation(100);
            }
		});

		titleLabel = new Swing.Label(" ", Swing.LABEL_COLOR, 10);
		titleLabel.setBorder(BorderFactory.createEmptyBorder(0,0,5,0));
        this.add(titleLabel, BorderLayout.NORTH);

		// Split, Scroll panes, list, edit pane
        jSplitPane1 = new Swing.SplitPane(JSplitPane.HORIZONTAL_SPLIT);
        lstRegions = new Swing.List(Swing.LABEL_COLOR, Swing.TEXT_COLOR);

		sclRegions = new Swing.ScrollPane(lstRegions);
        edpDetails = new Swing.EditorPane(Swing.TEXT_COLOR);

		sclDetails = new Swing.ScrollPane(edpDetails);
		sclDetails.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

		// Panel with buttons
		pnlButtons = new Swing.Panel();

        btnEnter = new Swing.Button(resources.getString("enterButton"), Swing.BUTTON_COLOR);
		btnEnter.setFocusPainted(true);
		final JButton btnCancel = new Swing.Button(resources.getString("cancelButton"), Swing.BUTTON_COLOR);
		btnCancel.setFocusPainted(true);

        // Single selection lets getSelectedIndex name the one region that enterAction will enter.
        lstRegions.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		jSplitPane1.setLeftComponent(sclRegions);

		edpDetails.setEditable(false);
		jSplitPane1.setRightComponent(sclDetails);

        this.add(jSplitPane1, BorderLayout.CENTER);

		pnlButtons.add(btnEnter);
		pnlButtons.add(btnCancel);

        this.add(pnlButtons, BorderLayout.SOUTH);

		btnEnter.addActionListener(enterAction);
		btnCancel.addActionListener(cancelAction);

		getActionMap().put("enter", enterAction);
		getActionMap().put("cancel", cancelAction);

		// Enter and Escape reach the two actions through the "enter" and "cancel" keys put in the
		// action map above, while any child of the panel holds focus.
		getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke('\n'), "enter");
		getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke('\033'), "cancel");
	}

	/**
	 * List model for the regions list.
	 */
	class RegionListModel extends DefaultListModel
	{
		final List<Region> regions;

        RegionListModel(Collection<Region> regions)
		{
			// Copied into an ArrayList so regions can be read by index in the collection's
			// iteration order. The list displays only names from getElementAt, and getRegionAt
			// returns the Region at the same index.
			this.regions = new ArrayList<Region>(regions);
		}

		public Object getElementAt(int index)
		{
			return regions.get(index).getName();
		}
		/**
		 * getSize and getElementAt read this list rather than the storage inherited from
		 * DefaultListModel.
		 */
		public int getSize()
		{
			return regions.size();
		}

		public Region getRegionAt(int index)
		{
			return regions.get(index);
		}
	}

	/**
	 * Action on Enter button.
	 */
	private final Action enterAction = new AbstractAction()
	{
		public void actionPerformed(ActionEvent actionEvent)
		{
			try
			{			
			    btnEnter.setEnabled(false);				
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                // The selected list index doubles as the index into listModel, because the list
                // displays that same model.
                Region region = listModel.getRegionAt(lstRegions.getSelectedIndex());
                // The session is asked to enter the region by name, and its reply is stored in
                // userEntered.
                RegionsPanel.this.userEntered = desktop.getConnector().getSession().enterRegion(region.getName());
            }
            catch (Throwable t)
            {
                logger.warning("exception: {0}", t);
                desktop.showError(RegionsPanel.this, t);
            }
            finally
			{
			    // Enter is re-enabled only if a region is still selected, the same rule the
			    // selection listener applies.
			    btnEnter.setEnabled(lstRegions.getSelectedIndex() != -1);
				setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		}
	};

	private final Action cancelAction = new AbstractAction()
	{
		public void actionPerformed(ActionEvent actionEvent)
		{
			// Cancel hands control back to the desktop by resetting it.
			desktop.reset();
		}
	};
}
