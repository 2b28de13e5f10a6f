/*
 * Runs the scanner through ScannerController, swapping which broadcast receiver is registered for
 * each scan mode. The constructor powers the scanner, sets API scan mode and broadcast output,
 * then registers the trigger receiver and the shared DataReceiver; dispose removes both. A
 * one-shot scan replaces the trigger receiver with a polled scanBarcodeReceiver and blocks until
 * it finishes. A continuous scan installs a scanBarcodeContinuousReceiver until stopScanBarcode
 * restores the trigger receiver and LevelMode, and m_isStartScanContinuous records which state is
 * active. Setting reads send getParameter and wait for DataReceiver to clear its execution flag.
 */
package jp.co.galmemex.biz.util.poweruptool.newlandpoweruptool;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.util.Log;
import android.util.Pair;

import java.util.HashMap;

/**
 * BizBarcodeManagerクラス
 */
class BizBarcodeManager {

    private final String className = "BizBarcodeManager";
    /**
     * Used both as the "no interval" value that enables duplicate suppression and as the hold time
     * passed to pullTrigger for continuous scans.
     */
    private final long ZERO = 0;
    /**
     * Scan interval applied only when the constructor gets isUseInterval true.
     */
    private final long INTERVAL = 500;
    /**
     * Charset indexes at or above this are sent by name with index 5; for example Shift_JIS (100)
     * becomes index 5 with name "Shift_JIS".
     */
    public static final int CHARACTER_OTHER = 100;

    private final BarcodeReceiver m_br;
    private final BarcodeManager m_bm;
    /**
     * Symbol-id map from BarcodeManager, used to reject unknown ids and to look up the attribute
     * sent to the scanner.
     */
    private final HashMap<Integer, BarcodeManager.IBarcodeState> m_barcodes;

    private final Context m_ctx;
    private final ScannerController m_sc;

    private final BarcodeReceiver.scanTriggerReceiver m_triggerReceiver;
    /**
     * Process-wide singleton, so every manager in the process shares its element, flag and result.
     */
    private final DataReceiver m_dataReceiver;

    /**
     * True while a continuous scan is active. It blocks one-shot scans and makes stopScanBarcode
     * do nothing when false.
     */
    private boolean m_isStartScanContinuous;
    /**
     * Kept so stopScanBarcode unregisters the same receiver instance that was registered.
     */
    private BroadcastReceiver m_continuousReceiver;

    /**
     * BizBarcodeManagerコンストラクタ
     * <処理の流れ>
     * ①BizBarcodeManager 各フィールドへの代入
     * ②BizBarcodeManager スキャン周りの設定
     * ③BizBarcodeManager BarcodeReceiver.scanTriggerReceiverへのリスナーセット
     * @param ctx Context
     * @param postEvent PostEvent
     * @param isUseInterval スキャン間隔とトリガーモードを設定するか
     */
    BizBarcodeManager(Context ctx, BarcodeReceiver.IPostEvent postEvent, boolean isUseInterval) {
        m_bm = new BarcodeManager();
        m_barcodes = m_bm.getBarcodes();

        m_ctx = ctx;
        m_sc = ScannerController.getInstance(ctx);

        m_br = new BarcodeReceiver(m_bm);
        m_sc.setScanPower(true);
        m_sc.setScanModeToViaAPI();
        // When false, the scan interval and trigger mode are left as the scanner already has them.
        if (isUseInterval) {
            m_sc.setScanInterval(INTERVAL);
            m_sc.setTriggerMode(ScannerController.TriggerMode.LevelMode.getValue());
        }
        m_sc.setBroadCastForScanning();

        // トリガー時のレシーバーを登録しておく
        m_triggerReceiver = m_br.new scanTriggerReceiver(postEvent);
        // Stays registered for the manager's lifetime except while a one-shot or continuous scan
        // has swapped it out.
        m_sc.registerReceiver(m_triggerReceiver.getReceiver());

        // サービス側で使用するデータ受信用
        m_dataReceiver = DataReceiver.getInstance(ctx);
        m_sc.registerReceiver(m_dataReceiver);
    }

    /**
     * disposeメソッド
     * 生成時に登録したレシーバーの登録解除を行う
     */
    public void dispose() {
        Log.d("dispose","start");
        // A running continuous scan is stopped first, so the trigger receiver is back in place.
        stopScanBarcode();
        // Only the receivers are removed; scanner power and the modes set in the constructor are
        // left unchanged.
        m_sc.unRegisterReceiver(m_triggerReceiver.getReceiver());
        m_sc.unRegisterReceiver(m_dataReceiver);
        Log.d("dispose","end");
    }

