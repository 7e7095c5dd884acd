/*
 * Collects static helpers and small nested types used across the program: null-safe comparison,
 * string and hex conversion, object formatting, stream and resource loading, serialization copies,
 * jPCT model and vector parsing, timers, tag substitution and time-driven value iterators. The
 * Safe* sets and maps add strict rules that throw on duplicates and on missing entries, while
 * CompoundCollection and WrapperCollection present other collections as views without copying
 * their elements. TimeIterator implementations are advanced by calling next with elapsed seconds,
 * and CompoundTimeIterator chains them, handing the time left over from a finished segment to the
 * next one. CompressedOutputStream and CompressedInputStream are a matched pair sharing one packet
 * format: a 16-bit header followed by stored or raw-deflated bytes.
 */
package raft.karga.core;

import com.threed.jpct.Loader;
import com.threed.jpct.Matrix;
import com.threed.jpct.Object3D;
import com.threed.jpct.SimpleVector;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.net.URL;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;

/**
 * Nested classes named String, Arrays, Collections, Random and Date shadow the java.lang and
 * java.util types of the same names inside this class, which is why the code spells out
 * java.lang.String, java.util.Arrays and java.util.Date in full.
 */
public class Util {
	///////////////////////////////////////////////////////////////////////////
	// Utilities
	///////////////////////////////////////////////////////////////////////////
	public static <T> T firstNonNull(T... tArray) {
		// Scans left to right and returns the first non-null argument, so firstNonNull(null, "a",
		// "b") gives "a"; returns null when every argument is null or none is given.
		for (T t : tArray) {
			if (t != null) return t;
		}
		return null;
	}
	
	/**
	 * Two nulls are equal and exactly one null is unequal; otherwise the first argument's equals
	 * decides.
	 */
	public static <T> boolean equals(T one, T two) {
		if (one == null) return two == null;
		if (two == null) return false;
		
		return one.equals(two);
	}
	
	/**
	 * Floats are not equal after conversation, a sloppy way to compare only to an errorLimit.
	 * Uses max of two, not first value.
	 */
	public static final boolean almostEquals(float one, float two, float errorLimit) {
		// Exact match first, then an absolute test against errorLimit, then a relative test scaled
		// by the larger value. Example: 1000 and 1000.5 with errorLimit 0.001 give diff 0.5, which
		// fails the absolute test but passes the relative one since 0.5 < 1000.5 * 0.001 = 1.0005.
		if (one == two) return true;
		float diff = Math.abs(one - two);
		if (diff < errorLimit) return true;
		return diff < Math.abs(Math.max(one, two) * errorLimit);
	}
	
	/**
	 * Parses a color string into a java.awt.Color instance.
	 * Accepts either the name of a Color constant or the form 255, 255, 255
	 * with all numbers in 0-255 space.
	 */
	public final static Color parseColor(java.lang.String s) throws Exception {
		// First tries a public static field of java.awt.Color with exactly the given name, such as
		// red or BLUE, read by reflection; any failure there, including an unknown name, falls
		// through to numeric parsing.
		try {
			Field f = Color.class.getField(s);
			return (Color) f.get(null);
		} catch (Exception e) {
			try {
				// Components may be separated by spaces, commas, semicolons or colons, so
				// "255,128,0" and "255 128 0" both parse; tokens after the third are ignored.
				// Missing tokens, non-integers and values outside 0-255 (rejected by the Color
				// constructor) all end in the IllegalArgumentException below.
				StringTokenizer st = new StringTokenizer(s, " ,;:");
				int r = Integer.parseInt(st.nextToken());
				int g = Integer.parseInt(st.nextToken());
				int b = Integer.parseInt(st.nextToken());
				return new Color(r, g, b);
			} catch (Exception e2) {
				throw new IllegalArgumentException("couldnt create color from '" + s + "'");
			}
		}
	}
	
