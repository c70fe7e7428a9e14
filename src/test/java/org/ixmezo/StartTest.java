/*
 * Starts the host on a free port. For each of the three servlet pages it sends one request with no
 * credentials and one as admin. The anonymous request must be redirected to a login URL whose
 * os_destination is the whole request URL, query included. The admin request must be shown the
 * page saying there is no valid licence. The server is stopped whatever the outcome.
 */
package org.ixmezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Base64;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.Test;
import standin.StandInHost;

public class StartTest {
    @Test
    public void theHostServesTheThreePages() throws Exception {
        // Port 0 lets the system choose a free port, which the first connector then reports as its
        // local port.
        Server server = StandInHost.start(0);
        try {
            int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
            for (String page : new String[] {"groovy", "generateplan", "getbranch"}) {
                URL url = new URL("http://127.0.0.1:" + port + "/plugins/servlet/" + page + "?x=1");
                HttpURLConnection anonymous = (HttpURLConnection) url.openConnection();
                // Redirects are not followed, so the 302 itself and its Location header can be
                // checked.
                anonymous.setInstanceFollowRedirects(false);
                assertEquals(302, anonymous.getResponseCode());
                assertTrue(anonymous.getHeaderField("Location").contains("os_destination=" + java.net.URLEncoder.encode(url.toString(), "UTF-8")));

                HttpURLConnection admin = (HttpURLConnection) url.openConnection();
                admin.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("admin:x".getBytes()));
                try (InputStream in = admin.getInputStream()) {
                    assertTrue(new String(in.readAllBytes(), "UTF-8").contains("no valid licence"));
                }
            }
        } finally {
            // Stopping in finally keeps a failed assertion from leaving the server running.
            server.stop();
        }
    }
}