    /**
     * バーコード読み取り（短押し）
     * <処理の流れ>
     * ①BizBarcodeManager BarcodeReceiver.scanBarcodeReceiverを生成
     * ②BizBarcodeManager ScannerController.unRegisterReceiver()
     * ③BizBarcodeManager ScannerController.registerReceiver()
     * ④BizBarcodeManager ScannerController.setTriggerMode()
     * ⑤BizBarcodeManager ScannerController.PullTrigger()
     * @param time トリガーを引いている時間(ms)
     * @return Barcode
     */
    public BarcodeManager.Barcode startScanBarcode(long time) {
        Log.d(className, "Start startScanBarcode");
        // A one-shot scan is refused with ERR004 while a continuous scan is active, rather than
        // stopping it.
        if (m_isStartScanContinuous)
            throw new APIOperationException(m_ctx.getString(jp.co.galmemex.biz.util.poweruptool.R.string.ERR004));

        // A new receiver each call, because its finish flag is never reset.
        BarcodeReceiver.scanBarcodeReceiver scanReceiver = m_br.new scanBarcodeReceiver();
        BroadcastReceiver receiver = scanReceiver.getReceiver();

        // 短押しと長押しのレシーバーは分けて設定する
        // 先にトリガー時のレシーバーを解除
        try {
            // トリガー時のレシーバーを解除
            m_sc.unRegisterReceiver(m_triggerReceiver.getReceiver());
            // バーコード読み取り設定
            m_sc.registerReceiver(receiver);
            // PulseMode only for this press; the finally block puts LevelMode back.
            m_sc.setTriggerMode(ScannerController.TriggerMode.PulseMode.getValue());
            m_sc.pullTrigger(time);

            // Polls every 50 ms and leaves only after the receiver has handled a broadcast,
            // success or failure; this loop has no time limit.
            while (true) {
                try {
                    // An interrupt is caught and polling continues.
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                }

                if (scanReceiver.isFinish())
                    break;
            }
        } catch (Exception e) {
            // Any scanner failure is reported as ERR001, and the original cause is dropped.
            throw new APIOperationException(m_ctx.getString(jp.co.galmemex.biz.util.poweruptool.R.string.ERR001));
        } finally {
            // Runs on success and on failure, removing the temporary receiver and restoring the
            // trigger receiver and LevelMode.
            m_sc.unRegisterReceiver(receiver);
            m_sc.registerReceiver(m_triggerReceiver.getReceiver());
            m_sc.setTriggerMode(ScannerController.TriggerMode.LevelMode.getValue());
        }
        // Null when the broadcast reported a failed read.
        BarcodeManager.Barcode barcode = scanReceiver.getBarcode();
        Log.d(className, "End startScanBarcode");
        return barcode;
    }

    /**
     * バーコード読み取り（長押し）
     * <処理の流れ>
     * ①BizBarcodeManager BarcodeReceiver.scanBarcodeContinuousReceiverを生成
     * ②BizBarcodeManager ScannerController.unRegisterReceiver()
     * ③BizBarcodeManager ScannerController.registerReceiver()
     * ④BizBarcodeManager ScannerController.setTriggerMode()
     * ⑤BizBarcodeManager ScannerController.PullTrigger()
     * @param time 　同一バーコードを読み取らない間隔(ms)
     * @param postEvent 読み取り結果の通知先
     */
    public void startScanBarcodeContinuous(long time, BarcodeReceiver.IPostEvent postEvent) {
        // A second call replaces the active continuous scan instead of failing.
        if (m_isStartScanContinuous)
            stopScanBarcode();

        Log.d(className, "Start startScanBarcodeContinuous");
        BarcodeReceiver.scanBarcodeContinuousReceiver scanReceiver = m_br.new scanBarcodeContinuousReceiver(postEvent);
        m_continuousReceiver = scanReceiver.getReceiver();

        // 間隔が０の場合は直前と同じデータを送信しない
        if (time == ZERO)
            scanReceiver.setIntervalTimeZero(true);

        // 短押しと長押しのレシーバーは分けて設定する
        // 先にトリガー時のレシーバーを解除
        try {
            // トリガー時のレシーバーを解除
            m_sc.unRegisterReceiver(m_triggerReceiver.getReceiver());
            // バーコード読み取り設定
            m_sc.registerReceiver(m_continuousReceiver);
            m_sc.setTriggerMode(ScannerController.TriggerMode.ContinuousMode.getValue());
            // The same time value is given to the scanner as its non-repeat interval; zero also
            // turns on the receiver-side repeat filter set above.
            m_sc.setNonRepeatInterval(time);
            // Held with zero hold time until stopScanBarcode calls releaseTrigger.
            m_sc.pullTrigger(ZERO);
            // Set here once every scanner call above has succeeded.
            m_isStartScanContinuous = true;
        } catch (Exception e) {
            // Raised so that stopScanBarcode undoes the receiver swap and the trigger mode.
            m_isStartScanContinuous = true;
            // Stop may itself throw ERR001 here, in which case that exception replaces the one
            // below.
            stopScanBarcode();
            throw new APIOperationException(m_ctx.getString(jp.co.galmemex.biz.util.poweruptool.R.string.ERR001));
        }
        Log.d(className, "End startScanBarcodeContinuous");
    }

