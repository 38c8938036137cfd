/*
 * Stand-in for the JSR-120 (Wireless Messaging API) interface javax.wireless.messaging.Message,
 * which no package registry serves. Only what the game calls.
 */
package javax.wireless.messaging;

public interface Message {
}
