package jp.co.galmemex.biz.util.poweruptool.functions.android;

import android.content.Context;

/**
 * Wi-Fi機能
 *
 */
public class WifiFunctions {
    /**
     * コンストラクタ
     * @param context コンテキスト
     */
    public WifiFunctions(Context context) {
    }
}
