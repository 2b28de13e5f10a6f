package jp.co.galmemex.biz.util.poweruptool.functions.android;

import android.content.Context;

/**
 * 電源機能
 *
 */
public class PowerFunctions {
    /**
     * コンストラクタ
     * @param context コンテキスト
     */
    public PowerFunctions(Context context) {
    }
}
