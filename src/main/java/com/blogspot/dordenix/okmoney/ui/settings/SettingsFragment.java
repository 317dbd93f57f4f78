/*
 * Settings screen fragment that owns the shared state and splits the controls among helper
 * classes. Each helper receives the fragment and reads rootView, settingsService and authSession
 * from it. For that reason onCreateView inflates the view and creates the service and the session
 * before building any helper. It also forwards activity and permission results to the helpers that
 * start those requests. It releases them when the view is destroyed.
 */
package com.blogspot.dordenix.okmoney.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.blogspot.dordenix.okmoney.App;
import com.blogspot.dordenix.okmoney.R;
import com.blogspot.dordenix.okmoney.model.factory.SettingsServiceFactory;
import com.blogspot.dordenix.okmoney.model.service.api.WritableSettingsService;
import com.blogspot.dordenix.okmoney.ui.main.MainMenuController;
import com.blogspot.dordenix.okmoney.ui.security.UIAuthSession;

public class SettingsFragment extends Fragment {

    /**
     * Fields are package-private so the helper classes in this package can reach them directly.
     */
    View rootView = null;
    MainMenuController mainMenuController = null;
    UIAuthSession authSession = null;
    WritableSettingsService settingsService = null;

    ThemeSettings themeSettings = null;
    SecuritySettings securitySettings = null;
    PluginsSettings pluginsSettings = null;
    BackupSettings backupSettings = null;
    DataSettings dataSettings = null;
    CloudSettings cloudSettings = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mainMenuController = new MainMenuController(this);
        rootView = inflater.inflate(R.layout.fragment_settings, container, false);

        // These two must come first: SecuritySettings and ThemeSettings read
        // parent.settingsService and parent.authSession while they initialise.
        initSettingsService();
        initAuthSession();
        initSecuritySettings();
        initDataSettings();
        initThemeSettings();
        initPluginsSettings();
        initBackupSettings();
        initCloudSettings();

        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        authSession.keepAlive();
        // Both helpers receive every result; SecuritySettings ignores request codes that are not
        // its own.
        securitySettings.onActivityResult(requestCode, resultCode, data);
        cloudSettings.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        mainMenuController.prepareDefaultMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The backup helper is asked first. The cloud helper sees the result only when backup
        // returns false.
        if (!backupSettings.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
            cloudSettings.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onDestroyView() {
        rootView = null;
        authSession = null;
        mainMenuController = null;
        themeSettings = null;
        securitySettings = null;

        dataSettings = null;
        pluginsSettings = null;
        // These two helpers get a teardown call before their reference is dropped; the others are
        // only nulled.
        backupSettings.onDestroy();
        backupSettings = null;
        cloudSettings.invalidate();
        cloudSettings = null;
        super.onDestroyView();
    }

    void initAuthSession() {
        authSession = App.getSession(getActivity());
    }

    void initSettingsService() {
        // settingsService is not cleared in onDestroyView, so a recreated view reuses the existing
        // instance instead of building a new one.
        this.settingsService = settingsService != null ? settingsService :
                SettingsServiceFactory.buildWritable(getContext());
    }

    void initThemeSettings() {
        themeSettings = new ThemeSettings(this);
        themeSettings.init();
    }

    void initSecuritySettings() {
        securitySettings = new SecuritySettings(this);
        securitySettings.init();
    }

    void initPluginsSettings() {
        pluginsSettings = new PluginsSettings(this);
        pluginsSettings.init();
    }

    void initBackupSettings() {
        backupSettings = new BackupSettings(this);
        backupSettings.init();
    }

    void initCloudSettings() {
        cloudSettings = new CloudSettings(this);
        cloudSettings.init();
    }

    void initDataSettings() {
        dataSettings = new DataSettings(this);
        dataSettings.init();
    }
}
