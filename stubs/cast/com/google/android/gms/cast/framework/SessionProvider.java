// Stand-in for the Cast SDK's SessionProvider (Google Play services).
package com.google.android.gms.cast.framework;

public abstract class SessionProvider {
}