    /**
     * 長押しバーコード読み取り停止
     * <処理の流れ>
     * ①BizBarcodeManager ScannerController.releaseTrigger()
     * ②BizBarcodeManager ScannerController.unregisterReceiver()
     * ②BizBarcodeManager ScannerController.registerReceiver()
     * ③BizBarcodeManager ScannerController.setTriggerMode()
     */
    public void stopScanBarcode() {
        Log.d(className, "Start stopScanBarcode");
        // Makes repeated calls, and the call from dispose, do nothing when no continuous scan is
        // active.
        if (!m_isStartScanContinuous) {
            Log.d(className, "End stopScanBarcode");
            return;
        }

        try {
            m_sc.releaseTrigger();
            // Cleared once the trigger is released, so later calls treat scanning as stopped even
            // if the receiver swap below throws.
            m_isStartScanContinuous = false;
            m_sc.unRegisterReceiver(m_continuousReceiver);
            m_sc.registerReceiver(m_triggerReceiver.getReceiver());
            m_sc.setTriggerMode(ScannerController.TriggerMode.LevelMode.getValue());
        } catch (Exception e) {
            throw new APIOperationException(m_ctx.getString(jp.co.galmemex.biz.util.poweruptool.R.string.ERR001));
        }
        Log.d(className, "End stopScanBarcode");
    }

    /**
     * バーコードの種類の有効無効を設定する
     * @param barcodeSymbolId バーコード符号種番号
     * @param isEnableBarcodeSymbol 有効 = 1, 無効 = 0
     */
    public void setBarcodeEnabled(int barcodeSymbolId, int isEnableBarcodeSymbol) {
        Log.d(className, "Start setBarcodeEnabled");
        // Ids missing from the BarcodeManager map fail with ERR002 before the scanner is touched.
        if (!m_barcodes.containsKey(barcodeSymbolId))
            throw new APIOperationException(m_ctx.getString(jp.co.galmemex.biz.util.poweruptool.R.string.ERR002));

        try {
            // Entity変換
            BarcodeManager.IBarcodeState barcodeElem = m_barcodes.get(barcodeSymbolId);
            // The scanner is addressed by the entry's attribute, not by the caller's symbol id.
            m_sc.setBarcodeEnabled(barcodeElem.getAttribute(), isEnableBarcodeSymbol);
        } catch (Exception e) {
            throw new APIOperationException(m_ctx.getString(jp.co.galmemex.biz.util.poweruptool.R.string.ERR001));
        }
        Log.d(className, "End setBarcodeEnabled");
    }

    /**
     * 読み取り成功時のバイブレーションを設定する
     * @param value バイブレーション設定値
     */
    public void setNotificationVibrator(int value) {
        Log.d(className, "Start setNotificationVibrator");
        try {
            m_sc.setNotificationVibrator(value);
        } catch (Exception e) {
            throw new APIOperationException(m_ctx.getString(jp.co.galmemex.biz.util.poweruptool.R.string.ERR001));
        }
        Log.d(className, "End setNotificationVibrator");
    }

    /**
     * 読み取り成功時のバイブレーション設定を取得する
     * @return バイブレーション設定値
     */
    public boolean getNotificationVibrator() {
        Log.d(className, "Start getNotificationVibrator");
        // Pair of index 1 and the setting key; only the key goes into the request.
        Pair element = DataReceiver.Common.NOTIFICATION_VIBRATE.getElement();
        // Example request: {"scan_setting":[{"common":{"GOODREAD_INDICATOR.VIBRATE":"0"}}]}.
        String json = "{\"scan_setting\":[{\"common\":{\"" + element.second + "\":\"0\"}}]}";

        // Must precede the request so onReceive knows which key to read from the reply.
        m_dataReceiver.setElement(element);

        // Raised before getParameter, so a fast reply cannot clear the flag before it is set.
        m_dataReceiver.setExecutionStatus();
        m_sc.getParameter(json);

        // 処理結果を待つ
        while (true) {
            // Spins without sleeping until DataReceiver.onReceive clears the volatile flag, on
            // success or failure.
            if (!m_dataReceiver.getExecutionStatus()) {
                break;
            }
        }

        Log.d(className, "End getNotificationVibrator");
        // Rethrows ERR001 if onReceive stored an error for this request.
        return m_dataReceiver.getM_result();
    }

