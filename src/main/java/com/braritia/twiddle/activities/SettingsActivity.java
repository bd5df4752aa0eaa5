/*
 * Hosts SettingsFragment, a preference screen built from R.xml.pref_general, in the activity's
 * container. onCreatePreferences looks up preferences by key and attaches click handlers for
 * notification settings, sign-out, cache clearing, password change, account deletion and issue
 * reporting, and it fills in the version summary. Account entries depend on
 * TwiddleApp.isAnonymous(): sign-out, password change and account deletion are hidden for
 * anonymous users. The user leaves through the ButterKnife-bound back view or the action bar home
 * item.
 */
package com.braritia.twiddle.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;

import androidx.fragment.app.FragmentTransaction;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.braritia.twiddle.R;
import com.braritia.twiddle.TwiddleApp;
import com.braritia.twiddle.authentication.AuthHelper;
import com.braritia.twiddle.util.AppUtils;
import com.braritia.twiddle.util.UiUtils;

import java.io.File;

public class SettingsActivity extends LocaleBaseActivity {

    /**
     * Called by the click listener that SettingsActivity_ViewBinding attaches to R.id.back.
     */
    void back() {
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        ButterKnife.bind(this);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, new SettingsFragment());
        transaction.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action bar home item finishes directly instead of going through onBackPressed.
            case android.R.id.home: {
                finish();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    private static final Preference.OnPreferenceChangeListener sBindPreferenceSummaryToValueListener = (preference, value) -> {
        String stringValue = value.toString();

        if (preference instanceof ListPreference) {
            ListPreference listPreference = (ListPreference) preference;
            int prefIndex = listPreference.findIndexOfValue(stringValue);
            preference.setSummary(prefIndex >= 0 ? listPreference.getEntries()[prefIndex] : null);
        } else {
            preference.setSummary(stringValue);
        }
        return true;
    };

    public static class SettingsFragment extends PreferenceFragmentCompat {

        /**
         * Opens the system notification screen for this app, and returns without doing anything
         * when the fragment is not attached to a context.
         */
        void openNotificationSettings() {
            Context context = getContext();
            if (context == null)
                return;
            Intent intent = new Intent();
            // API 28 and up also adds FLAG_ACTIVITY_NEW_TASK. API 26 and up pass the package in
            // the EXTRA_APP_PACKAGE key, while API 21 to 25 use the app_package and app_uid extras
            // instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                intent.putExtra("android.provider.extra.APP_PACKAGE", context.getPackageName());
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                intent.putExtra("android.provider.extra.APP_PACKAGE", context.getPackageName());
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                intent.putExtra("app_package", context.getPackageName());
                intent.putExtra("app_uid", context.getApplicationInfo().uid);

            } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                // API 19 and below open the app's details screen instead, addressed by a package:
                // URI.
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(Uri.parse("package:" + context.getPackageName()));
            }
            context.startActivity(intent);
        }


        @Override
        public void onCreatePreferences(Bundle bundle, String rootKey) {

            // Loads the preference tree first; every findPreference call below depends on it.
            setPreferencesFromResource(R.xml.pref_general, rootKey);
            try {
                // Shows the installed versionName as the version summary, falling back to "Stable"
                // if the package lookup fails.
                PackageInfo info = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
                Preference pref = findPreference("version");
                pref.setSummary(info.versionName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                Preference pref = findPreference("version");
                pref.setSummary("Stable");

            }
            findPreference("pushNotifications").setOnPreferenceClickListener(pref -> {
                openNotificationSettings();
                return true;
            });


            Preference signOutPref = findPreference("signOut");
            // Only signed-in, non-anonymous users see sign-out.
            signOutPref.setVisible(!TwiddleApp.isAnonymous());
            signOutPref.setOnPreferenceClickListener(pref -> {
                AuthHelper.signOut(getActivity());
                return true;
            });

            findPreference("clearCache").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                // Deletes depth first, since File.delete fails on a non-empty directory: for
                // cache/a/b.tmp it removes b.tmp, then a, then cache itself. It stops and returns
                // false at the first failed deletion. It also returns false for null or for a path
                // that is neither a file nor a directory.
                boolean deleteRecursively(File cacheDir) {
                    if (cacheDir != null && cacheDir.isDirectory()) {
                        String[] children = cacheDir.list();
                        for (String child : children) {
                            boolean success = deleteRecursively(new File(cacheDir, child));
                            if (!success) {
                                return false;
                            }

                        }

                        return cacheDir.delete();
                    } else if (cacheDir != null && cacheDir.isFile()) {
                        return cacheDir.delete();
                    } else {
                        return false;
                    }
                }

                @Override
                public boolean onPreferenceClick(Preference preference) {
                    try {
                        // Passes the app's cache directory, so the directory itself is deleted
                        // along with its contents.
                        deleteRecursively(getActivity().getCacheDir());
                        UiUtils.showSnackbar("Cache has been cleared", Gravity.BOTTOM, getActivity());
                    } catch (Exception e) {
                        e.printStackTrace();
                        Crashlytics.logException(e);
                        UiUtils.showSnackbar("Cache deletion failed", Gravity.BOTTOM, getActivity());

                    }
                    return true;
                }
            });
            // Anonymous users get neither entry; everyone else can open PasswordChangeDialog or a
            // confirmation warning.
            if (TwiddleApp.isAnonymous()) {
                findPreference("changePassword").setVisible(false);
                findPreference("deleteAccount").setVisible(false);
            } else {
                findPreference("changePassword").setOnPreferenceClickListener(pref -> {
                    startActivity(new Intent(getActivity(), PasswordChangeDialog.class));
                    return true;
                });
                findPreference("deleteAccount").setOnPreferenceClickListener(pref -> {
                    // Deletion is handed to an AccountDeleteCallback, built with this fragment,
                    // through the confirmation warning dialog.
                    UiUtils.showWarningDialog(getActivity(), getActivity().getString(R.string.accound_deletion_confirmation), new
                            AccountDeleteCallback(this));
                    return true;
                });
            }
            findPreference("reportIssue").setOnPreferenceClickListener(pref -> {
                AppUtils.openFeedbackForm(getActivity());
                return true;
            });

        }


    }
}
