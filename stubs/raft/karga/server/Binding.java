/*
 * Part of the game server stand-in (not the game's server): fills the project's classes that were
 * made to be filled by a JiBX binding (private constructor, final fields, tmp lists), the way such a
 * binding does: fields set, then jibxPostSet called.
 */
package raft.karga.server;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class Binding {
	/** A new instance made through the class's no-argument constructor, private or not. */
	public static <T> T create(Class<T> type) {
		try {
			final Constructor<T> constructor = type.getDeclaredConstructor();
			constructor.setAccessible(true);
			return constructor.newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("cannot create " + type.getName(), e);
		}
	}

	/** Sets the named field, declared in the object's class or a superclass, final or not. */
	public static <T> T set(T object, String fieldName, Object value) {
		for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
			try {
				final Field field = c.getDeclaredField(fieldName);
				field.setAccessible(true);
				field.set(object, value);
				return object;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (IllegalAccessException e) {
				throw new IllegalStateException("cannot set " + fieldName, e);
			}
		}
		throw new IllegalArgumentException("no field " + fieldName + " in " + object.getClass().getName());
	}

	/** Calls the object's jibxPostSet, private or not, as the binding does after filling it. */
	public static <T> T postSet(T object) {
		try {
			final Method method = object.getClass().getDeclaredMethod("jibxPostSet");
			method.setAccessible(true);
			method.invoke(object);
			return object;
		} catch (java.lang.reflect.InvocationTargetException e) {
			final Throwable cause = e.getCause();
			throw cause instanceof RuntimeException ? (RuntimeException) cause : new IllegalStateException(cause);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("cannot call jibxPostSet of " + object.getClass().getName(), e);
		}
	}
}
