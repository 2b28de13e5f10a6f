/*
 * Binds each service variant through ServiceClient and checks what binding leaves behind: the
 * handshake reply, the settings that ScannerStandIn kept from the service's ACTION_BAR_SCANCFG
 * broadcasts, the replies to reboot and shutdown, and what unbinding removes. Each test builds its
 * own client, so the handshake has already run and its broadcasts have been delivered before any
 * assertion runs.
 */
package jp.co.galmemex.biz.util.poweruptool.newlandpoweruptool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.nlscan.standin.ScannerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/** Bind, handshake, power control, unbind. */
@RunWith(RobolectricTestRunner.class)
public class BindingTest {

    /**
     * Both variants must send these settings. ScannerStandIn.sendRead builds each read from the
     * last three and sends failed reads only when SEND_SCAN_FAIL_BROADCAST is 1. A read reaches
     * the service only if these keys match exactly, including the doubled underscore in the
     * barcode type key.
     */
    private static void assertScannerReady(ScannerStandIn scanner) {
        assertEquals(1, scanner.setting("EXTRA_SCAN_POWER"));
        assertEquals(3, scanner.setting("EXTRA_SCAN_MODE"));
        assertEquals(1, scanner.setting("SEND_SCAN_FAIL_BROADCAST"));
        assertEquals("nlscan.action.SCANNER_RESULT", scanner.setting("BROADCAST_OUTPUT_ACTION"));
        assertEquals("SCAN_BARCODE1", scanner.setting("BROADCAST_OUTPUT_EXTRA_KEY_RESULT_1"));
        assertEquals("SCAN_BARCODE_TYPE", scanner.setting("BROADCAST_OUTPUT_EXTRA__KEY_BARCODE_TYPE"));
    }

    @Test
    public void bindingMainServiceHandshakesAndReadiesTheScanner() {
        ServiceClient client = new ServiceClient(MainService.class);

        assertEquals(AbstractMainService.class.getName(), client.handshakeReply);
        assertScannerReady(client.scanner);
        // Null means that no broadcast ever carried these keys.
        assertNull(client.scanner.setting("SCAN_INTERVAL"));
        assertNull(client.scanner.setting("EXTRA_TRIG_MODE"));
    }

    @Test
    public void bindingMainServiceLegacyAlsoSetsIntervalAndLevelTrigger() {
        ServiceClient client = new ServiceClient(MainServiceLegacy.class);

        assertEquals(AbstractMainService.class.getName(), client.handshakeReply);
        assertScannerReady(client.scanner);
        // The interval must arrive as a long, because a boxed Integer 500 does not equal 500L.
        assertEquals(500L, client.scanner.setting("SCAN_INTERVAL"));
        assertEquals(0, client.scanner.setting("EXTRA_TRIG_MODE"));
    }

    @Test
    public void rebootAndShutdownAnswerAndDoNothing() {
        ServiceClient client = new ServiceClient(MainService.class);

        // Both calls return void, so the stub writes null as the reply text, and EXTRA_SCAN_POWER
        // stays 1.
        assertNull(client.call("systemReboot"));
        assertNull(client.call("systemShutdown"));
        assertEquals(1, client.scanner.setting("EXTRA_SCAN_POWER"));
    }

    @Test
    public void unbindingDisposesTheStubAndUnregistersTheReceivers() {
        ServiceClient client = new ServiceClient(MainService.class);
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        int withService = application.getRegisteredReceivers().size();

        client.service.onUnbind(new Intent());

        // Unbinding must remove exactly two receivers and leave only ScannerStandIn. The call is
        // then refused, because an emptied function store finds no owner for the name and INVOKE
        // replies 1.
        assertEquals(withService - 2, application.getRegisteredReceivers().size());
        for (ShadowApplication.Wrapper wrapper : application.getRegisteredReceivers()) {
            assertTrue(wrapper.getBroadcastReceiver() instanceof ScannerStandIn);
        }
        client.refusal("systemReboot");
    }
}
