// Part of the Confluence stand-in: reads the modules the stand-in serves from the plugin's atlassian-plugin.xml.
package standin;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

final class Descriptor {
    /** A struts action: its class and the Velocity view of its success result. */
    static final class Action {
        final String className;
        final String view;

        Action(String className, String view) {
            this.className = className;
            this.view = view;
        }
    }

    /** A scheduled job: the JobRunner component that runs it, and its repeat interval. */
    static final class Job {
        final String runner;
        final long interval;

        Job(String runner, long interval) {
            this.runner = runner;
            this.interval = interval;
        }
    }

    String key;
    String version;
    String i18n;
    String restPath;
    String restVersion;
    final List<String> entities = new ArrayList<>();
    final List<String> upgradeTasks = new ArrayList<>();
    /** "<web-resource key>" to its download resources, name to location. */
    final Map<String, Map<String, String>> downloads = new LinkedHashMap<>();
    /** "<namespace>/<action name>" to the action. */
    final Map<String, Action> actions = new LinkedHashMap<>();
    /** job-config key to its job. */
    final Map<String, Job> jobs = new LinkedHashMap<>();

    static Descriptor read() throws Exception {
        final Descriptor result = new Descriptor();
        final Element root;
        try (InputStream in = Descriptor.class.getClassLoader().getResourceAsStream("atlassian-plugin.xml")) {
            if (in == null) {
                throw new IllegalStateException("atlassian-plugin.xml not on the class path");
            }
            root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
        }
        result.key = root.getAttribute("key");
        result.version = text(first(root, "version"));
        for (Element resource : children(root, "resource")) {
            if ("i18n".equals(resource.getAttribute("type"))) {
                result.i18n = resource.getAttribute("location");
            }
        }
        for (Element webResource : children(root, "web-resource")) {
            final Map<String, String> files = new LinkedHashMap<>();
            for (Element resource : children(webResource, "resource")) {
                files.put(resource.getAttribute("name"), resource.getAttribute("location"));
            }
            result.downloads.put(webResource.getAttribute("key"), files);
        }
        for (Element ao : children(root, "ao")) {
            children(ao, "entity").forEach(entity -> result.entities.add(text(entity)));
            children(ao, "upgradeTask").forEach(task -> result.upgradeTasks.add(text(task)));
        }
        for (Element rest : children(root, "rest")) {
            result.restPath = rest.getAttribute("path");
            result.restVersion = rest.getAttribute("version");
        }
        for (Element struts : children(root, "struts")) {
            for (Element pkg : children(struts, "package")) {
                for (Element action : children(pkg, "action")) {
                    String view = null;
                    for (Element res : children(action, "result")) {
                        if ("success".equals(res.getAttribute("name"))) {
                            view = text(res);
                        }
                    }
                    result.actions.put(pkg.getAttribute("namespace") + "/" + action.getAttribute("name"),
                            new Action(action.getAttribute("class"), view));
                }
            }
        }
        for (Element job : children(root, "job-config")) {
            result.jobs.put(job.getAttribute("key"), new Job(children(job, "job").get(0).getAttribute("key"),
                    Long.parseLong(children(job, "schedule").get(0).getAttribute("repeat-interval"))));
        }
        return result;
    }

    /**
     * Only direct child elements match, unlike first(), which takes the first match at any depth
     * in document order.
     */
    static List<Element> children(Element parent, String name) {
        final List<Element> result = new ArrayList<>();
        final NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            if (nodes.item(i) instanceof Element && name.equals(nodes.item(i).getNodeName())) {
                result.add((Element) nodes.item(i));
            }
        }
        return result;
    }

    private static Element first(Element parent, String name) {
        return (Element) parent.getElementsByTagName(name).item(0);
    }

    static String text(Element element) {
        return element == null ? null : element.getTextContent().trim();
    }
}
