/*
 * Stand-in for the JSR-120 (Wireless Messaging API) interface javax.wireless.messaging.MessageConnection,
 * which no package registry serves. Only what the game calls.
 */
package javax.wireless.messaging;

import java.io.IOException;

public interface MessageConnection extends javax.microedition.io.Connection {
    String TEXT_MESSAGE = "text";

    Message newMessage(String type);

    void send(Message msg) throws IOException;
}
