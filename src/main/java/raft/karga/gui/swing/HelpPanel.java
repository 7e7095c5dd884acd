package raft.karga.gui.swing;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.ResourceBundle;

import javax.swing.JEditorPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import raft.karga.core.Logger;
import raft.karga.net.Logout;
import raft.karga.world.KConfig;

/**
 * A small browser for the help pages, which ship as resources under /help/&lt;language&gt;/.
 * Links are followed, Back walks the pages seen before, and a page that cannot be loaded shows the
 * error text instead.
 */
public class HelpPanel extends Swing.ListenerAlphaPanel {

	private static final long serialVersionUID = 1L;

	private final Logger logger = Logger.getLogger();
	private final ResourceBundle resources = ResourceBundle.getBundle("raft.karga.gui.swing.res.RHelpPanel", KConfig.locale);

	private final Swing.EditorPane editorPane = new Swing.EditorPane(Swing.LIGHT_TEXT_COLOR);
	private final Swing.Button backButton = new Swing.Button(resources.getString("BACK_BUTTON"), Swing.BUTTON_COLOR);
	private final Swing.Button closeButton = new Swing.Button(resources.getString("closeButton"), Swing.BUTTON_COLOR);

	/**
	 * Pages shown before the current one, the latest first.
	 */
	private final Deque<URL> history = new ArrayDeque<URL>();
	private URL page;

	public HelpPanel(final Desktop desktop) {
		desktop.getPostMan().addConnectionListener(this);

		Swing.Panel contentPane = new Swing.Panel(new BorderLayout());

		editorPane.setEditable(false); // links fire only when not editable
		// The pages are drawn with the pane's font and light text color on the dark background.
		editorPane.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
		editorPane.addHyperlinkListener(new HyperlinkListener() {
			public void hyperlinkUpdate(HyperlinkEvent e) {
				if (e.getEventType() != HyperlinkEvent.EventType.ACTIVATED)
					return;
				history.push(page);
				showPage(e.getURL());
			}
		});
		Swing.ScrollPane scrollPane = new Swing.ScrollPane(editorPane);
		scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		contentPane.add(scrollPane, BorderLayout.CENTER);

		Swing.Panel pnButtons = new Swing.Panel();
		pnButtons.add(backButton);
		pnButtons.add(closeButton);
		contentPane.add(pnButtons, BorderLayout.SOUTH);

		super.setContentPane(contentPane);

		backButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showPage(history.pop());
			}
		});
		closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		});
		super.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentHidden(ComponentEvent e) {
				desktop.focusWorld();
			}
		});

		// The pages of the chosen language, or the English ones when that language has none, as
		// the resource bundles fall back to English.
		URL index = HelpPanel.class.getResource("/help/" + KConfig.locale.getLanguage() + "/index.html");
		showPage(index != null ? index : HelpPanel.class.getResource("/help/en/index.html"));
	}

	private void showPage(URL url) {
		page = url;
		backButton.setEnabled(!history.isEmpty());
		try {
			// setPage reads an HTML page in the background and drops its errors, so the page is
			// opened here first to find one that cannot be loaded.
			url.openStream().close();
			editorPane.setPage(url);
		} catch (Exception e) {
			logger.warning("couldnt load help page {0} {1}", url, e);
			// plain text, so the line breaks of the pattern show
			editorPane.setContentType("text/plain");
			editorPane.setText(MessageFormat.format(resources.getString("COULDNT_LOAD_PAGE_PATTERN"), url, e));
		}
	}

	@Override
	public void connectionClosed() {
		super.setVisible(false);
	}

	@Override
	public void logout(Logout logout) {
		connectionClosed();
	}

	@Override
	public String toString() {
		return "HelpPanel";
	}
}
