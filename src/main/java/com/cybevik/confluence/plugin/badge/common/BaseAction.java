/*
 * Base Struts action for the plugin's pages, built on Confluence's user profile action. It
 * resolves which user and which ranking page a request refers to, capitalizes text for templates
 * and reports whether Confluence is in read-only mode. The AccessModeService is set through its
 * setter and is needed before isReadOnlyMode is called.
 */
package com.cybevik.confluence.plugin.badge.common;

import com.cybevik.confluence.plugin.badge.utils.Convert;
import com.cybevik.confluence.plugin.badge.utils.StringUtils;
import com.atlassian.confluence.api.service.accessmode.AccessModeService;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.actions.AbstractUserProfileAction;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts2.ServletActionContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BaseAction extends AbstractUserProfileAction {

    private static final long serialVersionUID = 6023231673409632758L;
    private static final Logger log = LoggerFactory.getLogger(BaseAction.class);
    private AccessModeService accessModeService;

    public void setAccessModeService(final AccessModeService accessModeService) {
        this.accessModeService = accessModeService;
    }

    public String caps(final String value) {
        return StringUtils.capitalizeFirstLetter(value);
    }

    private static final String PARAMETER_USERNAME = "username";
    /**
     * The username is resolved in order: the "username" request parameter, then the profile
     * action's own username, then the logged-in user. The first non-null value wins, so an empty
     * parameter string is kept as it is.
     */
    public String getRequestedUsername() {
        final HttpServletRequest request = ServletActionContext.getRequest();
        String result = request == null ? null : request.getParameter(PARAMETER_USERNAME);
        if (result == null) {
            if (log.isDebugEnabled())
                log.debug("Username parameter not present, call super..");
            result = super.getUsername();

            if (result == null) {
                if (log.isDebugEnabled())
                    log.debug("Username parameter not present, use AuthenticatedUserThreadLocal..");
                result = AuthenticatedUserThreadLocal.get().getName();
            }
        }

        if (log.isDebugEnabled())
            log.debug(String.format("Username: '%s'.", result));

        return result;
    }

    private static final String PARAMETER_PAGE = "page";
    public int getRequestedPage() {
        final HttpServletRequest request = ServletActionContext.getRequest();
        // The page parameter is converted with a default of 0.
        int result = Convert.getInt(request.getParameter(PARAMETER_PAGE), 0);
        
        // Negative values are clamped to 0, so callers can treat 0 as "no page requested".
        // ViewUserRanking then falls back to the page that holds the user.
        if (result < 0) result = 0;

        if (log.isDebugEnabled())
            log.debug(String.format("Page: '%d'.", result));
        
        return result;
    }

    public boolean isReadOnlyMode() {
        return this.accessModeService.isReadOnlyAccessModeEnabled();
    }
}
