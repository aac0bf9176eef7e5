// Stand-in for the host's user profile action base: what the plugin's actions call on it. The stand-in
// creates each action, injects the plugin's components and the host services below through setters,
// binds the request and the signed-in user, and calls execute().
package com.atlassian.confluence.user.actions;

import com.atlassian.confluence.languages.LocaleManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.util.i18n.I18NBean;
import com.atlassian.sal.api.message.I18nResolver;

import java.io.Serializable;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts2.ServletActionContext;

public abstract class AbstractUserProfileAction implements Serializable {
    private transient LocaleManager localeManager;
    private transient I18nResolver i18nResolver;
    private String username;

    public void setLocaleManager(LocaleManager localeManager) {
        this.localeManager = localeManager;
    }

    public void setI18nResolver(I18nResolver i18nResolver) {
        this.i18nResolver = i18nResolver;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }

    public String execute() throws Exception {
        return "success";
    }

    public LocaleManager getLocaleManager() {
        return localeManager;
    }

    public ConfluenceUser getAuthenticatedUser() {
        return AuthenticatedUserThreadLocal.get();
    }

    public Locale getLocale() {
        return localeManager.getLocale(getAuthenticatedUser());
    }

    public I18NBean getI18n() {
        final Locale locale = getLocale();
        return key -> i18nResolver.getText(locale, key);
    }

    public HttpServletRequest getCurrentRequest() {
        return ServletActionContext.getRequest();
    }
}
