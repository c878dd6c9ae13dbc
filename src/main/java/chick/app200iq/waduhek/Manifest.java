/*
 * Holds the name string of the app's own C2D_MESSAGE permission.
 */
package chick.app200iq.waduhek;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "chick.app200iq.waduhek"
                + ".permission.C2D_MESSAGE";
    }
}
