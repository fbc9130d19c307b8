package com.lanravo.model;

/**
 * The subjects a support ticket can have, read from the server JSON (ticket_subjects,
 * gdpr_ticket_subjects).
 */
public class SupportInfo {

    public String[] getTicketSubjects() {
        return ticketSubjects;
    }

    /**
     * The subjects for data protection requests; null when the server sends none.
     */
    public String[] getGDPRTicketSubjects() {
        return gdprTicketSubjects;
    }

    private String[] ticketSubjects;
    private String[] gdprTicketSubjects;
}
