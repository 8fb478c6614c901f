/*
 * Shows text in a bold typeface loaded from an app asset and reworks touch delivery to any
 * attached movement method. Every constructor calls init once the superclass has built the view.
 * onTouchEvent takes the method off for the duration of each event and lets it treat an accepted
 * down as an up, so a link fires on press. Normal TextView touch handling then runs, and the
 * method is put back.
 */
package com.elratia.it.textviews;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.method.MovementMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

public class MerriweatherBold extends TextView {
    public MerriweatherBold(Context context) {
        super(context);
        init(context);
    }

    public MerriweatherBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MerriweatherBold(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    Typeface font;
    String fontName = "";

    public void setFontType(String typeFontName) {
        fontName = typeFontName;
    }

    private void init(Context context) {
        // client is a local constant, so the elratia branch sets the font; the other branches map
        // other client names to their asset files.
        String client = "elratia";

        if (client.equals("elratia")) {
            fontName = "Merriweather-Bold_2.ttf";
        } else if (client.equals("cruk")) {
            fontName = "MuseoSansRounded-300_2.otf";
        } else if (client.equals("cssc")) {
            fontName = "helvetica_bold.ttf";
        } else if (client.equals("parkwood")) {
            fontName = "Merriweather-Bold_2.ttf";
        } else {
            fontName = "Merriweather-Bold_2.ttf";
        }

        // A missing or unreadable asset makes createFromAsset throw; the exception is printed and
        // the default typeface stays.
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

        // Without this, super.onTouchEvent would pass the same event to the movement method again.
        setMovementMethod(null);

        // The Spannable cast holds because TextView keeps its text spannable while a movement
        // method is attached.
        // The real up is kept from the method, as the down was already replayed as up; passing
        // it on would fire the link a second time.
        boolean res = event.getAction() != MotionEvent.ACTION_UP
                && mtd.onTouchEvent(this, (Spannable) getText(), event);

        // Example: a press on a link goes to the method as a down, then as an up, which fires it;
        // the action is restored so super still sees a down.
        if( res && event.getAction() == MotionEvent.ACTION_DOWN ){
            event.setAction(MotionEvent.ACTION_UP);

            res = mtd.onTouchEvent(this, (Spannable) getText(), event);

            event.setAction(MotionEvent.ACTION_DOWN);
        }

        boolean res2 = super.onTouchEvent(event);

        setMovementMethod(mtd);

        // Restoring the movement method can turn focusability back on, so it is cleared after each
        // event.
        setFocusable(false);

        return res || res2;
    }
}
