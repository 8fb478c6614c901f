/*
 * Shows text in a regular-weight typeface taken from an app asset and reworks how touches reach an
 * attached movement method. Each constructor calls init after the superclass builds the view, and
 * init loads and applies the font file. For every touch, onTouchEvent detaches the method and lets
 * it see an accepted down as an up, so a link fires on press. It then runs default TextView
 * handling and reattaches the method.
 */
package com.elratia.it.textviews;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.method.MovementMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

public class MerriweatherRegular extends TextView {
    public MerriweatherRegular(Context context) {
        super(context);
        init(context);
    }

    public MerriweatherRegular(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MerriweatherRegular(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    Typeface font;
    String fontName = "";

    public void setFontType(String typeFontName) {
        fontName = typeFontName;
    }

    private void init(Context context) {
        // client is a local constant, so the elratia branch chooses the font; the other branches
        // give different client names their own asset files.
        String client = "elratia";

        if (client.equals("elratia")) {
            fontName = "Merriweather-Regular_2.ttf";
        } else if (client.equals("cruk")) {
            fontName = "MuseoSansRounded-300_2.otf";
        } else if (client.equals("cssc")) {
            fontName = "helveticamedium.ttf";
        } else if (client.equals("parkwood")) {
            fontName = "Merriweather-Regular_2.ttf";
        } else if (client.equals("feelgood")) {
            fontName = "Aileron-Regular.otf";
        } else {
            fontName = "Merriweather-Regular_2.ttf";
        }

        // createFromAsset throws when the asset is absent or unreadable; the exception is printed
        // and the default typeface remains.
        try {
            Typeface font = Typeface.createFromAsset(context.getAssets(), fontName);
            setTypeface(font);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean onTouchEvent(MotionEvent event){
        if( getMovementMethod() == null ){
            return super.onTouchEvent(event);
        }

        MovementMethod mtd = getMovementMethod();

        // The method is cleared so super.onTouchEvent below does not forward this same event to it
        // again.
        setMovementMethod(null);

        // getText is cast to Spannable, which TextView ensures while a movement method is
        // attached.
        // The real up is kept from the method, as the down was already replayed as up; passing
        // it on would fire the link a second time.
        boolean res = event.getAction() != MotionEvent.ACTION_UP
                && mtd.onTouchEvent(this, (Spannable) getText(), event);

        // Only when the method accepted a down: it gets the event again as an up, then the action
        // is reset to down before super sees it.
        if( res && event.getAction() == MotionEvent.ACTION_DOWN ){
            event.setAction(MotionEvent.ACTION_UP);

            res = mtd.onTouchEvent(this, (Spannable) getText(), event);

            event.setAction(MotionEvent.ACTION_DOWN);
        }

        boolean res2 = super.onTouchEvent(event);

        setMovementMethod(mtd);

        // Reattaching the method may make the view focusable, so focus is disabled again once each
        // event is handled.
        setFocusable(false);

        return res || res2;
    }
}
