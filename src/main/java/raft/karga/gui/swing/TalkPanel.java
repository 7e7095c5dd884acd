/*
 * A chat input panel where the user types a message, picks whisper, normal or shout, and sends it
 * as an Act.OneSaid. The message is posted locally through the desktop's post man and is sent over
 * the connector unless the user is a guest and guests may not talk. The constructor registers the
 * panel for connection, selection and user-move events: login stores the user that the talk action
 * reads, a selection switches the panel to whispering at the selected users, and logout, a closed
 * connection or a node change hide the panel. A custom document strips line breaks and tabs and
 * caps the text at MAX_LENGTH characters, and a document listener enables the talk action only
 * while the trimmed text is non-empty.
 */
package raft.karga.gui.swing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import raft.karga.client.Gui;
import raft.karga.core.Logger;
import raft.karga.core.User;
import raft.karga.net.Act;
import raft.karga.net.Login;
import raft.karga.net.Logout;
import raft.karga.net.Move;
import raft.karga.world.KConfig;

public class TalkPanel extends Swing.ListenerAlphaPanel {

    private static final long serialVersionUID = 1L;
    /**
     * Upper bound, in characters, on the text the document holds after newlines and tabs are
     * stripped.
     */
    private static final int MAX_LENGTH = 256;
    private final Logger logger = Logger.getLogger();
    private final Desktop desktop;
    private final ResourceBundle resources = ResourceBundle.getBundle(
            "raft.karga.gui.swing.res.RTalkPanel", KConfig.locale);
    /**
     * Starts as EMPTY so the whisper pattern and the whisper recipients can be read before any
     * selection event arrives.
     */
    private Gui.Selection selection = Gui.Selection.EMPTY;
    /**
     * Set only by login; the talk action reads its name and guest flag, so a message can only be
     * built once a login has been received.
     */
    private User user;
    /**
     * Shows whom the message goes to; the radio listeners and selectionChanged keep its text and
     * colour in step with the selected volume.
     */
    private final Swing.Label labelTo = new Swing.Label(
            resources.getString("normalText"), Swing.TITLE_COLOR,
            SwingConstants.CENTER);
    private final Swing.TextArea textArea = new Swing.TextArea(
            Swing.LIGHT_TEXT_COLOR);
    private final Swing.RadioButton radioWhisper = new Swing.RadioButton(
            resources.getString("whisperLabel"), Swing.LABEL_COLOR);
    private final Swing.RadioButton radioNormal = new Swing.RadioButton(
            resources.getString("normalLabel"), Swing.LABEL_COLOR, true);
    private final Swing.RadioButton radioShout = new Swing.RadioButton(
            resources.getString("shoutLabel"), Swing.LABEL_COLOR);
    /**
     * Builds one Act.OneSaid from the trimmed text and the selected volume, posts it locally,
     * sends it when allowed, then clears the text.
     */
    private final Action talkAction = new AbstractAction(resources.getString("talkButton")) {

        @Override
        public void actionPerformed(ActionEvent actionEvent) {
            try {
                Act.OneSaid oneSaid = null;
                String message = textArea.getText().trim();

                if (radioWhisper.isSelected()) {
                    // Only a whisper carries recipients, taken from the current selection's user
                    // names.
                    oneSaid = new Act.OneSaid(user.name, message,
                            Act.OneSaid.Volume.WHISPER, selection.getUserNames());
                } else if (radioNormal.isSelected()) {
                    oneSaid = new Act.OneSaid(user.name, message,
                            Act.OneSaid.Volume.NORMAL);
                } else if (radioShout.isSelected()) {
                    oneSaid = new Act.OneSaid(user.name, message,
                            Act.OneSaid.Volume.SHOUT);
                }

                // The local post happens before the guest check, so a guest's message is still
                // posted locally even when it is not sent to the connection.
                desktop.getPostMan().postUserSaid(oneSaid);
                desktop.getPostMan().postUserDidSomething();

                if (!user.isGuest() || KConfig.guestsMayTalk) {
                    desktop.getConnector().sendMessage(oneSaid);
                }

                // Clearing the text fires a removeUpdate, which disables the talk action again
                // through updateButtonState.
                textArea.setText("");
                logger.fine("send message: {0}", oneSaid);

            } catch (Throwable e) {
                logger.warning("exception {0}", e);
            }
        }
    };
    /**
     * Escape and the cancel button only hide the panel; the componentHidden listener then hands
     * focus back to the world view.
     */
    private final Action cancelAction = new AbstractAction(
            resources.getString("cancelButton")) {

        @Override
        public void actionPerformed(ActionEvent actionEvent) {
            setVisible(false);
        }
    };

    public TalkPanel(final Desktop desktop) {
        this.desktop = desktop;
        // Registration happens before the components are built, so the listener callbacks rely on
        // field initializers having already created the radio buttons and label.
        desktop.getPostMan().addConnectionListener(this);
        desktop.getPostMan().addSelectionListener(this);
        desktop.getPostMan().addUserMoveListener(this);
        initComponents();
    }

