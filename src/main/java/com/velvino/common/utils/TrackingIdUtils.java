/*
 * Joins enum names and a free-form string with dots. The enums are written in their lower-case
 * wire form, so provider GOOGLE and account "abc" give "google.abc".
 */
package com.velvino.common.utils;

import com.velvino.common.model.api.client.ClientType;
import com.velvino.common.model.api.client.Platform;
import com.velvino.common.model.auth.Provider;

/**
 * Ids are built only from their inputs, so the same inputs always give the same id.
 */
public class TrackingIdUtils {

    public static String createClientTrackingId(ClientType type, Platform platform, String device) {
        // A null enum turns into the text "null" through string joining, e.g. "null.null.device".
        return JsonUtils.name(type) + "." + JsonUtils.name(platform) + "." + device;
    }

    public static String createUserTrackingId(Provider provider, String account) {
        // The account is used as it stands; a dot inside it is not escaped, so the parts can't be
        // split back apart.
        return JsonUtils.name(provider) + "." + account;
    }
}
