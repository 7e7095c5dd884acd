/*
 * Checks that the client's message reader refuses a serialized class outside the protocol. The
 * test hands one length-prefixed frame over a loopback socket pair, runs the reader until it ends,
 * then checks that the class's own readObject hook never ran.
 */
package raft.karga.client;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.jupiter.api.Test;

/**
 * The message reader, fed frames by a server on this machine.
 */
class ConnectorTest {
	
	/**
	 * A frame holding a class outside the protocol ends the reader before that class reads itself.
	 */
	@Test
	void readerRefusesClassesOutsideTheProtocol() throws Exception {
		final InetAddress local = InetAddress.getLoopbackAddress();
		// Port 0 lets the system pick a free port, and a backlog of 1 is enough for the single
		// client socket.
		try (ServerSocket server = new ServerSocket(0, 1, local);
				Socket client = new Socket(local, server.getLocalPort());
				Socket peer = server.accept()) {
			final ByteArrayOutputStream block = new ByteArrayOutputStream();
			try (ObjectOutputStream oout = new ObjectOutputStream(block)) {
				oout.writeObject(new Foreign());
			}
			final DataOutputStream out = new DataOutputStream(peer.getOutputStream());
			// The frame is the serialized bytes' count as a four-byte int, followed by those
			// bytes.
			out.writeInt(block.size());
			block.writeTo(out);
			out.flush();
			// run() is called on the test thread, so it has ended before the assertion; the
			// PostMan drops every runnable it is given.
			new Connector(new PostMan(runnable -> {}), "localhost").new MessageReader(client).run();
		}
		assertFalse(Foreign.read);
	}
	
	static class Foreign implements Serializable {
		private static final long serialVersionUID = 1;
		static boolean read = false;
		
		/**
		 * Sets the flag only if deserialization reaches this class.
		 */
		private void readObject(ObjectInputStream in) {
			read = true;
		}
	}
}
