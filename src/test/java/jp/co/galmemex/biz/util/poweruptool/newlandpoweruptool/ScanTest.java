/*
 * Drives scans through ServiceClient and ScannerStandIn. A barcode is queued with present, and the
 * scanner sends it when the service pulls the trigger, at once during a continuous scan, or on
 * pressTrigger. Reads that startScanBarcode answers come back in its reply as a JSON array; every
 * other read reaches client.reads as a ReadBarcode event. Broadcasts are delivered only when the
 * main looper idles, so each step that sends one is followed by idle.
 */
package jp.co.galmemex.biz.util.poweruptool.newlandpoweruptool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import jp.co.galmemex.biz.util.poweruptool.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Short scan, continuous scan, stop, reads from the terminal's trigger. */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {
    private static final byte[] JAN = "4901234567894".getBytes();

    private final ServiceClient client = new ServiceClient(MainService.class);

    /**
     * The expected rawdata uses Base64 with DEFAULT flags, so the service must encode with the
     * same flags for the text to match.
     */
    private static void assertRead(JSONObject read, int type, String data, byte[] bytes) throws Exception {
        assertEquals(type, read.getInt("type"));
        assertEquals(data, read.getString("data"));
        assertEquals(Base64.encodeToString(bytes, Base64.DEFAULT), read.getString("rawdata"));
    }

    /**
     * Joins the data of the event reads in arrival order; for example, reads A, A, B give "A A B".
     */
    private String texts() throws Exception {
        StringBuilder texts = new StringBuilder();
        for (JSONObject read : client.reads) {
            texts.append(read.getString("data")).append(' ');
        }
        return texts.toString().trim();
    }

    /**
     * Each barcode is presented with id 258 and idled at once. During a continuous scan each one
     * is delivered before the next is queued; outside one they wait in the queue.
     */
    private void present(String... texts) {
        for (String text : texts) {
            client.scanner.present(text, 258, text.getBytes());
            ServiceClient.idle();
        }
    }

    @Test
    public void shortScanAnswersTheReadAndGivesTheTriggerBack() throws Exception {
        client.scanner.present("4901234567894", 8, JAN);

        // The barcode is already queued, so the pull sends it. The read comes back in the reply
        // instead of as an event, which leaves client.reads empty.
        JSONArray answer = new JSONArray(client.call("startScanBarcode", 3000));

        assertEquals(1, answer.length());
        assertRead(answer.getJSONObject(0), 1, "4901234567894", JAN);
        assertEquals(3000L, client.scanner.setting("SCAN_TIMEOUT"));
        assertEquals(0, client.scanner.setting("EXTRA_TRIG_MODE"));
        assertTrue(client.reads.isEmpty());
        // Trigger mode is back to 0, so QR-1 waits until the terminal's own trigger sends it, and
        // that read becomes an event.
        present("QR-1");
        client.scanner.pressTrigger();
        ServiceClient.idle();
        assertEquals("QR-1", texts());
    }

    @Test
    public void shortScanRules() throws Exception {
        // Nothing is queued, so the pull gets a failed read and the reply is an empty array.
        assertEquals("[]", client.call("startScanBarcode", 1));
        assertEquals(1L, client.scanner.setting("SCAN_TIMEOUT"));
        // Each array is spread as the varargs, so {} sends no argument. A missing time, 0 and 9001
        // all reach the scanner as 9000, while 1 is kept.
        for (Object[] time : new Object[][] {{}, {0}, {9001}}) {
            client.call("startScanBarcode", time);
            assertEquals(9000L, client.scanner.setting("SCAN_TIMEOUT"));
        }

        client.scanner.present("unmapped", 1, JAN);
        // An id the service does not map gives type -1, while id 8 gives type 1 and id 258 gives
        // type 17.
        assertRead(new JSONArray(client.call("startScanBarcode")).getJSONObject(0), -1, "unmapped", JAN);
    }

    @Test
    public void continuousScanPostsEveryReadAsAnEvent() throws Exception {
        client.call("startScanBarcodeContinuous", 5);

        // An interval of 5 reaches the scanner as 500, and with it a repeated A is still posted.
        assertEquals(1, client.scanner.setting("EXTRA_TRIG_MODE"));
        assertEquals(500L, client.scanner.setting("NON_REPEAT_TIMEOUT"));
        present("A", "A", "B");
        assertEquals("A A B", texts());
        assertRead(client.reads.get(0), 17, "A", "A".getBytes());
    }

    @Test
    public void continuousScanWithIntervalZeroDropsRepeatsAndRefusesShortScans() throws Exception {
        client.call("startScanBarcodeContinuous");

        // With no argument the interval is 0. Only a read equal to the one just before it is
        // dropped, so the last A is posted.
        assertEquals(0L, client.scanner.setting("NON_REPEAT_TIMEOUT"));
        present("A", "A", "B", "A");
        assertEquals("A B A", texts());
        assertEquals(client.service.getString(R.string.ERR004), client.refusal("startScanBarcode", 100));
    }

    @Test
    public void stopEndsTheContinuousScanAndReadsGoBackToTheTrigger() throws Exception {
        client.call("startScanBarcodeContinuous", 0);
        present("A");

        // Stopping sends trigger mode 0 and STOP_SCAN, so ScannerStandIn keeps B queued until
        // pressTrigger.
        client.call("stopScanBarcode");

        assertEquals(0, client.scanner.setting("EXTRA_TRIG_MODE"));
        present("B");
        assertEquals("A", texts());
        client.scanner.pressTrigger();
        ServiceClient.idle();
        assertEquals("A B", texts());
    }

    @Test
    public void aTriggerReadBecomesAnEventAndAFailedOneIsDropped() throws Exception {
        client.scanner.present("4901234567894", 8, JAN);

        client.scanner.pressTrigger();
        ServiceClient.idle();
        // The queue is now empty, so this press sends a SCAN_STATE fail read, and the service must
        // not post it.
        client.scanner.pressTrigger();
        ServiceClient.idle();

        assertEquals(1, client.reads.size());
        assertRead(client.reads.get(0), 1, "4901234567894", JAN);
    }
}
