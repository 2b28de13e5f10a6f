/*
 * Receives replies to scanner getParameter requests and reduces the requested setting to a boolean
 * for a thread waiting elsewhere. The caller sets the element, raises the flag with
 * setExecutionStatus, sends the request, spins until the flag clears, then reads getM_result,
 * which rethrows any error stored by onReceive. getInstance keeps one instance per process, so all
 * requests share the element, flag and result.
 */
package jp.co.galmemex.biz.util.poweruptool.newlandpoweruptool;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.util.Pair;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * データ受信用クラス
 */
public class DataReceiver extends BroadcastReceiver {

    // コンテキスト
    private final Context m_ctx;

    /**
     * Result of the last "get" reply: true only when the setting's value was "1".
     */
    private boolean m_result;
    /**
     * Volatile so the spinning thread sees onReceive clear it.
     */
    private volatile boolean m_executionStatus;
    /**
     * Only the key (second) is used to read the reply.
     */
    private Pair<Integer, String> m_element;
    /** A failed reply, kept by onReceive and thrown by getM_result on the waiting thread. */
    private APIOperationException m_error;

    private final String PARAM_RESULT = "result";

    /**
     * Created on first use; the Context passed then is kept for all later callers.
     */
    private static DataReceiver m_instance;


    enum Common {
        NOTIFICATION_BUZZER(1, "GOODREAD_INDICATOR.SOUND"),
        NOTIFICATION_VIBRATE(1, "GOODREAD_INDICATOR.VIBRATE");

        private final String element;
        private final int index;

        Common(int index, String element) {
            this.index = index;
            this.element = element;
        }

        public Pair<Integer, String> getElement() {
            // A new Pair each call; both constants use index 1.
            return new Pair<>(index, element);
        }
    }

    // コンストラクタ
    private DataReceiver(Context ctx) {
        m_ctx = ctx;
    }

    /**
     * インスタンスの生成
     * @param ctx コンテキスト
     * @return DataReceiver
     */
    public static DataReceiver getInstance(Context ctx) {
        // A null Context is refused even when the instance already exists.
        if (ctx == null)
            throw new APIOperationException("ERROR - Context is NULL");

        if(m_instance == null){
            m_instance = new DataReceiver(ctx);
        }
        return m_instance;
    }

    /**
     * 解析結果の取得
     * @return 解析結果
     */
    public boolean getM_result() {
        if (m_error != null)
            throw m_error;
        return m_result;
    }

    /**
     * コールバックの実行中フラグを立てる
     */
    public void setExecutionStatus() {
        // Clears the previous error so a stale failure is not rethrown for a new request.
        m_error = null;
        m_executionStatus = true;
    }

    /**
     * コールバックの実行中フラグを取得する
     * @return コールバックの実行中フラグ
     */
    public boolean getExecutionStatus() {
        return m_executionStatus;
    }

    /**
     * 解析項目のセット
     * @param element 要素
     */
    public void setElement(Pair<Integer, String> element) {
        if (element == null) {
            throw new APIOperationException(m_ctx.getString(jp.co.galmemex.biz.util.poweruptool.R.string.ERR005));
        }
        m_element = element;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("DataReceiver.onReceive", "start");
        try {
            // A missing result extra counts as false, so it is treated as a failure.
            if (!intent.getBooleanExtra(PARAM_RESULT, false))
                throw new RuntimeException("データ取得に失敗");

            String cmd = intent.getStringExtra("cmd");
            // Replies with any other cmd leave m_result unchanged but still clear the flag.
            if ("get".equals(cmd)) {
                String get = intent.getStringExtra("get");
                // If no element was set, this throws NullPointerException, which is caught below
                // and stored as ERR001.
                m_result = inquireSettingValue(get, m_element.second);
                Log.d("onReceive - 解析結果", String.valueOf(m_result));
            }
            Log.d("DataReceiver.onReceive", "end");
        } catch (Exception e) {
            // Stored instead of thrown, because an exception here would not reach the waiting
            // thread.
            m_error = new APIOperationException(m_ctx.getString(jp.co.galmemex.biz.util.poweruptool.R.string.ERR001));
        } finally {
            // Always cleared, so the waiting thread is released on success and on failure.
            m_executionStatus = false;
        }
    }

    /**
     * getParameterの取得値を解析して、設定値を判定して解析結果を返す
     * @param responseJson JSON文字列
     * @param settingName 設定項目
     * @return 解析結果
     */
    private boolean inquireSettingValue(String responseJson, String settingName) {
        Log.d("DataReceiver.inquireSettingValue", "start");

        Log.d("onDataReceived.responseJson", responseJson);
        try {
            // Example: {"scan_setting":[{"common":{"GOODREAD_INDICATOR.SOUND":"1"}}]} gives true
            // for the buzzer key; "0" or any other string gives false.
            JSONObject app = new JSONObject(responseJson);
            JSONArray scanSettingArray = app.getJSONArray("scan_setting");
            JSONObject common = scanSettingArray.getJSONObject(0);

            JSONObject commonObject = common.getJSONObject("common");
            // A missing key throws, wrapped as APIOperationException and kept as ERR001 by onReceive.
            String result = commonObject.getString(settingName);

            // 設定されている場合はtrue
            return "1".equals(result);
        } catch (Exception e) {
            // Rethrown with the message only; onReceive replaces it with ERR001.
            throw new APIOperationException(e.getMessage());
        } finally {
            Log.d("DataReceiver.inquireSettingValue", "end");
        }
    }
}