    private void initComponents() {
        JPanel contentPane = new Swing.Panel();
        contentPane.setLayout(new BorderLayout());

        super.addComponentListener(new ComponentAdapter() {

            @Override
            public void componentShown(final ComponentEvent e) {
                textArea.requestFocus();
            }

            @Override
            public void componentHidden(final ComponentEvent e) {
                desktop.focusWorld();
            }
        });

        Swing.Panel radioButtonPanel = new Swing.Panel();
        radioButtonPanel.setLayout(new GridLayout(3, 1));
        radioWhisper.setFont(Swing.SMALL_FONT);
        radioNormal.setFont(Swing.SMALL_FONT);
        radioShout.setFont(Swing.SMALL_FONT);
        radioButtonPanel.add(radioWhisper);
        radioButtonPanel.add(radioNormal);
        radioButtonPanel.add(radioShout);

        // The group makes the three volumes mutually exclusive; radioNormal starts selected from
        // its constructor argument.
        ButtonGroup group = new ButtonGroup();
        group.add(radioWhisper);
        group.add(radioNormal);
        group.add(radioShout);

        // These listeners fire only on user clicks; programmatic setSelected calls do not send
        // action events, so selectionChanged updates the label itself.
        radioWhisper.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                String text = MessageFormat.format(
                        resources.getString("whisperPattern"), selection.getUsersText());
                labelTo.setText(text);
                labelTo.setForeground(Swing.WARNING_COLOR);
            }
        });
        radioNormal.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                labelTo.setText(resources.getString("normalText"));
                labelTo.setForeground(Swing.TITLE_COLOR);
            }
        });
        radioShout.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                labelTo.setText(resources.getString("shoutText"));
                labelTo.setForeground(Swing.OFF_COLOR);
            }
        });

        contentPane.add(labelTo, BorderLayout.NORTH);
        contentPane.add(radioButtonPanel, BorderLayout.EAST);

        // this limits the amount of text that users can type in one talk message
        textArea.setDocument(new PlainDocument() {

            @Override
            public void insertString(final int offset, String text,
                    final AttributeSet attrSet) throws BadLocationException {
                // Newlines and tabs are removed before the length check, so Enter and pasted line
                // breaks never reach the text and the message stays on one line.
                text = text.replace("\n", "");
                text = text.replace("\t", "");

                // How far the insert would overflow MAX_LENGTH: with 250 characters held and 10
                // pasted, trim is 4 and only the first 6 are inserted; with 256 held, trim is at
                // least the text length and nothing is inserted.
                int trim = getLength() + text.length() - MAX_LENGTH;
                if (trim > 0) {
                    if (trim < text.length()) {
                        text = text.substring(0, text.length() - trim);
                    } else {
                        text = "";
                    }
                }

                // Skipping an empty insert avoids firing a document event when everything was
                // stripped or cut.
                if (text.length() > 0) {
                    super.insertString(offset, text, attrSet);
                }
                // Activity is posted for every typing attempt, even when nothing was inserted
                // because the limit is reached.
                desktop.getPostMan().postUserDidSomething();
            }
        });

        // Enter sends the message, Escape hides the panel
        textArea.getKeymap().addActionForKeyStroke(
                KeyStroke.getKeyStroke('\n'), talkAction);
        textArea.getKeymap().addActionForKeyStroke(
                KeyStroke.getKeyStroke('\u001b'), cancelAction);

        // Every kind of document change re-evaluates whether there is something to send.
        textArea.getDocument().addDocumentListener(new DocumentListener() {

            @Override
            public void changedUpdate(DocumentEvent e) {
                updateButtonState();
            }

            @Override
            public void insertUpdate(DocumentEvent e) {
                updateButtonState();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                updateButtonState();
            }
        });
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
        Swing.ScrollPane scrollPane = new Swing.ScrollPane(textArea);
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createEmptyBorder(2, 5, 2, 5),
                BorderFactory.createLineBorder(Color.LIGHT_GRAY)));
        contentPane.add(scrollPane, BorderLayout.CENTER);

        Swing.Panel buttonPanel = new Swing.Panel();
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 10));
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
        buttonPanel.add(Box.createHorizontalGlue());
        Swing.Button talkButton = new Swing.Button(talkAction, Swing.BUTTON_COLOR);
        buttonPanel.add(talkButton);
        Swing.Button cancelButton = new Swing.Button(cancelAction, Swing.BUTTON_COLOR);
        buttonPanel.add(cancelButton);
        contentPane.add(buttonPanel, BorderLayout.SOUTH);

        super.setContentPane(contentPane);
    }

    /**
     * Focuses the text area and refreshes the talk action's enabled state; the passed selection is
     * not stored here, as selectionChanged already keeps the field current.
     */
    public void itsTalkTime(final Gui.Selection selection) {
        textArea.requestFocus();
        updateButtonState();
    }

    private void updateButtonState() {
        // Whitespace-only text counts as empty, matching the trim done before sending.
        talkAction.setEnabled(!textArea.getText().trim().equals(""));
    }

    @Override
    public void connectionClosed() {
        super.setVisible(false);
    }

    @Override
    public void login(final Login login) {
        user = login.user;
    }

    @Override
    public void logout(Logout logout) {
        super.setVisible(false);
    }

    @Override
    public void selectionChanged(Gui.Selection selection) {
        this.selection = selection;
        // With no users selected whispering has no recipients, so the option is disabled and, if
        // it was chosen, the panel falls back to normal speech with the normal label.
        if (selection.users.isEmpty()) {
            radioWhisper.setEnabled(false);
            if (radioWhisper.isSelected()) {
                radioNormal.setSelected(true);
                labelTo.setText(resources.getString("normalText"));
                labelTo.setForeground(Swing.TITLE_COLOR);
            }
        } else {
            radioWhisper.setEnabled(true);
            // Any non-empty selection switches straight to whispering and shows the recipients in
            // the label.
            radioWhisper.setSelected(true);
            String text = MessageFormat.format(resources.getString("whisperPattern"),
                    selection.getUsersText());
            labelTo.setText(text);
            labelTo.setForeground(Swing.WARNING_COLOR);
        }
        textArea.requestFocus();
        updateButtonState();
    }

    @Override
    public void userChangedNode(Move.UserChangedNode userChangedNode) {
        super.setVisible(false);
    }
}
