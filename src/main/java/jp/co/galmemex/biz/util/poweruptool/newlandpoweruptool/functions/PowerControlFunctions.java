package jp.co.galmemex.biz.util.poweruptool.newlandpoweruptool.functions;

import jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.interop.annotation.Invocable;

/**
 * 電源管理機能
 *
 */
public class PowerControlFunctions {
    /**
     * コンストラクタ
     */
    public PowerControlFunctions() {
    }

    /**
     * 本体の再起動(処理なし)
     */
    @Invocable
    public void systemReboot() {
    }

    /**
     * 本体をシャットダウン(処理なし)
     */
    @Invocable
    public void systemShutdown() {
    }
}
