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
 * One-line auto-fitting TextView in the regular font, with an 8px floor unless the attribute sets
 * one.
 */
public class AutoScaleMonteseratRegularTextView extends TextView {
    private Paint textPaint;

    private float preferredTextSize;
    private float minTextSize;

    String fontName = "";

    public AutoScaleMonteseratRegularTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context);

        textPaint = new Paint();

        // Use custom values defined in the xml file.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AutoScaleTextView, defStyle, 0);
        // Reads the first AutoScaleTextView attribute in pixels; 8px when the layout omits it.
        minTextSize = a.getDimension(0, 8); // default minimum text size of 8px
        a.recycle();

        // Retrieve the text size attribute.
        preferredTextSize = this.getTextSize();
    }

    public AutoScaleMonteseratRegularTextView(Context context) {
        this(context, null);

        init(context);
    }

    public AutoScaleMonteseratRegularTextView(Context context, AttributeSet attrs) {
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
            // Padding is excluded so the fitted text does not run under it.
            int availableWidth = textWidth - this.getPaddingLeft() - this.getPaddingRight();
            textPaint.set(this.getPaint());

            // Binary search for the largest text size that fits, starting afresh from the preferred
            // and minimum sizes on each refit.
            float maxSize = preferredTextSize, minSize = minTextSize;
            while (maxSize - minSize > 0.5f) {
                // Example: bounds 30 and 8 give 19. The 22px gap halves each pass and falls under
                // 0.5px after 6 passes.
                float currentTextSize = (maxSize + minSize) / 2;
                textPaint.setTextSize(currentTextSize);
                if (textPaint.measureText(text) >= availableWidth) {
                    maxSize = currentTextSize;
                } else {
                    minSize = currentTextSize;
                }
            }

            // Applies the lower bound, the largest size known to fit. It is in pixels, so
            // COMPLEX_UNIT_PX avoids a second density scaling.
            this.setTextSize(TypedValue.COMPLEX_UNIT_PX, minSize);
        }
    }

    // Re-size the text when it changes.
    @Override
    protected void onTextChanged(final CharSequence text, final int start, final int before, final int after) {
        // This first fires inside TextView's constructor, while the width is 0 and textPaint is
        // null. The width check in refitText returns early then.
        refitText(text.toString(), this.getWidth());
    }

    // If the text view size changed, re-size the text to fit.
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Only a width change can change the fit.
        if (w != oldw) {
            refitText(this.getText().toString(), w);
        }
    }

    private void init(Context context) {
        String client = "elratia";

        if (client.equals("elratia")) {
            fontName = "Montserrat-Regular_2.ttf";
        } else if (client.equals("cruk")) {
            fontName = "MuseoSansRounded-700_2.otf";
        } else if (client.equals("cssc")) {
            fontName = "helveticamedium.ttf";
        } else if (client.equals("parkwood")) {
            fontName = "Montserrat-Regular_2.ttf";
        } else {
            fontName = "Montserrat-Regular_2.ttf";
        }

        // If the asset cannot be loaded, only the stack trace is printed and the view keeps its
        // default typeface.
        try {
            Typeface font = Typeface.createFromAsset(context.getAssets(), fontName);
            setTypeface(font);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
