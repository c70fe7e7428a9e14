// Stands in for SAL's LoginUriProvider: the login page's URI, carrying the URI to return to.
package com.atlassian.sal.api.auth;

import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class LoginUriProvider {
    public URI getLoginUri(URI returnUri) {
        return URI.create("/userlogin?os_destination=" + URLEncoder.encode(returnUri.toString(), StandardCharsets.UTF_8));
    }
}
