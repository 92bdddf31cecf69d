package com.zalmerix.bigcentral.util;

import android.content.Context;
import android.graphics.Typeface;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;

/**
 * Applies text views a font
 *
 */
public class FontUtil {

    /**
     * Cache keyed by asset path, so each font file is loaded from assets only once and shared by
     * every view.
     */
    private HashMap<String, Typeface> mTypeFace = new HashMap<>();


    private static FontUtil sInstance;

    /**
     * Get singleton instance
     *
     * @return
     */
    public static FontUtil getInstance() {
        // Created on first call and kept for the process, so the typeface cache lasts as long.
        if (sInstance == null) {
            sInstance = new FontUtil();
        }
        return sInstance;
    }

    /**
     * Sets the font type of an {@link android.widget.EditText} instance
     *
     * @param view
     * @param context
     * @param fontPath
     * @param includeFontPadding
     */
    public void setFont(final EditText view, final Context context, final String fontPath, final boolean includeFontPadding) {
        // Overloads are chosen by the static type of the argument; EditText and Button are
        // TextView subclasses, so all three behave the same.
        if (!mTypeFace.containsKey(fontPath)) {
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), fontPath);
            mTypeFace.put(fontPath, typeface);
        }
        view.setIncludeFontPadding(includeFontPadding);
        view.setTypeface(mTypeFace.get(fontPath));
    }

    /**
     * Sets the font type of a {@link android.widget.Button} instance
     *
     * @param view
     * @param context
     * @param fontPath
     * @param includeFontPadding
     */
    public void setFont(final Button view, final Context context, final String fontPath, final boolean includeFontPadding) {

        if (!mTypeFace.containsKey(fontPath)) {
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), fontPath);
            mTypeFace.put(fontPath, typeface);
        }
        view.setIncludeFontPadding(includeFontPadding);
        view.setTypeface(mTypeFace.get(fontPath));
    }

    /**
     * Sets the font type of an {@link android.widget.TextView} instance
     *
     * @param view
     * @param context
     * @param fontPath
     * @param includeFontPadding
     */
    public void setFont(final TextView view, final Context context, final String fontPath, final boolean includeFontPadding) {
        if (!mTypeFace.containsKey(fontPath)) {
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), fontPath);
            mTypeFace.put(fontPath, typeface);
        }
        view.setIncludeFontPadding(includeFontPadding);
        view.setTypeface(mTypeFace.get(fontPath));
    }

    /**
     * Sets the font type of a {@link android.view.ViewGroup}, all child views
     * which are subclasses of {@link android.widget.TextView} will have the font applied
     *
     * @param view
     * @param context
     * @param fontPath
     * @param includeFontPadding
     */
    public void setFont(final ViewGroup view, final Context context, final String fontPath, final boolean includeFontPadding) {

        if (!mTypeFace.containsKey(fontPath)) {
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), fontPath);
            mTypeFace.put(fontPath, typeface);
        }

        // Only direct children are visited; TextViews inside nested ViewGroups keep their font.
        for (int i = 0; i < view.getChildCount(); i++) {
            // The instanceof check also matches Button and EditText children; other children are
            // skipped.
            if (view.getChildAt(i) instanceof TextView) {
                TextView tv = (TextView) view.getChildAt(i);
                tv.setIncludeFontPadding(includeFontPadding);
                tv.setTypeface(mTypeFace.get(fontPath));
            }

        }

    }


}
