/*
 * Shows text in a bold typeface read from an app asset and changes how touches are passed to an
 * attached movement method. Every constructor calls init after the superclass sets up the view,
 * and init loads the selected font file and applies it. onTouchEvent detaches the method for each
 * event and lets it treat an accepted down as an up, so a link fires when pressed. Default
 * TextView handling runs next, and the method is reattached.
 */
package com.elratia.it.textviews;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.method.MovementMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

public class MontesseratBold extends TextView {
    public MontesseratBold(Context context) {
        super(context);
        init(context);
    }

    public MontesseratBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MontesseratBold(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    Typeface font;
    String fontName = "";

    public void setFontType(String typeFontName) {
        fontName = typeFontName;
    }

    private void init(Context context) {
        // client is a local constant, so the elratia branch picks the font; the other branches
        // pair other client names with their own assets.
        String client = "elratia";

        if (client.equals("elratia")) {
            fontName = "Montserrat-Bold_2.ttf";
        } else if (client.equals("cruk")) {
            fontName = "MuseoSansRounded-700_2.otf";
        } else if (client.equals("cssc")) {
            fontName = "helvetica_bold.ttf";
        } else if (client.equals("parkwood")) {
            fontName = "Montserrat-Bold_2.ttf";
        } else if (client.equals("feelgood")) {
            fontName = "Aileron-Bold.otf";
        } else {
            fontName = "Montserrat-Bold_2.ttf";
        }

        // createFromAsset throws on a missing or unreadable asset; the exception is printed and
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

        // Detached so super.onTouchEvent below does not pass this event to the movement method
        // again.
        setMovementMethod(null);

        // The cast assumes the text is Spannable, which TextView keeps true while a movement
        // method is set.
        // The real up is kept from the method, as the down was already replayed as up; passing
        // it on would fire the link a second time.
        boolean res = event.getAction() != MotionEvent.ACTION_UP
                && mtd.onTouchEvent(this, (Spannable) getText(), event);

        // Example: a press on a link reaches the method as a down, then again as an up, which
        // fires the link; the action is reset so super sees a down.
        if( res && event.getAction() == MotionEvent.ACTION_DOWN ){
            event.setAction(MotionEvent.ACTION_UP);

            res = mtd.onTouchEvent(this, (Spannable) getText(), event);

            event.setAction(MotionEvent.ACTION_DOWN);
        }

        boolean res2 = super.onTouchEvent(event);

        setMovementMethod(mtd);

        // Reattaching the movement method can make the view focusable, so focus is turned off
        // again after every event.
        setFocusable(false);

        return res || res2;
    }
}
