/*
 * Stand-in for the terminal's scanner and its backup/recovery app, which are a device and are not
 * rebuilt: a plain receiver that a run registers on the application context, as the terminal has
 * them. It keeps the last value of each setting that the service broadcasts, sends the barcodes
 * handed to it as the scanner's reads, and answers get_param requests from the settings it keeps.
 */
package com.nlscan.standin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScannerStandIn extends BroadcastReceiver {
    private static final String SCAN_CONFIG = "ACTION_BAR_SCANCFG";
    private static final String BARCODE_CONFIG = "ACTION_BARCODE_CFG";
    private static final String PULL_TRIGGER = "nlscan.action.SCANNER_TRIG";
    private static final String STOP_SCAN = "nlscan.action.STOP_SCAN";
    private static final String BACKUP = "com.nlscan.action.backuprecovery";
    private static final String BACKUP_RESULT = "com.nlscan.action.backuprecovery.result";
    private static final int CONTINUOUS_MODE = 1;
    /** Which scan setting each key of a get_param request reads. */
    private static final Map<String, String> PARAMETER_SOURCES = new HashMap<>();
    static {
        PARAMETER_SOURCES.put("GOODREAD_INDICATOR.VIBRATE", "EXTRA_SCAN_NOTY_VIB");
        PARAMETER_SOURCES.put("GOODREAD_INDICATOR.SOUND", "EXTRA_SCAN_NOTY_SND");
    }

    private final Context mContext;
    /** The last value of each ACTION_BAR_SCANCFG extra. */
    private final Map<String, Object> mSettings = new HashMap<>();
    /** The last VALUE of each ACTION_BARCODE_CFG, keyed "CODE_ID/PROPERTY". */
    private final Map<String, String> mBarcodeSettings = new HashMap<>();
    private final ArrayDeque<Object[]> mReads = new ArrayDeque<>();
    private boolean mContinuousScan;

    private ScannerStandIn(Context context) {
        mContext = context;
    }

    public static ScannerStandIn register(Context context) {
        ScannerStandIn scanner = new ScannerStandIn(context);
        IntentFilter filter = new IntentFilter();
        for (String action : new String[] {SCAN_CONFIG, BARCODE_CONFIG, PULL_TRIGGER, STOP_SCAN, BACKUP}) {
            filter.addAction(action);
        }
        context.registerReceiver(scanner, filter);
        return scanner;
    }

    public Object setting(String key) {
        return mSettings.get(key);
    }

    public String barcodeSetting(String codeId, String property) {
        return mBarcodeSettings.get(codeId + "/" + property);
    }

    /** Puts a barcode under the scanner: read at once during a continuous scan, else at the next trigger. */
    public void present(String text, int symbologyId, byte[] bytes) {
        mReads.add(new Object[] {text, symbologyId, bytes});
        if (mContinuousScan) {
            sendReads();
        }
    }

    /** A press of the terminal's own trigger: reads the next barcode, with no pull from the service. */
    public void pressTrigger() {
        sendRead();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        switch (intent.getAction()) {
            case SCAN_CONFIG:
                Bundle extras = intent.getExtras();
                for (String key : extras.keySet()) {
                    mSettings.put(key, extras.get(key));
                }
                break;
            case BARCODE_CONFIG:
                mBarcodeSettings.put(intent.getStringExtra("CODE_ID") + "/" + intent.getStringExtra("PROPERTY"),
                        intent.getStringExtra("VALUE"));
                break;
            case PULL_TRIGGER:
                if (Integer.valueOf(CONTINUOUS_MODE).equals(mSettings.get("EXTRA_TRIG_MODE"))) {
                    mContinuousScan = true;
                    sendReads();
                } else {
                    sendRead();
                }
                break;
            case STOP_SCAN:
                mContinuousScan = false;
                break;
            case BACKUP:
                if ("get_param".equals(intent.getStringExtra("cmd"))) {
                    answerParameters(intent.getStringExtra("get"));
                }
                break;
        }
    }

    private void sendReads() {
        while (!mReads.isEmpty()) {
            sendRead();
        }
    }

    /** Sends the next read on the output action and keys that the service set, or a failed read. */
    private void sendRead() {
        Intent result = new Intent((String) mSettings.get("BROADCAST_OUTPUT_ACTION"));
        Object[] read = mReads.poll();
        if (read == null) {
            if (!Integer.valueOf(1).equals(mSettings.get("SEND_SCAN_FAIL_BROADCAST"))) {
                return;
            }
            result.putExtra("SCAN_STATE", "fail");
        } else {
            result.putExtra((String) mSettings.get("BROADCAST_OUTPUT_EXTRA_KEY_RESULT_1"), (String) read[0]);
            result.putExtra((String) mSettings.get("BROADCAST_OUTPUT_EXTRA__KEY_BARCODE_TYPE"), (Integer) read[1]);
            result.putExtra("scan_result_one_bytes", (byte[]) read[2]);
        }
        mContext.sendBroadcast(result);
    }

    /** Answers the asked JSON with each key's value taken from the settings kept. */
    private void answerParameters(String asked) {
        Intent result = new Intent(BACKUP_RESULT);
        try {
            JSONObject answer = new JSONObject(asked);
            JSONArray groups = answer.getJSONArray("scan_setting");
            for (int i = 0; i < groups.length(); i++) {
                JSONObject group = groups.getJSONObject(i);
                for (Iterator<String> names = group.keys(); names.hasNext(); ) {
                    JSONObject values = group.getJSONObject(names.next());
                    for (Iterator<String> keys = values.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        Object value = mSettings.get(PARAMETER_SOURCES.get(key));
                        if (value != null) {
                            values.put(key, String.valueOf(value));
                        }
                    }
                }
            }
            result.putExtra("result", true).putExtra("cmd", "get").putExtra("get", answer.toString());
        } catch (JSONException e) {
            result.putExtra("result", false);
        }
        mContext.sendBroadcast(result);
    }
}
