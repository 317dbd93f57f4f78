/*
 * Started service that speaks the "text" extra of each start intent through Tts and then stops
 * itself. Each start discards any earlier Tts, so a new request cuts off one still speaking. The
 * service stops once speech ends, fails, or the engine reports it is not ready.
 */
package com.blogspot.dordenix.okmoney.yandex;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class VoiceSpeakService extends Service {

    volatile Tts tts = null;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        initTtsAndSay(intent.getStringExtra("text"));
        // START_NOT_STICKY keeps the system from restarting the service, and repeating a message,
        // after it is killed.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        destroyTts();
        super.onDestroy();
    }

    void initTtsAndSay(final String textToSay) {
        if (tts != null) {
            destroyTts();
        }
        tts = new Tts(new Tts.EventsListener() {
            @Override
            public void onInit() {
                // The tts field here is the instance just created; a failed startup has already
                // cleared its engine, so the service shuts down instead of speaking.
                if (tts.isEngineReady()) {
                    tts.say(textToSay);
                } else {
                    doStop();
                }
            }

            @Override
            public void onSpeakStart(String utteranceId) {
            }

            @Override
            public void onSpeakEnd(String utteranceId) {
                doStop();
            }

            @Override
            public void onSpeakError(String utteranceId) {
                doStop();
            }
        });
        tts.init(getApplicationContext());
    }

    void destroyTts() {
        if (tts != null) {
            tts.destroy();
            tts = null;
        }
    }

    void doStop() {
        destroyTts();
        stopSelf();
    }

}
