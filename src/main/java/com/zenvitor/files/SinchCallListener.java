package com.zenvitor.files;

import com.sinch.android.rtc.calling.Call;
import com.sinch.android.rtc.calling.CallListener;

public class SinchCallListener implements CallListener{



    @Override
    public void onCallProgressing(Call call) {

    }

    @Override
    public void onCallEstablished(Call call) {
        // 0 is AudioManager.STREAM_VOICE_CALL, so volume keys control call volume while connected.
        MyApp.getInstance().getCurrentAct().setVolumeControlStream(0);

    }

    @Override
    public void onCallEnded(Call call) {

        call.getDetails().getError();
        // Integer.MIN_VALUE is AudioManager.USE_DEFAULT_STREAM_TYPE, handing volume keys back to
        // the default stream.
        MyApp.getInstance().getCurrentAct().setVolumeControlStream(Integer.MIN_VALUE);
    }
}
