/*
 * Declares one permission-name string constant inside a nested class.
 */
package com.telbelix.photon.audioinaec;

public final class Manifest {

    public final static class permission {

        public static final String C2D_MESSAGE = "jp.co.example.game.permission.C2D_MESSAGE";
    }
}
