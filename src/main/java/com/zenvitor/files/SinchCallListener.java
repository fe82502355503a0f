package com.zenvitor.files;

import android.media.AudioManager;

import com.sinch.android.rtc.calling.Call;
import com.sinch.android.rtc.calling.CallListener;

public class SinchCallListener implements CallListener{



    @Override
    public void onCallProgressing(Call call) {

    }

    @Override
    public void onCallEstablished(Call call) {
        // Volume keys control call volume while connected.
        MyApp.getInstance().getCurrentAct().setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);

    }

    @Override
    public void onCallEnded(Call call) {

        call.getDetails().getError();
        // Hands volume keys back to the default stream.
        MyApp.getInstance().getCurrentAct().setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
    }
}
