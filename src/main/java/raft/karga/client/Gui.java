/*
 * Defines what the client's user interface offers to the rest of the client: error and message
 * display, cursor shape, running tasks in the background or on the main thread, and access to the
 * connector, PostMan and current user. Selection turns a set of selected 3D objects into read-only
 * sets of their game objects and of those that are users.
 */
package raft.karga.client;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import raft.karga.core.KObject;
import raft.karga.core.User;
import raft.karga.core.Util;
import raft.karga.world.KObject3D;

public interface Gui
{
	void showError(String message);

	void showError(String message, Throwable rootCause);

	void showError(Throwable rootCause);

	void showMessage(String message);

	void showMessage(String message, int duration);

	void hideMessage(String message);

	void setCursor(CursorType cursorType);

	void runInBackground(Runnable task);

	void runInMainThread(Runnable task);

	Connector getConnector();

	PostMan getPostMan();

	User getUser();

	static enum CursorType
	{
		DEFAULT, HAND, WAIT;
	}

	public static class Selection
	{
		/**
		 * A shared selection built from an empty set, so both of its sets are empty.
		 */
		public static final Selection EMPTY = new Selection(new HashSet<KObject3D>());

		public final Set<User> users;

		public final Set<KObject> objects;

		/**
		 * Objects whose kobject is null are skipped, and users is always a subset of objects.
		 */
		public Selection(Set<KObject3D> selectedObjects)
		{
			Set<KObject> tmpObjects = new HashSet<KObject>();
			Set<User> tmpUsers = new HashSet<User>();
			for (KObject3D k : selectedObjects)
			{
				if (k.kobject != null) 
				{
					tmpObjects.add(k.kobject);
					if (k.kobject instanceof User) 
						tmpUsers.add((User) k.kobject);
				}
			}
			objects = Collections.<KObject> unmodifiableSet(tmpObjects);
			users = Collections.<User> unmodifiableSet(tmpUsers);

		}
		
		public Set<String> getUserNames() 
		{
			// Builds a new set on each call, so callers can change the result without touching the
			// selection.
			Set<String> result = new Util.SafeSet<String>();
			for(User user: users) {
				result.add(user.name);
			}
			return result;
		}
		
		public String getUsersText() 
		{
			// strip the surrounding brackets of the set's text form
			String text = getUserNames().toString();
			// Drops the first and last character of the set's text form.
			return text.substring(1, text.length() - 1);
		}
	}
}
