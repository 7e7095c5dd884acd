/*
 * Describes an action users can join, with fixed traits for kind, number of participants, reach,
 * duration, sex pairing and animation. DoAble is the reusable template: it is filled in, checked
 * by jibxPostSet, and each createAction call yields a fresh KAction with its own identifier.
 * KAction identity rests only on that identifier, and its current participants live in a transient
 * set rebuilt after deserialization.
 */
package raft.karga.core;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class KAction implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Transient, so it is not written out; readObject recreates it empty.
	 */
	private transient Set<User> users = Collections.synchronizedSet(new Util.SafeSet<User>());
	
	public final String name;
	
	public final Type type;
	public final Plurality plurality;
	public final Scope scope;
	public final Period period;
	public final Sexuality sexuality;
	public final Animation animation;
	
	/**
	 * Name plus a sequence number, e.g. "dance:7", so two actions from the same template still
	 * differ.
	 */
	public final String actionId;
	
	private static long lastActionNo = 0;
	/**
	 * Synchronized because the static counter is shared by every thread creating actions; it
	 * starts at 0 in each JVM, so ids are unique only within one run.
	 */
	private static final synchronized long getNextActionNo() {
		return lastActionNo++;
	}
	
	private KAction(String name, Type type, Plurality plurality, Period period, Scope scope, Sexuality sex, Animation anim) {
		this.name = name;
		this.type = type;
		this.plurality = plurality;
		this.scope = scope;
		this.period = period;
		this.sexuality = sex;
		this.animation = anim;
		actionId = name + ":" + getNextActionNo();
	}
	
	void addUser(User user) {
		// Checked only when assertions are enabled: a UNARY action must have no user yet.
		if (plurality == Plurality.UNARY) assert users.isEmpty();
		users.add(user);
	}
	
	void removeUser(User user) {
		users.remove(user);
	}
	
	public Collection<User> getUsers() {
		return Collections.unmodifiableSet(users);
	}
	
	public boolean equals(Object o) {
		if (o instanceof KAction) return equals((KAction) o);
		return false;
	}
	
	public boolean equals(KAction other) {
		return actionId.equals(other.actionId);
	}
	
	public int hashCode() {
		return actionId.hashCode();
	}
	
	public boolean isSameAction(String actionId) {
		return this.actionId.equals(actionId);
	}
	
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		// Without this the transient users field would be null after deserialization.
		in.defaultReadObject();
		users = Collections.synchronizedSet(new Util.SafeSet<User>());
	}
	
	public String toString() {
		return "Action " + actionId + " (" + plurality + ") " + name + "@" + scope + ", " + users.size() + " users " + System.identityHashCode(this);
	}
	
	/**
	 * These lookups use Enum.valueOf, so an unknown name throws IllegalArgumentException and null
	 * throws NullPointerException.
	 */
	public static Type getType(String type) {
		return Type.valueOf(type);
	}
	
	public static Plurality getPlurality(String plurality) {
		return Plurality.valueOf(plurality);
	}

	public static Scope getScope(String scope) {
		return Scope.valueOf(scope);
	}
	
	public static Period getPeriod(String period) {
		return Period.valueOf(period);
	}
	
	public static Sexuality getSexuality(String sexuality) {
		return Sexuality.valueOf(sexuality);
	}
	
	public static Animation getAnimation(String animation) {
		return Animation.valueOf(animation);
	}
	
	public enum Type {
		SIMPLE,
		GAME,
		TELEPORT_TO_ROOM,
	}
	
	public enum Plurality {
		UNARY,
		BINARY,
		MULTI,
		ALL;
		
		/**
		 * True for UNARY and ALL, false for BINARY and MULTI.
		 */
		public boolean isForAlone() {
			switch (this) {
			case UNARY:
			case ALL:
				return true;
			default: return false;
			}
		}
	}
	
	public enum Scope {
		NODE,
		REGION,
		ALL;
	}
	
	public enum Period {
		ONE_TIME,
		CONTINUOUS,
	}
	
	public enum Sexuality {
		UNISEX, // can do same sex or opposite sex
		OPPOSITE, // can only do opposite sex
		SAME; // can only do same sex
		
		/**
		 * Example: for two different sexes OPPOSITE gives true and SAME gives false; UNISEX is
		 * true either way.
		 */
		public boolean isForSex(User.Sex from, User.Sex to) {
			switch (this) {
			case UNISEX: return true;
			case OPPOSITE: return !from.equals(to);
			case SAME: return from.equals(to);
			}
			throw new AssertionError("sexuality: " + this);
		}
	}
	
	public enum Animation {
		NONE,
		UNISEX,
		SEXUAL,
	}
	
	public static class DoAble implements Comparable<DoAble>, Serializable {
		
		private static final long serialVersionUID = 1L;
		
		public String name;
	
		public Type type;
		public Plurality plurality;
		public Scope scope;
		public Period period;
		public Sexuality sexuality;
		public Animation animation;
			
		/**
		 * Read only by jibxPostSet, which copies each entry into displays keyed by language; it
		 * must be non-null by then.
		 */
		private transient ArrayList<Util.Display> tmpDisplays;
		private final Map<String, Util.Display> displays = new Util.SafeMap<String, Util.Display>();
		
		private DoAble() { }
		
		DoAble(String name, Type type, Plurality plurality, Period period, Sexuality sexuality, Animation anim) {
			// Scope defaults to NODE.
			this(name, type, plurality, period, Scope.NODE, sexuality, anim);
		}
		
		DoAble(String name, Type type, Plurality plurality, Period period, Scope scope, Sexuality sexuality, Animation anim) {
			this.name = name;
			this.type = type;
			this.plurality = plurality;
			this.scope = scope;
			this.period = period;
			this.sexuality = sexuality;
			this.animation = anim;
		}
				
		public void jibxPostSet() {
			// Rejects teleport types and games that are not continuous.
			if (type == Type.TELEPORT_TO_ROOM) throw new IllegalArgumentException("type: " + type);						
			if (type == Type.GAME && period != Period.CONTINUOUS) throw new IllegalStateException("game not CONTINUOUS");
			for (Util.Display display : tmpDisplays) {
				displays.put(display.language, display);
			}
		}
		
		public int compareTo(DoAble other) {
			return name.compareTo(other.name);
		}

		public KAction createAction() {
			// The private KAction constructor is reachable here because DoAble is nested in
			// KAction; each call takes a new sequence number.
			return new KAction(name, type, plurality, period, scope, sexuality, animation);
		}
		
		public String getDisplay(Locale locale) {
			// Matches on language only, so any English locale uses the "en" display; without one
			// the raw name is shown.
			if (displays.containsKey(locale.getLanguage())) {
				return Util.String.htmlToUnicode(displays.get(locale.getLanguage()).display);
			} else {
				return Util.String.htmlToUnicode(name);
			}
			
		}
		
		public String toString() {
			return "DoAble (" + plurality + ") " + name + "@" + scope;
		}
	}

}
