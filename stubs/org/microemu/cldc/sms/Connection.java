/*
 * Stand-in for the phone's SMS centre, through which the game's purchases are paid (no real
 * operator or JSR-120 implementation can be had here). MicroEmulator's Connector opens
 * "sms://<number>" through this class. It answers UNPAID: every send fails with an IOException,
 * unless a test's own call has set it to paid with setPaid(true). Nothing else sets it.
 * Messages it accepted are kept as "number text" lines for the tests to read.
 */
package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection {
    private static boolean paid = false;
    private static final Vector delivered = new Vector();

    public static void setPaid(boolean value) {
        paid = value;
    }

    public static Vector delivered() {
        return delivered;
    }

    public javax.microedition.io.Connection open(String name) throws IOException {
        return new Sender(name.substring(name.indexOf("://") + 3));
    }

    private static class Sender implements MessageConnection {
        private final String number;

        Sender(String number) {
            this.number = number;
        }

        public Message newMessage(String type) {
            if (!TEXT_MESSAGE.equals(type)) {
                throw new IllegalArgumentException(type);
            }
            return new Text();
        }

        public void send(Message msg) throws IOException {
            if (!paid) {
                throw new IOException("message not delivered: " + number);
            }
            delivered.addElement(number + " " + ((TextMessage) msg).getPayloadText());
        }

        public void close() {
        }
    }

    private static class Text implements TextMessage {
        private String text;

        public String getPayloadText() {
            return text;
        }

        public void setPayloadText(String data) {
            text = data;
        }
    }
}
