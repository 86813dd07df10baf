// Stand-in for Google Play services' com.google.android.gms.auth.GoogleAuthUtil, in place of
// Google's sign-in service: the token is made on this machine from the account name. No real
// Google Play services are used.
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

public final class GoogleAuthUtil {
    /**
     * "standin." followed by the account name in URL-safe Base64 without padding, whatever the
     * scope, so a server stand-in can read the account back from the token.
     */
    public static String getToken(Context context, String accountName, String scope) throws IOException {
        return "standin." + Base64.getUrlEncoder().withoutPadding().encodeToString(accountName.getBytes(StandardCharsets.UTF_8));
    }
}
