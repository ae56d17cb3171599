/*
 * Adds nothing to TextView: both constructors pass straight through, and the second lets layouts
 * inflate it with XML attributes.
 */
package net.ixroto.meteoindiretta.customcomponents;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView usata dai layout dell'app.
 */
public class TextViewPlus extends TextView {

    public TextViewPlus(Context context) {
        super(context);
    }

    public TextViewPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
