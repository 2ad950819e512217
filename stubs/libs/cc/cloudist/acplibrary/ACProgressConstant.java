/*
 * Stand-in for the ACProgressLite library (cc.cloudist.acplibrary), which no registry serves
 * here: the constant the callers pass to ACProgressFlower.Builder.direction(int).
 */
package cc.cloudist.acplibrary;

public final class ACProgressConstant {

    /** Spin direction of the progress dialog. */
    public static final int DIRECT_CLOCKWISE = 100;

    private ACProgressConstant() {
    }
}
