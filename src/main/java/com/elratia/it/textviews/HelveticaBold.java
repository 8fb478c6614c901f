/*
 * Shows text in a typeface loaded from an app asset and changes how touches reach an attached
 * movement method. Each constructor runs init after the superclass setup to apply the font.
 * onTouchEvent detaches the method for each event and replays a handled down as an up, so a link
 * reacts when pressed. It then runs the normal TextView handling and reattaches the method.
 */
package com.elratia.it.textviews;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.method.MovementMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

public class HelveticaBold extends TextView {
    public HelveticaBold(Context context) {
        super(context);
        init(context);
    }

    public HelveticaBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HelveticaBold(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    Typeface font;
    String fontName = "";

    public void setFontType(String typeFontName) {
        fontName = typeFontName;
    }

    private void init(Context context) {
        // client is a local constant, so its branch picks the font; every branch here names the
        // same asset.
        String client = "elratia";

        if (client.equals("elratia")) {
            fontName = "helvetica_bold.ttf";
        } else if (client.equals("cruk")) {
            fontName = "helvetica_bold.ttf";
        } else if (client.equals("cssc")) {
            fontName = "helvetica_bold.ttf";
        } else if (client.equals("parkwood")) {
            fontName = "helvetica_bold.ttf";
        } else {
            fontName = "helvetica_bold.ttf";
        }

        // createFromAsset throws when the asset is missing or unreadable; the error is only
        // printed and the view keeps its default typeface.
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

        // Detached so that super.onTouchEvent below does not hand the event to the method a second
        // time.
        setMovementMethod(null);

        // The cast relies on TextView keeping the text Spannable while a movement method is set.
        // The real up is kept from the method, as the down was already replayed as up; passing
        // it on would fire the link a second time.
        boolean res = event.getAction() != MotionEvent.ACTION_UP
                && mtd.onTouchEvent(this, (Spannable) getText(), event);

        // Only a down the method accepted is replayed: the action becomes up for the method, then
        // goes back to down so super sees the real event.
        if( res && event.getAction() == MotionEvent.ACTION_DOWN ){
            event.setAction(MotionEvent.ACTION_UP);

            res = mtd.onTouchEvent(this, (Spannable) getText(), event);

            event.setAction(MotionEvent.ACTION_DOWN);
        }

        boolean res2 = super.onTouchEvent(event);

        setMovementMethod(mtd);

        // Reattaching a movement method can make the view focusable, so focus is switched off
        // again after each event.
        setFocusable(false);

        return res || res2;
    }
}
