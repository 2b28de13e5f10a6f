/*
 * Checks how each setting function reaches the scanner. Setters are judged by the values
 * ScannerStandIn kept from ACTION_BAR_SCANCFG and ACTION_BARCODE_CFG broadcasts. Getters are
 * judged by a round trip through a backuprecovery get_param request, which ScannerStandIn answers
 * from those same values. A refusal is checked by its message against the app's string resources
 * and, for setters, by the application's broadcast count staying the same.
 */
package jp.co.galmemex.biz.util.poweruptool.newlandpoweruptool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import jp.co.galmemex.biz.util.poweruptool.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Barcode types, vibrator, buzzer, character set. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final ServiceClient client = new ServiceClient(MainService.class);

    @Test
    public void setBarcodeEnabledSendsEnableForEachAttributeName() {
        // One type number sets Enable under two attribute names: 16 sets both MSIPLSY and PLSY.
        client.call("setBarcodeEnabled", 16, true);

        assertEquals("1", client.scanner.barcodeSetting("MSIPLSY", "Enable"));
        assertEquals("1", client.scanner.barcodeSetting("PLSY", "Enable"));
        client.call("setBarcodeEnabled", 16, false);
        assertEquals("0", client.scanner.barcodeSetting("MSIPLSY", "Enable"));
        assertEquals("0", client.scanner.barcodeSetting("PLSY", "Enable"));
    }

    @Test
    public void setBarcodeEnabledRules() {
        // Type 13 sets Code32SpecEdit along with Enable on CODE39.
        client.call("setBarcodeEnabled", 13, true);
        assertEquals("1", client.scanner.barcodeSetting("CODE39", "Enable"));
        assertEquals("1", client.scanner.barcodeSetting("CODE39", "Code32SpecEdit"));

        client.call("setBarcodeEnabled", 21, true);
        assertEquals("1", client.scanner.barcodeSetting("COMPOSITE", "UpcEan"));
        // Leaving the flag off counts as false, so both Enable and UpcEan of COMPOSITE go to 0.
        client.call("setBarcodeEnabled", 21);
        assertEquals("0", client.scanner.barcodeSetting("COMPOSITE", "Enable"));
        assertEquals("0", client.scanner.barcodeSetting("COMPOSITE", "UpcEan"));

        // Type 6 is refused with ERR002 before anything is sent, as the broadcast count taken just
        // before shows.
        int sent = ServiceClient.broadcasts();
        assertEquals(client.service.getString(R.string.ERR002), client.refusal("setBarcodeEnabled", 6, true));
        assertEquals(sent, ServiceClient.broadcasts());
    }

    @Test
    public void vibratorReadsBackWhatWasSet() {
        // ScannerStandIn answers get_param by filling GOODREAD_INDICATOR.VIBRATE with the last
        // EXTRA_SCAN_NOTY_VIB it received, as text. "true" or "false" comes back only if the
        // setter and the query use those keys.
        client.call("setNotificationVibrator", true);
        assertEquals("true", client.call("getNotificationVibrator"));
        client.call("setNotificationVibrator", false);
        assertEquals("false", client.call("getNotificationVibrator"));
    }

    @Test
    public void aFailedReplyRefusesTheQueryWithErr001() {
        Application application = RuntimeEnvironment.getApplication();
        // The replacement receiver answers every backuprecovery broadcast with result false,
        // whatever the command, and the service must turn that into ERR001.
        application.unregisterReceiver(client.scanner);
        application.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                context.sendBroadcast(new Intent("com.nlscan.action.backuprecovery.result").putExtra("result", false));
            }
        }, new IntentFilter("com.nlscan.action.backuprecovery"));

        assertEquals(client.service.getString(R.string.ERR001), client.refusal("getNotificationVibrator"));
    }

    @Test
    public void buzzerReadsBackWhatWasSet() {
        // This is the same round trip, through GOODREAD_INDICATOR.SOUND and EXTRA_SCAN_NOTY_SND.
        client.call("setNotificationBuzzer", true);
        assertEquals("true", client.call("getNotificationBuzzer"));
        client.call("setNotificationBuzzer", false);
        assertEquals("false", client.call("getNotificationBuzzer"));
    }

    @Test
    public void setCharsetEncodingSendsTheIndexOfTheNormalisedName() {
        // "utf8" is expected to become index 1, with no SCAN_OTHER_ENCODE sent.
        client.call("setCharsetEncoding", "utf8");

        assertEquals(1, client.scanner.setting("SCAN_ENCODE"));
        assertNull(client.scanner.setting("SCAN_OTHER_ENCODE"));
    }

    @Test
    public void setCharsetEncodingRules() {
        // WINDOWS_1251 gives 6. shift-jis gives 5 and also sends the name Shift_JIS as
        // SCAN_OTHER_ENCODE.
        client.call("setCharsetEncoding", "WINDOWS_1251");
        assertEquals(6, client.scanner.setting("SCAN_ENCODE"));

        client.call("setCharsetEncoding", "shift-jis");
        assertEquals(5, client.scanner.setting("SCAN_ENCODE"));
        assertEquals("Shift_JIS", client.scanner.setting("SCAN_OTHER_ENCODE"));

        int sent = ServiceClient.broadcasts();
        // An unsupported name is refused with ERR003 before any broadcast is sent.
        assertEquals(client.service.getString(R.string.ERR003), client.refusal("setCharsetEncoding", "EUC-JP"));
        assertEquals(sent, ServiceClient.broadcasts());
    }
}
