/*
 * Hosts an AudioCropperFragment so the user can trim a sound. onCreate reads the sound's name,
 * path, total duration, comments and type from intent extras, hands them to the fragment and then
 * wires the buttons. OK shows a progress dialog and asks the fragment to export, passing the
 * activity and the dialog to SoundCropCallback. Cancel returns RESULT_CANCELED.
 */
package com.braritia.twiddle.activities;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.braritia.twiddle.R;
import com.braritia.twiddle.dialogs.TwiddleProgressDialog;
import com.braritia.twiddle.fragments.AudioCropperFragment;
import com.braritia.twiddle.util.UiUtils;

public class SoundCropperActivity extends AppCompatActivity {

    View okButton;
    View cancelButton;
    String soundName, soundComments, soundType;

    AudioCropperFragment cropperFragment;

    String soundPath = "/storage/emulated/0/Music/3 Doors Down- Landing in London lyrics.mp3";



    private void setupListeners() {
        okButton.setOnClickListener(view -> {
            TwiddleProgressDialog progressDialog = UiUtils.showProgressDialog(SoundCropperActivity.this,
                    getString(R.string.please_wait), getString(R.string.preparing_sound));
            cropperFragment.exportAudio(new SoundCropCallback(SoundCropperActivity.this, progressDialog));
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before setContentView so the layout is drawn under a translucent status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams
                .FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_sound_cropper);
        okButton = findViewById(R.id.ok);
        cancelButton = findViewById(R.id.cancel);
        soundName = getIntent().getStringExtra("sound_name");
        // Replaces the field's initial value; a missing extra leaves it null.
        soundPath = getIntent().getStringExtra("sound_path");
        // Defaults to 0 when the caller sends no duration.
        int maxDuration = getIntent().getIntExtra("total_duration", 0);
        soundComments = getIntent().getStringExtra("sound_comments");
        soundType = getIntent().getStringExtra("sound_type");


        cropperFragment = AudioCropperFragment.newInstance(soundPath, soundName, maxDuration, soundComments,
                soundType);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment, cropperFragment);
        transaction.commit();

        // Listeners are attached after cropperFragment is assigned, so an OK click always has a
        // fragment to export.
        setupListeners();

    }
}
