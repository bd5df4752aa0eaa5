/*
 * Binds StartPage's layout. Each of six required views is looked up in the source view, privacy
 * and tos are stored on the target, and every view gets a debouncing click listener that calls the
 * matching StartPage method. The lookups happen in the constructor, so they run when StartPage
 * calls ButterKnife.bind after setContentView.
 */
package com.braritia.twiddle.activities;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.braritia.twiddle.R;

public class StartPage_ViewBinding implements Unbinder {
    public StartPage_ViewBinding(final StartPage target, final View source) {

        View view;
        // findRequiredView throws if the id is absent; the description string names the field and
        // method in that error.
        view = Utils.findRequiredView(source, R.id.privacy_policy, "field 'privacy' and method 'openPrivacyPolicy'");
        target.privacy = view;
        // Debouncing listeners ignore a click that arrives before an earlier one has been handled,
        // so a double tap triggers only one action.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(final View clickedView) {
                target.openPrivacyPolicy();
            }
        });
        view = Utils.findRequiredView(source, R.id.terms_of_use, "field 'tos' and method 'openTermsOfUse'");
        target.tos = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(final View clickedView) {
                target.openTermsOfUse();
            }
        });
        view = Utils.findRequiredView(source, R.id.signin, "method 'openLogin'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(final View clickedView) {
                target.openLogin();
            }
        });
        view = Utils.findRequiredView(source, R.id.signup, "method 'openSignUp'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(final View clickedView) {
                target.openSignUp();
            }
        });
        // R.id.facebook is a separate view; facebookLogin in turn clicks the facebook_button
        // LoginButton.
        view = Utils.findRequiredView(source, R.id.facebook, "method 'facebookLogin'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(final View clickedView) {
                target.facebookLogin();
            }
        });
        view = Utils.findRequiredView(source, R.id.guest, "method 'continueAsGuest'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(final View clickedView) {
                target.continueAsGuest();
            }
        });
    }

    @Override
    public void unbind() {

    }
}
