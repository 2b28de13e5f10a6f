/*
 * Drives a barcode scanner entirely by sending broadcast intents through one shared Context.
 * Power, trigger, timing, output, symbology, notification and charset settings each go out as
 * their own broadcast, and no method waits for or checks a reply. Scan results come back as
 * broadcasts under the action that setBroadCastForScanning configures, so that method and
 * registerReceiver must agree on one action name and on the result keys a receiver reads.
 * Parameter queries take a second path: getParameter sends a request addressed to one component,
 * and its answer arrives under a separate result action that registerReceiver listens for only
 * when given a DataReceiver.
 */
package jp.co.galmemex.biz.util.poweruptool.newlandpoweruptool;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import java.util.List;

/**
 * One instance per process, created by getInstance and bound to the Context passed on the first
 * call.
 */
public class ScannerController {
    /**
     * Trigger styles carrying the int codes 0, 1 and 2; getValue returns that code, which is the
     * kind of int setTriggerMode passes on unchanged.
     */
    enum TriggerMode {
        LevelMode(0), ContinuousMode(1), PulseMode(2);

        private final int value;

        TriggerMode(int val) {
            value = val;
        }

        public int getValue() {
            return value;
        }

    }

    // インスタンス自体はシングルトン
    private static ScannerController m_instance = null;

    // ACTION	スキャナー電源のON/OFF, スキャナーの設定変更の送信用
    private final String ACT_BARCODE_SCAN_CONFIG = "ACTION_BAR_SCANCFG";
    /**
     * Action for per-symbology settings, which name a code with CODE_ID and a PROPERTY/VALUE pair,
     * unlike the general scan settings sent under ACT_BARCODE_SCAN_CONFIG.
     */
    private final String ACT_BARCODE_CONFIG = "ACTION_BARCODE_CFG";
    // ACTION	スキャナーのトリガーを引く(スキャンを開始)
    private final String ACT_PULL_TRIGGER = "nlscan.action.SCANNER_TRIG";
    // ACTION	スキャナーのトリガーを放す(スキャン結果取得後にスキャンを終了)
    private final String ACT_RELEASE_TRIGGER = "nlscan.action.STOP_SCAN";
    // ACTION	設定をバックアップ/リストアする
    private final String ACT_BACKUP = "com.nlscan.action.backuprecovery";

