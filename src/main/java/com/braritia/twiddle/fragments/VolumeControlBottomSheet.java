/*
 * Shows a bottom sheet of volume sliders, one for ambient sound and up to three for added sounds,
 * and reports changes to the host activity. newInstance stores the starting levels and names as
 * arguments; setupDialog binds views, reads them back and calls setupSoundControls, which shows a
 * row and wires a slider for each level. Every slider edits the same levels list in place, and
 * that list goes to the listener on each move and again on dismiss. The listener comes from the
 * context in onAttach and is cleared in onDetach.
 */
package com.braritia.twiddle.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.braritia.twiddle.R;
import com.braritia.twiddle.navigation.SelectionListener;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import java.util.ArrayList;
import java.util.List;

public class VolumeControlBottomSheet extends BottomSheetDialogFragment {

    /**
     * Set only when the host context implements SelectionListener; while null, changes are not
     * reported.
     */
    SelectionListener volumeListener;
    /**
     * Index 0 is the ambient volume; indexes 1 to 3 belong to sound1, sound2 and sound3.
     */
    List<Integer> levels;
    List<String> soundNames;


    View sound1;
    View sound2;
    View sound3;
    View ambient_sound;
    IndicatorSeekBar seekBar1;
    IndicatorSeekBar seekBar2;
    IndicatorSeekBar seekBar3;
    IndicatorSeekBar seekBar_ambient;

    TextView music1;
    TextView music2;
    TextView music3;

    public static VolumeControlBottomSheet newInstance(ArrayList<Integer> levels, ArrayList<String> soundNames) {
        Bundle bundle = new Bundle();
        bundle.putIntegerArrayList("levels", levels);
        bundle.putStringArrayList("soundNames", soundNames);
        VolumeControlBottomSheet fragment = new VolumeControlBottomSheet();
        fragment.setArguments(bundle);
        return fragment;
    }


    private void setupSoundControls() {


        // Cases fall through so that every sound up to the given count is set up
        switch (levels.size()) {
            // Example: a size of 3 enters at case 3, showing sound2 with levels[2], then sound1
            // with levels[1], then the ambient row with levels[0], leaving sound3 as the layout
            // sets it. A size above 4 reaches default and sets up no row.
            case 4:
                sound3.setVisibility(View.VISIBLE);
                seekBar3.setProgress(levels.get(3));
                seekBar3.setOnSeekChangeListener(new OnSeekChangeListener() {
                    @Override
                    public void onStopTrackingTouch(IndicatorSeekBar seekBar) {

                    }

                    @Override
                    public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

                    }

                    @Override
                    public void onSeeking(SeekParams seekParams) {
                        // The slider writes into the shared list, so the listener and the dismiss
                        // report both see the new value.
                        levels.set(3, seekParams.progress);

                        if (volumeListener != null) {
                            // Called on every seek step, so one drag delivers the whole list many
                            // times.
                            volumeListener.onVolumesChanged(levels);
                        }

                    }
                });

            case 3:
                sound2.setVisibility(View.VISIBLE);
                seekBar2.setProgress(levels.get(2));
                seekBar2.setOnSeekChangeListener(new OnSeekChangeListener() {
                    @Override
                    public void onStopTrackingTouch(IndicatorSeekBar seekBar) {

                    }

                    @Override
                    public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

                    }

                    @Override
                    public void onSeeking(SeekParams seekParams) {
                        levels.set(2, seekParams.progress);

                        if (volumeListener != null) {
                            volumeListener.onVolumesChanged(levels);
                        }

                    }
                });
            case 2:
                sound1.setVisibility(View.VISIBLE);
                seekBar1.setProgress(levels.get(1));
                seekBar1.setOnSeekChangeListener(new OnSeekChangeListener() {
                    @Override
                    public void onStopTrackingTouch(IndicatorSeekBar seekBar) {

                    }

                    @Override
                    public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

                    }

                    @Override
                    public void onSeeking(SeekParams seekParams) {
                        levels.set(1, seekParams.progress);

                        if (volumeListener != null) {
                            volumeListener.onVolumesChanged(levels);
                        }

                    }
                });
            case 1:

                ambient_sound.setVisibility(View.VISIBLE);
                seekBar_ambient.setProgress(levels.get(0));
                seekBar_ambient.setOnSeekChangeListener(new OnSeekChangeListener() {
                    @Override
                    public void onStopTrackingTouch(IndicatorSeekBar seekBar) {

                    }

                    @Override
                    public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

                    }

                    @Override
                    public void onSeeking(SeekParams seekParams) {
                        levels.set(0, seekParams.progress);

                        if (volumeListener != null) {
                            volumeListener.onVolumesChanged(levels);
                        }


                    }
                });
            // An empty list sets up no row.
            case 0:
            default:
                break;


        }


        // Names are offset by one from levels because they have no ambient slot: music1 shows
        // soundNames[0] while seekBar1 holds levels[1]. Cases fall through the same way, so two
        // names fill music2 and music1.
        switch (soundNames.size()) {
            case 3:
                music3.setText(soundNames.get(2));
            case 2:
                music2.setText(soundNames.get(1));
            case 1:
                music1.setText(soundNames.get(0));
            case 0:
            default:
                break;
        }

    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so later seek or dismiss events no longer reach the old host.
        volumeListener = null;
    }

    /**
     * Wired to the close button by the view binding; dismissing leads to onDismiss below.
     */
    void close() {
        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (volumeListener != null) {
            // Reports the levels once more before teardown, so the host receives the final state
            // on close.
            volumeListener.onVolumesChanged(levels);
        }
        super.onDismiss(dialog);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof SelectionListener) {
            volumeListener = (SelectionListener) context;
        }
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        View contentView = getActivity().getLayoutInflater().inflate(R.layout.volume_control_layout, null, false);
        // Binding must come before setupSoundControls, which uses the bound rows, sliders and
        // labels.
        ButterKnife.bind(this, contentView);

        dialog.setContentView(contentView);


        FrameLayout bottomSheet = (FrameLayout) dialog.getWindow().findViewById(R.id.design_bottom_sheet);
        bottomSheet.setBackgroundColor(Color.TRANSPARENT);

        // Levels and names are read each time the dialog is set up, so the sliders start from the
        // values passed to newInstance.
        if (getArguments() != null) {
            levels = getArguments().getIntegerArrayList("levels");
            soundNames = getArguments().getStringArrayList("soundNames");
        }

        setupSoundControls();

    }


}
