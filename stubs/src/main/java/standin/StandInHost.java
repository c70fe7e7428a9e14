// Stands in for the Bamboo server: registers the stand-in services under their bean names, loads the
// servlet modules of atlassian-plugin.xml from the classpath, hands each the services its setters name,
// and serves them with embedded Jetty on 127.0.0.1 at /plugins/servlet + url-pattern.
package standin;

import com.atlassian.bamboo.build.BuildDefinitionManager;
import com.atlassian.bamboo.deployments.environments.service.EnvironmentService;
import com.atlassian.bamboo.plan.PlanManager;
import com.atlassian.bamboo.plan.branch.ChainBranchManager;
import com.atlassian.plugin.PluginAccessor;
import com.atlassian.sal.api.auth.LoginUriProvider;
import com.atlassian.sal.api.user.UserManager;
import com.atlassian.spring.container.ContainerManager;
import com.atlassian.templaterenderer.TemplateRenderer;
import com.atlassian.upm.api.license.PluginLicenseManager;
import java.beans.Introspector;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import javax.servlet.Servlet;
import javax.xml.parsers.DocumentBuilderFactory;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class StandInHost {
    public static void main(String[] args) throws Exception {
        start(Integer.getInteger("host.port", 8085)).join();
    }

    public static Server start(int port) throws Exception {
        PlanManager planManager = new PlanManager();
        ContainerManager.registerComponent("planManager", planManager);
        ContainerManager.registerComponent("chainBranchManager", new ChainBranchManager(planManager));
        ContainerManager.registerComponent("buildDefinitionManager", new BuildDefinitionManager(planManager));
        ContainerManager.registerComponent("environmentService", new EnvironmentService());
        ContainerManager.registerComponent("pluginAccessor", new PluginAccessor());
        ContainerManager.registerComponent("licenseManager", new PluginLicenseManager());
        ContainerManager.registerComponent("userManager", new UserManager());
        ContainerManager.registerComponent("loginUriProvider", new LoginUriProvider());
        ContainerManager.registerComponent("templateRenderer", new TemplateRenderer());

        ServletContextHandler context = new ServletContextHandler();
        context.setContextPath("/");
        try (InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream("atlassian-plugin.xml")) {
            // Only servlet modules are loaded here, whereas Bamboo also loads the descriptor's
            // other module types, such as conditions and web resources.
            NodeList servlets = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName("servlet");
            for (int i = 0; i < servlets.getLength(); i++) {
                Element module = (Element) servlets.item(i);
                Servlet servlet = wire((Servlet) Class.forName(module.getAttribute("class")).getDeclaredConstructor().newInstance());
                // Only the first url-pattern is mapped, whereas Bamboo's servlet modules map each
                // url-pattern they list.
                String path = "/plugins/servlet" + module.getElementsByTagName("url-pattern").item(0).getTextContent().trim();
                // The servlet gets no init-param values from its module, unlike Bamboo's plugin
                // framework, which passes them in the ServletConfig.
                context.addServlet(new ServletHolder(servlet), path);
                System.out.println("Serving " + module.getAttribute("class") + " at " + path);
            }
        }
        Server server = new Server(new InetSocketAddress("127.0.0.1", port));
        server.setHandler(context);
        server.start();
        System.out.println("Stand-in host started at " + server.getURI());
        return server;
    }

    /** Calls each setter of the module whose bean name is registered, with that bean. */
    public static <T> T wire(T module) throws Exception {
        for (Method setter : module.getClass().getMethods()) {
            if (setter.getName().startsWith("set") && setter.getParameterCount() == 1) {
                Object bean = ContainerManager.getComponent(Introspector.decapitalize(setter.getName().substring(3)));
                if (setter.getParameterTypes()[0].isInstance(bean)) {
                    setter.invoke(module, bean);
                }
            }
        }
        return module;
    }
}
