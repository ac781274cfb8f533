/*
 * Holds the custom C2D_MESSAGE permission name as a string constant for code to reference.
 */
package com.zaldetia.playtv;

public final class Manifest
{
    public final static class Permissions
    {
        public final static String c2dMessage = "com.zaldetia.playtv.permission.C2D_MESSAGE";
    }
}
