/*
 * A checked exception that carries a message, with an optional underlying cause.
 */
package com.google.android.gms.dynamite;

import com.google.android.gms.common.annotation.KeepForSdk;

import e.m.a.d.d.a_2;

@KeepForSdk
public class DynamiteModule$LoadingException extends Exception {
    public DynamiteModule$LoadingException(final String s, final a_2 marker) {
        super(s);
    }
    
    public DynamiteModule$LoadingException(final String s, final Throwable t, final a_2 marker) {
        // Passing t to super chains it, so getCause and printed stack traces also report the
        // original failure.
        super(s, t);
    }
}