    // PARAM	スキャンモードの変更
    private final String PARAM_SCAN_MODE = "EXTRA_SCAN_MODE";
    // VALUE	スキャンモード(受信側Androidアプリで実行)
    private final int SCAN_MODE = 3;
    // PARAM	スキャン失敗時にブロードキャストを送信するかどうか
    private final String PARAM_SCAN_FAIL_BROADCAST = "SEND_SCAN_FAIL_BROADCAST";
    // PARAM	0:スキャン失敗時にキャストしない 1:スキャン失敗時にブロードキャストする
    private final int FAIL_ENABLED = 1;
    // PARAM	スキャンが正常に終了した場合に返すブロードキャストのアクション
    private final String PARAM_BROADCAST_OUTPUT_ACTION = "BROADCAST_OUTPUT_ACTION";
    // PARAM	スキャン結果(文字列)を保持したExtra
    private final String PARAM_BROADCAST_OUTPUT_KEY_RESULT_1 = "BROADCAST_OUTPUT_EXTRA_KEY_RESULT_1";
    // PARAM	スキャンしたバーコードの種別(文字列)を保持したExtra
    private final String PARAM_BROADCAST_OUTPUT_KEY_BARCODE_TYPE = "BROADCAST_OUTPUT_EXTRA__KEY_BARCODE_TYPE";
    // ACTION	スキャン成功時の送信先
    private final String ACTION_OUTPUT_NAME = "nlscan.action.SCANNER_RESULT";
    // PARAM	トリガーが引かれている状態のタイムアウト時間(mSecで指定、この時間を超えるとスキャンが中止)
    private final String PARAM_SCAN_TIMEOUT = "SCAN_TIMEOUT";
    // PARAM	スキャン間隔(連続スキャンモード時)
    private final String PARAM_SCAN_INTERVAL = "SCAN_INTERVAL";
    // PARAM	トリガーの種類
    private final String PARAM_TRIGGER_MODE = "EXTRA_TRIG_MODE";
    // PARAM	スキャンモード
    private final String PARAM_SCAN_TYPE = "SCAN_TYPE";
    // VALUE	イメージセンサーを利用してデータを取得する
    private final int SCAN_TYPE = 1;
    // PARAM	非連続読取り間隔(同じバーコードを読み取る間隔)
    private final String PARAM_NON_REPEAT_INTERVAL = "NON_REPEAT_TIMEOUT";
    // PARAM	スキャン種類(下記のvalue)
    private final String PARAM_CODE_ID = "CODE_ID";
    // PARAM	制御するプロパティ
    private final String PARAM_PROPERTY = "PROPERTY";
    // value	CODE32詳細設定
    private final String CODE32_SPEC_EDIT = "Code32SpecEdit";
    // value	UPC/EAN詳細設定
    private final String UPC_EAN = "UpcEan";
    // value	バーコードタイプの有効化/無効化 (0：無効 / 1：有効)
    private final String ENABLE = "Enable";
    // PARAM	設定する値
    private final String PARAM_VALUE = "VALUE";
    // PARAM	バーコード読取完了時のバイブ 0:バイブOFF 1:バイブON
    private final String PARAM_VIBRATION = "EXTRA_SCAN_NOTY_VIB";
    // PARAM	バーコード読取完了時の通知音 0:サウンドOFF 1:サウンドON
    private final String PARAM_SOUND = "EXTRA_SCAN_NOTY_SND";
    // PARAM	読取のCharset Encode(値に対応した文字列)
    private final String PARAM_ENCODE = "SCAN_ENCODE";
    // PARAM	読取のCharset Encode(その他の文字列)
    private final String PARAM_OTHER_ENCODE = "SCAN_OTHER_ENCODE";
    // PARAM	スキャナーの電源のON(1)/OFF(0)
    private final String PARAM_SCAN_POWER = "EXTRA_SCAN_POWER";
    // PARAM	ファイルのリストア要求
    private final String PARAM_RESTORE_SCAN_SETTING = "EXTRA_SCAN_SETTINGS_RESTORE";
    // PARAM	パラメータの取得要求フラグ
    private final String GET_PARAM = "get_param";

    /**
     * Explicit target of getParameter, so the query reaches only this receiver class in this
     * package.
     */
    private final String PACKAGE_NAME = "com.nlscan.nlsbackuprecovery";
    private final String CLASS_NAME = "com.nlscan.nlsbackuprecovery.receiver.DataReceiver";
    /**
     * Action of the reply to getParameter; registerReceiver filters on it only for a DataReceiver.
     */
    private final String ACTION_BACKUP_RESULT = "com.nlscan.action.backuprecovery.result";

    // Context
    private final Context m_ctx;

    private ScannerController(Context ctx) {
        m_ctx = ctx;
    }

    /**
     * A null ctx is rejected even when an instance already exists. Any later non-null context is
     * ignored: a first call with context A and a second with context B both return the controller
     * that sends through A.
     */
    public static ScannerController getInstance(Context ctx) {
        if (ctx == null) {
            throw new APIOperationException("コンテキストがNULL");
        }

        if (m_instance == null) {
            m_instance = new ScannerController(ctx);
        }

        return m_instance;
    }

    // スキャナーの電源ON/OFF用
    public void setScanPower(boolean powerON) {
        Intent intent = new Intent(ACT_BARCODE_SCAN_CONFIG);
        intent.putExtra(PARAM_SCAN_POWER, powerON ? 1 : 0);
        m_ctx.sendBroadcast(intent);
    }

