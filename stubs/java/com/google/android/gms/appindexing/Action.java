// Stand-in for Google App Indexing's Action (an outside indexing service): the action the app reports for a screen.
package com.google.android.gms.appindexing;

import android.net.Uri;

public final class Action {
    public static Action newAction(String type, String name, Uri webUrl, Uri appUri) {
        return new Action();
    }
}
