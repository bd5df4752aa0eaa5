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

import androidx.fragment.app.p;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.g_2;

import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.braritia.twiddle.R;
import com.braritia.twiddle.TwiddleApp;
import com.braritia.twiddle.authentication.AuthHelper;
import com.braritia.twiddle.util.AppUtils;
import com.braritia.twiddle.util.UiUtils;

import java.io.File;

/**
 * Hosts SettingsFragment in R.id.container.
 */
public class SettingsActivity extends LocaleBaseActivity {

    /**
     * Clicks on the back view go through onBackPressed, the same path as the system back key.
     */
    void back() {
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        ButterKnife.a(this);

        p transaction = p().a();
        transaction.b(R.id.container, new SettingsFragment());
        transaction.b();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar home item finishes directly instead of going through onBackPressed.
            case android.R.id.home: {
                finish();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    private static final Preference.d_2 sBindPreferenceSummaryToValueListener = (preference, value) -> {
        String stringValue = value.toString();

        if (preference instanceof ListPreference) {
            ListPreference listPreference = (ListPreference) preference;
            int prefIndex = listPreference.d(stringValue);
            preference.a(prefIndex >= 0 ? listPreference.k0()[prefIndex] : null);
        } else {
            preference.a(stringValue);
        }
        return true;
    };

    public static class SettingsFragment extends g_2 {

        /**
         * Returns early when the fragment has no context. API 26 and up pass the package extra,
         * with FLAG_ACTIVITY_NEW_TASK from API 28. API 21 to 25 use the app_package and app_uid
         * extras. KitKat and below open the app details page instead.
         */
        void openNotificationSettings() {
            Context context = o();
            if (context == null)
                return;
            Intent intent = new Intent();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                intent.putExtra("android.provider.extra.APP_PACKAGE", context.getPackageName());
            } else if (Build.VERSION.SDK_INT >= 26) {
                intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                intent.putExtra("android.provider.extra.APP_PACKAGE", context.getPackageName());
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                intent.putExtra("app_package", context.getPackageName());
                intent.putExtra("app_uid", context.getApplicationInfo().uid);

            } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(Uri.parse("package:" + context.getPackageName()));
            }
            context.startActivity(intent);
        }


        @Override
        public void a(Bundle bundle, String s) {

            // The version summary falls back to "Stable" when the package lookup fails.
            a(R.xml.pref_general, s);
            try {
                PackageInfo info = h().getPackageManager().getPackageInfo(h().getPackageName(), 0);
                Preference pref = a("version");
                pref.a(info.versionName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                Preference pref = a("version");
                pref.a("Stable");

            }
            a("pushNotifications").a((Preference.e_2) pref -> {
                openNotificationSettings();
                return true;
            });


            Preference signOutPref = a("signOut");
            // Anonymous sessions pass false here, as changePassword and deleteAccount do below.
            signOutPref.e(!TwiddleApp.isAnonymous());
            signOutPref.a((Preference.e_2) pref -> {
                AuthHelper.signOut(h());
                return true;
            });

            a("clearCache").a(new Preference.e_2() {
                // Deletion is depth first: a directory is removed only after its children. The
                // first failure returns false and leaves the remaining entries. A null or missing
                // path returns false.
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
                public boolean a(Preference preference) {
                    try {
                        // The boolean result is not checked. Only a thrown exception leads to the
                        // failure message.
                        deleteRecursively(h().getCacheDir());
                        UiUtils.showSnackbar("Cache has been cleared", Gravity.BOTTOM, h());
                    } catch (Exception e) {
                        e.printStackTrace();
                        Crashlytics.logException(e);
                        UiUtils.showSnackbar("Cache deletion failed", Gravity.BOTTOM, h());

                    }
                    return true;
                }
            });
            // Anonymous sessions get no password or account deletion handlers.
            if (TwiddleApp.isAnonymous()) {
                a("changePassword").e(false);
                a("deleteAccount").e(false);
            } else {
                a("changePassword").a((Preference.e_2) pref -> {
                    a(new Intent(h(), PasswordChangeDialog.class));
                    return true;
                });
                a("deleteAccount").a((Preference.e_2) pref -> {
                    UiUtils.showWarningDialog(h(), h().getString(R.string.accound_deletion_confirmation), new
                            AccountDeleteCallback(this));
                    return true;
                });
            }
            a("reportIssue").a((Preference.e_2) pref -> {
                AppUtils.openFeedbackForm(h());
                return true;
            });

        }


    }
}
