/*
 * Holds the package's single custom permission name as a string constant.
 */
package com.zalmerix.bigcentral;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.zalmerix.bigcentral.permission.C2D_MESSAGE";
    }
}
