/*
 * Message with no payload beyond its HEART_BEAT type.
 */
package raft.karga.net;

import java.io.Serializable;

public class HeartBeat extends Message implements Serializable {

  private static final long serialVersionUID = 1L;
  public HeartBeat() {
    super(Type.HEART_BEAT);
  }
  @Override
  public String toString() {
    return "HeartBeat";
  }
}
