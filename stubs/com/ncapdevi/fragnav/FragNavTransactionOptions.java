// Stand-in for FragNav's transaction options (FragNavTransactionOptions) and its
// Builder: only the allow-state-loss flag is used by the callers.
package com.ncapdevi.fragnav;

public final class FragNavTransactionOptions {

    final boolean allowStateLoss;

    private FragNavTransactionOptions(boolean allowStateLoss) {
        this.allowStateLoss = allowStateLoss;
    }

    /** Builder: allowStateLoss sets the flag, build builds. */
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
