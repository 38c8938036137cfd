/*
 * Stand-in for the JSR-120 (Wireless Messaging API) interface javax.wireless.messaging.TextMessage,
 * which no package registry serves. Only what the game and the SMS centre stand-in call.
 */
package javax.wireless.messaging;

public interface TextMessage extends Message {
    String getPayloadText();

    void setPayloadText(String data);
}
