// Stand-in for the host's REST exception mapper base class.
package com.atlassian.confluence.rest.api.exception;

public abstract class ServiceExceptionMapper {
    protected abstract void _annotateThisClassWithProvider();
}
