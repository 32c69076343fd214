// Stand-in for Google Play services (common) (its services run in the Play services app on a device,
// which is not here): names an API a GoogleApiClient is built with (Cast.API, Awareness.API).
package com.google.android.gms.common.api;

public final class Api<O extends Api.ApiOptions> {

    public interface ApiOptions {

        /** Options that an API must be given (Cast.CastOptions). */
        interface HasOptions extends ApiOptions {
        }

        /** Options that an API may go without (Awareness). */
        interface NotRequiredOptions extends ApiOptions {
        }
    }
}
