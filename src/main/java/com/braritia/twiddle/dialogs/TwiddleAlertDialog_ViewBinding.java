/*
 * Looks up the dialog's views by id and assigns them to TwiddleAlertDialog's fields, failing at
 * bind time if any id is missing or has the wrong type. It runs from the dialog's onCreate through
 * ButterKnife.bind, before any field is used.
 */
package com.braritia.twiddle.dialogs;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.braritia.twiddle.R;

public class TwiddleAlertDialog_ViewBinding implements Unbinder {
    public TwiddleAlertDialog_ViewBinding(TwiddleAlertDialog target, View source) {
        target.yesBtn = Utils.findRequiredViewAsType(source, R.id.yes, "field 'yesBtn'", TextView.class);
        target.noBtn = Utils.findRequiredViewAsType(source, R.id.no, "field 'noBtn'", TextView.class);
        target.titleText = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleText'", TextView.class);
        target.descriptionText = Utils.findRequiredViewAsType(source, R.id.description, "field 'descriptionText'", TextView.class);
        target.imageView = Utils.findRequiredViewAsType(source, R.id.profile_photo, "field 'imageView'", ImageView.class);
        // Kept as a plain View because only its visibility is changed.
        target.profilePhotoContainer = Utils.findRequiredView(source, R.id.profile_photo_container, "field 'profilePhotoContainer'");
    }

    public void unbind() {
    }
}
