package raft.karga.gui.swing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static raft.karga.gui.swing.MouseTest.choose;
import static raft.karga.gui.swing.MouseTest.click;
import static raft.karga.gui.swing.MouseTest.enter;
import static raft.karga.gui.swing.MouseTest.guest;
import static raft.karga.gui.swing.MouseTest.logout;
import static raft.karga.gui.swing.MouseTest.press;
import static raft.karga.gui.swing.MouseTest.shown;
import static raft.karga.gui.swing.MouseTest.world;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import raft.karga.Clients;
import raft.karga.core.User;
import raft.karga.net.Act;

/**
 * Suggesting an action as a user does: a right click on the other user, Suggest in the popup, then
 * the suggest panel's button; the partner answers through its suggestions button and the accept
 * panel.
 */
class SuggestPanelTest {
	
	/**
	 * A hug suggested and accepted by the partner is done by both: each client gets it with both
	 * names, and both avatars play it in each world.
	 */
	@Test
	void acceptedSuggestionIsDoneByBoth() throws Exception {
		Desktop partner = guest("partner", User.Sex.MALE), desktop = guest("suggester", User.Sex.FEMALE);
		final List<Act.SomeDid> did = Collections.synchronizedList(new ArrayList<Act.SomeDid>());
		for (Desktop each : new Desktop[] {desktop, partner}) {
			each.getPostMan().addOneActListener(new Swing.ListenerAlphaPanel() {
				@Override
				public void someDid(Act.SomeDid someDid) {
					did.add(someDid);
				}
			});
		}
		try {
			enter(partner, desktop);
			final String name = desktop.getUser().name, partnerName = partner.getUser().name;
			
			suggest(desktop, partner, "to hug");
			press(answer(partner, name + " suggests to hug"), "accept");
			
			Clients.await("the hug done on both sides", () -> did.size() == 2);
			for (Act.SomeDid someDid : did) {
				assertEquals("hug", someDid.action.name);
				assertEquals(new HashSet<String>(Arrays.asList(name, partnerName)), someDid.userNames);
			}
			for (Desktop each : new Desktop[] {desktop, partner}) {
				Clients.await("both avatars hugging", () -> world(each, name).getPlaySequence() != null
						&& world(each, partnerName).getPlaySequence() != null);
			}
		} finally {
			logout(partner, desktop);
		}
	}
	
	// helpers of the suggestion tests
	
	/**
	 * The user suggests to the partner, choosing the item of the popup's Suggest menu on the
	 * partner's avatar, then pressing the suggest panel's button.
	 */
	static void suggest(Desktop desktop, Desktop partner, String item) throws Exception {
		click(desktop, world(desktop, partner.getUser().name), MouseEvent.BUTTON3);
		choose("suggest", item);
		press(shown(desktop, SuggestPanel.class), "suggest");
	}
	
	/**
	 * The partner opens the suggestion from its suggestions button, as a user does with its
	 * window in front.
	 * 
	 * @return the accept panel showing it
	 */
	static AcceptPanel answer(Desktop partner, String item) throws Exception {
		final ActionPanel actionPanel = Clients.find(partner, ActionPanel.class);
		Clients.await("the suggestion on the suggestions button", () -> MouseTest.button(actionPanel, "one suggestion") != null);
		SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(partner).toFront());
		Clients.await("the pointer on the partner's window", () -> partner.getMousePosition(true) != null);
		press(actionPanel, "one suggestion");
		choose(item);
		return shown(partner, AcceptPanel.class);
	}
}
