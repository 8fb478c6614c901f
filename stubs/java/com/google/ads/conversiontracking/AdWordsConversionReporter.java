// Stand-in for the AdWords conversion tracking SDK (an outside ads service, not served): reports are accepted and dropped.
package com.google.ads.conversiontracking;

import android.content.Context;

public final class AdWordsConversionReporter {
    public static void reportWithConversionId(Context context, String conversionId, String label, String value, boolean isRepeatable) {
    }
}
