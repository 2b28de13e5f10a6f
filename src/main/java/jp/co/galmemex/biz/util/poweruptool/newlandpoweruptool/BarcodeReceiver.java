/*
 * Turns scan-result broadcasts into BarcodeManager.Barcode objects through three inner receiver
 * wrappers. All three read the same intent extras (raw bytes, decoded string, symbol type) and
 * create their Barcode through the BarcodeManager given at construction. The one-shot receiver
 * stores one result for a caller that polls it. The continuous and trigger receivers push each
 * result to an IPostEvent listener. These two keep one Barcode each and overwrite it on every
 * broadcast.
 */
package jp.co.galmemex.biz.util.poweruptool.newlandpoweruptool;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * バーコードレシーバークラス
 */
class BarcodeReceiver {

    /**
     * Public keys for the decoded string and the symbol type extras; the byte and state keys below
     * are private to this class.
     */
    public static final String PARAM_SCAN_BARCODE1   = "SCAN_BARCODE1";
    public static final String PARAM_SCAN_BARCODE_TYPE = "SCAN_BARCODE_TYPE";

    private final String PARAM_SCAN_RESULT_ONE_BYTES = "scan_result_one_bytes";
    /**
     * A value of "fail" in this extra marks a failed read; only the one-shot and trigger receivers
     * check it.
     */
    private final String PARAM_SCAN_STATE = "SCAN_STATE";

    /**
     * Outer instance for every `m_bm.new Barcode()`, so each Barcode built here belongs to this
     * manager.
     */
    private final BarcodeManager m_bm;

    /**
     * IPostEvent
     */
    interface IPostEvent {
        /**
         * For the continuous and trigger receivers this is always the same reused object,
         * overwritten on the next broadcast, so a listener that keeps values must copy them.
         */
        void postBarcode(BarcodeManager.Barcode barcode);
    }

    /**
     * BarcodeReceiverコンストラクタ
     * @param bm BarcodeManager
     */
    BarcodeReceiver(BarcodeManager bm) {
        m_bm = bm;
    }

    /**
     * One-shot use: register getReceiver(), start a scan, poll isFinish() until true, then read
     * getBarcode(). The flag is never reset, so each scan needs a new instance.
     */
    class scanBarcodeReceiver {
        AtomicBoolean isFinish = new AtomicBoolean(false);
        /**
         * Stays null when the read fails, so getBarcode() can return null even after isFinish() is
         * true.
         */
        private BarcodeManager.Barcode barcode;

        private final BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d("scanBarcodeReceiver.onReceive", "start");
                // バーコード読み取り失敗
                if ("fail".equals(intent.getStringExtra(PARAM_SCAN_STATE))) {
                    // Finishes without a barcode, so a polling caller stops waiting and then
                    // receives null.
                    isFinish.set(true);
                    Log.d("scanBarcodeReceiver.onReceive", "end(failure)");
                    return;
                }

                // Obtain scan result
                byte[] barcode_bytes = intent.getByteArrayExtra(PARAM_SCAN_RESULT_ONE_BYTES);
                String barcode_string = intent.getStringExtra(PARAM_SCAN_BARCODE1);
                // -1 when the intent carries no type extra.
                int barcode_type  = intent.getIntExtra(PARAM_SCAN_BARCODE_TYPE, -1);

                // A fresh Barcode per read, since this receiver delivers exactly one result.
                barcode = m_bm.new Barcode();
                barcode.setEncodedBarcode(barcode_bytes);
                barcode.setCharBarcode(barcode_string);
                barcode.setBarcodeType(barcode_type);

