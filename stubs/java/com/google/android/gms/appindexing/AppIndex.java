// Stand-in for Google App Indexing's AppIndex (an outside indexing service that needs Google Play services):
// accepts the start and end of a screen's action.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public final class AppIndex {
    public static final Api API = new Api();
    public static final Indexing AppIndexApi = new Indexing();

    public static final class Indexing {
        public void start(GoogleApiClient client, Action action) {
        }

        public void end(GoogleApiClient client, Action action) {
        }
    }
}
