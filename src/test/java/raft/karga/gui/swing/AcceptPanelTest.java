package raft.karga.gui.swing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static raft.karga.Clients.answer;
import static raft.karga.Clients.await;
import static raft.karga.Clients.button;
import static raft.karga.Clients.enter;
import static raft.karga.Clients.find;
import static raft.karga.Clients.guest;
import static raft.karga.Clients.press;
import static raft.karga.Clients.pressLater;
import static raft.karga.Clients.suggest;
import static raft.karga.Clients.user;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JInternalFrame;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import raft.karga.Clients;
import raft.karga.core.User;
import raft.karga.net.Act;

/**
 * The partner's answers to a suggestion from the accept panel, other than a plain accept: a
 * rejection and a request for papels.
 */
class AcceptPanelTest {
	
	/**
	 * A rejection ends the suggestion on both sides: the suggester's panel keeps only its Close
	 * button, and the partner's suggestions button has nothing left.
	 */
	@Test
	void rejectionEndsSuggestion() throws Exception {
		final Desktop partner = guest("partner", User.Sex.FEMALE), desktop = guest("suggester", User.Sex.MALE);
		enter(partner, desktop);
		suggest(desktop, partner, "to hug");
		final AcceptPanel acceptPanel = answer(partner, desktop.getUser().name + " suggests to hug");
		press(acceptPanel, "reject");
		
		final SuggestPanel suggestPanel = find(desktop, SuggestPanel.class);
		await("the suggestion over", () -> button(suggestPanel, "close") != null);
		assertFalse(suggestPanel.isSuggesting());
		assertNull(button(suggestPanel, "cancel"));
		final ActionPanel actionPanel = find(partner, ActionPanel.class);
		await("no suggestion left", () -> button(actionPanel, "no suggestions") != null);
		await("the accept panel closed", () -> !acceptPanel.isShowing());
	}
	
	/**
	 * Papels requested by the partner and paid by the suggester move from one to the other, the
	 * payment counts as the partner's accept so both do the action, and the partner reads who
	 * paid.
	 */
	@Test
	void paidPapelRequestStartsAction() throws Exception {
		final Desktop partner = user("ayse", "ayse123"), desktop = user("ali", "ali123");
		final List<Act.SomeDid> did = Collections.synchronizedList(new ArrayList<Act.SomeDid>());
		partner.getPostMan().addOneActListener(new Swing.ListenerAlphaPanel() {
			@Override
			public void someDid(Act.SomeDid someDid) {
				did.add(someDid);
			}
		});
		enter(partner, desktop);
		final long wealth = desktop.getUser().getInventory().getWealth();
		final long partnerWealth = partner.getUser().getInventory().getWealth();
		suggest(desktop, partner, "to hug");
		final AcceptPanel acceptPanel = answer(partner, "ali suggests to hug");
		pressLater(acceptPanel, "request papels");
		answerDialog(partner, "5", "request papels");
		
		final SuggestPanel suggestPanel = find(desktop, SuggestPanel.class);
		await("the request shown to the suggester", () -> button(suggestPanel, "accept") != null);
		press(suggestPanel, "accept");
		
		await("the papels paid", () -> desktop.getUser().getInventory().getWealth() == wealth - 5
				&& partner.getUser().getInventory().getWealth() == partnerWealth + 5);
		await("the hug done", () -> did.size() == 1);
		assertEquals("hug", did.get(0).action.name);
		SwingUtilities.invokeAndWait(() -> assertTrue(find(acceptPanel, Swing.ColorPane.class).getText()
				.contains("ali accepted papel request")));
	}
	
	@AfterEach
	void close() {
		Clients.closeAll();
	}
	
	/**
	 * Types the text into the field of the internal dialog the desktop shows and presses its
	 * button.
	 */
	private static void answerDialog(Desktop desktop, String text, String buttonText) throws Exception {
		await("the dialog", () -> desktop.getAllFrames().length > 0
				&& button(desktop.getAllFrames()[0], buttonText) != null);
		SwingUtilities.invokeAndWait(() -> {
			JInternalFrame dialog = desktop.getAllFrames()[0];
			find(dialog, JTextField.class).setText(text);
			button(dialog, buttonText).doClick();
		});
	}
}
