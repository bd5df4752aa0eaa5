/*
 * Static helpers for the app's views, with no state of their own except preference flags. Entrance
 * animations set the view VISIBLE before starting. Exit animations change visibility only in
 * onAnimationEnd, so the view stays drawn while it animates. The tooltip helpers read and write
 * one boolean per key in the same preferences file, so a show-once tooltip is skipped after its
 * first appearance. addNotificationBadge and removeNotificationBadge both rely on the badge being
 * the third child of the navigation item's FrameLayout.
 */
package com.braritia.twiddle.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.github.florent37.viewtooltip.ViewTooltip;

import com.crashlytics.android.Crashlytics;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.braritia.twiddle.R;
import com.braritia.twiddle.activities.FeedlineActivity;
import com.braritia.twiddle.backend.DataCallback;
import com.braritia.twiddle.dialogs.TwiddleAlertDialog;
import com.braritia.twiddle.dialogs.TwiddleProgressDialog;

import org.aviran.cookiebar2.CookieBar;
import org.aviran.cookiebar2.OnActionClickListener;

public class UiUtils {

    public static TwiddleProgressDialog showProgressDialog(Context context,
                                                           String title,
                                                           String description) {

        // Passes 0 as the image resource; TwiddleProgressDialog alone decides what 0 means.
        return showProgressDialog(context, title, description, 0);
    }

    public static void slideInFromLeft(final View view, final Context context) {


        // The animation is loaded fresh on each call, so calls on different views never share one
        // Animation object.
        Animation slideIn = AnimationUtils.loadAnimation(context,
                R.anim.slide_in_left);

        // Visibility is set before the animation starts because a GONE view is not drawn and the
        // slide would not be seen.
        view.setVisibility(View.VISIBLE);
        view.startAnimation(slideIn);
    }

    public static void slideInFromLeftSlow(final View view, final Context context) {


        Animation slideIn= AnimationUtils.loadAnimation(context,
                R.anim.slide_in_left);
        // Overrides whatever duration the slide_in_left resource declares with 300 ms, leaving its
        // other settings as they are.
        slideIn.setDuration(300);

        view.setVisibility(View.VISIBLE);
        view.startAnimation(slideIn);

    }

    public static void slideInFromRight(final View view, final Context context) {


        Animation slideIn = AnimationUtils.loadAnimation(context,
                R.anim.slide_in_right);

        view.setVisibility(View.VISIBLE);
        view.startAnimation(slideIn);
    }

    public static void slideOutLeftAndHide(final View view, final Context context) {

        Animation slideOut = AnimationUtils.loadAnimation(context,
                R.anim.slide_out_left);
        // Hiding waits for the end of the slide so the view stays visible while it moves out; it
        // ends GONE and gives up its layout space.
        slideOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        view.startAnimation(slideOut);
    }

    public static void slideOutRightAndHide(final View view, final Context context) {

        Animation slideOut = AnimationUtils.loadAnimation(context,
                R.anim.slide_out_right);
        slideOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        view.startAnimation(slideOut);
    }

    public static void slideOutRightQuicklyAndHide(final View view, final Context context) {

        Animation slideOut = AnimationUtils.loadAnimation(context,
                R.anim.slide_out_right);
        // Same resource as slideOutRightAndHide, with the duration forced to 200 ms.
        slideOut.setDuration(200);
        slideOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        view.startAnimation(slideOut);
    }

    public static TwiddleProgressDialog showProgressDialog(Context context,
                                                           String title,
                                                           String description,
                                                           int imageResource) {

        TwiddleProgressDialog dialog = new TwiddleProgressDialog(context,
                title, description, imageResource);


        // The dialog ignores back presses and outside taps, so the returned dialog must be
        // dismissed by the caller or it stays on screen.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();


        return dialog;

    }

