// Stand-in for the Cast SDK's Session (Google Play services).
package com.google.android.gms.cast.framework;

public abstract class Session {
    Session() {
    }
}
