// Stand-in for the keyboard visibility helper `common.input.keyboard.KeyboardVisibility`: reports
// the soft keyboard opening and closing in an activity, using the same root-layout check as the
// keyboard toggle listener stand-in (KeyboardToggleHelper).
package common.input.keyboard;

import android.app.Activity;

import c.i.a.KeyboardToggleHelper;

public final class KeyboardVisibility {
    public interface Listener {
        void onVisibilityChanged(boolean isOpen);
    }

    private KeyboardVisibility() {
    }

    public static void setListener(Activity activity, Listener listener) {
        KeyboardToggleHelper.addListener(activity, listener::onVisibilityChanged);
    }
}
