package jp.co.galmemex.biz.util.poweruptool.functions.android;

import android.content.Context;

/**
 * バージョン情報機能
 *
 */
public class VersionInfoFunctions {
    /**
     * コンストラクタ
     * @param context コンテキスト
     */
    public VersionInfoFunctions(Context context) {
    }
}
