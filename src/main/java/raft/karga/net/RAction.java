/*
 * RMI interface to act, quit, or join or watch by watcher name.
 */
package raft.karga.net;

import java.rmi.Remote;

public interface RAction extends Remote {
  void act() throws Exception;

  void quit() throws Exception;

  RAction join(String watcherName) throws Exception;

  void watch(String watcherName) throws Exception;
}
