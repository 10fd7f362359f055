// Stand-in for Google Play services' AppIndex (not served on Maven Central): it keeps the actions
// started on a connected client in memory and sends nothing.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.GoogleApiClient;

public final class AppIndex {
    public static final Object API = new Object();
    public static final Api AppIndexApi = new Api();

    public static final class Api {
        public void start(GoogleApiClient client, Action action) {
            if (!client.isConnected()) throw new IllegalStateException("GoogleApiClient is not connected");
            client.actions.add(action.name);
        }

        public void end(GoogleApiClient client, Action action) {
            if (!client.isConnected()) throw new IllegalStateException("GoogleApiClient is not connected");
            client.actions.remove(action.name);
        }
    }
}
