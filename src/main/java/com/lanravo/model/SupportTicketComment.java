package com.lanravo.model;

/**
 * The body of a reply added to a support ticket (message).
 */
public class SupportTicketComment {

    public SupportTicketComment(String aMessage) {
        message = aMessage;
    }

    private String message;
}
