package raft.karga.gui.swing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static raft.karga.Clients.await;
import static raft.karga.Clients.button;
import static raft.karga.Clients.enter;
import static raft.karga.Clients.find;
import static raft.karga.Clients.guest;
import static raft.karga.Clients.pictured;
import static raft.karga.Clients.press;
import static raft.karga.Clients.pressLater;
import static raft.karga.Clients.shown;
import static raft.karga.Clients.user;
import static raft.karga.Clients.world;

import java.util.HashSet;
import java.util.Set;

import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import raft.karga.Clients;
import raft.karga.core.Info3D;
import raft.karga.core.User;

/**
 * The avatar panel, opened with the avatar button: a variation chosen there and applied changes
 * the user's look for everyone in the node, guests excepted.
 */
class AvatarPanelTest {
	private static final Info3D.Variation BLUE_SHIRT = new Info3D.Variation(Info3D.Variation.Type.TEXTURE, "shirt", "blue");
	
	/**
	 * The blue shirt applied by a user is worn by its avatar in the other user's world.
	 */
	@Test
	void appliedLookSeenByOthers() throws Exception {
		final Desktop other = user("ayse", "ayse123"), desktop = user("ali", "ali123");
		enter(other, desktop);
		chooseBlueShirt(desktop);
		press(find(desktop, AvatarPanel.class), "apply");
		
		await("the blue shirt seen by the other", () -> world(other, "ali").getVariations() != null
				&& world(other, "ali").getVariations().contains(BLUE_SHIRT));
	}
	
	/**
	 * A guest's apply is refused with a message and the look goes back to what it was.
	 */
	@Test
	void guestRefused() throws Exception {
		final Desktop desktop = guest("guest", User.Sex.MALE);
		enter(desktop);
		final Set<Info3D.Variation> look = new HashSet<Info3D.Variation>(desktop.getUser().getInfo3D().getVariations());
		chooseBlueShirt(desktop);
		final AvatarPanel panel = find(desktop, AvatarPanel.class);
		pressLater(panel, "apply");
		
		await("the refusal", () -> desktop.getAllFrames().length > 0);
		SwingUtilities.invokeAndWait(() -> {
			JInternalFrame dialog = desktop.getAllFrames()[0];
			assertEquals("guest users cannot change dressing :/", find(dialog, JOptionPane.class).getMessage());
			button(dialog, "nobody is perfect").doClick();
		});
		await("the panel closed", () -> !panel.isShowing());
		assertEquals(look, desktop.getUser().getInfo3D().getVariations());
		assertFalse(look.contains(BLUE_SHIRT));
	}
	
	@AfterEach
	void close() {
		Clients.closeAll();
	}
	
	/**
	 * Opens the avatar panel with its button, shows the shirt group and presses the blue shirt's
	 * picture.
	 */
	private static void chooseBlueShirt(Desktop desktop) throws Exception {
		press(find(desktop, ActionPanel.class), "avatar");
		final AvatarPanel panel = shown(desktop, AvatarPanel.class);
		press(panel, "shirt");
		SwingUtilities.invokeAndWait(() -> pictured(panel, "shirt/thumbnails/blue.png").doClick());
	}
}
