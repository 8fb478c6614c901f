/*
 * Shows text in a regular typeface loaded from an app asset and changes how touches reach an
 * attached movement method. Each constructor calls init after the superclass has built the view,
 * and init reads the chosen font file and applies it. For each touch, onTouchEvent detaches the
 * method and lets it treat an accepted down as an up, so a link reacts on press. Normal TextView
 * handling runs after that, and the method is reattached.
 */
package com.elratia.it.textviews;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.method.MovementMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

public class MonteserratRegular extends TextView {
    public MonteserratRegular(Context context) {
        super(context);
        init(context);
    }

    public MonteserratRegular(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MonteserratRegular(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    Typeface font;
    String fontName = "";

    public void setFontType(String typeFontName) {
        fontName = typeFontName;
    }

    private void init(Context context) {
        // client is a local constant, so the elratia branch decides the font; the other branches
        // map other client names to different asset files.
        String client = "elratia";

        if (client.equals("elratia")) {
            fontName = "Montserrat-Regular_2.ttf";
        } else if (client.equals("cruk")) {
            fontName = "MuseoSansRounded-700_2.otf";
        } else if (client.equals("cssc")) {
            fontName = "helveticamedium.ttf";
        } else if (client.equals("parkwood")) {
            fontName = "Montserrat-Regular_2.ttf";
        } else if (client.equals("feelgood")) {
            fontName = "Aileron-Regular.otf";
        } else {
            fontName = "Montserrat-Regular_2.ttf";
        }

        // If the asset is missing or cannot be read, createFromAsset throws; the exception is only
        // printed and the default typeface is kept.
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

        // Cleared so the superclass call below cannot route this event to the method a second
        // time.
        setMovementMethod(null);

        // The Spannable cast holds because TextView keeps the text spannable while a movement
        // method exists.
        // The real up is kept from the method, as the down was already replayed as up; passing
        // it on would fire the link a second time.
        boolean res = event.getAction() != MotionEvent.ACTION_UP
                && mtd.onTouchEvent(this, (Spannable) getText(), event);

        // A down the method accepted is passed to it once more as an up, so a link fires now, then
        // is restored to down for super.
        if( res && event.getAction() == MotionEvent.ACTION_DOWN ){
            event.setAction(MotionEvent.ACTION_UP);

            res = mtd.onTouchEvent(this, (Spannable) getText(), event);

            event.setAction(MotionEvent.ACTION_DOWN);
        }

        boolean res2 = super.onTouchEvent(event);

        setMovementMethod(mtd);

        // Putting the method back can make the view focusable, so focusability is switched off
        // after each event.
        setFocusable(false);

        return res || res2;
    }
}
