/*
 * Connects a barcode hardware controller to an external service protocol stub. It exposes scanner
 * and notification settings as invocable calls and pushes each read barcode back as an event. A
 * subclass builds the stub with createExternalServiceStub and the controller with
 * setHardwareController. The handshake then registers the OS function objects, the power-control
 * functions and the service itself. Scanned barcodes flow from the controller through the shared
 * postEvent callback, are turned into JSON, and go out through the stub. Unbinding disposes both
 * objects.
 */
package jp.co.galmemex.biz.util.poweruptool.newlandpoweruptool;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.interop.annotation.Invocable;
import jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.interop.annotation.OptionalBoolean;
import jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.interop.annotation.OptionalInt;
import jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.interop.v1.ExternalServiceStub;
import jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.interop.v1.OnHandshakingListener;
import jp.co.galmemex.biz.lib.externalserviceprotocolstack.protocol.EventInfo;
import jp.co.galmemex.biz.util.poweruptool.functions.android.NetworkFunction;
import jp.co.galmemex.biz.util.poweruptool.functions.android.PowerFunctions;
import jp.co.galmemex.biz.util.poweruptool.functions.android.SoundFunctions;
import jp.co.galmemex.biz.util.poweruptool.functions.android.VersionInfoFunctions;
import jp.co.galmemex.biz.util.poweruptool.functions.android.VibrateFunctions;
import jp.co.galmemex.biz.util.poweruptool.functions.android.WifiFunctions;
import jp.co.galmemex.biz.util.poweruptool.newlandpoweruptool.functions.PowerControlFunctions;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 拡張サービスに差し替えるサービスを実装する
 */
public abstract class AbstractMainService extends Service implements OnHandshakingListener {

    // ExternalServiceProtocolのStub
    private ExternalServiceStub mStub;
    // ハードウェア関操作コントローラ
    public HardwareController m_controller;

    /**
     * Hands the shared postEvent callback to the controller. It must run before any invocable
     * method, since each one dereferences m_controller.
     */
    protected void setHardwareController(boolean createLooper) {
        m_controller = new HardwareController(this, postEvent, createLooper);
    }

    // ExrternalServiceStubの初期化を行う。
    protected ExternalServiceStub createExternalServiceStub() {
        // ExternalServiceStubの構築を行う。
        mStub = new ExternalServiceStub.Builder(this).setServiceName(AbstractMainService.class.getName())
                .setOnHandshakingListener(this).build();
        // The stub is also kept in mStub, which onHandshaking and postEvent read, so this must run
        // before the handshake or any barcode event.
        return mStub;
    }

    /**
     * ExternalServiceProtocolのハンドシェイク処理を行う。
     */
    @Override
    public void onHandshaking() {
        // OS の固有の機能を追加する
        mStub.getFunctionStore().add(new VersionInfoFunctions(this)).add(new WifiFunctions(this))
                .add(new SoundFunctions(this)).add(new VibrateFunctions(this)).add(new PowerFunctions(this)).add(new NetworkFunction(this));

        // 中間業務アプリ向けの機能を追加する
        mStub.getFunctionStore().add(new PowerControlFunctions()).add(this);
    }

    // バインダの提供はサブクラスで行う
    @Override
    public abstract IBinder onBind(Intent intent);

    /**
     * Disposes both objects and nulls them, so invocable calls after unbinding find no controller;
     * returning false tells the platform not to call onRebind later.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        // mStubを破棄する
        if (mStub != null) {
            mStub.dispose();
            mStub = null;
        }

        if (m_controller != null) {
            m_controller.dispose();
            m_controller = null;
        }
        return false;
    }

    @Invocable
    public JSONArray startScanBarcode(@OptionalInt(9000) int time) {
        // Returns the controller's JSON array unchanged; the time parameter is declared optional
        // with 9000.
        return m_controller.startScanBarcode(time);
    }

    /**
     * Shared callback that turns each Barcode into a JSON object with type, data and rawdata, then
     * posts it through the stub as a ReadBarcode event.
     */
    final private BarcodeReceiver.IPostEvent postEvent = new BarcodeReceiver.IPostEvent() {
        @Override
        public void postBarcode(BarcodeManager.Barcode barcode) {
            JSONObject result = new JSONObject();
            try {
                // type is the bizIndex resolved by BarcodeManager, or -1 when setBarcodeType found
                // no match; rawdata is the Base64 text of the raw bytes.
                result.put("type", barcode.getBarcodeType());
                result.put("data", barcode.getCharBarcode());
                result.put("rawdata", barcode.getEncodedBarcode());
            } catch (Exception e) {
                // A JSON failure is rethrown unchecked, so no event is posted for that barcode.
                throw new APIOperationException(e.getMessage());
            }

            EventInfo info = new EventInfo("ReadBarcode", result.toString());
            mStub.postEvent(info);
        }
    };

    @Invocable
    public void startScanBarcodeContinuous(@OptionalInt(0) int time) {
        // postEvent is passed again so that continuous reads are reported through the same
        // ReadBarcode path.
        m_controller.startScanBarcodeContinuous(time, postEvent);
    }


    @Invocable
    public void stopScanBarcode() {
        m_controller.stopScanBarcode();
    }

    @Invocable
    public void setBarcodeEnabled(int type, @OptionalBoolean(false) boolean enabled) {
        // Booleans become 1 or 0 before they reach the controller.
        m_controller.setBarcodeEnabled(type, convertToInt(enabled));
    }

    @Invocable
    public void setNotificationVibrator(boolean enabled) {
        m_controller.setNotificationVibrator(convertToInt(enabled));
    }

    @Invocable
    public boolean getNotificationVibrator() {
        // Reads while holding the service's own monitor.
        synchronized (this) {
            return m_controller.getNotificationVibrator();
        }
    }

    @Invocable
    public void setNotificationBuzzer(boolean enabled) {
        m_controller.setNotificationBuzzer(convertToInt(enabled));
    }

    @Invocable
    public boolean getNotificationBuzzer() {
        synchronized (this) {
            return m_controller.getNotificationBuzzer();
        }
    }

    @Invocable
    public void setCharsetEncoding(String encoding) {
        m_controller.setCharsetEncoding(encoding);
    }

    private int convertToInt(boolean isEnabled) {
        return isEnabled ? 1 : 0;
    }
}
