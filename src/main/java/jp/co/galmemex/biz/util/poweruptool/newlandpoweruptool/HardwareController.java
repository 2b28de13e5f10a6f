/*
 * Public entry point that clamps caller arguments and forwards each call to one BizBarcodeManager
 * created in the constructor. One-shot results become a JSONArray holding zero or one object with
 * type, data and rawdata fields. Continuous results go straight to the IPostEvent passed in.
 * dispose releases the manager and sets m_bm to null, so the other methods must not be called
 * afterwards.
 */
package jp.co.galmemex.biz.util.poweruptool.newlandpoweruptool;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * ハードウェア関連の機能を提供するクラス
 */
public class HardwareController extends AppCompatActivity {
    /**
     * Bounds for the one-shot trigger time; values outside 1 to 9000 ms fall back to the maximum.
     */
    private final long MIN_IRRADIATION_TIME = 0;
    private final long MAX_IRRADIATION_TIME = 9000;

    /**
     * Interval bounds in units of INTERVAL_TIME; out-of-range values fall back to 0.
     */
    private final int MIN_INTERVAL = 0;
    private final int MAX_INTERVAL = 100;
    /**
     * Multiplier that turns the caller's interval units into milliseconds.
     */
    private final int INTERVAL_TIME = 100;
    private Context m_ctx;
    private BizBarcodeManager m_bm;

    /**
     * コンストラクタ
     * @param context コンテキスト
     */
    public HardwareController(Context context
            , BarcodeReceiver.IPostEvent postEvent, boolean isUseInterval) {
        m_ctx = context;
        m_bm = new BizBarcodeManager(m_ctx, postEvent, isUseInterval);
    }

    /**
     * 破棄処理
     */
    public void dispose() {
        // A second call does nothing because m_bm is already null.
        if (m_bm != null) {
            m_bm.dispose();
            m_bm = null;
        }
    }

    /**
     * バーコード読み取り（短押し）
     * @param irradiationTime 照射時間(ms)
     * @return BarcodeのJSONArray
     */
    public JSONArray startScanBarcode(long irradiationTime) {
        JSONArray ary = new JSONArray();

        // 照射時間は1～9000ミリ秒まで設定可能。それ以外の場合は9000ミリ秒とする。
        if (irradiationTime <= MIN_IRRADIATION_TIME || irradiationTime > MAX_IRRADIATION_TIME) {
            // Example: 0 or 12000 become 9000; 1 and 9000 pass through unchanged.
            irradiationTime = MAX_IRRADIATION_TIME;
        }

        BarcodeManager.Barcode barcodeModel = m_bm.startScanBarcode(irradiationTime);

        // Null when the read failed, which leaves the array empty.
        if (barcodeModel != null) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("type", barcodeModel.getBarcodeType());
                obj.put("data", barcodeModel.getCharBarcode());
                obj.put("rawdata", barcodeModel.getEncodedBarcode());
            } catch (Exception ex) {
                // A JSONException is rethrown with its message only.
                throw new RuntimeException(ex.getMessage());
            }
            ary.put(obj);
        }

        return ary;
    }

    /**
     * バーコード読み取り（長押し）
     * @param interval_time 読み取りインターバル(*100msで指定)
     */
  public void startScanBarcodeContinuous(int interval_time, BarcodeReceiver.IPostEvent postEvent) {
      // インターバルは0～100*100ミリ秒まで設定可能。それ以外の場合はデフォルト値の0ミリ秒設定とする。
      if (interval_time < MIN_INTERVAL || interval_time > MAX_INTERVAL)
        interval_time = 0;

      // Example: 5 gives 500 ms. -1 or 101 give 0, which also turns on repeat suppression; 100
      // gives 10000 ms.
      long interval = interval_time * INTERVAL_TIME;
      m_bm.startScanBarcodeContinuous(interval, postEvent);
  }

    /**
     * 長押しバーコード読み取り停止
     */
    public void stopScanBarcode() {
        m_bm.stopScanBarcode();
    }

    /**
     * バーコードの種類の有効無効を設定する
     * @param type バーコードタイプ
     * @param enableFlg 有効無効
     */
    public void setBarcodeEnabled(int type, int enableFlg) {
        m_bm.setBarcodeEnabled(type, enableFlg);
    }

    /**
     *読み取り成功時のバイブレーションを設定する
     * @param value　バイブレーション設定値
     */
    public void setNotificationVibrator(int value) {
        m_bm.setNotificationVibrator(value);
    }

    /**
     * 読み取り成功時のバイブレーション設定を取得する
     * @return バイブレーション設定値
     */
    public boolean getNotificationVibrator() {
        return m_bm.getNotificationVibrator();
    }

    /**
     * 読み取り成功時のブザーを設定する
     * @param value ブザー設定値
     */
    public void setNotificationBuzzer(int value) {
        m_bm.setNotificationBuzzer(value);
    }

    /**
     * 読み取り成功時のブザー設定を取得する
     * @return ブザー設定値
     */
    public boolean getNotificationBuzzer() {
        return m_bm.getNotificationBuzzer();
    }

    /**
     * 文字コードの設定を行う
     * 本メソッド呼出時に文字コードをUTF_8、GBK、Latin1、CP1252、AUTO、Shift_JIS、Windows-1251から指定する
     * @param characterName 文字コード
     */
    public void setCharsetEncoding(final String characterName) {
        m_bm.setCharsetEncoding(characterName);
    }

}
