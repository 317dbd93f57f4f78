/*
 * Static helpers for a separate speech plugin app identified by a fixed package name. They detect
 * the plugin, launch its recognizer activity for a result, open its launcher screen, send text to
 * its speaking service and read the recognizer's result. sayByVoice chooses between that plugin
 * and the local VoiceSpeakService. Launch failures in the plugin calls are swallowed, so a missing
 * plugin simply does nothing.
 */
package com.blogspot.dordenix.okmoney.yandex;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.blogspot.dordenix.utilslib.util.hardware.DeviceUtils;

public final class YaSpeech {

    public final static String YA_PLUGIN_PACKAGE_NAME = "com.blogspot.dordenix.oknoty.yandex";
    public final static String YA_RECOGNIZER_ACIVITY_CLASS_NAME =
            "com.blogspot.dordenix.oknoty.yandex.ui.InvisibleVoiceInputActivity";

    public final static String YA_VOCALIZER_SERVICE_CLASS_NAME =
            "com.blogspot.dordenix.oknoty.yandex.service.VoiceSpeakService";

    /**
     * Key for the result of Voice Input. String type.
     */
    public final static String EXTRA_RESULT = "ru.yandex.speechkit.gui.result";

    /**
     * Result code for activity, when voice detection was finished successfully, and the result of the
     * recognition was returned. Returns recognized text in {@code Intent.Extra} referenced by {@see #EXTRA_RESULT} key.
     */
    public final static int RESULT_OK = Activity.RESULT_FIRST_USER;

    /**
     * Result code for activity, when an error took place. The string describing the error is returned
     * in {@code Intent.Extra} referenced by {@code "error"} key.
     */
    public final static int RESULT_ERROR = Activity.RESULT_FIRST_USER + 1;

    public static boolean isYaPluginInstalled(Context ctx) {
        return DeviceUtils.isPackageInstalled(YA_PLUGIN_PACKAGE_NAME, ctx);
    }

    /**
     * The result arrives in the fragment's onActivityResult under requestCode and is meant for
     * processActivityResult; if the activity cannot be found, nothing happens.
     */
    public static void startYaRecognizer(Fragment frg, int requestCode) {
        final Intent intent = new Intent();
        intent.setPackage(YA_PLUGIN_PACKAGE_NAME);
        intent.setClassName(YA_PLUGIN_PACKAGE_NAME, YA_RECOGNIZER_ACIVITY_CLASS_NAME);
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        try {
            frg.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException ignored) {
        }
    }

    public static void openYandexPluginSettings(Fragment frg) {
        // getLaunchIntentForPackage returns null when the plugin is not installed or has no
        // launcher activity, and then nothing is started.
        final Intent intent = frg.getActivity().getPackageManager().getLaunchIntentForPackage(YA_PLUGIN_PACKAGE_NAME);
        if (intent != null) { //can start activity
            intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            try {
                frg.startActivity(intent);
            } catch (ActivityNotFoundException ignored) {
            }
        }
    }

    public static void sayByYandexVoice(Context ctx, String text) {
        final Intent vocIntent = new Intent();
        vocIntent.setPackage(YA_PLUGIN_PACKAGE_NAME);
        vocIntent.setClassName(YA_PLUGIN_PACKAGE_NAME, YA_VOCALIZER_SERVICE_CLASS_NAME);
        vocIntent.putExtra("text", text);
        vocIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        try {
            // Every exception is discarded, so a missing plugin or a refused service start leaves
            // the text unspoken without notice.
            ctx.startService(vocIntent);
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns the recognized text only for the plugin's own success code. RESULT_OK here is
     * RESULT_FIRST_USER (1), not Activity.RESULT_OK (-1), so a standard success result yields
     * null. An error result shows its "error" extra as a short toast and also returns null.
     */
    public static String processActivityResult(int resultCode, Intent data, Context ctx) {
        String result = null;
        if (resultCode == YaSpeech.RESULT_OK && data != null) {
            result = data.getStringExtra(YaSpeech.EXTRA_RESULT);
        } else if (resultCode == YaSpeech.RESULT_ERROR && data != null) {
            Toast.makeText(ctx, data.getStringExtra("error"), Toast.LENGTH_SHORT).show();
        }
        return result;
    }

    public static void sayByVoice(Context ctx, String text) {
        // The plugin is used only when the device is online and the plugin is installed; if either
        // check fails, the on-device engine is used.
        if (DeviceUtils.isDeviceOnline(ctx) && isYaPluginInstalled(ctx)) { //Use yandex
            sayByYandexVoice(ctx, text);
        } else { //use default engine
            final Intent vocIntent = new Intent(ctx, VoiceSpeakService.class);
            vocIntent.putExtra("text", text);
            vocIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            ctx.startService(vocIntent);
        }
    }
}
