package raft.karga.gui.swing;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static raft.karga.Clients.await;
import static raft.karga.Clients.click;
import static raft.karga.Clients.enter;
import static raft.karga.Clients.events;
import static raft.karga.Clients.find;
import static raft.karga.Clients.guest;
import static raft.karga.Clients.key;
import static raft.karga.Clients.on;
import static raft.karga.Clients.press;
import static raft.karga.Clients.type;
import static raft.karga.Clients.user;
import static raft.karga.Clients.world;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import raft.karga.Clients;
import raft.karga.client.Mail;
import raft.karga.core.User;
import raft.karga.net.Act;
import raft.karga.world.Balloons;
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
		final Desktop ali = user("ali", "ali123"), ayse = user("ayse", "ayse123");
		enter(ali, ayse);
		
		say(ali, "hello ayse");
		await("ali's line at ayse", () -> events(ayse).contains("ali says: hello ayse"));
		assertTrue(balloon(world(ayse, "ali")));
		
		say(ayse, "hi ali", "shout");
		await("ayse's shout at ali", () -> events(ali).contains("ayse shouts: hi ali"));
		assertTrue(balloon(world(ali, "ayse")));
	}
	
	/**
	 * With a user selected by a click on its avatar the panel whispers: the line reaches the
	 * selected user and not the other one in the node, who gets the next line once a second click
	 * ends the selection.
	 */
	@Test
	void whisperReachesOnlyItsTarget() throws Exception {
		final Desktop ali = user("ali", "ali123");
		final Desktop target = guest("whisper", User.Sex.MALE), other = guest("whisper", User.Sex.MALE);
		enter(ali, target, other);
		final User3D targetAvatar = world(ali, target.getUser().name);
		
		click(ali, targetAvatar, MouseEvent.BUTTON1);
		say(ali, "psst");
		await("the whisper at its target", () -> events(target).contains("ali whispers you: psst"));
		click(ali, targetAvatar, MouseEvent.BUTTON1);
		say(ali, "hello all");
		await("the next line at the other", () -> events(other).contains("ali says: hello all"));
		assertFalse(events(other).contains("psst"));
	}
	
	/**
	 * A guest's line is shown to the guest only: guests may not talk to the others.
	 */
	@Test
	void guestsLineStaysWithTheGuest() throws Exception {
		final Desktop listener = guest("guestTalk", User.Sex.FEMALE), speaker = guest("guestTalk", User.Sex.FEMALE);
		enter(listener, speaker);
		final String name = speaker.getUser().name;
		final List<String> acted = new CopyOnWriteArrayList<String>();
		listener.getPostMan().addOneActListener(on(Mail.OneActListener.class, "oneActed",
				args -> acted.add(((Act.OneActed) args[0]).userName)));
		
		say(speaker, "anyone?");
		await("the line in the guest's own events", () -> events(speaker).contains(name + " says: anyone?"));
		// a gesture sent after the line passes it on the way to the listener
		key(speaker.getWorldPanel(), KeyEvent.KEY_TYPED, 0, KeyEvent.VK_UNDEFINED, '1');
		await("the speaker's gesture at the listener", () -> acted.contains(name));
		assertFalse(events(listener).contains("anyone?"));
	}
	
	@AfterEach
	void close() {
		Clients.closeAll();
	}
	
	/**
	 * Opens the talk panel with Alt-t, presses the buttons of the modes, types the line and sends
	 * it with the talk button (Enter sends too, but the text areas of the clients in this JVM
	 * share one keymap, so Enter there runs the last made talk panel's action).
	 */
	private static void say(Desktop desktop, String line, String... modes) throws Exception {
		final WorldPanel panel = desktop.getWorldPanel();
		key(panel, KeyEvent.KEY_PRESSED, InputEvent.ALT_DOWN_MASK, KeyEvent.VK_T, KeyEvent.CHAR_UNDEFINED);
		key(panel, KeyEvent.KEY_RELEASED, InputEvent.ALT_DOWN_MASK, KeyEvent.VK_T, KeyEvent.CHAR_UNDEFINED);
		final TalkPanel talk = find(desktop, TalkPanel.class);
		assertTrue(talk.isVisible());
		for (String mode : modes)
			press(talk, mode);
		type(find(talk, JTextComponent.class), 0, line);
		press(talk, "talk");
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
