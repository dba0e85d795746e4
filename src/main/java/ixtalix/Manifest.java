/*
 * Exposes one permission name as a compile-time string constant, nested in a class named
 * permission.
 */
package ixtalix;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="ixtalix.exampledev.permission.C2D_MESSAGE";
    }
}
