// Stand-in for FragNav's transaction options (FragNavTransactionOptions, called as c.g.a.e_2) and its
// Builder (e_2.a_2): only the allow-state-loss flag is used by the callers.
package com.ncapdevi.fragnav;

public final class FragNavTransactionOptions {

    final boolean allowStateLoss;

    private FragNavTransactionOptions(boolean allowStateLoss) {
        this.allowStateLoss = allowStateLoss;
    }

    /** Builder: a(boolean) sets allow-state-loss, a() builds. */
    public static final class Builder {
        private boolean allowStateLoss;

        public Builder allowStateLoss(boolean allowStateLoss) {
            this.allowStateLoss = allowStateLoss;
            return this;
        }

        public FragNavTransactionOptions build() {
            return new FragNavTransactionOptions(allowStateLoss);
        }
    }
}
