// Stands in for SAL's UserManager, a sign-in service: the user is the name of the request's HTTP basic
// authorization, with no password check; the system admins are the names in the setting host.admins.
package com.atlassian.sal.api.user;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import javax.servlet.http.HttpServletRequest;

public class UserManager {
    public String getRemoteUsername(HttpServletRequest request) {
        String authorization = request.getHeader("Authorization");
        if (authorization == null || !authorization.startsWith("Basic ")) {
            return null;
        }
        String credentials = new String(Base64.getDecoder().decode(authorization.substring(6)), StandardCharsets.UTF_8);
        return credentials.split(":", 2)[0];
    }

    public boolean isSystemAdmin(String username) {
        // Without host.admins only admin counts; SAL checks host permissions.
        return Arrays.asList(System.getProperty("host.admins", "admin").split(",")).contains(username);
    }
}
