/*
 * Runs the first sign-up screen; its views and click handlers are wired by SignUpName_ViewBinding.
 * The birthday field takes no typing, so dates come only from the DatePickerDialog. onDateSet
 * rejects ages under a country-based minimum before filling the field. next validates the three
 * inputs, splits the name, maps the spinner position to a gender string, and starts SignUpPhoto,
 * forwarding the newtask flag.
 */
package com.braritia.twiddle.authentication;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.braritia.twiddle.R;
import com.braritia.twiddle.activities.LocaleBaseActivity;
import com.braritia.twiddle.adapters.StringArrayAdapter;
import com.braritia.twiddle.util.AppUtils;
import com.braritia.twiddle.util.UiUtils;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Sign-up step that collects name, birthday and gender. Name, birthday and gender are passed on to
 * SignUpPhoto as intent extras.
 */
public class SignUpName extends LocaleBaseActivity implements DatePickerDialog.OnDateSetListener {


    EditText mNameView;
    TextInputLayout mNameLayout;
    EditText mBirthdayView;
    TextView mBirthdayPrompt;
    TextInputLayout mBirthdayLayout;
    Spinner gender;
    View title;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up_first);
        ButterKnife.bind(this);


        // When the remote config flag is false, only the prompt is hidden; the birthday field
        // stays required in next.
        if (!FirebaseRemoteConfig.getInstance().getBoolean("social_media_enabled")) {
            mBirthdayPrompt.setVisibility(View.GONE);
        }

        gender.setAdapter(new StringArrayAdapter(this, android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.genders)));
        // The selection starts at the index equal to the adapter's count. next treats position 4
        // as nothing chosen.
        gender.setSelection(gender.getAdapter().getCount());

        // A null key listener stops keyboard input, leaving the date picker as the only way to set
        // the field.
        mBirthdayView.setKeyListener(null);

        // The title is hidden while the keyboard is reported open and shown again when it closes.
        c.i.a.KeyboardToggleHelper.addListener(this, isOpen -> title.setVisibility(isOpen ? View.GONE : View.VISIBLE));

    }

    void back() {
        onBackPressed();
    }

    /**
     * Gaining focus also opens the picker, in addition to the click binding.
     */
    void birthdayFocus(boolean hasFocus) {
        if (hasFocus)
            showDialog();
    }


    void showDialog() {
        // The month argument is zero-based, so 1 means the second month.
        new DatePickerDialog(SignUpName.this, SignUpName.this, 2000, 1, 1).show();
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {

        // minimumAge comes from AppUtils and depends on the country.
        int minimumAge = AppUtils.getCountryBasedLimit(this);

        GregorianCalendar today = new GregorianCalendar();
        int todayYear = today.get(Calendar.YEAR);

        int todayMonth = today.get(Calendar.MONTH);
        int todayDay = today.get(Calendar.DAY_OF_MONTH);

        GregorianCalendar birthday = new GregorianCalendar(year, month, dayOfMonth);
        int birthdayYear = birthday.get(Calendar.YEAR);

        // Age is the year difference, reduced by one when this year's birthday has not yet come.
        // Example: a difference of 14, today at month index 2 and birth at month index 5, gives
        // age 13. The same month with an earlier day also gives 13.
        int ageYear = todayYear - birthdayYear;
        boolean oneLessAge =
                ((todayMonth < birthday.get(Calendar.MONTH))) ||
                ((todayMonth == birthday.get(Calendar.MONTH)) && (todayDay <
                        birthday.get(Calendar.DAY_OF_MONTH)));

        int age = oneLessAge ? ageYear - 1 : ageYear;

        // Age equal to the minimum passes; only a strictly younger age is rejected, and the field
        // then keeps its previous text.
        boolean inAgeRange = !(minimumAge > age);

        if(!inAgeRange) {
            UiUtils.showInfoDialog(this,
                    getString(R.string.warning),
                    String.format(getString(R.string.minimum_age_warning), minimumAge));
        } else {
            // Stored as day/month/year with the month made 1-based: day 7 and month index 2 give
            // "7/3/" followed by the year. The string is forwarded unparsed as the birthday extra.
            mBirthdayView.setText(String.format("%d/%d/%d", dayOfMonth, month + 1, year));
        }


    }

    /**
     * All three checks run before deciding, so every error shows at once. focusView ends up as the
     * last failing check's view, so gender wins over the text fields.
     */
    void next() {
        mNameLayout.setError(null);
        mBirthdayLayout.setError(null);
        String name = mNameView.getText().toString().trim();
        String birthday = mBirthdayView.getText().toString();

        View focusView = null;
        boolean cancel = false;

        if (TextUtils.isEmpty(name)) {
            mNameLayout.setError(getString(R.string.name_cannot_be_empty));
            focusView = mNameLayout;
            cancel = true;
        } else {
            mNameLayout.setError(null);
        }

        if (TextUtils.isEmpty(birthday)) {
            mBirthdayLayout.setError(getString(R.string.please_enter_birthday));
            focusView = mNameLayout;
            cancel = true;
        } else {
            mBirthdayLayout.setError(null);
        }


        // Position 4 is the not-yet-chosen state set in onCreate.
        if (gender.getSelectedItemPosition() == 4) {
            Toast.makeText(this, R.string.select_gender, Toast.LENGTH_SHORT).show();
            focusView = gender;
            cancel = true;
        }

        if (cancel) {
            focusView.requestFocus();
        } else {

            Intent intent = new Intent(this, SignUpPhoto.class);

            // Splits on single spaces: "Ana Maria Lopez" gives firstname "Ana" and lastname "Maria
            // Lopez", and a one-word name gives an empty lastname. Repeated spaces produce empty
            // tokens that only add spaces; trim removes them at the ends only.
            String[] split = name.split(" ");
            intent.putExtra("firstname", split[0]);

            String lastname = "";

            for (int i = 1; i < split.length; i++) {
                lastname += split[i] + " ";
            }

            intent.putExtra("lastname", lastname.trim());
            intent.putExtra("birthday", birthday);

            // position 3 sends no gender at all
            if (gender.getSelectedItemPosition() != 3) {

                String genderString = "";

                // Any position outside 0 to 2 would send an empty string.
                switch (gender.getSelectedItemPosition()) {
                    case 0:
                        genderString = "male";
                        break;
                    case 1:
                        genderString = "female";
                        break;
                    case 2:
                        genderString = "other";
                        break;
                }

                intent.putExtra("gender", genderString);
            }

            // newtask defaults to true when the launching intent did not set it.
            intent.putExtra("newtask", getIntent().getBooleanExtra("newtask", true));

            startActivity(intent);


        }
    }
}
