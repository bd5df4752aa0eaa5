// Stand-in for the soft-keyboard toggle listener helper: watches the layout of an
// activity's root view and reports open/closed when the part of the window hidden at the bottom
// (root height minus the visible frame's bottom) grows beyond 15 % of the root height, or shrinks
// back. The state is reported at the first layout and then on every change, on the main thread.
package c.i.a;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.IdentityHashMap;
import java.util.Map;

public final class KeyboardToggleHelper {
    /** Keyboard toggle listener. */
    public interface Listener {
        void onToggle(boolean isOpen);
    }

    private static final Map<Listener, Registration> registrations = new IdentityHashMap<>();

    private KeyboardToggleHelper() {
    }

    /** Adds a listener for the activity's keyboard (replacing an earlier registration of it). */
    public static void addListener(Activity activity, Listener listener) {
        removeListener(listener);
        View root = activity.getWindow().getDecorView().getRootView();
        Registration registration = new Registration(root, listener);
        registrations.put(listener, registration);
        root.getViewTreeObserver().addOnGlobalLayoutListener(registration);
        root.addOnAttachStateChangeListener(registration);
    }

    /** Removes a listener. */
    public static void removeListener(Listener listener) {
        Registration registration = registrations.remove(listener);
        if (registration != null) {
            registration.detach();
        }
    }

    private static final class Registration
            implements ViewTreeObserver.OnGlobalLayoutListener, View.OnAttachStateChangeListener {
        private final View root;
        private final Listener listener;
        private final Rect visible = new Rect();
        private Boolean lastOpen;

        Registration(View root, Listener listener) {
            this.root = root;
            this.listener = listener;
        }

        @Override
        public void onGlobalLayout() {
            int height = root.getHeight();
            if (height == 0) {
                return;
            }
            root.getWindowVisibleDisplayFrame(visible);
            boolean open = height - visible.bottom > height * 0.15f;
            if (lastOpen == null || lastOpen != open) {
                lastOpen = open;
                listener.onToggle(open);
            }
        }

        @Override
        public void onViewAttachedToWindow(View v) {
        }

        /** The activity's window is gone: forget the registration. */
        @Override
        public void onViewDetachedFromWindow(View v) {
            if (registrations.get(listener) == this) {
                registrations.remove(listener);
            }
            detach();
        }

        void detach() {
            root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            root.removeOnAttachStateChangeListener(this);
        }
    }
}
