/*
 * Wraps the platform TextToSpeech engine so a caller can speak Russian text on the notification
 * stream and learn when speech starts, ends or fails. init creates the engine, which finishes its
 * setup asynchronously in onInit. onInit checks the ru-RU locale, installs a progress listener,
 * records the outcome in engineState and then, on every branch, notifies EventsListener.onInit.
 * say only speaks once that notification has reported a ready state; it takes transient exclusive
 * audio focus, which the progress listener or destroy gives back. The synchronized methods share
 * tts, audioSrv and engineState with the engine's callbacks.
 */
package com.blogspot.dordenix.okmoney.yandex;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.Locale;

public final class Tts implements TextToSpeech.OnInitListener {

    /**
     * Receives every outcome; onInit is reported whether setup succeeded or not, so listeners must
     * check the engine before speaking.
     */
    public interface EventsListener {
        void onInit();
        void onSpeakStart(String utteranceId);
        void onSpeakEnd(String utteranceId);
        void onSpeakError(String utteranceId);
    }

    /**
     * Zero means ready, one means startup in progress, and negative values record why setup
     * failed; destroy relies on this sign split.
     */
    public static final int ENGINE_STATE_READY = 0;
    public static final int ENGINE_STATE_INITIALIZING = 1;
    public static final int ENGINE_STATE_UNINITIALIZED = -1;
    public static final int ENGINE_STATE_FAILED_INIT = -4;
    public static final int ENGINE_STATE_FAILED_AUDIO_SERVICE = -2;
    public static final int ENGINE_STATE_LANG_NOT_SUPPORTED_OR_MISSING = -3;

    volatile TextToSpeech tts = null;
    volatile AudioManager audioSrv = null;

    /**
     * Focus changes are ignored; the object exists so the same listener can be passed to both
     * requestAudioFocus and abandonAudioFocus.
     */
    final AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
        }
    };

    volatile int engineState = ENGINE_STATE_UNINITIALIZED;
    volatile Context ctx = null;
    final EventsListener eventsListener;

    /**
     * @param eventsListener - should not be null
     */
    public Tts(EventsListener eventsListener) {
        this.engineState = ENGINE_STATE_UNINITIALIZED;
        this.eventsListener = eventsListener;
    }

    /**
     * The engine is created only while tts is null, so a second call before destroy only replaces
     * ctx.
     */
    public synchronized void init(Context ctx) {
        this.ctx = ctx;
        if (tts == null) {
            this.audioSrv = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
            if (audioSrv == null) {
                engineState = ENGINE_STATE_FAILED_AUDIO_SERVICE;
            } else {
                engineState = ENGINE_STATE_INITIALIZING;
                tts = new TextToSpeech(ctx, this);
            }
        }
    }

    public synchronized void say(String text) {
        if (tts == null || text == null || engineState != ENGINE_STATE_READY) {
            return;
        }
        // Focus is requested before each utterance and released on its completion or error, so
        // other audio yields while the message plays.
        audioSrv.requestAudioFocus(audioFocusListener, AudioManager.STREAM_NOTIFICATION, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE);
        final Bundle bundle = new Bundle();
        bundle.putInt(TextToSpeech.Engine.KEY_PARAM_STREAM, AudioManager.STREAM_NOTIFICATION);
        // Text at or over the engine limit is cut to one character under it; for example, a limit
        // of 4000 turns a 5000-character message into its first 3999 characters. Limits under 5
        // disable cutting.
        final int maxTextLen = TextToSpeech.getMaxSpeechInputLength();
        final int txtLen = text.length();
        if (maxTextLen >= 5 && txtLen >= maxTextLen) { //text length limited
            final String smallTxt = text.substring(0, maxTextLen - 1);
            // The spoken string doubles as the utterance id, so listener callbacks receive the
            // text, or its truncated form, as their id.
            tts.speak(smallTxt, TextToSpeech.QUEUE_ADD, bundle, smallTxt);
        } else {
            tts.speak(text, TextToSpeech.QUEUE_ADD, bundle, text);
        }
    }

    /**
     * Stops speech and releases focus while tts is still set, because abandonFocus checks it, then
     * shuts the engine down.
     */
    public synchronized void destroy() {
        if (tts != null) {
            tts.stop();
            abandonFocus();
            tts.shutdown();
            tts = null;
            // Only the ready or initializing states revert to uninitialized, so a failure code set
            // just before destroy in onInit is kept.
            if (engineState >= ENGINE_STATE_READY) {
                engineState = ENGINE_STATE_UNINITIALIZED;
            }
            ctx = null;
        }
    }

    /**
     * Reports whether an engine object exists, not whether engineState is ready; after a failed
     * onInit, destroy has already cleared tts, so this returns false.
     */
    public synchronized boolean isEngineReady() {
        return tts != null;
    }

    @Override
    public void onInit(int status) {
        if (tts == null) { //destroyed on start
            this.engineState = ENGINE_STATE_FAILED_INIT;
            eventsListener.onInit();
            return;
        }
        if (status == TextToSpeech.SUCCESS && tts != null) {
            // Russian is the only language checked and set; any availability result other than not
            // supported or missing data counts as usable.
            Locale rus = new Locale("ru", "RU");
            final int result = tts.isLanguageAvailable(rus);
            if (result != TextToSpeech.LANG_NOT_SUPPORTED && result != TextToSpeech.LANG_MISSING_DATA) {
                tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                    @Override
                    public void onStart(String utteranceId) {
                        eventsListener.onSpeakStart(utteranceId);
                    }

                    @Override
                    public void onDone(String utteranceId) {
                        abandonFocus();
                        // Each finished or failed utterance resets the state to ready so later say
                        // calls are accepted.
                        engineState = ENGINE_STATE_READY;
                        eventsListener.onSpeakEnd(utteranceId);
                    }

                    @Override
                    public void onError(String utteranceId) {
                        abandonFocus();
                        engineState = ENGINE_STATE_READY;
                        eventsListener.onSpeakError(utteranceId);
                    }
                });
                tts.setLanguage(rus);
                engineState = ENGINE_STATE_READY;
                eventsListener.onInit();
            } else {
                engineState = ENGINE_STATE_LANG_NOT_SUPPORTED_OR_MISSING;
                // The state is set before destroy so the failure code survives, and the listener
                // is notified last, after tts is already null.
                destroy();
                eventsListener.onInit();
            }
        } else {
            engineState = ENGINE_STATE_FAILED_INIT;
            destroy();
            eventsListener.onInit();
        }
    }

    /**
     * Guarded by tts so focus is only given back while an engine exists.
     */
    void abandonFocus() {
        if (tts != null) {
            audioSrv.abandonAudioFocus(audioFocusListener);
        }
    }
}
