/*
 * Registers the inherited Confluence ServiceExceptionMapper as a JAX-RS provider, adding no
 * mapping logic of its own.
 */
package com.cybevik.confluence.plugin.badge.rest;

import com.atlassian.confluence.rest.api.exception.ServiceExceptionMapper;

import javax.ws.rs.ext.Provider;

@Provider
public class RestExceptionMapper extends ServiceExceptionMapper {
    protected void _annotateThisClassWithProvider() {
    }
}
