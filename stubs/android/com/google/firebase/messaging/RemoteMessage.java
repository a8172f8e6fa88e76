// Stand-in for Firebase's push message (the messaging library cannot be had here): the push's
// extras, and the data map PushService builds from them on first use.
package com.google.firebase.messaging;

import android.os.Bundle;

import unnamed.IndexedMap;

public final class RemoteMessage {
    public final Bundle bundle;
    /**
     * Null until set, unlike Firebase's getData map.
     */
    public IndexedMap data;

    public RemoteMessage(Bundle extras) {
        bundle = extras;
    }
}
