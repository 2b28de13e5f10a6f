/*
 * On each bind, calls its base class's setHardwareController with false, then returns the stub
 * from createExternalServiceStub.
 */
package jp.co.galmemex.biz.util.poweruptool.newlandpoweruptool;

import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * メインサービスクラス
 * サービス処理を行うAbstractMainServiceの継承クラス
 */
public class MainService extends AbstractMainService {
    @Override
    public IBinder onBind(Intent intent) {
        Log.d(getClass().getSimpleName(), "onBind in");
        setHardwareController(false);
        return createExternalServiceStub();
    }
}
