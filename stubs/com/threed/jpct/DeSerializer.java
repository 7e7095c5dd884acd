// Stand-in for the jPCT 3D engine (not the real engine): written from the project's callers only.
package com.threed.jpct;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;

/**
 * Saves and loads an object with its mesh and animation, by plain Java serialization.
 */
public class DeSerializer {

	public DeSerializer() {
	}

	public Object3D deserialize(InputStream stream) {
		try {
			return (Object3D) new ObjectInputStream(stream).readObject();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Writes the object; the stream is flushed, not closed. */
	public void serialize(Object3D object, OutputStream stream, boolean reorder) {
		try {
			ObjectOutputStream out = new ObjectOutputStream(stream);
			out.writeObject(object);
			out.flush();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
