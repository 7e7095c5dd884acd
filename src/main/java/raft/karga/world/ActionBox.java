/*
 * Reacts to a user's body ellipsoid entering one of two boxes: each act call checks the trigger
 * box, then the warning box, and runs at most one overridable hook. The nested subclass shows an
 * exit message on warning and asks the session to change node on trigger.
 */
package raft.karga.world;

import com.threed.jpct.SimpleVector;

import raft.karga.client.Gui;
import raft.karga.core.Logger;
import raft.karga.core.Util3D;

/**
 * ActionBox used on user's crossing with two boxes as a warning and then trigger
 * 
 *
 */
public abstract class ActionBox {

	protected final Util3D.Box warningBox, triggerBox;

	public ActionBox(Util3D.Box warningBox, Util3D.Box triggerBox) {
		this.warningBox = warningBox;
		this.triggerBox = triggerBox;
	}

	public final void act(Gui gui, UserWorld world) {
		SimpleVector userLocation = world.getUserLocation();
		SimpleVector bodyEllipsoid = world.getBodyEllipsoid();
		// The trigger check comes first, so only doTrigger runs when both boxes hold the user. A
		// null box disables its check.
		if (triggerBox != null && triggerBox.intersectsBox(userLocation, bodyEllipsoid)) {
			doTrigger(gui, world);
			return;
		}
		if (warningBox != null && warningBox.intersectsBox(userLocation, bodyEllipsoid)) {
			doWarning(gui, world);
			return;
		}
	}

	public void doWarning(Gui gui, UserWorld world) {
	}

	public void doTrigger(Gui gui, UserWorld world) {
	}

	public static class ChangeNodeBox extends ActionBox {

		private final WorldInfo.Exit exit;
		/**
		 * Set only after changeNode succeeds, so staying in the trigger box sends no further
		 * requests. A failed request leaves it false, so the next act retries.
		 */
		private boolean done = false;

		public ChangeNodeBox(WorldInfo.Exit exit, Util3D.Box warningBox, Util3D.Box triggerBox) {
			super(warningBox, triggerBox);
			this.exit = exit;
		}

		public void doWarning(Gui gui, UserWorld world) {
			gui.showMessage(exit.getDisplay(KConfig.locale), KConfig.showMessagePeriod);
		}

		public void doTrigger(Gui gui, UserWorld world) {
			if (done) return;
			try {
				gui.setCursor(Gui.CursorType.WAIT);
				gui.getConnector().getSession().changeNode(null, exit.toNode, exit.toEntry, world.getUserPosition());
				done = true;
			} catch (Exception e) {
				Logger.getLogger().warning(e);
				gui.showError(e);
			} finally {
				gui.setCursor(Gui.CursorType.DEFAULT);
			}
		}

	}

}
