/*
 * Same bind path as MainService, but passes true to setHardwareController before returning the
 * stub from createExternalServiceStub.
 */
package jp.co.galmemex.biz.util.poweruptool.newlandpoweruptool;

import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * メインサービス（LEGACY端末用）クラス
 * サービス処理を行うAbstractMainServiceの継承クラス
 */
public class MainServiceLegacy extends AbstractMainService {

    @Override
    public IBinder onBind(Intent intent) {
       Log.d(getClass().getSimpleName(), "onBind in");
        setHardwareController(true);
        return createExternalServiceStub();
    }
}
