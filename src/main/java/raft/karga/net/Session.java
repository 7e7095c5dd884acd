/*
 * Remote operations a client calls on its session after login: entering a region, changing node
 * and teleporting, which return the Move messages, starting, stopping and suggesting actions,
 * setting look variations, seizing and releasing points, friendship requests and kicking out a
 * user. Every method is declared to throw Exception, as is usual for RMI calls.
 */
package raft.karga.net;

import java.rmi.Remote;
import java.util.Collection;
import java.util.Set;

import raft.karga.core.Info3D;
import raft.karga.core.Util3D;

public interface Session extends Remote {
  void release() throws Exception;

  Move.UserEntered enterRegion(String regionName) throws Exception;

  Move.UserChangedNode changeNode(String entryName, String exitName, String portalName,
      Util3D.Position userPosition) throws Exception;

  /**
   * Takes the same arguments as changeNode but returns UserTeleported, whose users field is null
   * when the target node equals the origin.
   */
  Move.UserTeleported teleport(String entryName, String exitName, String portalName,
      Util3D.Position userPosition) throws Exception;

  Act.UserStartedAction startAction(String toolName) throws Exception;

  Act.UserStopped stopAction(String toolName) throws Exception;

  Act.Suggest suggestAction(String frontToolName, Collection<String> userNames) throws Exception;

  Act.Suggest inviteToPrivateRoom(String doorName, Collection<String> userNames) throws Exception;

  Look.SetVariationsResult setVariations(Set<Info3D.Variation> variations, long image3dTimeStamp,
      Set<String> userNames) throws Exception;

  void seizePoint(String portalName) throws Exception;

  void releasePoint(String portalName) throws Exception;

  void suggestToBeFriend(String friendName) throws Exception;

  void acceptFriendshipRequest(String fromUserName) throws Exception;

  void rejectFriendshipRequest(String fromUserName) throws Exception;

  void beUnFriend(String friendName) throws Exception;

  void kickOutUser(String userName) throws Exception;
}
