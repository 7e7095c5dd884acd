/*
 * Keeps two non-negative currency balances and a keyed set of time-limited items, with expiry
 * measured against a clock shifted by a shared server offset. Items are stored by key string, so
 * adding an item whose key is already held extends the existing entry instead of storing a second
 * one. Expired entries are dropped lazily when hasItem looks them up, or all at once by
 * removeExpired.
 */
package raft.karga.core;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public class Inventory implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public static final long MIN_WEALTH = 0;
	
	/**
	 * Subtracted from the local clock to get server time; it is static, so one value governs
	 * expiry for every inventory and item.
	 */
	private static long serverTimeDifference = 0;
	
	/**
	 * The setters keep both balances at or above MIN_WEALTH; getTotalWealth returns their sum.
	 */
	private long wealth = 0, bonusWealth = 0;
	/**
	 * Keyed by getKeyString(), which is what makes two items with the same key count as one.
	 */
	private Map<String, Item> items = new Util.SafeSortedMap<String, Item>();
	
	public synchronized boolean removeExpired() {
		boolean modified = false;
		// Removal goes through the iterator so the walk can go on after an entry is dropped.
		for (Iterator<Map.Entry<String, Item>> i = items.entrySet().iterator(); i.hasNext();) {
			Map.Entry<String, Item> entry = i.next();
			Item item = entry.getValue();
			if (item.isExpired()) {
				i.remove();
				modified = true;
			}
		}
		return modified;
	}
	
	public synchronized long getTotalWealth() {
		return wealth + bonusWealth;
	}
	
	public synchronized long getWealth() {
		return wealth;
	}
	
	public synchronized void setWealth(long w) {
		if (w < MIN_WEALTH) throw new IllegalArgumentException(w + " less than min amount: " + MIN_WEALTH);
		wealth = w;
	}
	
	public synchronized long getBonusWealth() {
		return bonusWealth;
	}
	
	public synchronized void setBonusWealth(long w) {
		if (w < MIN_WEALTH) throw new IllegalArgumentException(w + " less than min amount: " + MIN_WEALTH);
		bonusWealth = w;
	}
	
	public synchronized boolean hasItem(String keyString) {
		if (!items.containsKey(keyString)) return false;
		// A lookup also evicts an expired entry, so later calls see it as absent.
		if (items.get(keyString).isExpired()) {
			items.remove(keyString);
			return false;
		}
		return true;
	}
	
	public synchronized boolean hasItem(Item item) {
		return hasItem(item.getKeyString());
	}
	
	public synchronized long getExpiryDate(Item item) {
		return getExpiryDate(item.getKeyString());
	}
	
	public synchronized long getExpiryDate(String keyString) {
		// Returns 0 both for a missing key and for one just evicted as expired.
		if (!hasItem(keyString)) return 0;
		return items.get(keyString).getExpiryDate();
	}

	public synchronized void addItem(Item item) {
		if (hasItem(item)) {
			Item currentItem = items.get(item.getKeyString());
			// A never-expiring side wins outright. Otherwise the new item's remaining time is
			// added: if the held item expires in 10 days and the new one was just made with a
			// 30-day period, the held item ends up expiring in about 40 days.
			if (currentItem.getExpiryDate() == Item.NEVER_EXPIRES || item.getExpiryDate() == Item.NEVER_EXPIRES) {
				currentItem.setExpiryDate(Item.NEVER_EXPIRES);
			} else {
				currentItem.addTime(item.getExpiryDate() - currentServerTime());
			}
		} else {
			items.put(item.getKeyString(), item);
		}
	}
	
	public Collection<Item> getItems() {
		return Collections.unmodifiableCollection(items.values());
	}
	
	public static void setServerTimeDifference(long difference) {
		serverTimeDifference = difference;
	}
	
	/**
	 * Example: a local clock of 1000 ms with an offset of 200 gives server time 800.
	 */
	private static long currentServerTime() {
		return System.currentTimeMillis() - serverTimeDifference;
	}
	
	public String toString() {
		return "Inventory: " + wealth + " papels, " + items.size() + " items: " + items.values();
	}
	
	public static abstract class Item implements Serializable {
		
		private static final long serialVersionUID = 1L;

		public enum Type { VARIATION }
		
		/**
		 * Any expiry at or below zero never expires, since isExpired only checks positive times.
		 */
		public static final long NEVER_EXPIRES = -1;
		/**
		 * 30L keeps the product in long arithmetic; 30 days is 2,592,000,000 ms, which would
		 * overflow an int.
		 */
		public static final long A_MONTH = 30L * 24 * 3600 * 1000;
		
		public final Type type;
		
		long expiresAt;

		protected Item(Type t, long period) {
			type = t;
			// A zero or negative period yields NEVER_EXPIRES; otherwise expiry is that far past
			// current server time.
			expiresAt = 0 < period ? currentServerTime() + period : NEVER_EXPIRES;
		}
		
		public final void setExpiryDate(long date) {
			expiresAt = date;
		}
		
		public final void addTime(long period) {
			if (expiresAt != NEVER_EXPIRES) expiresAt += period;
		}
		
		public final long getExpiryDate() {
			return expiresAt;
		}
		
		public final boolean isExpired() {
			return 0 < expiresAt && expiresAt < currentServerTime();
		}
		
		public abstract String getKeyString();
		public String toString() {
			return "Inventory.Item " + type + ":" + getKeyString() + (expiresAt < 0 ? " never expires" : " expires at " + Util.Date.formatLong(expiresAt));
		}
	}
	
	public final static class VariationItem extends Item {
		
		private static final long serialVersionUID = 1L;
		
		public final Info3D.Variation variation;
		
		private final String keyString;

		public VariationItem(User.Sex sex, Info3D.Variation variation) {
			this(sex, variation, A_MONTH);
		}
		
		public VariationItem(User.Sex sex, Info3D.Variation variation, long period) {
			super(Type.VARIATION, period);
			this.variation = variation;
			// Locale.ENGLISH keeps the lowercase form independent of the default locale, so keys
			// match across machines.
			String key = "variation/" + sex.toString().toLowerCase(Locale.ENGLISH) + "/" + variation.group + "/";
			// NONE appends the literal NONE, TEXTURE the name alone, MESH and BOTH the name plus
			// texture.
			switch (variation.type) {
			case NONE:
				key += "NONE";
				break;
			case TEXTURE:
				key += variation.name;
				break;
			case MESH:
			case BOTH:
				key += variation.name + "/" + variation.texture;
				break;
			default: throw new AssertionError("type: " + type);
			}
			keyString = key;
		}
		
		public final String getKeyString() {
			return keyString;
		}
		
		public final int hashCode() {
			return keyString.hashCode();
		}
		
		public boolean equals(Object o) {
			if (o instanceof VariationItem) return equals((VariationItem) o);
			return false;
		}
		
		public boolean equals(VariationItem other) {
			return keyString.equals(other.keyString);
		}
		
		public String toString() {
			return variation + (expiresAt < 0 ? " never expires" : " expires at " + Util.Date.formatLong(expiresAt)); 
		}
	}
}
