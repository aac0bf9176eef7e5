// Part of the Confluence stand-in: what its REST module does for the plugin's resources on Jersey: JSON
// through Jackson (JAXB annotations honoured, unknown fields ignored), @MultipartFormParam fields and
// files as FileParts read from the servlet request's parts, and the XSRF check of POST requests.
package standin;

import com.atlassian.annotations.security.XsrfProtectionExcluded;
import com.atlassian.plugins.rest.common.multipart.FilePart;
import com.atlassian.plugins.rest.common.multipart.MultipartFormParam;
import com.sun.jersey.api.model.AbstractMethod;
import com.sun.jersey.api.model.Parameter;
import com.sun.jersey.core.spi.component.ComponentContext;
import com.sun.jersey.core.spi.component.ComponentScope;
import com.sun.jersey.spi.container.ContainerRequest;
import com.sun.jersey.spi.container.ContainerRequestFilter;
import com.sun.jersey.spi.container.ContainerResponseFilter;
import com.sun.jersey.spi.container.ResourceFilter;
import com.sun.jersey.spi.container.ResourceFilterFactory;
import com.sun.jersey.spi.inject.Injectable;
import com.sun.jersey.spi.inject.InjectableProvider;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.Part;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ContextResolver;
import javax.ws.rs.ext.Provider;

import org.codehaus.jackson.map.AnnotationIntrospector;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.introspect.JacksonAnnotationIntrospector;
import org.codehaus.jackson.xc.JaxbAnnotationIntrospector;

final class Rest {
    private Rest() {
    }

    @Provider
    static final class Json implements ContextResolver<ObjectMapper> {
        private final ObjectMapper mapper = new ObjectMapper();

        Json() {
            mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            mapper.setAnnotationIntrospector(
                    new AnnotationIntrospector.Pair(new JacksonAnnotationIntrospector(), new JaxbAnnotationIntrospector()));
        }

        @Override
        public ObjectMapper getContext(Class<?> type) {
            return mapper;
        }
    }

    /**
     * A POST that a foreign page can send without asking first (a form's content type, or none) needs the header
     * X-Atlassian-Token: no-check, unless its resource method is @XsrfProtectionExcluded; else 403.
     */
    static final class Xsrf implements ResourceFilterFactory, ResourceFilter, ContainerRequestFilter {
        private static final List<String> FORM_TYPES = List.of(MediaType.APPLICATION_FORM_URLENCODED, MediaType.MULTIPART_FORM_DATA,
                MediaType.TEXT_PLAIN);

        @Override
        public List<ResourceFilter> create(AbstractMethod method) {
            return method.isAnnotationPresent(XsrfProtectionExcluded.class) ? null : List.of(this);
        }

        @Override
        public ContainerRequestFilter getRequestFilter() {
            return this;
        }

        @Override
        public ContainerResponseFilter getResponseFilter() {
            return null;
        }

        @Override
        public ContainerRequest filter(ContainerRequest request) {
            final MediaType type = request.getMediaType();
            if ("POST".equals(request.getMethod()) && (type == null || FORM_TYPES.contains(type.getType() + "/" + type.getSubtype()))
                    && !"no-check".equals(request.getHeaderValue("X-Atlassian-Token"))) {
                throw new WebApplicationException(Response.status(Response.Status.FORBIDDEN).entity("XSRF check failed").build());
            }
            return request;
        }
    }

    /** A missing field gives null. */
    @Provider
    static final class MultipartParams implements InjectableProvider<MultipartFormParam, Parameter> {
        @Context
        private HttpServletRequest request;

        @Override
        public ComponentScope getScope() {
            return ComponentScope.PerRequest;
        }

        @Override
        public Injectable<FilePart> getInjectable(ComponentContext context, MultipartFormParam param, Parameter parameter) {
            // One FilePart is injected whatever type the parameter declares. The host's REST
            // module fills a Collection<FilePart> parameter with every part of that name, but here
            // such a parameter gets no collection.
            return () -> {
                try {
                    final Part part = request.getPart(param.value());
                    return part == null ? null : new HostFilePart(part);
                } catch (IOException | ServletException e) {
                    throw new IllegalStateException(e);
                }
            };
        }
    }

    /** A file's name is its submitted file name; a field's value is its bytes read as ISO-8859-1. */
    static final class HostFilePart implements FilePart {
        private final Part part;

        HostFilePart(Part part) {
            this.part = part;
        }

        @Override
        public String getName() {
            return part.getSubmittedFileName() != null ? part.getSubmittedFileName() : part.getName();
        }

        @Override
        public String getContentType() {
            return part.getContentType();
        }

        @Override
        public long getSize() {
            return part.getSize();
        }

        @Override
        public String getValue() {
            try (InputStream in = part.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public InputStream getInputStream() throws IOException {
            return part.getInputStream();
        }
    }
}
