package raft.karga.gui.swing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static raft.karga.Clients.answer;
import static raft.karga.Clients.await;
import static raft.karga.Clients.enter;
import static raft.karga.Clients.guest;
import static raft.karga.Clients.press;
import static raft.karga.Clients.suggest;
import static raft.karga.Clients.world;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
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
		final Desktop partner = guest("partner", User.Sex.MALE), desktop = guest("suggester", User.Sex.FEMALE);
		final List<Act.SomeDid> did = Collections.synchronizedList(new ArrayList<Act.SomeDid>());
		for (Desktop each : new Desktop[] {desktop, partner}) {
			each.getPostMan().addOneActListener(new Swing.ListenerAlphaPanel() {
				@Override
				public void someDid(Act.SomeDid someDid) {
					did.add(someDid);
				}
			});
		}
		enter(partner, desktop);
		final String name = desktop.getUser().name, partnerName = partner.getUser().name;
		
		suggest(desktop, partner, "to hug");
		press(answer(partner, name + " suggests to hug"), "accept");
		
		await("the hug done on both sides", () -> did.size() == 2);
		for (Act.SomeDid someDid : did) {
			assertEquals("hug", someDid.action.name);
			assertEquals(new HashSet<String>(Arrays.asList(name, partnerName)), someDid.userNames);
		}
		for (Desktop each : new Desktop[] {desktop, partner}) {
			await("both avatars hugging", () -> world(each, name).getPlaySequence() != null
					&& world(each, partnerName).getPlaySequence() != null);
		}
	}
	
	@AfterEach
	void close() {
		Clients.closeAll();
	}
}