    // スキャン開始
    public void pullTrigger(long scanTimeout) {
        Intent intent = new Intent(ACT_PULL_TRIGGER);
        // The timeout goes out as its own config broadcast before the trigger broadcast below, so
        // it is sent first; the trigger intent itself carries only the scan type 1.
        this.setScanTimeout(scanTimeout);
        intent.putExtra(PARAM_SCAN_TYPE, SCAN_TYPE);
        m_ctx.sendBroadcast(intent);
    }

    // スキャン終了
    public void releaseTrigger() {
        Intent intent = new Intent(ACT_RELEASE_TRIGGER);
        m_ctx.sendBroadcast(intent);
    }

    // バーコードスキャナー設定
    private void setScanTimeout(long scanTimeOut) {
        // Private, so callers set the timeout only by passing it to pullTrigger, which resends it
        // on every trigger pull.
        Intent intent = new Intent(ACT_BARCODE_SCAN_CONFIG);
        intent.putExtra(PARAM_SCAN_TIMEOUT, scanTimeOut);
        m_ctx.sendBroadcast(intent);
    }

    public void setScanInterval(long scanInterval) {
        Intent intent = new Intent(ACT_BARCODE_SCAN_CONFIG);
        intent.putExtra(PARAM_SCAN_INTERVAL, scanInterval);
        m_ctx.sendBroadcast(intent);
    }

    public void setNonRepeatInterval(long nonRepeatInterval) {
        Intent intent = new Intent(ACT_BARCODE_SCAN_CONFIG);
        intent.putExtra(PARAM_NON_REPEAT_INTERVAL, nonRepeatInterval);
        m_ctx.sendBroadcast(intent);
    }

    /**
     * Mode 3 and the failure-broadcast flag 1 travel in one intent, so both settings are sent
     * together in a single broadcast.
     */
    public void setScanModeToViaAPI() {
        Intent intent = new Intent(ACT_BARCODE_SCAN_CONFIG);
        intent.putExtra(PARAM_SCAN_MODE, SCAN_MODE);
        intent.putExtra(PARAM_SCAN_FAIL_BROADCAST, FAIL_ENABLED);
        m_ctx.sendBroadcast(intent);

    }

    /**
     * Points scan output at ACTION_OUTPUT_NAME, the same action registerReceiver filters on by
     * default; a receiver then finds the barcode under the extra key "SCAN_BARCODE1" and its type
     * under "SCAN_BARCODE_TYPE".
     */
    public void setBroadCastForScanning() {
        Intent intent = new Intent(ACT_BARCODE_SCAN_CONFIG);
        intent.putExtra(PARAM_BROADCAST_OUTPUT_ACTION, ACTION_OUTPUT_NAME);
        intent.putExtra(PARAM_BROADCAST_OUTPUT_KEY_RESULT_1, "SCAN_BARCODE1");
        intent.putExtra(PARAM_BROADCAST_OUTPUT_KEY_BARCODE_TYPE, "SCAN_BARCODE_TYPE");
        m_ctx.sendBroadcast(intent);
    }

    public void setTriggerMode(int triggerMode) {
        Intent intent = new Intent(ACT_BARCODE_SCAN_CONFIG);
        intent.putExtra(PARAM_TRIGGER_MODE, triggerMode);
        m_ctx.sendBroadcast(intent);
    }

