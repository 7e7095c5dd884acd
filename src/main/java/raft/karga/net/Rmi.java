/*
 * Plugs compression into Java RMI: the client factory opens RmiSocket connections and the server
 * factory opens RmiServerSocket listeners whose accept also returns RmiSocket, so both ends read
 * and write through Util's compressed streams. Server sockets are kept in a static map by port so
 * closeServerSocket can later close one.
 */
package raft.karga.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.server.RMIClientSocketFactory;
import java.rmi.server.RMIServerSocketFactory;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import raft.karga.core.Logger;
import raft.karga.core.Util;

public class Rmi {
  private static final Logger logger = Logger.getLogger();

  public static class ClientSocketFactory implements RMIClientSocketFactory, Serializable {
    private static final long serialVersionUID = 1;

    @Override
    public Socket createSocket(String host, int port) throws IOException {
      logger.fine("create rmi socket {0}:{1}", host, port);
      return new RmiSocket(host, port);
    }

    @Override
    public int hashCode() {
      // RMI compares socket factories, so hashing and equality by class make every instance of
      // this factory interchangeable.
      return getClass().getName().hashCode();
    }

    @Override
    public boolean equals(Object obj) {
      return getClass() == obj.getClass(); // class match
    }
  }

  public static class ServerSocketFactory implements RMIServerSocketFactory {
    /**
     * Static and shared by every instance; creating a second socket on the same port replaces the
     * earlier map entry.
     */
    private static final Map<Integer, ServerSocket> serverSockets =
        Collections.synchronizedMap(new HashMap<>());

    @Override
    public synchronized ServerSocket createServerSocket(int port) throws IOException {
      ServerSocket serverSocket = new RmiServerSocket(port);
      serverSockets.put(port, serverSocket);
      logger.info("create rmi server socket {0}, address: {1}", port,
          serverSocket.getInetAddress());
      return serverSocket;
    }

    @Override
    public int hashCode() {
      return getClass().getName().hashCode();
    }

    @Override
    public boolean equals(Object obj) {
      return getClass() == obj.getClass(); // class match
    }

    public static void closeServerSocket(int port) throws IOException {
      // Removes before closing; an unknown port does nothing.
      ServerSocket serverSocket = serverSockets.remove(port);
      if (serverSocket != null)
        serverSocket.close();
    }
  }

  private static class RmiSocket extends Socket {
    RmiSocket() throws IOException {
    }

    RmiSocket(String host, int port) throws IOException {
      super(host, port);
    }

    private InputStream in = null;
    private OutputStream out = null;

    @Override
    public synchronized InputStream getInputStream() throws IOException {
      // Built once and reused under the lock; a fresh wrapper per call would start a separate
      // compressed stream over the same socket.
      if (in == null)
        in = new Util.CompressedInputStream(super.getInputStream());
      return in;
    }

    @Override
    public synchronized OutputStream getOutputStream() throws IOException {
      if (out == null)
        out = new Util.CompressedOutputStream(super.getOutputStream());
      return out;
    }
  }

  private static class RmiServerSocket extends ServerSocket {
    private RmiServerSocket(int port) throws IOException {
      super(port);
    }

    @Override
    public Socket accept() throws IOException {
      // implAccept connects this unconnected RmiSocket, so accepted connections also get
      // compressed streams.
      Socket s = new RmiSocket();
      implAccept(s);
      return s;
    }

  }
}
