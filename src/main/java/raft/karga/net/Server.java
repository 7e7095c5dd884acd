/*
 * Remote login interface, with a registry name constant, for users and guests.
 */
package raft.karga.net;

import java.rmi.Remote;

import raft.karga.core.User;

public interface Server extends Remote {
  public static final String NAME = "raft/karga/Server";

  Login userLogin(String userName, String password) throws Exception;

  Login guestLogin(String name, User.Sex sex) throws Exception;
}
