package jp.co.galmemex.biz.util.poweruptool.functions.android;

import android.content.Context;

/**
 * バイブレーション機能
 *
 */
public class VibrateFunctions {
    /**
     * コンストラクタ
     * @param context コンテキスト
     */
    public VibrateFunctions(Context context) {
    }
}
