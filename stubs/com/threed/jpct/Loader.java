// Stand-in for the jPCT 3D engine (not the real engine): written from the project's callers only.
package com.threed.jpct;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * Model loading. A .3ds stream gives one object for each of its named objects that has a
 * triangle mesh (vertex list 0x4110 and face list 0x4120 inside 0x4D4D / 0x3D3D / 0x4000 /
 * 0x4100), its vertices times scale. Any other stream, such as the blank placeholders the
 * project's models are for now (empty or a few bytes), gives one blank object.
 */
public class Loader {

	private static final int MAIN = 0x4D4D, EDITOR = 0x3D3D, OBJECT = 0x4000, TRIMESH = 0x4100,
			VERTICES = 0x4110, FACES = 0x4120;

	/** @return the objects of the stream, at least one */
	public static Object3D[] load3DS(InputStream stream, float scale) {
		if (stream == null) throw new IllegalArgumentException("no 3ds stream");
		List<Object3D> objects = new ArrayList<Object3D>();
		try {
			ByteBuffer data = ByteBuffer.wrap(stream.readAllBytes()).order(ByteOrder.LITTLE_ENDIAN);
			if (data.remaining() >= 6 && (data.getShort(0) & 0xffff) == MAIN) {
				readChunks(data, data.limit(), scale, objects);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (BufferUnderflowException | IndexOutOfBoundsException | IllegalArgumentException e) {
			// not a complete .3ds: a placeholder
			objects.clear();
		}
		if (objects.isEmpty()) objects.add(new Object3D(0));
		return objects.toArray(new Object3D[objects.size()]);
	}

	/** Reads the chunks from the buffer's position up to end, adding found meshes to objects. */
	private static void readChunks(ByteBuffer data, int end, float scale, List<Object3D> objects) {
		float[] vertices = null;
		while (data.position() + 6 <= end) {
			int start = data.position();
			int id = data.getShort() & 0xffff;
			int chunkEnd = start + data.getInt();
			if (chunkEnd <= start || chunkEnd > end) throw new IllegalArgumentException("bad chunk");
			switch (id) {
			case MAIN:
			case EDITOR:
			case TRIMESH:
				readChunks(data, chunkEnd, scale, objects);
				break;
			case OBJECT:
				while (data.get() != 0) {
					// skip the name
				}
				readChunks(data, chunkEnd, scale, objects);
				break;
			case VERTICES:
				vertices = new float[(data.getShort() & 0xffff) * 3];
				for (int i = 0; i < vertices.length; i++) {
					vertices[i] = data.getFloat() * scale;
				}
				break;
			case FACES:
				if (vertices == null) throw new IllegalArgumentException("faces before vertices");
				int count = data.getShort() & 0xffff;
				Mesh mesh = new Mesh(count);
				for (int i = 0; i < count; i++) {
					SimpleVector a = vertex(vertices, data.getShort() & 0xffff);
					SimpleVector b = vertex(vertices, data.getShort() & 0xffff);
					SimpleVector c = vertex(vertices, data.getShort() & 0xffff);
					data.getShort(); // flags
					mesh.addTriangle(a, b, c);
				}
				objects.add(new Object3D(mesh));
				break;
			default:
				break;
			}
			data.position(chunkEnd);
		}
	}

	private static SimpleVector vertex(float[] vertices, int index) {
		return new SimpleVector(vertices[index * 3], vertices[index * 3 + 1], vertices[index * 3 + 2]);
	}

	public static void setVertexOptimization(boolean optimize) {
	}
}
