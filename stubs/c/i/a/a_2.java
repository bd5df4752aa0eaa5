// Stand-in for the soft-keyboard toggle listener helper (called as `a_2`): watches the layout of an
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

public final class a_2 {
    /** Keyboard toggle listener. */
    public interface a_3 {
        void a(boolean isOpen);
    }

    private static final Map<a_3, Registration> registrations = new IdentityHashMap<>();

    private a_2() {
    }

    /** Adds a listener for the activity's keyboard (replacing an earlier registration of it). */
    public static void a(Activity activity, a_3 listener) {
        a(listener);
        View root = activity.getWindow().getDecorView().getRootView();
        Registration registration = new Registration(root, listener);
        registrations.put(listener, registration);
        root.getViewTreeObserver().addOnGlobalLayoutListener(registration);
        root.addOnAttachStateChangeListener(registration);
    }

    /** Removes a listener. */
    public static void a(a_3 listener) {
        Registration registration = registrations.remove(listener);
        if (registration != null) {
            registration.detach();
        }
    }

    private static final class Registration
            implements ViewTreeObserver.OnGlobalLayoutListener, View.OnAttachStateChangeListener {
        private final View root;
        private final a_3 listener;
        private final Rect visible = new Rect();
        private Boolean lastOpen;

        Registration(View root, a_3 listener) {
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
                listener.a(open);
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