    /**
     * Sends one Enable broadcast per name, preceded by one extra broadcast for "CODE39"
     * (Code32SpecEdit) or "COMPOSITE" (UpcEan). For ["CODE39", "QR"] and 1 that is three
     * broadcasts: Code32SpecEdit for CODE39, Enable for CODE39, Enable for QR, each with VALUE as
     * the string "1". An empty list sends nothing; a null list or a null name throws
     * NullPointerException.
     */
    public void setBarcodeEnabled(List<String> attributeEnabled, int enableValue) {

        Intent intent = new Intent(ACT_BARCODE_CONFIG);
        intent.putExtra(PARAM_PROPERTY, ENABLE);
        // PROPERTY and VALUE are the same for every name, so they are set once here and only
        // CODE_ID changes inside the loop.
        intent.putExtra(PARAM_VALUE, String.valueOf(enableValue));

        for (String attributeName : attributeEnabled) {
            if (attributeName.equals("CODE39")) {
                Intent intent2 = new Intent(ACT_BARCODE_CONFIG);
                intent2.putExtra(PARAM_CODE_ID, attributeName);
                intent2.putExtra(PARAM_PROPERTY, CODE32_SPEC_EDIT);
                intent2.putExtra(PARAM_VALUE, String.valueOf(enableValue));
                m_ctx.sendBroadcast(intent2);
            }
            if (attributeName.equals("COMPOSITE")) {
                Intent intent2 = new Intent(ACT_BARCODE_CONFIG);
                intent2.putExtra(PARAM_CODE_ID, attributeName);
                intent2.putExtra(PARAM_PROPERTY, UPC_EAN);
                intent2.putExtra(PARAM_VALUE, String.valueOf(enableValue));
                m_ctx.sendBroadcast(intent2);
            }
            Log.d("attributeName", attributeName);
            // This overwrites the previous iteration's CODE_ID on the shared intent, so each send
            // takes a copy that a receiver still holding the previous one does not see change.
            intent.putExtra(PARAM_CODE_ID, attributeName);
            m_ctx.sendBroadcast(new Intent(intent));

        }
    }

    /**
     * The flag is passed through unchecked as an int extra; this intent carries no sound extra.
     */
    public void setNotificationVibrator(int vibrationFlg) {
        Intent intent = new Intent(ACT_BARCODE_SCAN_CONFIG);
        intent.putExtra(PARAM_VIBRATION, vibrationFlg);
        m_ctx.sendBroadcast(intent);

    }

    /**
     * Counterpart of setNotificationVibrator: the intent carries only the sound extra, so sound
     * and vibration are set by separate calls.
     */
    public void setNotificationBuzzer(int soundFlg) {
        Intent intent = new Intent(ACT_BARCODE_SCAN_CONFIG);
        intent.putExtra(PARAM_SOUND, soundFlg);
        m_ctx.sendBroadcast(intent);

    }

    public void setCharsetEncoding(int value, String name) {
        Intent intent = new Intent(ACT_BARCODE_SCAN_CONFIG);
        Log.i("news", "setCharsetEncoding: value=" + value + " / name=" + name);
        intent.putExtra(PARAM_ENCODE, value);
        // The value is always sent, and the name is added only when non-empty, so passing "" sends
        // the value alone. A null name throws NullPointerException here.
        if (!name.isEmpty()) {
            intent.putExtra(PARAM_OTHER_ENCODE, name);
        }
        m_ctx.sendBroadcast(intent);
    }

    public void getParameter(String attributeName) {
        // The request is sent to one component rather than to any listener, with cmd "get_param"
        // and the attribute under "get". Nothing is returned here; the reply arrives later as an
        // ACTION_BACKUP_RESULT broadcast.
        Intent intent = new Intent(ACT_BACKUP);
        intent.putExtra("cmd", GET_PARAM);
        intent.putExtra("get", attributeName);
        intent.setComponent(new ComponentName(PACKAGE_NAME, CLASS_NAME));
        m_ctx.sendBroadcast(intent);
    }

    public void registerReceiver(BroadcastReceiver broadcastReceiver) {
        // The default filter receives scan results. The DataReceiver case below replaces it
        // entirely, so a DataReceiver gets backup results only and never scan results.
        IntentFilter filter = new IntentFilter(ACTION_OUTPUT_NAME);

        // 魔改造．DataReceiver用のIntentFilterは特別に．
        if (broadcastReceiver instanceof DataReceiver) {
            filter = new IntentFilter(ACTION_BACKUP_RESULT);
        }

        m_ctx.registerReceiver(broadcastReceiver, filter);
    }

    public void unRegisterReceiver(BroadcastReceiver broadcastReceiver) {
        // Must be given the same object passed to registerReceiver; Android throws
        // IllegalArgumentException for a receiver that is not registered on this Context.
        m_ctx.unregisterReceiver(broadcastReceiver);
    }
}
