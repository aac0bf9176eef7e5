/*
 * Builds an error response body for JAXB: an id taken from an Error constant, a human-readable
 * reason and a list of User entries. The kind-specific methods write a formatted reason and return
 * this only when the message was created with the matching Error. Otherwise they return null, but
 * they still overwrite reason first.
 */
package com.cybevik.confluence.plugin.badge.objects.dto;

import com.cybevik.confluence.plugin.badge.enums.Error;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class ErrorMessage {

    private Error error;

    @XmlElement
    private String id;

    @XmlElement
    private String reason;

    @XmlElement
    private List<User> src = new ArrayList<>();


    public ErrorMessage() {

    }


    public ErrorMessage(final Error error, final String reason) {
        this.error = error;
        this.id = error.getId();
        this.reason = reason;
    }


    public ErrorMessage(final Error error) {
        this.error = error;
        this.id = error.getId();
    }


    public String getId() {
        return id;
    }


    public void setId(String id) {
        this.id = id;
    }


    public String getReason() {
        return reason;
    }


    public void setReason(String reason) {
        this.reason = reason;
    }


    public ErrorMessage username(final String username) {
        this.reason = String.format("User '%s' does not exist.", username);
        return this.error == Error.USER_NOT_FOUND ? this : null;
    }


    public ErrorMessage badgeId(final String badgeId) {
        this.reason = String.format("Badge '%s' does not exist.", badgeId);
        return this.error == Error.BADGE_NOT_FOUND ? this : null;
    }


    /**
     * For example, new ErrorMessage(Error.COUNT_INVALID).count(0) sets reason to "Count is '0' but
     * must be greater than 0." and returns the message.
     */
    public ErrorMessage count(final int count) {
        this.reason = String.format("Count is '%d' but must be greater than 0.", count);
        return this.error == Error.COUNT_INVALID ? this : null;
    }


    public ErrorMessage time(final String time) {
        this.reason = String.format("Time '%s' does not correspond to the required format 'yyyy-MM-ddTHH:mm:ss.SSSZ'.", time);
        return this.error == Error.TIME_INVALID ? this : null;
    }


    public ErrorMessage parameter(final String name) {
        this.reason = String.format("Parameter '%s' is not supported.", name);
        return this.error == Error.PARAMETER_UNSUPPORTED ? this : null;
    }


    public ErrorMessage newCount(final int newCount) {
        this.reason = String.format("New count of actions would become negative: '%d'.", newCount);
        return this.error == Error.NEW_COUNT_INVALID ? this : null;
    }


    public ErrorMessage reason(final String value) {
        this.reason = value;
        return this;
    }


    /**
     * Replaces the list rather than appending to it; passing null stores null and returns null.
     */
    public ErrorMessage src(final List<User> value) {
        this.src = value;
        return value != null ? this : null;
    }


    @Override
    public String toString() {
        return "ErrorMessage{" +
                "error=" + error +
                ", id='" + id + '\'' +
                ", reason='" + reason + '\'' +
                ", src=" + src +
                '}';
    }

}
