// Stand-in for Google Play services' GoogleApiClient, the sign-in to Google Play Games: no account
// and no network; it keeps whether the player is signed in.
package com.google.android.gms.common.api;

public class GoogleApiClient {

    private boolean connected = false;

    /**
     * Connects at once; the real connect() is asynchronous.
     */
    public void connect() {
        connected = true;
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }
}
