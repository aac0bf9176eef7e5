/*
 * Backs an events page by passing the event table query to the event service and offering
 * DateUtils helpers for building the query range. It also reports the license state, whether the
 * Confluence event listener is enabled, and a fixed page size of 20. All three collaborators are
 * set through setters before the getters are called.
 */
package com.cybevik.confluence.plugin.badge.actions;

import com.cybevik.confluence.plugin.badge.common.BaseAction;
import com.cybevik.confluence.plugin.badge.listener.confluence.ConfluenceEventListener;
import com.cybevik.confluence.plugin.badge.managers.LicenseManager;
import com.cybevik.confluence.plugin.badge.objects.dto.EventRow;
import com.cybevik.confluence.plugin.badge.services.EventService;
import com.cybevik.confluence.plugin.badge.utils.DateUtils;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ViewEvents extends BaseAction {

	private static final long serialVersionUID = 2423764560824359565L;
	
	private static final Logger logger = LoggerFactory.getLogger(ViewEvents.class);

	private EventService eventService;
	private LicenseManager licenseManager;
	private ConfluenceEventListener confluenceEventListener;
	
	public void setEventService(EventService eventService) {
        this.eventService = eventService;
    }
	
	public void setLicenseManager(LicenseManager licenseManager) {
    	this.licenseManager = licenseManager;
    }
	
	public void setConfluenceEventListener(ConfluenceEventListener confluenceEventListener) {
    	this.confluenceEventListener = confluenceEventListener;
    }
	
	public boolean checkLicense() {
    	return licenseManager.checkLicense();
    } 
	
	public List<EventRow> getEventsTable(long from, long to, int limit){
		// The from, to and limit values pass unchanged to the service, and the size of the result
		// is only logged.
		List<EventRow> result = eventService.getEventsTable(from, to, limit);
		
        if (logger.isDebugEnabled()) {
            logger.debug("List EventRow size: '{}'.", result.size());
        }		
		
		
		return result;	
	}
	
	private static final int PAGING = 20;
	
	/**
	 * Always returns page 1, and the PAGING constant is only logged here.
	 */
	public int getPage(){
        if (logger.isDebugEnabled()) {
            logger.debug("Paging: '{}'.", PAGING);
        }
		return 1;
	}
	
	public String todayISO8601(){
		return DateUtils.todayISO8601();
	}
	
	public long todayInMillis() {
		return DateUtils.todayInMillis();
	}
	
	/**
	 * Each date helper is a plain pass-through, offered in a string form and a millisecond form.
	 */
	public String daysBackISO8601(int days) {
		return DateUtils.daysBackISO8601(days);
	}
	
	public long daysBackInMillis(int days) {
		return DateUtils.daysBackInMillis(days);
	}
	
	public int getPaging(){
		return PAGING;
	}
	
	public boolean isListenerEnabled() {
        return confluenceEventListener.isEnabled();
    }
	
}
