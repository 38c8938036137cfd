/*
 * Sends a game payment as an SMS text and keeps a small record-store flag that tracks progress
 * through a two-message payment. The constructor loads the SMS number, message prefix and an
 * identifier string from a bundled data resource, keeping the built-in defaults when that resource
 * is absent. payWithFallback drives the sequence through payByCode and sendPayRequest, using
 * loadPayRecord and savePayRecord to remember, across runs, whether a second message is still
 * owed.
 */
package valvovio;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class PayManager {
	/**
	 * Default SMS payload prefix and destination number; readConfig replaces both when the
	 * resource reads far enough.
	 */
	private static String configVersion = "J 236";
	private static int configCode = 106610985;
	private int primaryCode;
	private int secondaryCode;
	private String deviceId;
	private String profile;
	private static String gameName;

	static {
		String cancelGuide[] = { "\u539F\u56E0\u53EF\u80FD\u5982\u4E0B:", "\u5E76\u975E\u4E2D\u56FD\u79FB\u52A8\u7528\u6237",
		                         "\u7535\u8BDD\u5361\u5DF2\u7ECF\u8FC7\u671F", "\u4F59\u989D\u4E0D\u8DB3", "\u4FE1\u53F7\u4E0D\u8DB3", "\u5176\u5B83" };
		gameName = "\u6E38\u620F\u540D";
		(new StringBuffer()).append("\u5982\u679C\u6309\u652F\u4ED8\u540E,\u76F4\u63A5\u8F6C\u5230\u7528\u6237\u53D6\u6D88\u9875\u9762,\u8BF7\u6309\u4E0B\u9762\u6B65\u9AA4\u8BBE\u7F6E:")
		                    .append("^\u5B8C\u5168\u9000\u51FA\u6E38\u620F,\u7136\u540E\u6E38\u620F->")
		                    .append(gameName)
		                    .append("->\u53F3\u8F6F\u952E\u66F4\u591A->\u6743\u9650->\u4FE1\u606F\u529F\u80FD->\u9009\u62E9'\u6BCF\u6B21\u8BE2\u95EE',")
		                    .append("\u518D\u91CD\u65B0\u6253\u5F00'")
		                    .append(gameName)
		                    .append("'\u5C31\u53EF\u4EE5\u4ED8\u8D39,\u5E76\u8FDB\u884C\u6E38\u620F.")
		                    .append("^\u672C\u6E38\u620F\u6536\u8D39\u6682\u65F6\u4E0D\u652F\u6301\u7D22\u7231K700C,K300C,\u8BFA\u57FA\u4E9A\u7684QD\u548C7650").toString();
	}

	/**
	 * 101 and 102 are the values payWithFallback stores in the record store.
	 */
	public PayManager() {
		primaryCode = 101;
		secondaryCode = 102;
		deviceId = null;
		profile = null;
		String s;
		// A null result covers both a missing resource and a read that failed on the first three
		// ints.
		if ((s = readConfig()) != null) {
			profile = s;
		} else {
			deviceId = "NOFILE";
			profile = "NOFILE";
		}
	}

	/**
	 * Reads, in order, three ints, a UTF string and an int. For example, ints 7, 3 and 9 give
	 * "G7W3PS9". An IOException partway keeps whatever fields were already read.
	 */
	private String readConfig() {
		String result = null;
		InputStream in = GameScreen.openResource(getClass(), "/res/w.w");
		DataInputStream stream = new DataInputStream(in);
		if (in != null) {
			try {
				deviceId = String.valueOf(stream.readInt());
				result = (new StringBuffer()).append("G").append(deviceId).append("W").append(stream.readInt()).append("PS").append(stream.readInt()).toString();
				configVersion = stream.readUTF();
				configCode = stream.readInt();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	/**
	 * Returns 0 when sent, 1 when a SecurityException occurs and 2 on any other failure.
	 */
	public final byte payByCode(byte b) {
		return sendPayRequest(configCode, configVersion, String.valueOf(b));
	}

	/**
	 * Sends a first message, and a second one unless the stored flag is 101. A non-zero code is
	 * returned at once. Trace with no record: the flag becomes 101, the second send succeeds, the
	 * flag becomes 102 and 0 is returned. If that second send fails, 101 stays, so the next call
	 * sends once and then stores 102.
	 */
	public final byte payWithFallback(byte b) {
		byte byte2;
		if ((byte2 = payByCode(b)) != 0) {
			return byte2;
		}
		if (byte2 == 0) {
			if (loadPayRecord() != 101) {
				savePayRecord(primaryCode);
				byte2 = payByCode(b);
			}
		}
		if (byte2 != 0) {
			return byte2;
		}
		if (byte2 == 0) {
			savePayRecord(secondaryCode);
		}
		return 0;
	}

	private byte sendPayRequest(int configCode, String ver, String b) {
		byte result = 0;
		MessageConnection conn = null;
		try {
			conn = (MessageConnection) Connector.open((new StringBuffer()).append("sms://").append(configCode).toString());
			TextMessage message = (TextMessage) conn.newMessage(MessageConnection.TEXT_MESSAGE);
			message.setPayloadText((new StringBuffer()).append(ver).append(" ").append(b).toString());
			conn.send(message);
		} catch (SecurityException e) {
			result = 1;
		} catch (Exception e) {
			System.out.println((new StringBuffer()).append("sms ").append(e).toString());
			result = 2;
		} finally {
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Returns the first int of record 1, or -1 when the store is empty or an error occurs.
	 */
	private static int loadPayRecord() {
		int recode = -1;
		try {
			RecordStore rs;
			if ((rs = RecordStore
			     .openRecordStore("payRecode", true)).getNumRecords() > 0) {
				byte[] data = rs.getRecord(1);
				ByteArrayInputStream bstream = new ByteArrayInputStream(
				    data);
				DataInputStream dstream;
				recode = (dstream = new DataInputStream(bstream)).readInt();
				dstream.close();
				bstream.close();
			}
			if (rs != null) {
				rs.closeRecordStore();
			}
		} catch (RecordStoreNotOpenException e) {
			e.printStackTrace();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return recode;
	}

	/**
	 * Overwrites record 1 when the store already has records. Otherwise it adds the first record,
	 * which the record store numbers 1, so loadPayRecord can read it back.
	 */
	private static void savePayRecord(int i) {
		System.out.println((new StringBuffer()).append("RMS  ").append(i).toString());
		ByteArrayOutputStream bstream = new ByteArrayOutputStream();
		DataOutputStream dstream = new DataOutputStream(bstream);
		try {
			dstream.writeInt(i);
			dstream.flush();
			byte[] data = bstream.toByteArray();
			RecordStore rs;
			if ((rs = RecordStore
			     .openRecordStore("payRecode", true)).getNumRecords() > 0) {
				rs.setRecord(1, data, 0, data.length);
			} else {
				rs.addRecord(data, 0, data.length);
			}
			bstream.close();
			dstream.close();
			rs.closeRecordStore();
		} catch (RecordStoreNotOpenException recordstorenotopenexception) {
			recordstorenotopenexception.printStackTrace();
		} catch (InvalidRecordIDException invalidrecordidexception) {
			invalidrecordidexception.printStackTrace();
		} catch (RecordStoreException recordstoreexception) {
			recordstoreexception.printStackTrace();
		} catch (IOException ioexception) {
			ioexception.printStackTrace();
		}
	}
}
