// Stand-in for Google Play services' Scope (not available here).
package com.google.android.gms.common.api;

public final class Scope {
    public Scope(String name) {
    }
}
