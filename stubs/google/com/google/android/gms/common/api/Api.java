// Stand-in for Google Play services' Api token (not available here).
package com.google.android.gms.common.api;

public final class Api {
}
