// Part of the Confluence stand-in: its HTTP side besides REST. The sign-in stand-in (the user named in an
// HTTP basic-auth header, with no password check, is the request's remote user and the signed-in user),
// the plugin's struts actions rendered with their Velocity views ($action and $i18n), the run-now of scheduled jobs, and the plugin's download web resources.
package standin;

import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.user.actions.AbstractUserProfileAction;
import com.opensymphony.xwork2.ActionContext;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts2.ServletActionContext;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;

final class Web {
    private Web() {
    }

    static final class SignIn implements Filter {
        private final HostUsers users;

        SignIn(HostUsers users) {
            this.users = users;
        }

        @Override
        public void init(FilterConfig config) {
        }

        @Override
        public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
                throws IOException, ServletException {
            final String header = ((HttpServletRequest) request).getHeader("Authorization");
            ConfluenceUser user = null;
            if (header != null && header.startsWith("Basic ")) {
                final String credentials = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
                user = users.getUserByName(credentials.split(":", 2)[0]);
            }
            if (user == null) {
                chain.doFilter(request, response);
                return;
            }
            final String name = user.getName();
            AuthenticatedUserThreadLocal.set(user);
            try {
                chain.doFilter(new HttpServletRequestWrapper((HttpServletRequest) request) {
                    @Override
                    public String getRemoteUser() {
                        return name;
                    }
                }, response);
            } finally {
                AuthenticatedUserThreadLocal.reset();
            }
        }

        @Override
        public void destroy() {
        }
    }

    static final class Actions extends HttpServlet {
        private final Descriptor descriptor;
        private final AutowireCapableBeanFactory beanFactory;
        private final VelocityEngine velocity = new VelocityEngine();

        Actions(Descriptor descriptor, AutowireCapableBeanFactory beanFactory) {
            this.descriptor = descriptor;
            this.beanFactory = beanFactory;
            velocity.setProperty("resource.loaders", "class");
            velocity.setProperty("resource.loader.class.class", "org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader");
            // like Confluence, the views' references are written HTML-escaped
            velocity.setProperty("event_handler.reference_insertion.class", "org.apache.velocity.app.event.implement.EscapeHtmlReference");
            velocity.init();
        }

        @Override
        protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
            final String path = request.getServletPath() + request.getPathInfo();
            final Descriptor.Action mapping = descriptor.actions.get(path.replaceFirst("\\.action$", ""));
            if (mapping == null) {
                response.sendError(HttpServletResponse.SC_NOT_FOUND);
                return;
            }
            final ConfluenceUser user = AuthenticatedUserThreadLocal.get();
            if (user == null) {
                response.setHeader("WWW-Authenticate", "Basic realm=\"Confluence\"");
                response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
                return;
            }
            ActionContext.setContext(new ActionContext(new HashMap<>()));
            ServletActionContext.setRequest(request);
            ServletActionContext.setResponse(response);
            try {
                final Object action = beanFactory.createBean(Class.forName(mapping.className));
                // Only the username is set on the action: no Struts interceptors run and request
                // parameters are not copied onto it. An action that reads its parameters therefore
                // sees none of them here, unlike under Confluence's interceptor stack.
                beanFactory.autowireBeanProperties(action, AutowireCapableBeanFactory.AUTOWIRE_BY_TYPE, false);
                ((AbstractUserProfileAction) action).setUsername(user.getName());
                final String result = ((AbstractUserProfileAction) action).execute();
                // Only the success result is rendered, and any other result gives a 500 here,
                // where Struts would render the view mapped to that result.
                if (!"success".equals(result)) {
                    response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "result " + result);
                    return;
                }
                final VelocityContext context = new VelocityContext();
                context.put("action", action);
                context.put("i18n", ((AbstractUserProfileAction) action).getI18n());
                response.setContentType("text/html;charset=UTF-8");
                // The view is rendered on its own, without the page decoration Confluence puts
                // around action views.
                velocity.getTemplate(mapping.view.replaceFirst("^/", ""), "UTF-8").merge(context, response.getWriter());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            } finally {
                ActionContext.setContext(null);
            }
        }
    }

    /** Confluence's scheduled jobs page: an administrator runs a job now with POST /admin/jobs/<job-config key>/run. */
    static final class Jobs extends HttpServlet {
        private final HostUsers users;
        private final Function<String, Object> run;

        Jobs(HostUsers users, Function<String, Object> run) {
            this.users = users;
            this.run = run;
        }

        @Override
        protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
            if (!users.isConfluenceAdministrator(AuthenticatedUserThreadLocal.get())) {
                response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
                return;
            }
            final String[] path = request.getPathInfo() == null ? new String[0] : request.getPathInfo().split("/");
            final Object result = path.length == 3 && "run".equals(path[2]) ? run.apply(path[1]) : null;
            if (result == null) {
                response.sendError(HttpServletResponse.SC_NOT_FOUND);
                return;
            }
            response.setContentType("text/plain;charset=UTF-8");
            response.getWriter().println(result);
        }
    }

    static final class Downloads extends HttpServlet {
        private final Descriptor descriptor;

        Downloads(Descriptor descriptor) {
            this.descriptor = descriptor;
        }

        @Override
        protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
            // /<plugin key>:<web resource key>/<resource name><rest of the path>
            final String[] path = request.getPathInfo().substring(1).split("/", 2);
            final Map<String, String> files = path[0].startsWith(descriptor.key + ":") && path.length == 2
                    ? descriptor.downloads.get(path[0].substring(descriptor.key.length() + 1)) : null;
            if (files != null && !path[1].contains("..")) {
                for (Map.Entry<String, String> file : files.entrySet()) {
                    if (path[1].startsWith(file.getKey())) {
                        final String location = (file.getValue() + "/" + path[1].substring(file.getKey().length()))
                                .replaceAll("/+", "/").replaceFirst("^/", "");
                        try (InputStream in = getClass().getClassLoader().getResourceAsStream(location)) {
                            if (in != null) {
                                response.setContentType(getServletContext().getMimeType(location));
                                in.transferTo(response.getOutputStream());
                                return;
                            }
                        }
                    }
                }
            }
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
        }
    }
}
