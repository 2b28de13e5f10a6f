package jp.co.galmemex.biz.util.poweruptool.functions.android;

import android.content.Context;

/**
 * サウンド機能
 *
 */
public class SoundFunctions {
    /**
     * コンストラクタ
     * @param context コンテキスト
     */
    public SoundFunctions(Context context) {
    }
}
