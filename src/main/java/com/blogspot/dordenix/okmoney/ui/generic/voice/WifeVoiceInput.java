/*
 * Drives voice entry of a transaction for a fragment. startVoiceRecognition launches the YaSpeech
 * plugin recognizer when it is installed, otherwise the system speech recognizer. The host
 * forwards its activity result to isProcessedResult, and any recognized text is sent as a
 * VoiceRecognitionTask through a background enqueuer. The parsed Transaction reaches the listener
 * on the main thread. Call invalidate when the fragment goes away: it clears the volatile valid
 * flag, which drops late results, and unsubscribes the enqueuer.
 */
package com.blogspot.dordenix.okmoney.ui.generic.voice;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.blogspot.dordenix.okmoney.R;
import com.blogspot.dordenix.okmoney.model.dto.Transaction;
import com.blogspot.dordenix.okmoney.model.factory.SettingsServiceFactory;
import com.blogspot.dordenix.okmoney.model.service.api.SettingsService;
import com.blogspot.dordenix.okmoney.yandex.YaSpeech;
import com.blogspot.dordenix.utilslib.background.ShortTaskEnqueuer;

import java.util.List;

public class WifeVoiceInput {

    /**
     * Shared by both recognizer paths; the host must pass results carrying this code to
     * isProcessedResult.
     */
    public static final int SPEECH_REQUEST_CODE = 3821;

    final Fragment frg;
    final OnVoiceResultListener lis;
    final SettingsService settingsService;

    /**
     * Written on the caller's thread and read from the enqueuer's callback and from the posted UI
     * runnable, hence volatile.
     */
    volatile Transaction defaults;
    volatile boolean valid;
    final ShortTaskEnqueuer<Transaction> bgVoiceRecognizer;

    public WifeVoiceInput(@NonNull Fragment frg, @NonNull OnVoiceResultListener lis) {
        super();
        this.frg = frg;
        this.lis = lis;
        this.settingsService = SettingsServiceFactory.buildReadOnly(frg.getContext());

        // Subscribed at construction, so results can be delivered for any task enqueued before
        // invalidate is called.
        bgVoiceRecognizer = new ShortTaskEnqueuer<>();
        bgVoiceRecognizer.subscribeOnResults(frg.getContext());
    }

    public void startVoiceRecognition(@Nullable Transaction defaults) {
        // Re-arms delivery each time, so starting again after invalidate makes results reach the
        // listener once more.
        this.valid = true;
        this.defaults = defaults;

        // The plugin takes priority; the system recognizer is tried only when the plugin is
        // absent.
        if (YaSpeech.isYaPluginInstalled(frg.getContext())) {
            YaSpeech.startYaRecognizer(frg, SPEECH_REQUEST_CODE);
            return;
        }

        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // The recognition language is fixed to Russian, whatever the device locale.
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "ru-RU");
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, frg.getString(R.string.voice_input_prompt));
        // Only the top hypothesis is requested, which matches the use of results.get(0) below.
        intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

        try {
            frg.startActivityForResult(intent, SPEECH_REQUEST_CODE);
        } catch (ActivityNotFoundException a) {
            Toast.makeText(frg.getContext(), R.string.voice_unavailable, Toast.LENGTH_LONG).show();
        }

    }

    public boolean isProcessedResult(int requestCode, int resultCode, Intent data) {
        boolean res = false;

        if (requestCode == SPEECH_REQUEST_CODE) {
            // The same plugin check as in startVoiceRecognition decides which result format is
            // parsed.
            if (YaSpeech.isYaPluginInstalled(frg.getContext())) {
                String spokenText = YaSpeech.processActivityResult(resultCode, data, frg.getContext());
                if (spokenText != null) {
                    processSpokenText(spokenText);
                }

            } else if (resultCode == Activity.RESULT_OK) {
                // handle speech results
                List<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                // A missing or empty list counts as a failed recognition and shows a toast.
                if (results != null && !results.isEmpty()) {
                    processSpokenText(results.get(0));
                    res = true;

                } else { // результат распознавания отсутствует
                    Toast.makeText(frg.getContext(), R.string.voice_recognition_failed, Toast.LENGTH_LONG).show();
                }
            }
        }

        // True only when the system recognizer returned text; any other request code gives false,
        // leaving it to the host.
        return res;
    }

    public void invalidate() {
        this.valid = false;
        bgVoiceRecognizer.unSubscribeFromResults(frg.getContext());
    }

    void processSpokenText(@NonNull final String spokenText) {
        // Created on the main looper so the result can be posted to the UI thread, whatever thread
        // the enqueuer's callback runs on.
        final Handler uiHandler = new Handler(Looper.getMainLooper());
        // Takes a snapshot at enqueue time, so a later call to startVoiceRecognition doesn't
        // change the defaults of a task already queued.
        final Transaction defaults = this.defaults;

        bgVoiceRecognizer.enqueueTask(frg.getContext(), new VoiceRecognitionTask(spokenText, defaults, settingsService.getMainCurrency()),
                new ShortTaskEnqueuer.ResultListener<Transaction>() {
                    @Override
                    public void onResultReceived(@NonNull String taskId, @Nullable final Transaction result, @NonNull Context ctx) {
                        // valid is checked both before posting and inside the runnable, because
                        // invalidate may run between the two.
                        if (valid && result != null) {
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (valid) {
                                        lis.onRecognized(result);
                                        // Once a result is delivered the defaults are cleared, so
                                        // they are applied to a single recognition only.
                                        WifeVoiceInput.this.defaults = null;
                                    }
                                }
                            });
                        }
                    }
                }
        );
    }

    /**
     * Callback for a successfully parsed transaction; it is invoked on the main thread and never
     * with null.
     */
    public interface OnVoiceResultListener {

        void onRecognized(@NonNull Transaction recognized);

    }

}
