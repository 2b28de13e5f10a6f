package jp.co.galmemex.biz.util.poweruptool.functions.android;

import android.content.Context;

/**
 * ネットワーク機能
 *
 */
public class NetworkFunction {
    /**
     * コンストラクタ
     * @param context コンテキスト
     */
    public NetworkFunction(Context context) {
    }
}
