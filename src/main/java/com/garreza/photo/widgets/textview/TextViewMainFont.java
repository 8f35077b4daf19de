/*
 * Gives every instance one shared typeface, loaded from the assets by the first instance built and
 * kept in static fields after that.
 */
package com.garreza.photo.widgets.textview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView in the app's main font, read once from assets/fonts/main_font.ttf. Without that asset
 * the text stays in the default bold typeface.
 */
public class TextViewMainFont extends TextView {
    public static final String FONT_PATH = "fonts/main_font.ttf";
    private static Typeface mainFont;
    private static boolean fontLoaded;

    public TextViewMainFont(Context context) {
        super(context);
        applyFont(context);
    }

    public TextViewMainFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(context);
    }

    public TextViewMainFont(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont(context);
    }

    private void applyFont(Context context) {
        if (!fontLoaded) {
            // The flag is set before the attempt, so a missing or unreadable font is tried only
            // once and every later view falls back to bold at once.
            fontLoaded = true;
            try {
                // The assets come from the application context, so the cached typeface does not
                // depend on which view loaded it.
                mainFont = Typeface.createFromAsset(context.getApplicationContext().getAssets(), FONT_PATH);
            } catch (RuntimeException e) {
                mainFont = null;
            }
        }
        setTypeface(mainFont != null ? mainFont : Typeface.DEFAULT_BOLD);
    }
}
