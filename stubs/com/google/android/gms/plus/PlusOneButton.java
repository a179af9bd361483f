// Stand-in for the Google+ +1 button: a plain button reading "+1" that is enabled once initialised.
package com.google.android.gms.plus;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class PlusOneButton extends Button
{
    public PlusOneButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setText("+1");
        setEnabled(false);
    }

    public void initialize(String url, int activityRequestCode)
    {
        setEnabled(url != null);
    }
}
