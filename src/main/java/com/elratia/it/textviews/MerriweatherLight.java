/*
 * Shows text in a light typeface read from an app asset and changes how touches reach an attached
 * movement method. All three constructors call init after the superclass has set up the view.
 * onTouchEvent removes the method for each event and lets it see a handled down as an up, so a
 * link acts as soon as it is pressed. The standard TextView handling runs next, and the method is
 * reattached.
 */
package com.elratia.it.textviews;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.method.MovementMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

public class MerriweatherLight extends TextView {
    public MerriweatherLight(Context context) {
        super(context);
        init(context);
    }

    public MerriweatherLight(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MerriweatherLight(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    Typeface font;
    String fontName = "";

    public void setFontType(String typeFontName) {
        fontName = typeFontName;
    }

    private void init(Context context) {
        // client is a local constant, so the elratia branch selects the font; the remaining
        // branches pair other client names with assets.
        String client = "elratia";

        if (client.equals("elratia")) {
            fontName = "Merriweather-Light_2.ttf";
        } else if (client.equals("cruk")) {
            fontName = "MuseoSansRounded-300_2.otf";
        } else if (client.equals("cssc")) {
            fontName = "helveticamedium.ttf";
        } else if (client.equals("parkwood")) {
            fontName = "Merriweather-Light_2.ttf";
        } else {
            fontName = "Merriweather-Light_2.ttf";
        }

        // createFromAsset throws if the asset cannot be read; the exception is only printed and
        // the view keeps its default typeface.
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

        // Taken off so the superclass call below cannot dispatch this event to the method a second
        // time.
        setMovementMethod(null);

        // The cast depends on TextView keeping the text Spannable whenever a movement method is
        // set.
        // The real up is kept from the method, as the down was already replayed as up; passing
        // it on would fire the link a second time.
        boolean res = event.getAction() != MotionEvent.ACTION_UP
                && mtd.onTouchEvent(this, (Spannable) getText(), event);

        // A down the method accepted is shown to it again as an up, then switched back so the
        // superclass handles the real down.
        if( res && event.getAction() == MotionEvent.ACTION_DOWN ){
            event.setAction(MotionEvent.ACTION_UP);

            res = mtd.onTouchEvent(this, (Spannable) getText(), event);

            event.setAction(MotionEvent.ACTION_DOWN);
        }

        boolean res2 = super.onTouchEvent(event);

        setMovementMethod(mtd);

        // setMovementMethod can make the view focusable again, so focusability is turned off after
        // every event.
        setFocusable(false);

        return res || res2;
    }
}
