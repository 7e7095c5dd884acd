/*
 * A system text message with a default text and optional translations keyed by language code.
 */
package raft.karga.net;

import java.io.Serializable;
import java.util.Locale;
import java.util.Map;

import raft.karga.core.Util;

public class SystemMessage extends Message implements Serializable {
  private static final long serialVersionUID = 1;
  private final String message;
  private final Map<String, String> messages = new Util.SafeMap<>();

  public SystemMessage(String message) {
    this(message, null);
  }

  public SystemMessage(String message, Map<String, String> messages) {
    super(Message.Type.SYSTEM_MESSAGE);
    this.message = message;
    // A null map leaves only the default text.
    if (messages != null)
      this.messages.putAll(messages);
  }

  public String getMessage(Locale locale) {
    // Looks up by language only: a Locale for fr_CA uses key "fr", and a missing key falls back to
    // message.
    return messages.containsKey(locale.getLanguage()) ? messages.get(locale.getLanguage()) : message;
  }

  @Override
  public String toString() {
    return "SystemMessage: '" + message + "'";
  }
}
