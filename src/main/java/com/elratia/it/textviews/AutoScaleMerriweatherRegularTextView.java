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
 * TextView that shrinks its text until it fits on one line inside the width minus padding.
 */
public class AutoScaleMerriweatherRegularTextView extends TextView {
    private Paint textPaint;

    private float preferredTextSize;
    private float minTextSize;

    String fontName = "";

    public AutoScaleMerriweatherRegularTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context);

        textPaint = new Paint();
        
        // Use custom values defined in the xml file.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AutoScaleTextView, defStyle, 0);
        // Index 0 is the first AutoScaleTextView attribute; when it is absent the lower bound is
        // 6px.
        minTextSize = a.getDimension(0, 6); // default minimum text size of 6px
        a.recycle();

        // Retrieve the text size attribute.
        preferredTextSize = this.getTextSize();
    }

    public AutoScaleMerriweatherRegularTextView(Context context) {
        this(context, null);

        init(context);
    }

    public AutoScaleMerriweatherRegularTextView(Context context, AttributeSet attrs) {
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
            // Copies the view's paint, typeface included, so measured widths match what is drawn.
            textPaint.set(this.getPaint());

            // Binary search for the largest text size that fits, starting afresh from the preferred
            // and minimum sizes on each refit.
            float maxSize = preferredTextSize, minSize = minTextSize;
            while (maxSize - minSize > 0.5f) {
                // Example: bounds 40 and 6 give 23; the 34px gap halves each pass and drops under
                // 0.5px after 7 passes.
                float currentTextSize = (maxSize + minSize) / 2;
                textPaint.setTextSize(currentTextSize);
                if (textPaint.measureText(text) >= availableWidth) {
                    maxSize = currentTextSize;
                } else {
                    minSize = currentTextSize;
                }
            }

            // minSize is the largest size tried that measured narrower than availableWidth, or
            // the starting minimum. The unit is pixels, so it is not scaled again as sp.
            this.setTextSize(TypedValue.COMPLEX_UNIT_PX, minSize);
        }
    }

    // Re-size the text when it changes.
    @Override
    protected void onTextChanged(final CharSequence text, final int start, final int before, final int after) {
        // This also runs while TextView's constructor sets the first text. The width is 0 then, so
        // refitText returns before textPaint, still null, is used.
        refitText(text.toString(), this.getWidth());
    }

    // If the text view size changed, re-size the text to fit.
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Only width affects the fit, so height-only changes are skipped.
        if (w != oldw) {
            refitText(this.getText().toString(), w);
        }
    }

    private void init(Context context) {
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

        // If the asset is missing, the stack trace is printed and the default typeface stays.
        try {
            Typeface font = Typeface.createFromAsset(context.getAssets(), fontName);
            setTypeface(font);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
