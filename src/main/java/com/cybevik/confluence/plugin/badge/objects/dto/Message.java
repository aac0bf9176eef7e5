/*
 * Wraps a single text so a REST resource can answer with an object that JAXB writes as one message
 * element; JAXB needs the no-argument constructor to create it.
 */
package com.cybevik.confluence.plugin.badge.objects.dto;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * One text for a REST answer.
 */
@XmlRootElement
public class Message {

    @XmlElement
    private String message;

    public Message() {
    }

    public Message(final String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "Message{message='" + message + "'}";
    }
}
