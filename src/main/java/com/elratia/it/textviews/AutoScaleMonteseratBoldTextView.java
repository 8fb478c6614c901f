package com.elratia.it.textviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.elratia.it.R;

/**
 * One-line auto-fitting TextView; the same fitting as the Merriweather variant, with the bold font
 * and an 8px floor.
 */
public class AutoScaleMonteseratBoldTextView extends TextView {
    private Paint textPaint;

    private float preferredTextSize;
    private float minTextSize;

    String fontName = "";

    public AutoScaleMonteseratBoldTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context);

        textPaint = new Paint();

        // Use custom values defined in the xml file.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AutoScaleTextView, defStyle, 0);
        // Index 0 is the first AutoScaleTextView attribute; without it the lower bound is 8px.
        minTextSize = a.getDimension(0, 8); // default minimum text size of 8px
        a.recycle();

        // Retrieve the text size attribute.
        preferredTextSize = this.getTextSize();
    }

    public AutoScaleMonteseratBoldTextView(Context context) {
        this(context, null);

        init(context);
    }

    public AutoScaleMonteseratBoldTextView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.autoScaleTextViewStyle);

        init(context);
    }

    /** Override the set minimum text size of the field. */
    public void setMinTextSize(float minTextSize) {
        this.minTextSize = minTextSize;
    }

    /* Re size the font so the specified text finishes on the same line.
     * @param text          The text to be displayed.
     * @param textWidth     The width of the target area.
     */
    private void refitText(String text, int textWidth) {
        if (textWidth > 0 && text != null && text.length() != 0) {
            int availableWidth = textWidth - this.getPaddingLeft() - this.getPaddingRight();
            // Measuring with a copy of the view's paint keeps the chosen typeface and flags in the
            // width.
            textPaint.set(this.getPaint());

            // Binary search for the largest text size that fits, starting afresh from the preferred
            // and minimum sizes on each refit.
            float maxSize = preferredTextSize, minSize = minTextSize;
            while (maxSize - minSize > 0.5f) {
                // Example: bounds 40 and 8 give 24. The 32px gap halves each pass, reaching
                // exactly 0.5 after 6 passes, where the loop stops.
                float currentTextSize = (maxSize + minSize) / 2;
                textPaint.setTextSize(currentTextSize);
                if (textPaint.measureText(text) >= availableWidth) {
                    maxSize = currentTextSize;
                } else {
                    minSize = currentTextSize;
                }
            }

            // Pixel unit because both bounds come from getTextSize and getDimension, which are in
            // pixels.
            this.setTextSize(TypedValue.COMPLEX_UNIT_PX, minSize);
        }
    }

    // Re-size the text when it changes.
    @Override
    protected void onTextChanged(final CharSequence text, final int start, final int before, final int after) {
        // TextView's constructor triggers this at width 0, so the early return keeps the null
        // textPaint untouched.
        refitText(text.toString(), this.getWidth());
    }

    // If the text view size changed, re-size the text to fit.
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Text is fitted horizontally only, so a change in height alone needs no refit.
        if (w != oldw) {
            refitText(this.getText().toString(), w);
        }
    }

    private void init(Context context) {
        String client = "elratia";

        if (client.equals("elratia")) {
            fontName = "Montserrat-Bold_2.ttf";
        } else if (client.equals("cruk")) {
            fontName = "MuseoSansRounded-700_2.otf";
        } else if (client.equals("cssc")) {
            fontName = "helvetica_bold.ttf";
        } else if (client.equals("parkwood")) {
            fontName = "Montserrat-Bold_2.ttf";
        } else {
            fontName = "Montserrat-Bold_2.ttf";
        }

        // A missing font asset only prints the stack trace and leaves the default typeface.
        try {
            Typeface font = Typeface.createFromAsset(context.getAssets(), fontName);
            setTypeface(font);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
