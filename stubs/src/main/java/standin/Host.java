// The Confluence stand-in: starts the plugin the way Confluence does, in memory, and serves it over HTTP on
// localhost. It builds the host services, wires the plugin's @Named classes in a Spring context, migrates the
// plugin's ActiveObjects entities, runs the upgrade tasks named in atlassian-plugin.xml, and serves REST, the
// struts actions, the download web resources, a sign-in stand-in and the plugin's scheduled jobs.
// Run: Host [port], port 8090 unless given.
package standin;

import com.atlassian.activeobjects.external.ActiveObjectsUpgradeTask;
import com.atlassian.activeobjects.external.ModelVersion;
import com.atlassian.confluence.api.service.accessmode.AccessModeService;
import com.atlassian.scheduler.JobRunner;
import com.atlassian.scheduler.JobRunnerRequest;
import com.atlassian.scheduler.JobRunnerResponse;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.sun.jersey.api.core.DefaultResourceConfig;
import com.sun.jersey.api.json.JSONConfiguration;
import com.sun.jersey.spi.container.servlet.ServletContainer;

import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.servlet.DispatcherType;
import javax.servlet.MultipartConfigElement;
import javax.ws.rs.Path;

import net.java.ao.RawEntity;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.context.annotation.ClassPathBeanDefinitionScanner;
import org.springframework.context.support.GenericApplicationContext;

public final class Host implements AutoCloseable {
    private static final Logger logger = LoggerFactory.getLogger(Host.class);

    private final Descriptor descriptor;
    private final HostUsers users = new HostUsers();
    private final HostServices services;
    private final HostEventPublisher events = new HostEventPublisher();
    private final HostNotifications notifications = new HostNotifications();
    private final HostActiveObjects activeObjects;
    private final GenericApplicationContext context = new GenericApplicationContext();
    private final Server server;
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

    /**
     * Starts the plugin on the given port (0 for any free one). A replacement takes the place of the
     * host's own Marketplace licensing or access mode service, as another host would hand in its own.
     */
    public Host(int port, Object... replacements) throws Exception {
        descriptor = Descriptor.read();
        services = new HostServices(descriptor);
        activeObjects = new HostActiveObjects(descriptor.key);

        final ConfigurableListableBeanFactory beans = context.getBeanFactory();
        beans.registerSingleton("activeObjects", activeObjects);
        beans.registerSingleton("hostUsers", users);
        beans.registerSingleton("hostServices", services);
        beans.registerSingleton("eventPublisher", events);
        beans.registerSingleton("localNotificationService", notifications);
        beans.registerSingleton("i18nResolver", new HostI18n(descriptor.i18n));
        beans.registerSingleton("pluginLicenseManager", replacement(replacements, PluginLicenseManager.class, new NoLicence()));
        beans.registerSingleton("accessModeService", replacement(replacements, AccessModeService.class, (AccessModeService) () -> false));
        new ClassPathBeanDefinitionScanner(context).scan(descriptor.key);
        setterInjectedFirst();
        context.refresh();

        for (String entity : descriptor.entities) {
            activeObjects.migrate(entityClass(entity));
        }
        for (String task : descriptor.upgradeTasks) {
            final ActiveObjectsUpgradeTask upgradeTask = (ActiveObjectsUpgradeTask) beans.createBean(Class.forName(task));
            upgradeTask.upgrade(ModelVersion.valueOf("0"), activeObjects);
        }

        server = new Server(new InetSocketAddress("localhost", port));
        final ServletContextHandler handler = new ServletContextHandler();
        handler.addFilter(new FilterHolder(new Web.SignIn(users)), "/*", EnumSet.of(DispatcherType.REQUEST));
        final ServletHolder rest = new ServletHolder(new ServletContainer(restConfig()));
        rest.getRegistration().setMultipartConfig(new MultipartConfigElement(System.getProperty("java.io.tmpdir")));
        handler.addServlet(rest, "/rest" + descriptor.restPath + "/" + descriptor.restVersion + "/*");
        final ServletHolder actions = new ServletHolder(new Web.Actions(descriptor, beans));
        descriptor.actions.keySet().stream().map(path -> path.substring(0, path.lastIndexOf('/')) + "/*").distinct()
                .forEach(path -> handler.addServlet(actions, path));
        handler.addServlet(new ServletHolder(new Web.Downloads(descriptor)), "/download/resources/*");
        handler.addServlet(new ServletHolder(new Web.Jobs(users, this::runJob)), "/admin/jobs/*");
        server.setHandler(handler);
        server.start();
        services.setBaseUrl(baseUrl());
        descriptor.jobs.forEach((key, job) -> scheduler.scheduleAtFixedRate(() -> runJob(key), job.interval, job.interval,
                TimeUnit.MILLISECONDS));
        logger.info("Confluence stand-in with plugin '{}' {} at {}", descriptor.key, descriptor.version, baseUrl());
    }

