/*
 * Lists the sounds of one SoundCategory, received as the serializable intent extra "category",
 * whose name becomes the title. onCreate binds views through ButterKnife and requests the
 * category's sounds from DatabaseUtilities. When data arrives it installs a SoundBrowserAdapter
 * whose listener is a SoundCategoryCallback. Preview playback is reset on pause and released on
 * destroy.
 */
package com.braritia.twiddle.activities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.braritia.twiddle.R;
import com.braritia.twiddle.adapters.SoundBrowserAdapter;
import com.braritia.twiddle.backend.DataCallback;
import com.braritia.twiddle.backend.DatabaseUtilities;
import com.braritia.twiddle.model.Sound;
import com.braritia.twiddle.model.SoundCategory;
import com.braritia.twiddle.util.PreviewPlayer;
import com.braritia.twiddle.views.LoadingView;

import java.util.List;

public class SoundCategoryDetail extends LocaleBaseActivity {


    RecyclerView soundList;

    TextView title;

    LoadingView loadingView;

    SoundCategory category;


    void back() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Every back path, including the bound back view, reports RESULT_CANCELED to the caller
        // before finishing.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sound_category);
        ButterKnife.bind(this);
        category = (SoundCategory) getIntent().getSerializableExtra("category");
        // Requires the "category" extra, and title must already be bound by ButterKnife.bind
        // above.
        title.setText(category.name);

        DatabaseUtilities.loadSoundsByCategory(this, category.getId(), 0, 40, new DataCallback<List<Sound>>() {
            @Override
            public void onDataError(String message) {
                loadingView.setLoading(false);
            }

            @Override
            public void onDataAvailable(List<Sound> data) {


                // Adapter setup runs on the UI thread, since views may only be changed there,
                // whatever thread delivers the data.
                runOnUiThread(() -> {
                    loadingView.setLoading(true);
                    SoundBrowserAdapter adapter = new SoundBrowserAdapter(SoundCategoryDetail.this, data, false,
                            true, true);
                    adapter.setListener(new SoundCategoryCallback(SoundCategoryDetail.this));
                    soundList.setAdapter(adapter);
                });
            }
        });


    }

    @Override
    protected void onDestroy() {
        PreviewPlayer.releasePlayer();

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Stops any playing preview when the screen leaves the foreground; onDestroy then releases
        // the static player.
        PreviewPlayer.resetPreview();
        super.onPause();

    }
}