    public static void slideAndFadeIn(final View view, Activity activity) {


        // The Activity is used here only as a Context for loading the resource; the duration is
        // forced to 300 ms.
        Animation slideIn = AnimationUtils.loadAnimation(activity, R.anim.slide_in_fade);
        slideIn.setDuration(300);

        view.setVisibility(View.VISIBLE);
        view.startAnimation(slideIn);

    }

    public static void fadeSlideUp(final View view, Context context) {

        view.setVisibility(View.VISIBLE);
        view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_slide_up));

    }

    public static void fadeOutAndHide(final View view) {
        // Returns early for INVISIBLE or GONE views, so a view that is already hidden does not
        // flash back to full alpha and fade again.
        if (view.getVisibility() != View.VISIBLE)
            return;

        // AlphaAnimation changes only how the view is drawn, not its alpha property, so the GONE
        // set at the end is what keeps it hidden afterwards.
        AlphaAnimation fade = new AlphaAnimation(1, 0);
        fade.setDuration(500);
        fade.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        view.startAnimation(fade);


    }

    /**
     * Same fade as fadeOutAndHide, but ends INVISIBLE, so the view keeps its layout space and
     * neighbours do not shift.
     */
    public static void fadeOutAndMakeInvisible(final View view) {
        if (view.getVisibility() != View.VISIBLE)
            return;

        AlphaAnimation fade = new AlphaAnimation(1, 0);
        fade.setDuration(500);
        fade.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        view.startAnimation(fade);


    }

    /**
     * Unlike the fade-outs there is no visibility guard, so calling this on a view that is already
     * visible restarts the fade from transparent. The listener does nothing.
     */
    public static void fadeInView(final View view) {

        AlphaAnimation fade = new AlphaAnimation(0, 1);
        fade.setDuration(500);
        fade.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        view.setVisibility(View.VISIBLE);
        view.startAnimation(fade);


    }

    public static void slideDownAndHide(final View view, final Context context) {

        // Only GONE views are skipped; an INVISIBLE view still runs the slide and ends up GONE.
        if (view.getVisibility() == View.GONE)
            return;

        Animation slideDown = AnimationUtils.loadAnimation(context, R.anim.slide_down);
        slideDown.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        view.startAnimation(slideDown);

    }

    public static void rotateHalfTurn(final View view) {

        // Pivots at the view's centre (0.5 of its own width and height). Fill-after is not set, so
        // once the 600 ms turn ends the view is drawn at 0 degrees again.
        RotateAnimation rotate = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF,
                .5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(600);
        rotate.setInterpolator(new AccelerateDecelerateInterpolator());

        view.startAnimation(rotate);
    }

    /**
     * A page transformer only runs when the pager scrolls, so pages of a newly set adapter keep
     * their plain look until then. A zero-length fake drag, posted until after layout, runs it
     * once for them.
     */
    public static void initPager(final ViewPager pager) {
        // Posted so the check runs after the pending layout pass, when the pager has created its
        // child pages. beginFakeDrag returns false while a real drag is in progress, and then
        // nothing is done.
        pager.post(new Runnable() {
            @Override
            public void run() {
                if (pager.getAdapter() != null && pager.getAdapter().getCount() > 0 && pager.getChildCount() > 0 && pager.beginFakeDrag()) {
                    // A drag of 0 pixels moves no page but makes the pager dispatch a scroll,
                    // which invokes the page transformer.
                    pager.fakeDragBy(0);
                    pager.endFakeDrag();
                }
            }
        });
    }

    public static void spinIndefinitely(final Context context, final View view) {
        // Pivots at the view's centre; one full turn every 5000 ms.
        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF,
                .5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setRepeatMode(Animation.RESTART);
        // The animation repeats forever, so it runs until the view's animation is cleared or
        // replaced.
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setDuration(5000);
        // The linear interpolator keeps the speed constant, so there is no visible slowdown where
        // one turn restarts.
        rotate.setInterpolator(new LinearInterpolator());

        view.startAnimation(rotate);
    }

    public static AlertDialog showMessageDialog(Context context, String message) {

        AlertDialog.Builder dialog = new AlertDialog.Builder(context);

        dialog.setMessage(message)
                .setMessage(message)
                .setNeutralButton(R.string.ok, null);

        // show() both displays and returns the built dialog, so the caller can dismiss it later.
        return dialog.show();
    }

    public static void showSnackbar(String title, int imageResource, Activity activity) {

        // The default display time is 2500 ms.
        showSnackbar(title, imageResource, activity, 2500);
    }

    public static void showSnackbar(String title, int imageResource, Activity activity, int duration) {
        CookieBar.Builder builder = CookieBar.build(activity);
        // The message is left empty, so the text appears only as the title.
        builder.setMessage("");
        // The three colour calls receive resource ids, not resolved colour values.
        builder.setBackgroundColor(R.color.colorPrimaryDark);
        builder.setTitleColor(R.color.textColorWhite);
        builder.setMessageColor(R.color.textColorWhite);
        // Example: the two-argument overload passes 2500, which becomes 2500L milliseconds here.
        builder.setDuration((long) duration);
        builder.setTitle(title);
        builder.setAction(activity.getString(R.string.ok), new OnActionClickListener() {
            @Override
            public void onClick() {

            }
        });
        builder.setCookiePosition(imageResource);

        builder.show();
    }

    public static void applyTransparentStatusBar(Activity activity) {

        // The translucent status flag is set only on API 19 and 20.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT &&
                Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            FeedlineActivity.setWindowFlag(activity, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, true);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // From API 19 upward the layout extends under the status bar; LAYOUT_STABLE keeps the
            // insets reported to the content from changing when system bars show or hide.
            activity.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and later, the flag set for older versions is cleared and the bar colour
            // is made fully transparent instead.
            FeedlineActivity.setWindowFlag(activity, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false);
            activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel. Example: 30 dp at density
        // 2.75 gives 82.5 + 0.5 = 83.0, so 83 px.
        return (int) (dp * density + 0.5f);
    }

    private static void showTooltipWithStyle(String text,
                                             String preferenceKey,
                                             View attachedView,
                                             ViewTooltip.Position position,
                                             Context context,
                                             Boolean showOnlyOnFirstTime,
                                             final DataCallback<Boolean> hideCallback,
                                             int bgResource,
                                             int textColorResource) {

        // Uses the same preferences name as showTooltipOnActivity, so both read and write the same
        // set of shown flags.
        SharedPreferences preferences = context.getSharedPreferences(
                "shared_preferences.xml", Context.MODE_PRIVATE);

        boolean alreadyShown = preferences.getBoolean(preferenceKey, false);

        // showOnlyOnFirstTime is a Boolean that is unboxed here, so it must not be null. When it
        // is false, the tooltip shows every time but still marks the key as shown.
        if (showOnlyOnFirstTime && alreadyShown)
            return;

        ViewTooltip tooltip = ViewTooltip.on(attachedView);
        tooltip.clickToHide(true);
        tooltip.text(text);
        tooltip.animation(new ViewTooltip.FadeTooltipAnimation(700L));
        tooltip.duration(5000L);
        // 30 dp, converted to pixels for the current screen density, is used as the tooltip's
        // corner value.
        tooltip.corner(dpToPx(context, 30));
        // Both colours are resolved from resource ids here, unlike the CookieBar helpers, which
        // pass raw ids.
        tooltip.textColor(context.getResources().getColor(textColorResource));
        tooltip.color(context.getResources().getColor(bgResource));

        tooltip.position(position);

        // The hide listener can be attached only after show(), because show() is what returns the
        // TooltipView.
        ViewTooltip.TooltipView view = tooltip.show();

        if (hideCallback != null) {
            view.setListenerHide(new ViewTooltip.ListenerHide() {
                @Override
                public void onHide(View view) {

                    // The callback always receives true; it is called when the tooltip is hidden,
                    // whether by a tap (clickToHide) or after the 5000 ms duration.
                    hideCallback.onDataAvailable(true);
                }
            });
        }

        // Remember that this tooltip was shown
        SharedPreferences.Editor editor = preferences.edit();
        // The flag is written as soon as the tooltip is shown, not when it is dismissed. apply()
        // saves to disk in the background.
        editor.putBoolean(preferenceKey, true);
        editor.apply();
    }

    public static void showBottomTooltip(String text,
                                         String preferenceKey,
                                         View attachedView,
                                         Context context,
                                         Boolean showOnlyOnFirstTime,
                                         DataCallback<Boolean> hideCallback) {

        // Top and bottom variants share the semitransparent white background and light gray text;
        // only the position differs.
        showTooltipWithStyle(text,
                preferenceKey,
                attachedView,
                ViewTooltip.Position.BOTTOM,
                context,
                showOnlyOnFirstTime,
                hideCallback,
                R.color.white_semitransparent, R.color.textColorLightGray);
    }

    public static void showTopTooltip(String text,
                                      String preferenceKey,
                                      View attachedView,
                                      Context context,
                                      Boolean showOnlyOnFirstTime,
                                      DataCallback<Boolean> hideCallback) {

        showTooltipWithStyle(text,
                preferenceKey,
                attachedView,
                ViewTooltip.Position.TOP,
                context,
                showOnlyOnFirstTime,
                hideCallback,
                R.color.white_semitransparent, R.color.textColorLightGray);
    }

    public static void showTooltipOnActivity(String text,
                                             String preferenceKey,
                                             final Activity activity,
                                             Boolean showOnlyOnFirstTime,
                                             DataCallback<Boolean> hideCallback) {

        // The same preferences file and the same show-once rule as showTooltipWithStyle.
        SharedPreferences preferences = activity.getSharedPreferences("shared_preferences.xml", Context.MODE_PRIVATE);

        boolean alreadyShown = preferences.getBoolean(preferenceKey, false);

        if (showOnlyOnFirstTime && alreadyShown)
            return;

        // Any failure, such as a missing view making setText throw, is logged to Crashlytics
        // instead of crashing. The shown flag is then not written, because the editor steps come
        // after.
        try {
            // Both views are looked up in the activity's layout by id, so only activities whose
            // layout has tooltip_container and tooltip_text can show this tooltip.
            final View tooltipContainer = activity.findViewById(R.id.tooltip_container);
            TextView tooltipText = activity.findViewById(R.id.tooltip_text);

            tooltipText.setText(text);
            UiUtils.slideInFromLeft(tooltipContainer, activity);

            // Handler() binds to the calling thread's looper, so this method must run on a thread
            // with a looper, such as the main thread. The container slides out 4000 ms after it
            // slides in.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    UiUtils.slideOutRightAndHide(tooltipContainer, activity);
                }
            }, 4000);

            // The flag is saved right away, so even if the activity closes within the 4 seconds,
            // the tooltip counts as shown.
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(preferenceKey, true);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }

    }

    public static void setLightStatusBar(View view, Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The light-status-bar flag is OR-ed onto the view's current flags so flags set
            // earlier, such as those from applyTransparentStatusBar, are kept. Below API 23
            // nothing changes.
            int flags = view.getSystemUiVisibility();
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            view.setSystemUiVisibility(flags);
        }
    }

    public static void showInfoDialog(Activity activity, String title, String description) {

        // Only an OK button text is supplied; the negative text and the final argument are empty
        // strings.
        TwiddleAlertDialog dialog = new TwiddleAlertDialog(activity, title, description,
                activity.getString(R.string.ok), "", "");
        dialog.show();

    }

    public static void showAlertDialog(Activity activity, String message, String userId,
                                       String positiveButtonText,
                                       String negativeButtonText,
                                       DataCallback<Boolean> callback) {

        // The title is empty and userId goes in as the last constructor argument; the callback
        // receives the result the dialog reports.
        TwiddleAlertDialog dialog = new TwiddleAlertDialog(activity, "", message, positiveButtonText,
                negativeButtonText, userId);

        dialog.setCallback(callback);
        dialog.show();

    }

    public static void showYesNoDialog(Activity activity, String message, String title,
                                       DataCallback<Boolean> callback) {

        // Yes and No are passed as the positive and negative texts, so the callback gets whatever
        // TwiddleAlertDialog reports for those buttons.
        showTitledAlertDialog(activity, message, title, activity.getString(R.string.yes),
                activity.getString(R.string.no), callback);

    }

    public static void showWarningDialog(Activity activity, String message,
                                         DataCallback<Boolean> callback) {

        // The warning string is the dialog's title.
        showYesNoDialog(activity, message, activity.getString(R.string.warning), callback);

    }

    public static void showTitledAlertDialog(Activity activity, String message, String title,
                                             String positiveButtonText,
                                             String negativeButtonText,
                                             DataCallback<Boolean> callback) {

        // The last constructor argument is left empty here; showAlertDialog is the variant that
        // passes a user id there.
        TwiddleAlertDialog dialog = new TwiddleAlertDialog(activity, title, message, positiveButtonText,
                negativeButtonText, "");

        dialog.setCallback(callback);
        dialog.show();

    }

    public static void showSnackbarWithAction(String text, int imageResource,
                                              Activity activity, String actionText, final Runnable action) {

        CookieBar.Builder builder = CookieBar.build(activity);
        builder.setBackgroundColor(R.color.white);
        builder.setTitleColor(R.color.tangerine_darker);
        builder.setMessageColor(R.color.tangerine_darker);
        builder.setActionColor(R.color.tangerine_darker);
        // The bar stays up for 10 seconds, four times the plain snackbar's default of 2500 ms.
        builder.setDuration(10000L);
        builder.setTitle(text);
        // The text is shown as the title and the message is left empty, as in showSnackbar.
        builder.setMessage("");
        // The action is posted rather than run inside the click, so it executes on a later pass of
        // the tapping thread's message loop, after the click handling returns.
        builder.setAction(actionText, () -> new Handler().post(action));
        builder.setCookiePosition(imageResource);

        builder.show();
    }

    public static void addNotificationBadge(Context context, BottomNavigationView bottomNavigationView,
                                            int itemId, String text) {

        // The old badge is removed first, so repeated calls replace the text instead of stacking
        // badges, as long as the item started with two children.
        removeNotificationBadge(bottomNavigationView, itemId);

        // The item view is found by the menu item id and assumed to be a FrameLayout; an id not in
        // the navigation view makes addView below throw.
        FrameLayout itemView = bottomNavigationView.findViewById(itemId);
        LayoutInflater inflater = LayoutInflater.from(context);
        // The navigation view is passed as parent only so the badge gets layout params;
        // attachToRoot is false because the badge is added to the item view below.
        View badge = inflater.inflate(R.layout.notification_badge, bottomNavigationView, false);

        TextView messagesBadge = badge.findViewById(R.id.badge);
        messagesBadge.setText(text);
        // The badge becomes the item's last child, at index 2 when the item had two children,
        // which is the index removeNotificationBadge removes.
        itemView.addView(badge);
    }

    public static void removeNotificationBadge(BottomNavigationView bottomNavigationView, int itemId) {

        // Only a count of exactly three triggers removal. An item with more children keeps them
        // all, and a missing item id makes getChildCount throw.
        FrameLayout itemView = bottomNavigationView.findViewById(itemId);

        // A third child is the badge added by addNotificationBadge
        if (itemView.getChildCount() == 3)
            itemView.removeViewAt(2);
    }
}
