/*
 * Part of the game server stand-in (not the game's server): the network side, an RMI registry with
 * the Server and a TCP message channel framed like the client's Connector (4-byte big-endian
 * length, then one fresh ObjectOutputStream holding one Message).
 */
package raft.karga.server;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.StreamCorruptedException;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import raft.karga.core.Logger;
import raft.karga.net.InitConn;
import raft.karga.net.Message;
import raft.karga.net.Rmi;
import raft.karga.net.Server;

public class Connector {
	private final Logger logger = Logger.getLogger();
	private final Karga karga;
	private Registry registry;
	private ServerSocket serverSocket;

	Connector(Karga karga) {
		this.karga = karga;
	}

	/**
	 * Creates the registry on 9998 with the Server bound, opens the message channel on 9999 and
	 * returns at once; a thread accepts the clients' sockets.
	 */
	public void start() throws Exception {
		registry = LocateRegistry.createRegistry(Karga.RMI_PORT, new Rmi.ClientSocketFactory(),
				new Rmi.ServerSocketFactory());
		registry.rebind(Server.NAME, Karga.export(karga));
		serverSocket = new ServerSocket(Karga.TCP_PORT);
		new Thread(new Runnable() {
			public void run() {
				try {
					while (true) {
						final Link link = new Link(serverSocket.accept());
						new Thread(link, "karga server link").start();
					}
				} catch (IOException e) {
					logger.warning("server stopped accepting: {0}", e);
				}
			}
		}, "karga server connector").start();
		logger.info("server started, rmi port {0}, tcp port {1}", Karga.RMI_PORT, Karga.TCP_PORT);
	}

	/** One message as it goes on the wire: its length, then its serialized bytes. */
	static byte[] frame(Message message) {
		try {
			final ByteArrayOutputStream bytes = new ByteArrayOutputStream(4096);
			final ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(message);
			out.flush();
			final ByteArrayOutputStream frame = new ByteArrayOutputStream(bytes.size() + 4);
			new DataOutputStream(frame).writeInt(bytes.size());
			bytes.writeTo(frame);
			return frame.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException("cannot serialize " + message, e);
		}
	}

	/**
	 * One client's socket. The first message is InitConn, which binds the socket to that user's
	 * session; the end of the stream logs the user out. Writes run in order on their own thread.
	 */
	class Link implements Runnable {
		private final Socket socket;
		private final OutputStream out;
		private final ExecutorService writer = Executors.newSingleThreadExecutor();

		Link(Socket socket) throws IOException {
			this.socket = socket;
			this.out = socket.getOutputStream();
		}

		public void run() {
			UserSession session = null;
			try {
				final DataInputStream in = new DataInputStream(socket.getInputStream());
				final InitConn initConn = (InitConn) read(in);
				synchronized (karga) {
					session = karga.session(initConn.userName);
					session.attach(this);
				}
				while (true) {
					final Message message = read(in);
					synchronized (karga) {
						try {
							session.received(message);
						} catch (RuntimeException e) {
							logger.warning("couldnt handle {0}: {1}", message, e);
						}
					}
				}
			} catch (Exception e) {
				logger.info("link closed: {0}", e);
			}
			synchronized (karga) {
				if (session != null)
					session.linkClosed(this);
			}
			close();
		}

		private Message read(DataInputStream in) throws IOException, ClassNotFoundException {
			final int size = in.readInt();
			if (size <= 0)
				throw new StreamCorruptedException("block size: " + size);
			final byte[] block = new byte[size];
			in.readFully(block);
			return (Message) new ObjectInputStream(new ByteArrayInputStream(block)).readObject();
		}

		synchronized void write(final byte[] frame) {
			if (writer.isShutdown())
				return;
			writer.execute(new Runnable() {
				public void run() {
					try {
						out.write(frame);
						out.flush();
					} catch (IOException e) {
						logger.info("couldnt write: {0}", e);
						closeSocket();
					}
				}
			});
		}

		/** Closes the socket once the messages given before are written. */
		synchronized void close() {
			if (writer.isShutdown())
				return;
			writer.execute(new Runnable() {
				public void run() {
					closeSocket();
				}
			});
			writer.shutdown();
		}

		private void closeSocket() {
			try {
				socket.close();
			} catch (IOException e) {
				// closed
			}
		}
	}
}
