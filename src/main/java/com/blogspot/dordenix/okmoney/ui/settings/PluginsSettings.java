/*
 * Wires the plugin button on the settings screen. If YaSpeech reports the plugin as installed, the
 * button opens the plugin's settings and speaks a greeting through it. Otherwise it opens a store
 * search for the plugin, and shows a toast when no app can handle that link.
 */
package com.blogspot.dordenix.okmoney.ui.settings;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;

import com.blogspot.dordenix.okmoney.R;
import com.blogspot.dordenix.okmoney.yandex.YaSpeech;
import com.blogspot.dordenix.utilslib.view.CustomToast;

public class PluginsSettings {

    SettingsFragment parent = null;
    CustomToast toast = null;

    public PluginsSettings(SettingsFragment parent) {
        this.parent = parent;
        this.toast = new CustomToast(parent.getContext(), R.drawable.shape_colored_toast, R.attr.textColorInverse);
    }

    void init() {
        Button yandexPlugin = parent.rootView.findViewById(R.id.install_plugin_yandex);
        yandexPlugin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findOrOpenYandexPlugin();
            }
        });
    }

    void findOrOpenYandexPlugin() {
        if (YaSpeech.isYaPluginInstalled(parent.getContext())) {
            YaSpeech.openYandexPluginSettings(parent);
            YaSpeech.sayByYandexVoice(parent.getContext(),
                    parent.getString(R.string.set_plugin_yandex_greeting));
        } else {
            // The market: scheme is only handled when a store app is present, so the start call
            // below can fail.
            Uri marketUri = Uri.parse("market://search?q=com.blogspot.dordenix.oknoty.yandex");
            Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
            // Lets intent resolution also match packages that are currently in the stopped state.
            marketIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            try {
                parent.startActivity(marketIntent);
            } catch (ActivityNotFoundException e) {
                toast.show(R.string.market_not_found_msg);
            }
        }
    }
}
