/*
 * Stand-in for Google Play services' sign-in button: a plain button whose label follows its
 * size.
 */
package com.google.android.gms.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class SignInButton extends Button {
    public static final int SIZE_WIDE = 1;
    public static final int SIZE_ICON_ONLY = 2;

    public SignInButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSize(SIZE_WIDE);
    }

    public void setSize(int size) {
        setText(size == SIZE_ICON_ONLY ? "G+" : "Sign in with Google");
    }
}
