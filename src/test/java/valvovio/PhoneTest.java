package valvovio;

import org.junit.After;
import org.microemu.MIDletBridge;
import org.microemu.cldc.sms.Connection;

/** Base of the tests: the phone a test plays on, ended after the test, and the SMS centre unpaid again. */
public abstract class PhoneTest {
    protected Phone phone;

    @After
    public void endPhone() {
        // Reset first, so a test that fails while paid leaves the next one unpaid.
        Connection.setPaid(false);
        // Only a phone whose MIDlet is still current is stopped.
        if (phone != null && MIDletBridge.getCurrentMIDlet() == phone.midlet()) {
            phone.stop();
        }
    }

    /** Whether the purchase of that item is recorded (GameScreen2's flags). */
    protected boolean flag(int item) {
        return ((Boolean) phone.call("GameScreen2", "isFlagSet", Integer.valueOf(item))).booleanValue();
    }
}
