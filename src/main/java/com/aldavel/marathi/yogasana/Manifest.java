/*
 * Holds the app's C2D_MESSAGE permission name as a string constant for code to reference.
 */
package com.aldavel.marathi.yogasana;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.aldavel.marathi.kadambari.permission.C2D_MESSAGE";
    }
}