                // Set last, after barcode is assigned. The AtomicBoolean write and the poller's
                // read give volatile ordering, so a poller that sees true also sees the barcode.
                isFinish.set(true);
                Log.d("scanBarcodeReceiver.onReceive", "end(success)");
            }
        };

        /**
         * BroadcastReceiverを取得する
         * @return BroadcastReceiver
         */
        public BroadcastReceiver getReceiver() {
            return receiver;
        }

        /**
         * 短押し時の読み取り終了判定を取得する
         * @return 短押し時の読み取り終了判定
         */
        public boolean isFinish() {
            return isFinish.get();
        }

        /**
         * バーコード取得結果を取得する
         * @see isFinish()がtrueを返すまで呼び出してはいけない
         * @return BarcodeManager.Barcode
         */
        public BarcodeManager.Barcode getBarcode() {
            return barcode;
        }
    }

    /**
     * Continuous-scan receiver: every accepted broadcast is posted to the listener given at
     * construction, optionally skipping repeated values.
     */
    class scanBarcodeContinuousReceiver {
        private final IPostEvent postEvent;
        /**
         * When true, a broadcast whose string equals the last posted one is dropped;
         * BizBarcodeManager turns it on when the requested interval is zero.
         */
        private boolean isIntervalTimeZero = false;

        /**
         * Holds the last posted values; the repeat check compares against it, and it is the object
         * handed to the listener.
         */
        private final BarcodeManager.Barcode barcode = m_bm.new Barcode();

        /**
         * 長押し時のBroadcastReceiver
         */
        private final BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Unlike the other two receivers, this one does not read the scan-state extra, so
                // every broadcast is handled as a result.
                Log.d("scanBarcodeContinuousReceiver.onReceive", "start");
                // Obtain scan result
                byte[] bytes = intent.getByteArrayExtra(PARAM_SCAN_RESULT_ONE_BYTES);
                String data = intent.getStringExtra(PARAM_SCAN_BARCODE1);
                int type = intent.getIntExtra(PARAM_SCAN_BARCODE_TYPE, -1);

                // IsIntervalTimeZeroがtrue且つdataに変化がない場合は送信しない
                if (isIntervalTimeZero && barcode.getCharBarcode().equals(data)) {
                    // Example with the flag on: reads "A", "A", "B" post "A" and then "B"; the
                    // second "A" ends here. With the flag off, all three are posted.
                    Log.d("Post Status", "Not Send(CurrentBarcode:" + barcode.getCharBarcode() + ")");
                    return;
                }

                // Updated in place, so the object the listener received on the previous post
                // changes as well.
                barcode.setEncodedBarcode(bytes);
                barcode.setCharBarcode(data);
                barcode.setBarcodeType(type);
                postEvent.postBarcode(barcode);
                Log.d("Post Status", "Send(CurrentBarcode:" + barcode.getCharBarcode() + ")");
                Log.d("scanBarcodeContinuousReceiver.onReceive", "end");
            }
        };

        /**
         * scanBarcodeContinuousReceiver
         * @param postEvent IPostEvent
         */
        scanBarcodeContinuousReceiver(final IPostEvent postEvent) {
            this.postEvent = postEvent;
        }

        /**
         * BroadcastReceiverを取得する
         * @return BroadcastReceiver
         */
        public BroadcastReceiver getReceiver() {
            return receiver;
        }

        /**
         *IsIntervalTimeZeroのsetter
         * @param isIntervalTimeZero IsIntervalTimeZero
         */
        public void setIntervalTimeZero(boolean isIntervalTimeZero) {
            // Call before registering the receiver so the first broadcasts are already filtered as
            // intended.
            this.isIntervalTimeZero = isIntervalTimeZero;
        }
    }

    // Trigger時のReceiver（短押しと長押し共通）
    class scanTriggerReceiver {
        /**
         * Listener that receives every successful read while this receiver is registered. Failed
         * reads are dropped silently, and nothing records completion.
         */
        private final IPostEvent postEvent;
        /**
         * One object reused for every post, as in the continuous receiver.
         */
        private final BarcodeManager.Barcode barcode = m_bm.new Barcode();

        /**
         * Trigger時のBroadcastReceiver（短押しと長押し共通）
         */
        private final BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d("scanTriggerReceiver.onReceive", "start");
                // バーコード読み取り失敗
                if ("fail".equals(intent.getStringExtra(PARAM_SCAN_STATE))) {
                    Log.d("scanTriggerReceiver.onReceive", "end(failure)");
                    return;
                }

                // Obtain scan result
                byte[] bytes = intent.getByteArrayExtra(PARAM_SCAN_RESULT_ONE_BYTES);
                String data = intent.getStringExtra(PARAM_SCAN_BARCODE1);
                int type = intent.getIntExtra(PARAM_SCAN_BARCODE_TYPE, -1);

                // Overwritten in place, so earlier posts see the new values too.
                barcode.setEncodedBarcode(bytes);
                barcode.setCharBarcode(data);
                barcode.setBarcodeType(type);
                postEvent.postBarcode(barcode);
                Log.d("Post Status", "Send(CurrentBarcode:" + barcode.getCharBarcode() + ")");
                Log.d("scanTriggerReceiver.onReceive", "end");
            }
        };

        /**
         * scanTriggerReceiver
         * @param postEvent IPostEvent
         */
        scanTriggerReceiver(final IPostEvent postEvent) {
            this.postEvent = postEvent;
        }

        /**
         * BroadcastReceiverを取得する
         * @return BroadcastReceiver
         */
        public BroadcastReceiver getReceiver() {
            return receiver;
        }
    }
}