    public static void main(String[] args) throws Exception {
        final Host host = new Host(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        host.server.join();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends RawEntity<?>> entityClass(String name) throws ClassNotFoundException {
        return (Class<? extends RawEntity<?>>) Class.forName(name);
    }

    private static Object replacement(Object[] replacements, Class<?> type, Object own) {
        return Arrays.stream(replacements).filter(type::isInstance).findFirst().orElse(own);
    }

    /**
     * Components that take a collaborator by setter are created first, so that a cycle with one that
     * takes them in its constructor resolves (UserServiceImpl and BadgeServiceImpl): all other
     * definitions move behind them.
     */
    private void setterInjectedFirst() throws ClassNotFoundException {
        for (String name : context.getBeanDefinitionNames()) {
            final BeanDefinition definition = context.getBeanDefinition(name);
            if (definition.getBeanClassName() != null && definition.getBeanClassName().startsWith(descriptor.key)
                    && !setterInjected(Class.forName(definition.getBeanClassName()))) {
                context.removeBeanDefinition(name);
                context.registerBeanDefinition(name, definition);
            }
        }
    }

    private static boolean setterInjected(Class<?> type) {
        for (Method method : type.getMethods()) {
            if (method.isAnnotationPresent(Autowired.class) || method.isAnnotationPresent(Inject.class)) {
                return true;
            }
        }
        return false;
    }

    private DefaultResourceConfig restConfig() {
        final DefaultResourceConfig config = new DefaultResourceConfig();
        config.getFeatures().put(JSONConfiguration.FEATURE_POJO_MAPPING, true);
        config.getSingletons().addAll(context.getBeansWithAnnotation(Path.class).values());
        config.getSingletons().add(new Rest.Json());
        config.getSingletons().add(new Rest.MultipartParams());
        config.getProperties().put(DefaultResourceConfig.PROPERTY_RESOURCE_FILTER_FACTORIES, List.of(new Rest.Xsrf()));
        return config;
    }

    /** Runs the scheduled job of the given job-config key now; null when there is none. */
    public synchronized JobRunnerResponse runJob(String key) {
        final Descriptor.Job job = descriptor.jobs.get(key);
        if (job == null) {
            return null;
        }
        final JobRunnerResponse response = context.getBean(job.runner, JobRunner.class).runJob(new JobRunnerRequest() {
        });
        logger.info("Job '{}': {}", key, response);
        return response;
    }

    public String baseUrl() {
        return "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    /** The plugin's components, as Confluence wired them. */
    public GenericApplicationContext context() {
        return context;
    }

    public HostUsers users() {
        return users;
    }

    /** Content with creators: Confluence Questions stores its questions and answers here. */
    public HostServices services() {
        return services;
    }

    /** Confluence Questions publishes its events here. */
    public HostEventPublisher events() {
        return events;
    }

    public HostNotifications notifications() {
        return notifications;
    }

    @Override
    public void close() throws Exception {
        scheduler.shutdownNow();
        server.stop();
        context.close();
    }
}