	/**
	 * Rethrows unchecked exceptions unchanged and wraps checked ones in a RuntimeException,
	 * letting callers propagate any Exception from code that cannot declare it. Passing null makes
	 * throw e raise a NullPointerException, which the first catch rethrows.
	 */
	public static void throwRuntimeException(Exception e) {
		try {
			throw e;
		} catch (RuntimeException re) {
			throw re;
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}
	
	///////////////////////////////////////////////////////////////////////////
	// Types
	///////////////////////////////////////////////////////////////////////////
	/**
	 * String routines
	 */
	public final static class String {
		public static void checkAscii(java.lang.String s) {
			throw new UnsupportedOperationException("not implemented yet");
		}
		
		/**
		 * Renders the full printed stack trace; when limit is not -1 it keeps at most limit lines
		 * and then appends a ".." line. With limit 2 the result is the first two trace lines plus
		 * "..", with limit 0 only ".."; a null throwable gives null.
		 */
		public final static java.lang.String getStackTraceString(Throwable t, int limit) {
			if(null == t)
				return null;
						
			StringWriter sw = new StringWriter();
			t.printStackTrace(new PrintWriter(sw));
			
			if(limit == -1)
				return sw.toString();
			
			try {
				BufferedReader br = new BufferedReader(new StringReader(sw.toString()));
				StringBuilder sb = new StringBuilder();
				
				int count = 0;
				java.lang.String line = null;
				
				while(((line = br.readLine()) != null) && (count++ < limit))
					sb.append(line+"\n");
				
				sb.append("..\n");
				
				return sb.toString();
			}
			catch (IOException e) {
				return sw.toString(); // can not be possible as the string reader (which does not have to be closed) is in use
			}
		}
		
		public final static  java.lang.String getStackTraceString(Throwable t) {
			return getStackTraceString(t, -1);
		}
		
		/**
		 * Copies into an ArrayList only to use its toString, giving "[a, b, c]"; a null array
		 * yields the text "null array" rather than null.
		 */
		public final static java.lang.String arrayToString(Object[] array) {
			if(null == array)
				return "null array";
			
			List<Object> l = new ArrayList<Object>();
			for (int i = 0; i < array.length; i++) {
				l.add(array[i]);
			}
			return l.toString();
		}
		
		/**
		 * Parses each pair of characters as one base-16 byte in either case; values above 127 wrap
		 * through byteValue, so "FF" gives -1 and "0a10" gives {10, 16}. Odd lengths are rejected
		 * up front, and non-hex characters raise NumberFormatException from Integer.valueOf.
		 */
		public final static byte[] hexToByte(java.lang.String hex) {
			if(hex.length() % 2 != 0) {
				throw new NumberFormatException("Buffer size must be even. Current: " + hex.length());
			}
			
			int size = hex.length()/2;
			byte[] b = new byte[size];
			 for (int i = 0; i < size; i++) {
				 b[i]=Integer.valueOf(hex.substring(i*2,(i*2)+2),16).byteValue();
			 }
			return b;
		}
		
		/**
		 * Concatenates the two-character form of each byte, so the output is twice the input
		 * length and can be fed back to hexToByte.
		 */
		public static java.lang.String byteToHex(byte[] b) {
			StringBuffer sb = new StringBuffer(b.length*2);
			for(int i = 0; i < b.length; i++) {
				sb.append(byteToHex(b[i]));
			}
			return(sb.toString());
		}

		public final static java.lang.String byteToHex(byte b) {
			char[] hexDigit = {
			      '0', '1', '2', '3', '4', '5', '6', '7',
			      '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
			    };
			// The shift keeps sign bits but each 0x0f mask keeps a single nibble, so negative
			// bytes map correctly: -1 gives "FF" and 10 gives "0A", with upper-case digits.
			char[] array = {
			      hexDigit[(b >> 4) & 0x0f],
			      hexDigit[b & 0x0f]
			    };
			java.lang.String s = new java.lang.String(array);
			return(s);
		}
		
		/**
		 * Decodes numeric references only: decimal "&#65;" and hexadecimal "&#x41;" both give 'A'.
		 * Named entities such as "&amp;" pass through unchanged.
		 */
		public static java.lang.String htmlToUnicode(java.lang.String str) {
			// Null input returns null; text without "&#" comes back as an equal copy.
			if ( str == null )
				return null;
			
			StringBuffer ostr = new StringBuffer( );
			int      pos = 0;			// position of the next unprocessed char
			int   entityStart = 0;	// position of &# 
			int   entityEnd;		// position of ;

			// Each pass copies text up to the next "&#", then decodes up to the following ';'.
			// Trace of "A&#66;C": the entity starts at 1 and ends at 5, token "66" becomes 'B',
			// pos moves to 6, and the last pass copies "C", giving "ABC".
			while(pos < str.length() ) {
				entityStart = str.indexOf("&#", pos);
				if(entityStart == -1) {
					ostr.append(str.substring( pos, str.length() ));
					break;
				}
				ostr.append(str.substring( pos, entityStart ));
				pos = entityEnd = str.indexOf(";", entityStart);
				// An "&#" with no later ';' is copied through literally along with the rest of the
				// string.
				if(entityEnd == -1) {
					ostr.append(str.substring( entityStart,str.length() ));
					break;
				}
				// we get here only if we have found an entity
				java.lang.String tok =  str.substring( entityStart+2, entityEnd );
				try {
					int radix = 10; // normally we use 10 radix
					// Only lowercase 'x' selects hexadecimal; "&#X41;" fails to parse and becomes
					// '?'.
					if ( tok.trim().length() > 0 && tok.trim().charAt(0) == 'x' ) { // but in case of Unicode, we use 16
						radix = 16;
						tok =  tok.substring( 1, tok.length() );
					}
					// Any token that is not a valid number in the chosen radix, including the
					// empty token from "&#;", is replaced by '?'.
					ostr.append( (char)Integer.parseInt( tok, radix) );
				} catch (NumberFormatException exp) {
					ostr.append( '?' );
				}
				// pos still points at the ';' found above, so scanning resumes just after it.
				pos++; // skip the ';'
			}
			return new java.lang.String( ostr );
		}
	}
	
	///////////////////////////////////////////////////////////////////////////
	// Simple Types
	///////////////////////////////////////////////////////////////////////////
	public final static class FloatM {	// remote/mutable Float 
		/**
		 * Public and mutable so one instance can be reused and overwritten; FloatIterator hands
		 * out the same FloatM from every call.
		 */
		public float value;
		
		public FloatM() {
			super();
		}
		
		public FloatM(float value) {
			super();
			this.value = value;
		}
		
		/**
		 * Returns this so a value can be set and returned in one expression.
		 */
		public FloatM set(float value) {
			this.value = value;
			return this;
		}
	}
	
	public static class Solver {
		/**
		 * Solves linear eq: ax + b = 0
		 * 
		 * two situations: 
		 * 1.	a: 0.0 
		 *   |-> a: 0.0 b: 0.0 returns 0.0
		 *   |-> a: 0.0 b: 10.0 throws NoSolutionException
		 * 2.	a: 10.0 b: 10.0, returns: -1.0
		 */
		public static float solveLinear(float a, float b) {
			// With both coefficients zero every x satisfies 0 = 0, and 0 is returned as a
			// representative; a zero a with non-zero b has no solution.
			if (a == 0f) {
				if (b == 0f) return 0f;
				else throw new NoSolutionException("a: " + a + ", b: " + b);
			} else {
				return -b/a;
			}
		}
		
		/** solves ax^2 + bx + c = 0 **/
		public static float[] solveQuad(float a, float b, float c) {
			// A zero a reduces to the linear case bx + c = 0, whose single root is returned twice
			// so callers always get two entries.
			if (a == 0f) {
				float x = solveLinear(b, c);
				return new float[] { x, x };
			} else {
				// A negative discriminant means no real roots. Example a=1, b=-3, c=2: delta2 = 9
				// - 8 = 1, delta = 1, roots (3-1)/2 = 1 and (3+1)/2 = 2. For positive a the
				// smaller root comes first; a negative a reverses the order.
				float delta2 = b*b - 4 * a * c;
				if (delta2 < 0f) throw new NoSolutionException("a: " + a + ", b: " + b + ", c: " + c);
				float delta = (float)Math.sqrt(delta2);
				
				float[] roots = new float[2];
				roots[0] = (-b-delta)/2/a;
				roots[1] = (-b+delta)/2/a;
				return roots;
			}
		}
	}
	
	///////////////////////////////////////////////////////////////////////////
	// Format
	///////////////////////////////////////////////////////////////////////////
	public static class Format {
		//TODO maybe register formats in a map
		
		public static final java.lang.String format(Object o) {
			// Returns the text "null" rather than null so results can be concatenated directly.
			if (null == o) {
				return "null";
			} 
			
			Class<?> cls = o.getClass();

			// Arrays print their contents via java.util.Arrays.toString;
			// Object.class.isAssignableFrom matches every reference component type, nested arrays
			// included, and the remaining branches cover each primitive type.
			if (cls.isArray()) {
				if (Object.class.isAssignableFrom(cls.getComponentType()))
					return java.util.Arrays.toString((Object[])o);
				else if (cls.getComponentType().equals(int.class)) 
					return java.util.Arrays.toString((int[])o);
				else if (cls.getComponentType().equals(float.class))
					return java.util.Arrays.toString((float[])o);
				else if (cls.getComponentType().equals(long.class))
					return java.util.Arrays.toString((long[])o);
				else if (cls.getComponentType().equals(double.class))
					return java.util.Arrays.toString((double[])o);
				else if (cls.getComponentType().equals(short.class))
					return java.util.Arrays.toString((short[])o);
				else if (cls.getComponentType().equals(byte.class))
					return java.util.Arrays.toString((byte[])o);
				else if (cls.getComponentType().equals(char.class))
					return java.util.Arrays.toString((char[])o);
				else if (cls.getComponentType().equals(boolean.class))
					return java.util.Arrays.toString((boolean[])o);
				else 
					return java.lang.String.valueOf(o);
			} else {
				// Files print their canonical path; if resolving it throws, control drops to the
				// String.valueOf at the end of the method.
				if (o instanceof File) {
					try {
						File f = (File)o;
						return f.getCanonicalPath();
					}
					catch (IOException e) {}
					catch (ArrayStoreException ase) {}
				} 
				else if (o instanceof JInternalFrame) {
					// Swing frames and buttons print their class name plus title or label, and any
					// other JComponent only its class name. The JButton test has to come before
					// the JComponent test, which would otherwise match buttons first.
					JInternalFrame frame = (JInternalFrame)o;
					return frame.getClass().getName() + " (" + frame.getTitle() + ")";
				}
				else if (o instanceof JButton) {
					JButton button = (JButton)o;
					return button.getClass().getName() + " (" + button.getText() + ")";
				}
				else if (o instanceof JComponent) {
					JComponent component = (JComponent)o;
					return component.getClass().getName();
				}
				else if (o instanceof SimpleVector) {
					SimpleVector v = (SimpleVector)o;
					// jPCT vectors print as V(x, y, z) with two decimals, e.g. V(1.00, -2.50,
					// 0.00); MessageFormat uses the default locale, so the decimal separator can
					// differ.
					return MessageFormat.format("V({0,number,0.00}, {1,number,0.00}, {2,number,0.00})", v.x, v.y, v.z);
				}
				else {
					return java.lang.String.valueOf(o);
				}
			}
			
			return java.lang.String.valueOf(o);
		}
	}
	
	///////////////////////////////////////////////////////////////////////////
	// Streams
	///////////////////////////////////////////////////////////////////////////
	public static class Streams {
		/**
		 * Flag values for the closeStream parameter of readBytes.
		 */
		public static final boolean CLOSE_STREAM = true;
		public static final boolean DONT_CLOSE_STREAM = false;
				
		public static byte[] readBytes(InputStream is) throws IOException {
			return readBytes(is, CLOSE_STREAM);
		}
		
		/**
		 * Copies in 1024-byte chunks until read returns -1, so it blocks until the source ends and
		 * holds the whole content in memory. The finally block closes the stream only when asked,
		 * and also when reading fails.
		 */
		public static byte[] readBytes(InputStream is, boolean closeStream) throws IOException {
			try {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				
				int read = 0;
				while((read = is.read(buffer, 0, buffer.length)) != -1) {
					bos.write(buffer, 0, read);
				}
				
				return bos.toByteArray();
			} finally {
				if (closeStream && is != null) is.close();
			}
		}
	}
	
	///////////////////////////////////////////////////////////////////////////
	// Collection Routines
	///////////////////////////////////////////////////////////////////////////

	/**
	 * Method to use addAll outside of a !expression!
	 */
	public final static class Collections {
		/**
		 * Modifies the first collection argument 'to'.
		 */
		public final static <T> Collection<T> mergeInto(Collection<T> to, Collection<T> from) {
			// Adds in place and returns the same target so the call can sit inside an expression;
			// duplicates follow the target's own add rules.
			to.addAll(from);
			return to;
		}
		
		/**
		 * Converts array of elements into a collection and modifies the first collection argument 'to'
		 * with the new collection from argument 'from'.
		 */
		public final static <T> Collection<T> mergeInto(Collection<T> to, T... t) {
			// Views the varargs as a list and reuses the collection overload.
			return mergeInto(to, java.util.Arrays.asList(t));
		}
	}
	
	/**
	 * Fixed-arity replacements for java.util.Arrays.asList.
	 */
	public final static class Arrays {
		
		/**
		 * Each overload returns the fixed-size list of java.util.Arrays.asList: elements can be
		 * replaced with set, but add and remove throw UnsupportedOperationException.
		 */
		public final static <T> List<T> asList(T t1) {
			return getList(t1);
		}
		
		public final static <T> List<T> asList(T t1, T t2) {
			return getList(t1, t2);
		}
		
		public final static <T> List<T> asList(T t1, T t2, T t3) {
			return getList(t1, t2, t3);
		}
		
		public final static <T> List<T> asList(T t1, T t2, T t3, T t4) {
			return getList(t1, t2, t3, t4);
		}
		
		public final static <T> List<T> asList(T t1, T t2, T t3, T t4, T t5) {
			return getList(t1, t2, t3, t4, t5);	
		}

		private final static <T> List<T> getList(T... t) {
			return java.util.Arrays.asList(t);
		}
		
		/**
		 * Unlike asList, copies length elements starting at offset into a new, growable ArrayList;
		 * a null array gives an empty list, and a range past the array end throws
		 * ArrayIndexOutOfBoundsException.
		 */
		public final static <T> List<T> toList(T[] t, int offset, int length) {
			List<T> list = new ArrayList<T>();
			if (null != t) {
				for (int i = 0; i < length; i++)
					list.add(t[offset+i]);
			}
			return list;
		}
	}
	
	/**
	 * A list that silently ignores null elements.
	 */
	public static class IgnoreNullList<Value> extends ArrayList<Value> {
		private final static long serialVersionUID = 1L;
		
		@Override
		public boolean add(Value e) {
			// Returning false reports that the list was not changed, as Collection.add allows.
			// Only the two add overloads filter nulls.
			if (e == null) return false;
			return super.add(e);
		}
		
		@Override
		public void add(int index, Value e) {
			// The indexed overload has no return value, so a null is dropped silently.
			if (e != null) super.add(index, e);
		}
	}
	
	/**
	 * A list with an interface to 'first' and 'last' methods and 
	 * throws exception rather than returning valid/initialized response
	 * if list is empty.
	 */
	public static class FirstLastList<Value> extends ArrayList<Value> {
		private final static long serialVersionUID = 1L;

		public FirstLastList() {
			super();
		}
		
		public FirstLastList(Collection<? extends Value> values) {
			super(values);
		}

		/**
		 * Both first and last throw NoSuchElementException on an empty list, where get(0) would
		 * throw IndexOutOfBoundsException.
		 */
		public Value first() {
			if (isEmpty()) {
				throw new NoSuchElementException();
			}
			return get(0);
		}
		
		public Value last() {
			if (isEmpty()) {
				throw new NoSuchElementException();
			}
			return get(size()-1);
		}
	}
	
	
	/**
	 * Insertion-ordered set whose add and remove fail loudly: adding an existing element throws
	 * DuplicateElementException and removing a missing one throws NoSuchElementException, instead
	 * of returning false.
	 */
	public static class SafeSet<T> extends LinkedHashSet<T> implements Serializable {
		private final static long serialVersionUID = 1L;
		
		public SafeSet() {
			super();
		}
		
		/**
		 * Elements pass through the overriding add one by one, so a source collection holding
		 * equal elements makes construction throw.
		 */
		public SafeSet(Collection<? extends T> values) {
			super();
			for (T t : values) add(t);
		}
		
		/**
		 * The varargs elements are added after the collection's, and any overlap between the two
		 * throws.
		 */
		public SafeSet(Collection<? extends T> values, T... tArray) {
			this(values);
			for (T t : tArray) add(t);
		}
		
		public SafeSet(T... tArray) {
			super();
			for (T t : tArray) add(t);
		}

		@Override
		public boolean add(T value) {
			if (contains(value))
				throw new DuplicateElementException("'" + value + "' for " + value.getClass());
			return super.add(value);
		}
		
		@Override
		public boolean remove(Object value) {
			if (!contains(value))
				throw new NoSuchElementException("'" + value + "' not found");
			return super.remove(value);
		}
	}
	
	/**
	 * Sorted counterpart of SafeSet; duplicates are judged by compareTo as in any TreeSet, so two
	 * elements that compare as 0 count as the same element.
	 */
	public static class SafeSortedSet<T extends Comparable<? super T>> extends TreeSet<T> implements Serializable {
		private final static long serialVersionUID = 1L;
		
		public SafeSortedSet() {
			super();
		}
		
		public SafeSortedSet(Collection<? extends T> values) {
			super();
			for (T t : values) add(t);
		}
		
		public boolean add(T value) {
			if (contains(value))
				throw new DuplicateElementException("'" + value + "' for " + value.getClass());
			return super.add(value);
		}
		
		@Override
		public boolean remove(Object value) {
			if (!contains(value))
				throw new NoSuchElementException("'" + value + "' not found");
			return super.remove(value);
		}
	}
	
	/**
	 * Insertion-ordered map that refuses to overwrite: put on an existing key throws
	 * DuplicateElementException, and get or remove on an absent key throws NoSuchElementException
	 * rather than returning null.
	 */
	public static class SafeMap<K, V> extends LinkedHashMap<K, V> implements Serializable {
		private final static long serialVersionUID = 1L;
		
		public SafeMap() {
			super();
		}
		
		public SafeMap(Map<? extends K, ? extends V> map) {
			super();
			for (Map.Entry<? extends K, ? extends V> entry : map.entrySet()) {
				put(entry.getKey(), entry.getValue());
			}
		}
		
		/**
		 * Since an existing key throws first, super.put is only reached for a new key, and its
		 * result is then null.
		 */
		public V put(K key, V value) {
			if (containsKey(key))
				throw new DuplicateElementException("'" + key + "' for " + value.getClass());
			return super.put(key, value);
		}
		
		public V get(Object key) {
			if (!containsKey(key))
				throw new NoSuchElementException("'" + key + "' not found");
			return super.get(key);
		}
		
		public V remove(Object key) {
			if (!containsKey(key))
				throw new NoSuchElementException("'" + key + "' not found");
			return super.remove(key);
		}
	}
	
	/**
	 * Sorted counterpart of SafeMap, with keys ordered and matched by compareTo.
	 */
	public static class SafeSortedMap<K extends Comparable<? super K>, V> extends TreeMap<K, V> implements Serializable {
		private final static long serialVersionUID = 1L;
		
		public SafeSortedMap() {
			super();
		}
		
		public SafeSortedMap(Map<? extends K, ? extends V> map) {
			super();
			for (Map.Entry<? extends K, ? extends V> entry : map.entrySet()) {
				put(entry.getKey(), entry.getValue());
			}
		}
		
		public V put(K key, V value) {
			if (containsKey(key))
				throw new DuplicateElementException("'" + key + "' for " + value.getClass());
			
			return super.put(key, value);
		}
		
		@SuppressWarnings("unchecked")
		public V get(Object key) {
			// The cast only satisfies the compiler; a missing entry is detected from the null
			// result, so no separate containsKey lookup is made.
			V value = super.get((K)key);
			if (value == null)
				throw new NoSuchElementException("'" + key + "' not found");
			return value;
		}
		
		@SuppressWarnings("unchecked")
		public V remove(Object key) {
			V value = super.remove((K)key);
			if (value == null)
				throw new NoSuchElementException("'" + key + "' not found");
			return value;
		}
	}
	
	/**
	 * Collection of multiple collections.
	 * All elements of this collection are in all elements of sub-collections their order preserved.
	 * <ol>
	 * <li> Sub collections can not be null.
	 * <li> Constructor requires in non empty list of sub elements.
	 * </ol>
	 */
	public final static class CompoundCollection<T> extends AbstractCollection<T> implements Serializable {

		private static final long serialVersionUID = 1L;
		
		/**
		 * Holds the sub-collections themselves, not copies of their elements, so later changes to
		 * any sub-collection show through size and iteration.
		 */
		private final Collection<Collection<? extends T>> collections;
		
		/**
		 * Resolves to the two-collection constructor, so iteration yields the collection's
		 * elements followed by the extra elements.
		 */
		public CompoundCollection(Collection<? extends T> collection, T... elements) {
			this(collection, java.util.Arrays.asList(elements));
		}
		
		public CompoundCollection(Collection<? extends Collection<? extends T>> collections) {
			super();
			// Checked here because each new iterator takes the first sub-collection eagerly.
			if (collections.size() == 0) 
				throw new IllegalArgumentException("no sub collections");
			
			for (Collection<? extends T> c : collections) {
				if (c == null) throw new NullPointerException("one of sub collections is null");
			}
			// Copies only the outer list, so adding or removing sub-collections in the caller's
			// list afterwards has no effect here.
			this.collections = new ArrayList<Collection<? extends T>>(collections);
		}

		public CompoundCollection(Collection<? extends T> one, Collection<? extends T> two) {
			// Arrays here is Util.Arrays; its fixed-arity asList builds the outer list.
			this(Arrays.asList(one, two));
		}
		
		public CompoundCollection(Collection<? extends T> one, Collection<? extends T> two, Collection<? extends T> three) {
			this(Arrays.asList(one, two, three));
		}
		
		public CompoundCollection(Collection<? extends T> one, Collection<? extends T> two, Collection<? extends T> three, Collection<? extends T> four) {
			this(Arrays.asList(one, two, three, four));
		}
		
		@Override
		public Iterator<T> iterator() {
			return new Iterator<T>() {
				final Iterator<Collection<? extends T>> colIterator = collections.iterator();
				// Positioned on the first sub-collection as soon as the iterator is created.
				Iterator<? extends T> subIterator = colIterator.next().iterator();
				
				// When the current sub-collection is exhausted, skips forward past any empty ones;
				// over [], [a], [], [b] it yields a then b. If all remaining ones are empty,
				// subIterator ends on the last of them and false is returned.
				public boolean hasNext() {
					if (subIterator.hasNext()) {
						return true;
					} else {
						while(colIterator.hasNext()) {
							subIterator = colIterator.next().iterator();
							if (subIterator.hasNext()) break;
						}
						return subIterator.hasNext();
					}
				}

				public T next() {
					if (!hasNext()) throw new NoSuchElementException();
					return subIterator.next();
				}

				public void remove() {
					throw new UnsupportedOperationException();
				}
			};
		}

		@Override
		public boolean remove(Object o) {
			throw new UnsupportedOperationException();
		}

		/**
		 * Recomputed on every call by summing the sub-collection sizes, so it reflects their
		 * current contents.
		 */
		@Override
		public int size() {
			int size = 0;
			for (Collection<? extends T> c : collections) {
				size += c.size();
			}
			return size;
		}
	}
	
	/**
	 * Maps collection elements of type 'W' to 'T' on iteration.
	 */
	public static interface Wrapper<T, W> {
		/**
		 * Called at each element of this iterator. 
		 */
		public T wrap(W t) throws Exception;
		
		/**
		 * Returns each element unchanged, for callers that need a Wrapper but no conversion.
		 */
		public static class Identity<T> implements Wrapper<T, T> {
			public T wrap(T t) {
				return t;
			}
		}
	}
	
	/**
	 * Read-only view that converts each element of another collection through a Wrapper during
	 * iteration; nothing is cached, so iterating twice calls wrap twice per element and changes to
	 * the wrapped collection are seen immediately.
	 */
	public static class WrapperCollection<T, W> extends AbstractCollection<T> implements Serializable {
		private final static long serialVersionUID = 1L;
		
		private final Collection<? extends W> wrapped;
		private final Wrapper<T, W> wrapper;
		
		public WrapperCollection(Collection<? extends W> collection, Wrapper<T, W> wrapper) {
			this.wrapped = collection;
			this.wrapper = wrapper;
		}

		@Override
		public Iterator<T> iterator() {
			final Iterator<? extends W> iterator = wrapped.iterator();
			return new Iterator<T>() {
				public boolean hasNext() {
					return iterator.hasNext();
				}
				
				public T next() {
					try {
						// Any exception from wrap, checked or unchecked, reaches the caller as a
						// WrapException holding the original cause.
						return wrapper.wrap(iterator.next());
					}
					catch (Exception e) {
						throw new WrapException(e);
					}
				}
				
				public void remove() {
					throw new UnsupportedOperationException();
				}
			};
		}
		
		@Override
		public boolean add(T object) {
			throw new UnsupportedOperationException();
		}
		
		@Override
		public boolean remove(Object object) {
			throw new UnsupportedOperationException();
		}
		
		@Override
		public int size() {
			// Matches the number of elements iteration yields, since each next wraps exactly one
			// element.
			return wrapped.size();
		}
	}
	
	/**
	 * Counts the increments that happened within the last $period milliseconds,
	 * keeping the times of the last max+1 increments.
	 */
	public static class Counter {
		public final int max;
		/**
		 * Ring buffer of the last max+1 increment times in milliseconds; slots not yet written
		 * hold 0 and so are not counted.
		 */
		private final long[] times;
		private final long period;
		private int index = 0;
		
		public Counter(int max) {
			this(max, 1000L);
		}
		
		public Counter(int max, long period) {
			this.max = max;
			this.period = period;
			this.times = new long[max+1];
		}
		
		public void increment() {
			// Advances before writing, so the first increment lands in slot 1, and once the buffer
			// has wrapped the oldest timestamp is the one overwritten.
			index++;
			if (index == times.length) index = 0;
			times[index] = System.currentTimeMillis();
		}
		
		public int value() {
			// Counts timestamps newer than now minus period. Example max=3, period=1000: four
			// slots; three increments in the last second give 3, a fourth gives 4, which equals
			// the slot count, so -1 signals at least max+1 increments within the period.
			long lowest = System.currentTimeMillis() - period;
			int count = 0;
			for (long time : times) {
				if (time>lowest) count++;
			}
			return count < times.length ? count : -1; // -1 once every slot lies within the period
		}
	}
	
	/**
	 * Utility class for command line arguments.
	 */
	public static class ComLineArgs implements Serializable {
		private static final long serialVersionUID = 1L;
		
		/**
		 * args keeps positional order and backs getArg(int); argList is the searchable copy used
		 * for tags; unConsumed starts with every argument and loses each one as it is queried.
		 */
		private java.lang.String[] args = null;
		private List<java.lang.String> argList = null;
		private List<java.lang.String> unConsumed = null;
		
		/**
		 * All three are filled from the same range; offset and length must lie within args or the
		 * copy throws.
		 */
		public ComLineArgs(java.lang.String[] args, int offset, int length) {
			this.argList = Arrays.toList(args, offset, length);
			this.unConsumed = Arrays.toList(args, offset, length);
			this.args = new java.lang.String[length];
			System.arraycopy(args, offset, this.args, 0, length);
		}
		
		/**
		 * Create command line utility with arguments.
		 * @param args
		 */
		public ComLineArgs(java.lang.String[] args) {
			this(args, 0, args.length);
		}
		
		/**
		 * Create command line utility with arguments, omitting $offset element from the beginning.
		 * @param args
		 * @param offset
		 */
		public ComLineArgs(java.lang.String[] args, int offset) {
			this(args, offset, args.length - offset);
		}
		
		/**
		 * @return true if no arguments are present.
		 */
		public boolean isEmpty() {
			return argList.isEmpty();
		}
		
		/**
		 * Tells whether command argument is present.
		 * @param tag tag to look for
		 * @return true if tag is found.
		 */
		public boolean containsArg(java.lang.String tag) {
			// Querying a tag marks it consumed even when the answer is false.
			unConsumed.remove(tag);
			return argList.contains(tag);
		}
		
		/**
		 * Adds argument to line. New line will have it. For existing arguments, this is a noop.
		 * @param tag tag to be added
		 */
		public void addArg(java.lang.String tag) {
			// Goes through containsArg, which first removes the tag from unConsumed; a new tag is
			// then appended to args, argList and unConsumed, so it counts as unconsumed until it
			// is queried again.
			if (containsArg(tag)) return;
			java.lang.String[] newArgs = new java.lang.String[args.length+1];
			System.arraycopy(args, 0, newArgs, 0, args.length);
			newArgs[args.length] = tag;
			args = newArgs;
			argList.add(tag);
			
			unConsumed.add(tag);
		}
		
		/**
		 * Get arguments by order. <b>Not by index</b>. Any numbered order is considered consumed.
		 * @param index order of argument.
		 * @return argument itself
		 * @throws NoSuchElementException
		 */
		public java.lang.String getArg(int index) throws NoSuchElementException {
			// A negative index fails with ArrayIndexOutOfBoundsException rather than
			// NoSuchElementException.
			if (args.length <= index)
				throw new NoSuchElementException("index: " + index);
			java.lang.String result = args[index];
			unConsumed.remove(result);
			return result;
		}
		
		/**
		 * Returns the $index'th argument of a $tag. Index is like order, starts with 0. Arguments and $tag are marked consumed.
		 * @param tag tag
		 * @param index index of the argument
		 * @return argument
		 * @throws NoSuchElementException if there are no such arguments
		 */
		public java.lang.String getArg(java.lang.String tag, int index) throws NoSuchElementException {
			if (!argList.contains(tag)) throw new NoSuchElementException("tag [" + tag + "] not found");
			// Uses the first occurrence of the tag; the value is the element index+1 places after
			// it. Example for -size 800 600: getArg("-size", 1) finds tagIndex 0 and returns
			// "600", marking "-size" and "600" consumed but not "800".
			int tagIndex = argList.indexOf(tag);
			
			if (argList.size() > tagIndex+index+1) {
				java.lang.String result = argList.get(tagIndex+index+1);
				unConsumed.remove(tag);
				unConsumed.remove(result);
				return result;
			} else {
				throw new NoSuchElementException("argument [" + index + "] for [" + tag + "] not found.");
			}
		}
		
		/**
		 * Returns the argument to the $tag. Tag and argument are marked consumed.
		 * @param tag tag
		 * @return argument
		 * @throws NoSuchElementException if there is no such argument
		 */
		public java.lang.String getArg(java.lang.String tag) throws NoSuchElementException {
			return getArg(tag, 0);
		}
		
		/**
		 * Returns true if there is some unconsumed argument. If all given arguments are consumed this returns false.
		 * @return true if there are unconsumed arguments 
		 */
		public boolean isUnconsumed() {
			return !unConsumed.isEmpty();
		}
		
		/**
		 * @return unconsumed arguments.
		 */
		public List<java.lang.String> getUnconsumed() {
			// Returns the live list, so callers that modify it change what isUnconsumed reports.
			return unConsumed;
		}
		
		public java.lang.String[] getArgs() {
			// Returns the internal array, not a copy.
			return args;
		}
	}

	/**
	 * Resourcing utility class.
	 */
	public static class Resource {
		public static final boolean CLOSE_STREAM = true;
		public static final boolean DONT_CLOSE_STREAM = false;
		private static final int BUFFER_SIZE = 1024;
		
		public static InputStream getResourceAsStream(java.lang.String resourceName, Class<?> clazz) {
			return getResourceAsStream(resourceName, null, clazz);
		}
		
		public static InputStream getResourceAsStream(java.lang.String resourceName) {
			return getResourceAsStream(resourceName, null, Resource.class);
		}
		
		public static InputStream getResourceAsStream(java.lang.String resourceName, ClassLoader loader) {
			return getResourceAsStream(resourceName, loader, Resource.class);
		}

		/**
		 * Looks up in order: the given class loader, the resource of clazz, then a plain file path
		 * relative to the working directory; the first hit wins and the caller must close the
		 * stream. For the clazz step a name without a leading '/' is resolved relative to the
		 * package of clazz, while the loader step treats the name as absolute.
		 */
		private static InputStream getResourceAsStream(java.lang.String resourceName, ClassLoader loader, Class<?> clazz) {
			InputStream is = null;
			
			if (loader != null) {
				// A loader takes names without the leading '/' that the class lookup uses.
				is = loader.getResourceAsStream(resourceName.startsWith("/") ? resourceName.substring(1) : resourceName);
			}
			
			if (is == null) is = clazz.getResourceAsStream(resourceName);
			if (is == null) {
				try {
					is = new FileInputStream(resourceName);
				} catch (FileNotFoundException fnfe) {}
			}
			
			// MissingResourceException is unchecked, so callers are not forced to handle a missing
			// resource.
			if (is == null)
				throw new MissingResourceException(resourceName, null, resourceName);
			
			return is;
		}
		
		public static void saveObjectToStream(OutputStream os, Object object) throws IOException {
			// Leaves the stream open by default.
			saveObjectToStream(os, object, false);
		}
		
		public static void saveObjectToStream(OutputStream os, Object object, boolean closeStream) throws IOException {
			try {
				// The flush is needed because ObjectOutputStream buffers and is not closed here;
				// closing it would also close os.
				ObjectOutputStream oos = new ObjectOutputStream(os);
				oos.writeObject(object);
				oos.flush();
			} finally {
				if (closeStream && os != null) os.close();
			}
		}
		
		/**
		 * Closes the stream whether reading succeeds or not. The cast to T is unchecked, so a
		 * wrong type surfaces as ClassCastException at the caller's assignment; an unknown class
		 * in the stream becomes an AssertionError.
		 */
		@SuppressWarnings("unchecked")
		public static <T> T loadObjectFromStream(InputStream is) throws IOException {
			try {
				ObjectInputStream ois = new ObjectInputStream(is);
				return (T)ois.readObject();
			} 
			catch (ClassNotFoundException cnf) { throw new AssertionError(cnf); }
			finally { if (is != null) is.close(); }
		}
		
		/**
		 * Combines the default resource lookup with deserialization; loadObjectFromStream closes
		 * the stream.
		 */
		public static <T> T loadObjectFromResource(java.lang.String resourceName) throws IOException {
			return loadObjectFromStream(getResourceAsStream(resourceName));
		}
		
		public static <T> T loadObjectFromResource(java.lang.String resourceName, ClassLoader loader) throws IOException {
			return loadObjectFromStream(getResourceAsStream(resourceName, loader));
		}
		
		/**
		 * Only downloads; no parsing, no decoding, no encoding. 
		 */
		public final static void download(URL url, java.lang.String destDir, java.lang.String name) throws Exception {
			// Creates destDir when missing and truncates any existing file of that name; bytes are
			// copied unchanged in BUFFER_SIZE chunks, and both streams are closed in the finally
			// block.
			InputStream is = null;
			FileOutputStream fos = null;

			try {
				File dest = new File(destDir);
				
				if(!dest.exists()) dest.mkdirs();
				
				is = url.openStream();
				fos = new FileOutputStream(new File(destDir, name), false);
				byte[] buffer = new byte[BUFFER_SIZE];
				
				int readCount=-1;
				while(-1 != (readCount = is.read(buffer, 0, BUFFER_SIZE)))
				{
					fos.write(buffer, 0, readCount);
				}
			}
			finally {
				if(null != is) is.close();
				if(null != fos) fos.close();
			}
		}
		
		/**
		 * Deep copy by serializing into memory and reading back, so every object reachable from t
		 * must be Serializable; serialization failures surface as IllegalArgumentException.
		 * References shared inside the graph stay shared in the copy.
		 */
		public static <T> T copyObject(T t) {
			try {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				saveObjectToStream(bos, t, CLOSE_STREAM);
				return loadObjectFromStream(new ByteArrayInputStream(bos.toByteArray()));
			}
			catch (IOException ioe) { throw new IllegalArgumentException(ioe); }
		}
	}
	
	///////////////////////////////////////////////////////////////////////////
	// JPCT
	///////////////////////////////////////////////////////////////////////////
	public static class JPCT {
		/**
		 * Flag values for the build parameter of load3DSObject.
		 */
		public static final boolean BUILD = true;
		public static final boolean DONT_BUILD = false;
		
		/**
		 * Parses 3d vector from string of format $x SEPARATOR $y SEPARATOR $z 
		 */
		public static SimpleVector parseSimpleVector(java.lang.String s) {
			return parseSimpleVector(s, 1f);
		}
		
		/**
		 * Accepts the same separators as parseColor and requires exactly three tokens; each
		 * coordinate is multiplied by scale. Example "1, 2; 3" with scale 2 gives (2, 4, 6).
		 */
		public static SimpleVector parseSimpleVector(java.lang.String s, float scale) {
			StringTokenizer st = new StringTokenizer(s, " ,;:");
			if(st.countTokens() != 3) {
				throw new IllegalArgumentException("vector line does not have 3 entries but " + st.countTokens() + " entries:\n" + s);
			}
			
			SimpleVector result = new SimpleVector();
			result.x = Float.parseFloat(st.nextToken());
			result.y = Float.parseFloat(st.nextToken());
			result.z = Float.parseFloat(st.nextToken());
			
			result.scalarMul(scale);  
			return result;
		}
		
		/**
		* Parses a rotation matrix from a line of 16 entries.
		*/
		public static Matrix parseRotationMatrix(java.lang.String line) {
			// Only spaces and commas separate here, unlike the vector parser. The 16 values go to
			// Matrix.setDump in the order read, and orthonormalize is then applied to the result.
			StringTokenizer st = new StringTokenizer(line, " ,");
			if(st.countTokens() != 16) {
				throw new IllegalArgumentException("rotation line in file does not have 16 entries but " + st.countTokens() + " entries:\n" + line);
			}
			
			float[] dump = new float[16];
			for (int i = 0; i < dump.length; i++) {
				dump[i] = Float.parseFloat(st.nextToken());
			}
			
			Matrix matrix = new Matrix();
			matrix.setDump(dump);
			matrix.orthonormalize();
			
			return matrix;
		}
		
		public static Object3D load3DSObject(java.lang.String resourceName) throws IOException {
			return load3DSObject(resourceName, 1f);
		}
		
		public static Object3D load3DSObject(java.lang.String resourceName, float scale) throws IOException {
			return load3DSObject(resourceName, scale, false);
		}
		
		public static Object3D load3DSObject(java.lang.String resourceName, float scale, boolean build) throws IOException {
			// The resource is resolved by Resource.getResourceAsStream, so a missing model throws
			// MissingResourceException; the overload below closes the stream.
			return load3DSObject(Resource.getResourceAsStream(resourceName), scale, build);
		}
		
		public static Object3D load3DSObject(InputStream is, float scale) throws IOException {
			return load3DSObject(is, scale, false);
		}
		
		public static Object3D load3DSObject(InputStream is, float scale, boolean build) throws IOException {
			try {
				// The 3DS data must hold exactly one object, otherwise IllegalStateException is
				// thrown and the stream is still closed.
				Object3D[] os = Loader.load3DS(is, scale);
				
				if(os.length != 1) {
					throw new IllegalStateException("stream  has " + os.length + " objects"); 
				}
				
				Object3D object3d = os[0];
				
				// Rotates by -90 degrees about X, bakes that rotation into the mesh with
				// rotateMesh, then resets the rotation matrix so the object starts unrotated while
				// its geometry keeps the new orientation. Resetting before rotateMesh would
				// discard the rotation.
				object3d.rotateX((float)(-.5d*Math.PI));
				object3d.rotateMesh();
				object3d.getRotationMatrix().setIdentity();
				object3d.getMesh().compress();
				
				// The shorter overloads pass false, leaving build to the caller.
				if (build) object3d.build();
				
				return object3d;
			} finally {
				if (is != null) is.close();
			}
		}
		
		public static Object3D load3DSObject(java.lang.String resourceName, float scale, java.lang.String textureName) throws IOException {
			// Loads without building, then assigns the texture by name.
			Object3D object3d = load3DSObject(resourceName, scale);
			object3d.setTexture(textureName);
			return object3d;
		}
	}
	
	///////////////////////////////////////////////////////////////////////////
	// Random
	///////////////////////////////////////////////////////////////////////////
	public static class Random {
		/** Uses Math.random **/
		public static float uniform(float start, float end) {
			// Math.random lies in [0, 1), so results run from start towards end; a start greater
			// than end gives values between end and start.
			return start + (float)(Math.random()*(end-start));
		}
		
		/** Uses Math.random **/
		public static double uniform(double start, double end) {
			return start + (Math.random()*(end-start));
		}
	}
	
	/**
	 * Holds display values for different languages.  
	 */
	public static class Display implements Serializable {
		private final static long serialVersionUID = 1L;
		
		public java.lang.String language;
		public java.lang.String display;
		
		@SuppressWarnings("unused")
		private Display() {
		}
		
		public Display(java.lang.String language, java.lang.String display) {
			this.language = language;
			this.display = display;
		}
	}
	
	///////////////////////////////////////////////////////////////////////////
	// Timer
	///////////////////////////////////////////////////////////////////////////
	public static class TickTimer {
		private final int time;
		private int count = 0;
		
		public TickTimer(int time) {
			this.time = time;
		}
		
		/** 
		 * Counts one tick.
		 * @return true once the tick count has reached the configured time
		 */
		public boolean tick() {
			// Pre-increments, so with time 3 the third call is the first to return true; the count
			// keeps growing on later calls until reset.
			return ++count >= time;
		}
		
		/**
		 * Resets the tick count to '0'.
		 */
		public void reset() {
			count = 0;
		}
		
		/**
		 * @return the ratio of counted ticks to the configured time
		 */
		public float getCompletedRatio() {
			// Not capped: after five ticks of a 4-tick timer the ratio is 1.25.
			return (float)count/time;
		}
	}
	
	public static class Timer {
		private final float time;
		private float elapsed = 0f;
		
		public Timer(float time) {
			this.time = time;
		}
		
		/** 
		 * A Finite timer, check 'isExpired()' to see whether it finished 
		 * @return ended 
		 */
		public boolean tick(float seconds) {
			// Accumulates seconds; the return value equals what isExpired reports right
			// afterwards.
			elapsed += seconds;
			return elapsed >= time;
		}
		
		public boolean isExpired() {
			return elapsed >= time;
		}
		
		/**
		 * Resets the elapsed time to '0f'.
		 */
		public void reset() {
			elapsed = 0f;
		}
		
		/**
		 * @return the ratio of completed time to total configured time, capped at 1
		 */
		public float getCompletedRatio() {
			// Capped at 1: 3 of 2 seconds gives 1, while 0.5 of 2 gives 0.25.
			return (elapsed > time) ? 1f : elapsed/time;
		}
		
		public java.lang.String toString() {
			return "timer (" + elapsed + "/" + time + ")";
		}
	}

	/**
	 * Replaces string variables within another string with their values.
	 * Variables are enclosed by <code>${</code> and <code>}</code> string pairs.
	 * Resolving values are handled by a tag resolver 
	 * 
	 * e.g.<br>
	 * 
	 * pattern: hello ${name}<br>
	 * after conversion (using <code>convertString method</code>) the tag is replaced
	 * by the value the resolver returns for <code>name</code>.
	 * 
	 * Every pattern alone is just text, so pattern without tags will be returned as is.
	 * Nested tags are not allowed.
	 */
	public static class Tag {
		public static final java.lang.String OPEN_TAG = "${";
		public static final java.lang.String CLOSE_TAG = "}";
		
		public interface Resolver {
			public java.lang.String resolveTag(java.lang.String tagName) throws NoSuchElementException;
			public boolean isKnownTag(java.lang.String tagName);
		}
		
		/**
		 * Runs the same scan as convertString but only asks isKnownTag, throwing for the first
		 * unknown name; resolveTag is not called.
		 */
		public static void validateString(java.lang.String pattern, Resolver resolver) throws Exception {
			convertString(pattern, resolver, true);
		}
		
		public static java.lang.String convertString(java.lang.String pattern, Resolver resolver) throws Exception {
			return convertString(pattern, resolver, false);
		}
		
		/**
		 * Replaces string variables within another string with their values.
		 * Variables are enclosed by those open and close tag. Variable values are returned by a variable resolver.
		 * 
		 * @param pattern pattern
		 * @param resolver resolver
		 * @param isValidationOnly if this is true only validation of pattern will be done, resolver will not be queried.
		 * @return the pattern after resolving values.
		 */
		private static java.lang.String convertString(java.lang.String pattern, Resolver resolver, boolean isValidationOnly) throws Exception {
			// Handles one tag per call and recurses on the rewritten string, so a resolved value
			// that itself contains ${ is scanned again. Example: "hello ${name}!" has the tag at 6
			// and its '}' at 12; "name" resolves to, say, "world", characters 6 through 12 are
			// replaced, and the recursion returns "hello world!".
			int beginIndex = pattern.indexOf(OPEN_TAG);
			// A pattern with no open tag never reaches the resolver, so a null resolver is
			// accepted for plain text.
			if(-1 == beginIndex) return pattern;
			if (resolver == null) throw new IllegalArgumentException("pattern has tags but resolver is null");
			
			int endIndex = pattern.indexOf(CLOSE_TAG, beginIndex);
			if(-1 == endIndex) {
				throw new IllegalArgumentException("closing tag not found. index: " + beginIndex);
			}
			
			// Another "${" before the closing brace means nesting, e.g. "${a${b}}" fails with the
			// inner tag reported at index 3.
			int nextBegin=pattern.indexOf(OPEN_TAG,beginIndex+1);
		    if(nextBegin != -1 && nextBegin < endIndex) {			
		    	throw new IllegalArgumentException("nested [" + OPEN_TAG + "] tags are not allowed. index: " + nextBegin);
		    }
		    
		    java.lang.String tagContent = pattern.substring(beginIndex+OPEN_TAG.length(), endIndex);
		    // In validation mode the tag is replaced by this empty string, which still lets the
		    // recursion reach the following tags.
		    java.lang.String tagValue = "";
		    
		    if (isValidationOnly) {
		    	if (!resolver.isKnownTag(tagContent)) 
		    		throw new IllegalArgumentException("tag not known by resolver: " + tagContent);
		    } else {
		    	tagValue = resolver.resolveTag(tagContent);
		    }
		    	
			java.lang.String replaced = new StringBuffer(pattern).replace(beginIndex, endIndex+1, tagValue).toString();
			return convertString(replaced, resolver, isValidationOnly);
		 }
	}
	

	///////////////////////////////////////////////////////////////////////////
	// Time Iterator
	///////////////////////////////////////////////////////////////////////////

	public static interface TimeIterator<T> {
		/**
		 * Sentinel returned by remaining for an iteration without end; CompoundTimeIterator treats
		 * any negative remaining as indefinite.
		 */
		public static final float INDEFINITE = -1f;
		
		/**
		 * Gets next of the iteration, may alter the instance.
		 * The $time is units in absolute seconds, must be $t >= 0f.
		 */
		public T next(float time);
		
		/**
		 * May alter the instance.
		 * @return first of the iteration.
		 */
		public T first();
		
		/**
		 * May alter the instance.
		 * @return last of the iteration.
		 */
		public T last();
		
		/**
		 * @return wherether this iteration is continuing.
		 */
		public boolean hasNext();
		
		/**
		 * @return the absolute to next of this iterator or
		 * <code>0f</code> if the iteration is ended.
		 * @see INDEFINITE 
		 */
		public float remaining();
	}
	
	/**
	 * Condition interface.
	 */
	public static interface Condition {
		public boolean isConditionMet();
	}

	/**
	 * Iterator that returns the same element until its {@link Condition} is met.
	 * The condition is checked on {@link #hasNext()} and {@link #remaining()}.
	 */
	public static class ConditionalIterator<T> implements TimeIterator<T> {
		private final T t;
		private final Condition condition;
		
		public ConditionalIterator(T t, Condition condition) {
			this.t = t; this.condition = condition;
			if (t == null || condition == null) throw new NullPointerException();
		}
		
		/**
		 * Time is ignored: only the condition ends this iterator, and the same element is returned
		 * throughout.
		 */
		public T next(float time) {
			return t;
		}
		
		public T first() {
			return t;
		}
		
		public T last() {
			return t;
		}
		
		public boolean hasNext() {
			return !condition.isConditionMet();
		}
		
		public float remaining() {
			return condition.isConditionMet() ? 0f : INDEFINITE; 
		}
	}
	
	/**
	 * Iterates indefinitely or over a fixed time with single instance.
	 */
	public static class FixedTimeIterator<T> implements TimeIterator<T> {
		private final T t;
		
		private final float totalTime;
		private final boolean inifinite;
		private float elapsedTime = 0f;
		
		/**
		 * Iterates indefinitely with $t as return element.
		 */
		public FixedTimeIterator(T t) {
			this(t, INDEFINITE);
		}
		
		/**
		 * Iterates $t for $period, for ever is <code>period &lt;	0f</code>. 
		 */
		public FixedTimeIterator(T t, float period) {
			this.t = t; 
			totalTime = period;
			// Any negative period, not only INDEFINITE, makes the iterator endless.
			inifinite = period < 0f;
		}
		
		public T next(float time) {
			if (inifinite) return t; // don't add, so not to deal with safety.
			
			// Elapsed time is clamped at totalTime. Example with period 2: next(1.5) leaves
			// remaining 0.5, next(1) clamps elapsed to 2, after which hasNext is false and
			// remaining is 0.
			elapsedTime += time;
			if (elapsedTime > totalTime) elapsedTime = totalTime;
			
			return t;
		}
		
		public T first() {
			return t;
		}
		
		public T last() {
			return t;
		}
		
		public boolean hasNext() {
			if (inifinite) return true;
			return totalTime > elapsedTime;
		}
		
		public float remaining() {
			if (inifinite) return INDEFINITE;
			return totalTime > elapsedTime ? totalTime-elapsedTime : 0f;
		}
		
		public java.lang.String toString() {
			return "FixedTimeIterator " + t + " for " + totalTime + " seconds";
		}
	}
	
	/**
	 * Produces a float that changes linearly with elapsed time: a constant, a fixed rate per
	 * second, or a ramp from min to max over a period. Each call fills and returns the same
	 * FloatM, so a caller keeping a result must copy its value before the next call.
	 */
	public static class FloatIterator implements TimeIterator<FloatM> {
		private final static boolean FINITE = false;
		
		private final float totalTime;
		private final float endValue;
		private final float initialValue; 
		
		private final float delta;
		private final boolean infinite;
		
		private float elapsedTime = 0f;
		
		private float lastValue;
		
		private final FloatM returnValue = new FloatM();
		
		/**
		 * Delta 0 keeps the value constant; the negative INDEFINITE period makes it endless.
		 */
		public static TimeIterator<FloatM> getFixedInstance(float value) {
			return new FloatIterator(value, 0f, INDEFINITE);
		}
		
		public static TimeIterator<FloatM> getFixedInstance(float value, float period) {
			return new FloatIterator(value, 0f, period);
		}
		
		public static TimeIterator<FloatM> getDeltaInstance(float initialValue, float delta) {
			return new FloatIterator(initialValue, delta, INDEFINITE);
		}
		
		public static TimeIterator<FloatM> getDeltaInstance(float initialValue, float delta, float period) {
			return new FloatIterator(initialValue, delta, period);
		}
		
		public static TimeIterator<FloatM> getMinMaxInstance(float minValue, float maxValue, float period) {
			return new FloatIterator(minValue, maxValue, period, FINITE);
		}
		
		private FloatIterator(float initialValue, float delta, float period) {
			infinite = period < 0;
			this.delta = delta;
			
			// An endless iterator never reaches endValue or totalTime, so both stay 0, and last
			// returns null for it.
			if (infinite) {
				this.endValue = 0f;
				this.totalTime = 0f;
			} else {
				// The end value is where the rate arrives after the full period. Example initial
				// 10, delta 2, period 3: endValue 16; next(1) gives 12, then next(2.5) pushes
				// elapsed to 3.5, which clamps to 3 and returns exactly 16.
				this.endValue = initialValue + (period * delta);
				this.totalTime = period;	
			}
			lastValue = initialValue;
			this.initialValue = initialValue;
		}
		
		private FloatIterator(float minValue, float maxValue, float period, boolean infinite) {
			// A zero period would divide by zero when deriving delta, so it is rejected along with
			// negative ones.
			if (period <= 0f) {
				throw new IllegalArgumentException("period: " + period);
			}else {
				totalTime = period;
				endValue = maxValue;
			}
			
			// Rate per second derived from the range. Example min 0, max 10, period 5: delta 2, so
			// two calls of next(1) give 2 then 4.
			this.delta = (maxValue-minValue)/period;
			this.infinite = infinite;
			lastValue = minValue;
			this.initialValue = minValue;
		}
		
		public FloatM next(float time) {
			// A negative step would move the value backwards and is rejected.
			if (time < 0f) throw new IllegalArgumentException("time: " + time);
			
			elapsedTime += time;
			// Before the end the value advances by delta times the step; the step that reaches
			// totalTime returns endValue exactly rather than an overshoot.
			if (infinite || elapsedTime < totalTime) {
				lastValue += delta * time;
				return returnValue.set(lastValue);
			} else {
				elapsedTime = totalTime;
				return returnValue.set(endValue);
			}
		}
		
		public FloatM first() {
			return returnValue.set(initialValue);
		}
		
		public FloatM last() {
			return infinite ? null : returnValue.set(endValue);
		}
		
		public boolean hasNext() {
			if (infinite) return true;
			return totalTime > elapsedTime;
		}
		
		public float remaining() {
			if (infinite) return INDEFINITE;
			return totalTime > elapsedTime ? totalTime-elapsedTime : 0f;
		}
	}
	

	/**
	 * Unifies multiple iterators.
	 */
	public static class CompoundTimeIterator<T> implements TimeIterator<T> {
		private final static boolean DEBUG = false;
		
		private boolean indefinite;
		
		/**
		 * Sum of the remaining times of the segments before the first indefinite one, taken at
		 * construction.
		 */
		private final float totalTime;
		private float elapsedTime = 0f;
		
		private final Iterator<TimeIterator<T>> segmentsItr;
		private final List<TimeIterator<T>> segments;
		private TimeIterator<T> currentSegment;
		
		/**
		 * Serial-ize a series of iterators to be sequentially executed.
		 * $this iterator can not be $indefinite unless there is an $indefinite
		 * segment.
		 */
		public CompoundTimeIterator(TimeIterator<T>... segments) {
			this(java.util.Arrays.asList(segments));
		}
		
		/**
		 * Serial-ize a series of iterators to be sequentially executed.
		 * Allocates a new set.
		 * $this iterator can not be indefinite unless there is an $indefinite
		 * segment.
		 */
		public CompoundTimeIterator(List<? extends TimeIterator<T>> segments) {
			if (segments.isEmpty()) throw new IllegalArgumentException("no segments");
			
			float totalTime = 0f;
			boolean indefinite = false;
			for (TimeIterator<T> segment : segments) {
				// Summing stops at the first indefinite segment, since the total is then
				// unbounded; segments after it are not counted.
				if (segment.remaining() < 0f) {
					indefinite = true;
					break;
				}
				totalTime += segment.remaining();
			}
			
			this.indefinite = indefinite;
			this.totalTime = totalTime;
			// Copied so the iterator below is unaffected by later changes to the caller's list.
			this.segments = new ArrayList<TimeIterator<T>>(segments);
			this.segmentsItr = this.segments.iterator();
			// Starts on the first segment; the list is known to be non-empty.
			currentSegment = segmentsItr.next();
		}

		public T next(float time) {
			if (time< 0f) throw new IllegalArgumentException("time: " + time);

			float segmentTime = currentSegment.remaining();
			if (segmentTime < 0f) {
				elapsedTime += segmentTime;
				return currentSegment.next(time);
			}
			
			// While the current finite segment has less time left than the step and more segments
			// follow, its remaining time is used up, it is pushed past its end, and the leftover
			// carries over. Example with segments of 2 and 3 seconds: next(2.5) finishes the first
			// after 2 seconds, then passes 0.5 to the second, leaving elapsedTime 2.5.
			while (segmentTime >= 0f && segmentTime < time && segmentsItr.hasNext()) {
				time -= segmentTime;
				elapsedTime += segmentTime;
				
				// Stepping by one second more than remains takes the segment past its end;
				// FixedTimeIterator and FloatIterator clamp such a step to their total.
				currentSegment.next(segmentTime+1f);
				currentSegment = segmentsItr.next();
				
				segmentTime = currentSegment.remaining();
			}
			
			// Either the current segment can absorb the rest of the step, or it is the last one
			// and the step overruns it; in that case the whole iteration is finished and the last
			// segment's final value is returned.
			if (segmentTime < 0f || segmentTime >= time) {
				elapsedTime += time;
				return currentSegment.next(time);
			} else {
				elapsedTime = totalTime;				
				currentSegment.next(segmentTime+1f);
				return currentSegment.last();
			}
		}
		
		public T first() {
			return segments.get(0).first();
		}
		
		public T last() {
			return segments.get(segments.size()-1).last();
		}
		
		public boolean hasNext() {
			// True while the current segment continues or any further segment exists, even if that
			// segment has no time left.
			return currentSegment.hasNext() ? true : segmentsItr.hasNext();
		}
		
		/**
		 * Reports 0 once nothing is left, before checking indefiniteness, so an indefinite
		 * compound still reaches 0 when its segments are exhausted.
		 */
		public float remaining() {
			if (!hasNext()) return 0;
			if (indefinite) return INDEFINITE;
			return totalTime > elapsedTime ? totalTime-elapsedTime : 0f;			
		}
		
		private java.lang.String debugString() {
			StringBuilder sb = new StringBuilder(this.toString());
			for (TimeIterator<T> segment : segments) sb.append("\n\t\t" + segment);
			return sb.toString();
		}
		
		public java.lang.String toString() {
			return super.toString();
		}
	}

	/**
	 * I18N
	 */
	public static class I18N {
		/**
		 * Turkish letters.
		 */
		public static class TR {
			public final static char c = 'ç';
			public final static char C = 'Ç';
			public final static char g = 'ğ';
			public final static char G = 'Ğ';
			public final static char i = 'ı';
			public final static char I = 'İ';
			public final static char o = 'ö';
			public final static char O = 'Ö';
			public final static char s = 'ş';
			public final static char S = 'Ş';
			public final static char u = 'ü';
			public final static char U = 'Ü';
		}
	}

	/**
	 * Writes data in packets, each either deflated or stored as is.
	 */
	public static class CompressedOutputStream extends FilterOutputStream {
		/**
		 * The packet header is a 16-bit value: the top bit marks deflated data and the low 15 bits
		 * give the number of payload bytes that follow, so 3000 deflated bytes get header 0x8000 |
		 * 3000.
		 */
		static final short DEFLATED = (short) 0x8000; // packed data
		static final short STORED = (short) 0x0000; // bare data

		/**
		 * Packets shorter than this are written stored without trying to compress.
		 */
		static final int STORE_TRESHOLD = 32;
		final byte[] buf;
		final byte[] destbuf;
		/**
		 * Wraps the same underlying stream as out and is used only to write the big-endian header
		 * short; payloads go to out directly.
		 */
		final DataOutputStream dos;
		int pos;
		final Deflater deflater;

		public CompressedOutputStream(OutputStream out) {
			this(out, 8192);
		}

		public CompressedOutputStream(OutputStream out, int bufSize) {
			super(out);
			// The upper bound keeps every payload length within the 15 bits of the header, leaving
			// the flag bit free.
			if (bufSize <= 16 || bufSize > 0x7FFF)
				throw new IllegalArgumentException("Invalid buffer size");
			buf = new byte[bufSize];
			destbuf = new byte[bufSize];
			// nowrap=true writes raw deflate data without the zlib header and checksum, matching
			// the Inflater(true) of the reader.
			deflater = new Deflater(Deflater.DEFAULT_COMPRESSION, true);
			pos = 0;
			dos = new DataOutputStream(out);
		}

		public void write(int b) throws IOException {
			// A full buffer becomes one packet immediately; smaller remainders wait for flush.
			buf[pos++] = (byte) b;
			if (pos == buf.length)
				writePacket();
		}

		/**
		 * Copies in pieces that fit the buffer, emitting a packet each time it fills; with an
		 * 8192-byte buffer and 5000 bytes pending, a 10000-byte write emits one packet after 3192
		 * bytes and leaves 6808 pending.
		 */
		public void write(byte[] data, int off, int len) throws IOException {
			while (len > 0) {
				int todo = Math.min(buf.length - pos, len);
				System.arraycopy(data, off, buf, pos, todo);
				pos += todo;
				off += todo;
				len -= todo;
				if (pos == buf.length)
					writePacket();
			}
		}

		public void flush() throws IOException {
			// Each flush ends a packet, so frequent flushes yield many small packets;
			// FilterOutputStream.close calls flush, so pending bytes are written on close too.
			if (pos != 0)
				writePacket();
			out.flush();
		}

		private void writePacket() throws IOException {
			if (pos < STORE_TRESHOLD) {
				short header = STORED;
				header |= pos;
				dos.writeShort(header);
				out.write(buf, 0, pos);
			} else {
				// Try compressing the data
				deflater.reset();
				// The deflater is reset and given the whole buffered chunk with finish, so each
				// packet is a complete deflate stream that the reader can inflate on its own.
				deflater.setInput(buf, 0, pos);
				deflater.finish();
				int off = 0;
				// Stops when compression completes or when the output fills destbuf; in the second
				// case off equals destbuf.length and the data is written stored below.
				while (!deflater.finished() && off < destbuf.length) {
					int wrote = deflater.deflate(destbuf, off, destbuf.length - off);
					assert wrote > 0;
					off += wrote;
				}
				// Compressed output is kept only if it finished in fewer than destbuf.length - 2
				// bytes; otherwise the original bytes are stored.
				if (off < destbuf.length - 2) {
					// We save more than two bytes, store the data packet
					short header = DEFLATED;
					header |= off;
					dos.writeShort(header);
					out.write(destbuf, 0, off);
				} else {
					// Not worth compressing!
					short header = STORED;
					header |= pos;
					dos.writeShort(header);
					out.write(buf, 0, pos);
				}
			}
			// Clears the buffer for the next packet in every branch.
			pos = 0;
		}
	}
	
	///////////////////////////////////////////////////////////////////////////
	// Auxilary Streams
	///////////////////////////////////////////////////////////////////////////
	/**
	 * Reads the packets written by CompressedOutputStream.
	 */
	public static class CompressedInputStream extends FilterInputStream {
		static final short DEFLATED = (short) 0x8000; // packed data
		static final short STORED = (short) 0x0000; // bare data

		/**
		 * Holds compressed bytes read from the underlying stream before they are handed to the
		 * inflater.
		 */
		final byte[] buf;
		final Inflater inflater;
		final DataInputStream din;
		/**
		 * deflated and pending describe the current packet: its kind and how many of its payload
		 * bytes are still unread from the underlying stream.
		 */
		boolean deflated = false;
		int pending = 0;

		public CompressedInputStream(InputStream in) {
			this(in, 8192);
		}

		public CompressedInputStream(InputStream in, int bufSize) {
			super(in);
			buf = new byte[bufSize];
			inflater = new Inflater(true);
			din = new DataInputStream(in);
		}

		public int read() throws IOException {
			// FilterInputStream.read(byte[]) calls the three-argument read below, so the single
			// byte goes through the packet logic; the mask turns the signed byte into 0-255.
			byte[] tmp = new byte[1];
			int read = read(tmp);
			if (read < 0)
				return -1;
			return tmp[0] & 0xff;
		}

		public int read(byte[] dest, int off, int len) throws IOException {
			// Loops until it can return data or end of stream. For a deflated packet it inflates
			// what the inflater holds, refills it from the packet's pending bytes when it needs
			// input, and opens the next packet when both are used up; for a stored packet it
			// copies up to pending bytes straight from the underlying stream.
			while (true) {
				if (deflated) {
					try {
						int inflated = inflater.inflate(dest, off, len);
						if (inflated > 0)
							return inflated;
					} catch (DataFormatException e) {
						throw new IOException(e.toString());
					}
					// Nothing inflated: more input or a new packet is needed
					if (pending == 0 || inflater.finished()) {
						// The deflate stream ended while payload bytes of its packet were still
						// unread, so the packet length and its content disagree.
						if (pending > 0) {
							throw new IOException("Premature end of compressed data block");
						}
						if (!newPacket()) {
							return -1;
						}
						if (!deflated) {
							// We have a bare block now
							continue;
						}
					}

					if (inflater.needsInput()) {
						// Reads at most the rest of the packet, so the next header is never
						// consumed as compressed data.
						int todo = Math.min(buf.length, pending);
						int read = in.read(buf, 0, todo);
						if (read < 0)
							throw new EOFException("Unexpected EOF");
						pending -= read;
						inflater.setInput(buf, 0, read);
						// next time we'll do inflate
						continue;
					}
					// Should never happen!
					throw new RuntimeException();
				}
				// Bare data: start a new packet only if the current one is used up
				if (pending != 0)
					break;
				// Only reached when the stored packet is used up; a new stored packet breaks out
				// to the copy below, while a deflated one loops back to the inflating branch.
				if (!newPacket()) {
					return -1;
				}
				if (!deflated)
					break;
			}

			int todo = Math.min(pending, len);
			// Reads at most the packet's remaining payload so a stored packet never runs into the
			// next header; the read may return fewer bytes than asked.
			int read = in.read(dest, off, todo);
			if (read < 0)
				throw new EOFException("Unexpected EOF");
			pending -= read;
			return read;
		}

		private boolean newPacket() throws IOException {
			short header;
			try {
				header = din.readShort();
				// Comparing the bits above the low 15 with DEFLATED works because both sides are
				// sign-extended shorts, so a set top bit matches and a clear one gives 0.
				deflated = (header & ~0x7fff) == DEFLATED;
			} catch (EOFException e) {
				// End of stream exactly at a packet boundary is the normal end and is reported as
				// no new packet.
				return false;
			}
			pending = header & 0x7fff;
			if (pending <= 0)
				throw new IOException("Bogus packet length");
			if (deflated) {
				// Each deflated packet is a separate deflate stream, so the inflater starts fresh.
				inflater.reset();
			}
			return true;
		}
	}
	
	///////////////////////////////////////////////////////////////////////////
	// Auxilary Modules
	///////////////////////////////////////////////////////////////////////////
	public static class WrapException extends RuntimeException {
		private static final long serialVersionUID = 1L;

		public WrapException(Throwable cause) {
			super(cause);
		}
	}
	
	public static class DuplicateElementException extends RuntimeException implements Serializable {
		private final static long serialVersionUID = 1L;

		public DuplicateElementException() {
			super();
		}
		
		public DuplicateElementException(java.lang.String msg) {
			super(msg);
		}
	}
	
	public static class AuthenticationException extends Exception {
		private static final long serialVersionUID = 1L;
		
		public AuthenticationException() {
			super();
		}
		
		public AuthenticationException(java.lang.String msg) {
			super(msg);
		}
	}
	
	public static class DuplicateUserException extends Exception {
		private static final long serialVersionUID = 1L;
		
		public DuplicateUserException() {
			super();
		}
		
		public DuplicateUserException(java.lang.String msg) {
			super(msg);
		}
	}
	
	public static class IpBannedException extends Exception {
		private static final long serialVersionUID = 1L;
		
		public IpBannedException() {
			super();
		}
		
		public IpBannedException(java.lang.String msg) {
			super(msg);
		}
	}
	
	public static class NoSolutionException extends RuntimeException {
		private final static long serialVersionUID = 1L;

		public NoSolutionException() {
			super();
		}
		
		public NoSolutionException(java.lang.String msg) {
			super(msg);
		}
	}
	
	public static class NoSuchUserException extends RuntimeException {
		private final static long serialVersionUID = 1L;

		public final java.lang.String userName;
		
		public NoSuchUserException(java.lang.String userName) {
			super("user: " + userName);
			this.userName = userName;
		}
	}
	
	public static class AlreadySeizedException extends RuntimeException {
		private final static long serialVersionUID = 1L;

		public AlreadySeizedException(java.lang.String msg) {
			super(msg);
		}
	}
	
	public static class NotSeizedException extends RuntimeException {
		private final static long serialVersionUID = 1L;

		public NotSeizedException(java.lang.String msg) {
			super(msg);
		}
	}
	
	public static class NoEnoughWealthException extends Exception {
		private final static long serialVersionUID = 1L;

		/**
		 * The amounts are kept as fields as well as in the message text.
		 */
		public final long required;
		public final long current;
		
		public NoEnoughWealthException(long required, long current) {
			super("required: " + required + ", current: " + current);
			this.required = required;
			this.current = current;
		}
	}

	///////////////////////////////////////////////////////////////////////////
	// Date and Time routines
	///////////////////////////////////////////////////////////////////////////
	public static class Date {
		//these guys below are thread unsave, that's the reason why we are doing synchronize in the clients end.
		private final static transient SimpleDateFormat OUT_DATE_FORMAT_FINE 	= new SimpleDateFormat("dd-MMM-yy HH:mm:ss.SSS");
		/**
		 * Output patterns give a two-digit day, abbreviated month name and two-digit year, plus
		 * minutes or milliseconds in the long and fine forms; month names follow the default
		 * locale.
		 */
		private final static transient SimpleDateFormat OUT_DATE_FORMAT_LONG 	= new SimpleDateFormat("dd-MMM-yy HH:mm");
		private final static transient SimpleDateFormat OUT_DATE_FORMAT_SHORT 	= new SimpleDateFormat("dd-MMM-yy");
		
		/**
		 * Input patterns use numeric months; the long form takes a four-digit year with hours and
		 * minutes, the short form a two-digit year.
		 */
		private final static transient SimpleDateFormat IN_DATE_FORMAT_LONG 	= new SimpleDateFormat("dd-MM-yyyy HH:mm");
		private final static transient SimpleDateFormat IN_DATE_FORMAT_SHORT	= new SimpleDateFormat("dd-MM-yy");
	
		public final static java.lang.String formatLong(long date) {
			return formatLong(new java.util.Date(date));
		}
		
		public final static java.lang.String formatLong(java.util.Date date) {
			// Each format instance is locked on itself, so concurrent callers of the same pattern
			// wait for each other while different patterns can run in parallel.
			synchronized(OUT_DATE_FORMAT_LONG) {
				return OUT_DATE_FORMAT_LONG.format(date);
			}
		}
		
		public final static java.lang.String formatFine(java.util.Date date) {
			synchronized(OUT_DATE_FORMAT_FINE) {
				return OUT_DATE_FORMAT_FINE.format(date);
			}
		}
		
		public final static java.lang.String formatFine(long time) {
			return formatFine(new java.util.Date(time));
		}
		
		public final static java.lang.String formatShort(long date) {
			return formatShort(new java.util.Date(date));
		}
		
		public final static java.lang.String formatShort(java.util.Date date) {
			synchronized(OUT_DATE_FORMAT_SHORT) {
				return OUT_DATE_FORMAT_SHORT.format(date);
			}
		}
		
		public final static java.util.Date getDateLong(java.lang.String dateStr) throws Exception {
			synchronized(IN_DATE_FORMAT_LONG) {
				return IN_DATE_FORMAT_LONG.parse(dateStr);
			}
		}
		
		public final static java.util.Date getDateShort(java.lang.String dateStr) throws Exception {
			synchronized(IN_DATE_FORMAT_SHORT) {
				return IN_DATE_FORMAT_SHORT.parse(dateStr);
			}
		}
		
		public final static java.util.Date getDate(java.lang.String dateStr) throws Exception {
			// Tries the long pattern first; when that parse fails, for example because the time
			// part is missing, the short pattern is tried and its failure is the one thrown.
			try {
				return getDateLong(dateStr);
			} catch (Exception failure) {
				// try out the short format
				return getDateShort(dateStr);
			}	
		}
	}
}
