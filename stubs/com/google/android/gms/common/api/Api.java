// Stand-in for Google Play services' com.google.android.gms.common.api.Api (play-services-base).
package com.google.android.gms.common.api;

/**
 * Names an API that a GoogleApiClient can be built with; O is the type of its options.
 */
public final class Api<O> {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
