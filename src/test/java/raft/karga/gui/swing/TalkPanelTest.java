package raft.karga.gui.swing;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static raft.karga.gui.swing.RegionsPanelTest.enter;
import static raft.karga.gui.swing.RegionsPanelTest.events;
import static raft.karga.Clients.find;
import static raft.karga.gui.swing.RegionsPanelTest.guest;
import static raft.karga.gui.swing.RegionsPanelTest.has;
import static raft.karga.gui.swing.RegionsPanelTest.key;
import static raft.karga.gui.swing.RegionsPanelTest.on;
import static raft.karga.gui.swing.RegionsPanelTest.type;
import static raft.karga.gui.swing.RegionsPanelTest.user;
import static raft.karga.gui.swing.RegionsPanelTest.world;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import raft.karga.Clients;
import raft.karga.client.Gui;
import raft.karga.client.Mail;
import raft.karga.net.Act;
import raft.karga.world.Balloons;
import raft.karga.world.KObject3D;
import raft.karga.world.User3D;

/**
 * The talk panel (Alt-t): normal, whispered and shouted lines as the users in the node get them.
 */
class TalkPanelTest {
	
	/**
	 * Two users in one node see each other's lines in their events panels and as balloons over
	 * the speaker: one says a line, the other shouts back.
	 */
	@Test
	void usersInANodeSeeEachOthersLines() throws Exception {
		final Desktop ali = enter(user("ali", "ali123"), "park");
		final Desktop ayse = enter(user("ayse", "ayse123"), "park");
		Clients.await("ali and ayse seeing each other", () -> has(ali, "ayse") && has(ayse, "ali"));
		
		say(ali, "hello ayse");
		Clients.await("ali's line at ayse", () -> events(ayse).contains("ali says: hello ayse"));
		assertTrue(balloon(world(ayse).getUser("ali")));
		
		SwingUtilities.invokeAndWait(() -> RegionsPanelTest.button(find(ayse, TalkPanel.class), "shout").doClick());
		say(ayse, "hi ali");
		Clients.await("ayse's shout at ali", () -> events(ali).contains("ayse shouts: hi ali"));
		assertTrue(balloon(world(ali).getUser("ayse")));
	}
	
	/**
	 * With a user selected the panel whispers: the line reaches the selected user and not the
	 * other one in the node, who gets the next, normal line.
	 */
	@Test
	void whisperReachesOnlyItsTarget() throws Exception {
		final Desktop ali = enter(user("ali", "ali123"), "park");
		final Desktop target = enter(guest("whisper"), "park");
		final Desktop other = enter(guest("whisper"), "park");
		final String targetName = target.getUser().name;
		Clients.await("the others in ali's world", () -> has(ali, targetName) && has(ali, other.getUser().name));
		Clients.await("ali in the others' worlds", () -> has(target, "ali") && has(other, "ali"));
		
		select(ali, world(ali).getUser(targetName));
		say(ali, "psst");
		Clients.await("the whisper at its target", () -> events(target).contains("ali whispers you: psst"));
		select(ali);
		say(ali, "hello all");
		Clients.await("the next line at the other", () -> events(other).contains("ali says: hello all"));
		assertFalse(events(other).contains("psst"));
	}
	
	/**
	 * A guest's line is shown to the guest only: guests may not talk to the others.
	 */
	@Test
	void guestsLineStaysWithTheGuest() throws Exception {
		final Desktop listener = enter(guest("guestTalk"), "park");
		final Desktop speaker = enter(guest("guestTalk"), "park");
		final String name = speaker.getUser().name;
		Clients.await("the speaker in the listener's world", () -> has(listener, name));
		final List<String> acted = new CopyOnWriteArrayList<String>();
		listener.getPostMan().addOneActListener(on(Mail.OneActListener.class, "oneActed",
				args -> acted.add(((Act.OneActed) args[0]).userName)));
		
		say(speaker, "anyone?");
		Clients.await("the line in the guest's own events", () -> events(speaker).contains(name + " says: anyone?"));
		// a gesture sent after the line passes it on the way to the listener
		key(speaker.getWorldPanel(), KeyEvent.KEY_TYPED, 0, KeyEvent.VK_UNDEFINED, '1');
		Clients.await("the speaker's gesture at the listener", () -> acted.contains(name));
		assertFalse(events(listener).contains("anyone?"));
	}
	
	@AfterEach
	void leave() throws Exception {
		RegionsPanelTest.leaveAll();
	}
	
	/**
	 * Opens the talk panel with Alt-t, types the line and sends it with the talk button (Enter
	 * sends too, but the text areas of the clients in this JVM share one keymap, so Enter there
	 * runs the last made talk panel's action).
	 */
	private static void say(Desktop desktop, String line) throws Exception {
		final WorldPanel panel = desktop.getWorldPanel();
		key(panel, KeyEvent.KEY_PRESSED, InputEvent.ALT_DOWN_MASK, KeyEvent.VK_T, KeyEvent.CHAR_UNDEFINED);
		key(panel, KeyEvent.KEY_RELEASED, InputEvent.ALT_DOWN_MASK, KeyEvent.VK_T, KeyEvent.CHAR_UNDEFINED);
		final TalkPanel talk = find(desktop, TalkPanel.class);
		assertTrue(talk.isVisible());
		type(find(talk, JTextComponent.class), 0, line);
		SwingUtilities.invokeAndWait(() -> RegionsPanelTest.button(talk, "talk").doClick());
	}
	
	/**
	 * Selects the avatars as a click on them in the world view does.
	 */
	private static void select(Desktop desktop, KObject3D... selected) {
		desktop.getPostMan().postSelectionChanged(new Gui.Selection(new HashSet<KObject3D>(Arrays.asList(selected))));
	}
	
	/**
	 * @return whether the avatar shows a balloon
	 */
	private static boolean balloon(User3D user3d) throws Exception {
		final Field balloons = User3D.class.getDeclaredField("balloons");
		balloons.setAccessible(true);
		return !((Balloons) balloons.get(user3d)).isEmpty();
	}
}