    /**
     * 読み取り成功時のブザーを設定する
     * @param value ブザー設定値
     */
    public void setNotificationBuzzer(int value) {
        Log.d(className, "Start setNotificationBuzzer");
        try {
            m_sc.setNotificationBuzzer(value);
        } catch (Exception e) {
            throw new APIOperationException(m_ctx.getString(jp.co.galmemex.biz.util.poweruptool.R.string.ERR001));
        }
        Log.d(className, "End setNotificationBuzzer");
    }

    /**
     * 読み取り成功時のブザー設定を取得する
     * @return ブザー設定値
     */
    public boolean getNotificationBuzzer() {
        Log.d(className, "Start getNotificationBuzzer");

        // Same request-and-wait sequence as getNotificationVibrator, using the buzzer key.
        Pair element = DataReceiver.Common.NOTIFICATION_BUZZER.getElement();
        String json = "{\"scan_setting\":[{\"common\":{\"" + element.second + "\":\"0\"}}]}";

        m_dataReceiver.setElement(element);

        // コールバックの実行中フラグを立てる
        m_dataReceiver.setExecutionStatus();
        m_sc.getParameter(json);

        // 処理結果を待つ
        while (true) {
            if (!m_dataReceiver.getExecutionStatus())
                break;
        }

        Log.d(className, "End getNotificationBuzzer");
        return m_dataReceiver.getM_result();
    }

    /**
     * 文字コードの設定を行う
     * 本メソッド呼出時に文字コードをUTF_8、GBK、Latin1、CP1252、AUTO、Shift_JIS、Windows-1251から指定する
     * @param characterName 文字コード
     */
    public void setCharsetEncoding(final String characterName) {
        Log.d(className, "Start setCharsetEncoding");

        // Stays -1 when no constant matches, which leads to ERR003.
        int index = -1;
        // 設定する文字コード名設定用（機能設定）
        String charName = "";

        // The first matching constant wins. ISO-8859-1, Latin1 and CP1252 all map to index 3.
        for (CharacterCode characterCode : CharacterCode.values()) {
            // 入力された文字コードを取得したものと比較
            if (characterCode.compareCharacter(characterName)) {
                index = characterCode.getIndex();

                // 機能設定の場合は文字コード名を抽出し、インデックスを5にする
                if (index >= CHARACTER_OTHER) {
                    charName = characterCode.getCharacterName();
                    index = 5;
                }
                break;
            }
        }
        if (index == -1) {
            throw new APIOperationException(m_ctx.getString(jp.co.galmemex.biz.util.poweruptool.R.string.ERR003));
        }

        try {
            m_sc.setCharsetEncoding(index, charName);
        } catch (Exception e) {
            throw new APIOperationException(m_ctx.getString(jp.co.galmemex.biz.util.poweruptool.R.string.ERR001));
        }
        Log.d(className, "End setCharsetEncoding");
    }

    /**
     * Accepted charset names with the index sent to the scanner. Windows-1251 (6) is sent directly
     * with an empty name; only Shift_JIS takes the by-name path.
     */
    private enum CharacterCode {
        //　文字コードの種類
        UTF_8("UTF-8", 1), GBK("GBK", 2), ISO_8859_1("ISO-8859-1",3),
        LATIN1("Latin1", 3),  CP1252("CP1252", 3), AUTO("AUTO", 4), Shift_JIS("Shift_JIS", 100),
        WINDOWS_1251("Windows-1251", 6);
        private final String characterName; //文字コードの名称
        private final int index; // インデックス

        /**
         * コンストラクター
         * @param characterName 　文字コード名
         * @param index　文字コードのIndex
         */
        CharacterCode(final String characterName, final int index) {
            this.characterName = characterName;
            this.index = index;
        }

        /**
         * 文字コードの比較する
         * @param compareName 比較する文字コード名
         * @return 比較結果
         */
        public boolean compareCharacter(final String compareName) {
            // 設定したい文字コードを正規化
            final String target = normalize(this.characterName);
            // A null compareName throws NullPointerException here, before setCharsetEncoding
            // reaches its ERR003 check.
            final String comparison = normalize(compareName);
            // 正規化されたテキスト と この文字コードの名称 が等しければ true、でなければ false
            return target.equalsIgnoreCase(comparison);

        }

        /**
         * 文字コードを正規化する
         * @param characterName 文字コード名称
         * @return 　正規化された文字コード名称
         */
        private String normalize(final String characterName) {
            // Removes hyphens and underscores; with equalsIgnoreCase, "utf8", "UTF_8" and "Utf-8"
            // all match UTF-8.
            return characterName.replaceAll("[-_]", "");
        }

        /**
         * 文字コードの名称を取得する
         * @return 　文字コードの名称
         */
        public String getCharacterName() {
            return characterName;
        }

        /**
         * 文字コードのインデックスを取得する
         * @return 文字コードのインデックス
         */
        public int getIndex() {
            return this.index;
        }
    }


}
