// Stand-in for Google Play services' com.google.android.gms.common.SignInButton: a plain "Sign in" Button.
package com.google.android.gms.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public final class SignInButton extends Button {
    public static final int COLOR_LIGHT = 1;

    public SignInButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Sign in");
    }

    public void setColorScheme(int colorScheme) {
        setTextColor(colorScheme == COLOR_LIGHT ? 0xFF444444 : 0xFFFFFFFF);
        setBackgroundColor(colorScheme == COLOR_LIGHT ? 0xFFFFFFFF : 0xFF4285F4);
    }
}
