/*
 * Holds the custom C2D_MESSAGE permission name as a string constant.
 */
package com.brilavex.syncmylights;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.brilavex.syncmylights.permission.C2D_MESSAGE";
    }
}
