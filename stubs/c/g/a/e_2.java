// Stand-in for FragNav's transaction options (FragNavTransactionOptions, called as c.g.a.e_2) and its
// Builder (e_2.a_2): only the allow-state-loss flag is used by the callers.
package c.g.a;

public final class e_2 {

    final boolean allowStateLoss;

    private e_2(boolean allowStateLoss) {
        this.allowStateLoss = allowStateLoss;
    }

    /** Builder: a(boolean) sets allow-state-loss, a() builds. */
    public static final class a_2 {
        private boolean allowStateLoss;

        public a_2 a(boolean allowStateLoss) {
            this.allowStateLoss = allowStateLoss;
            return this;
        }

        public e_2 a() {
            return new e_2(allowStateLoss);
        }
    }
}
