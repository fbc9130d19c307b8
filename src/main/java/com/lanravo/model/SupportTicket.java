package com.lanravo.model;

/**
 * A support ticket, or one comment of a ticket, as the server JSON has it (id, subject, message,
 * created_at, has_unread_comments). Also the body of a new ticket.
 */
public class SupportTicket {

    /**
     * The body of a ticket sent from Contact us. A null match id or message id is not sent;
     * reportedPlayerId is -1 when nobody is reported.
     */
    public static SupportTicket createContactUsSupportTicket(String aSubject, String aMessage,
            String aMatchId, int aReportedPlayerId, String aReportedMessageId) {
        final SupportTicket t = new SupportTicket();
        t.subject = aSubject;
        t.message = aMessage;
        t.match_id = aMatchId;
        t.reported_player_id = aReportedPlayerId;
        t.reported_message_id = aReportedMessageId;
        return t;
    }

    public String getId() {
        return id;
    }

    public String getSubject() {
        return subject;
    }

    public String getMessage() {
        return message;
    }

    /**
     * The creation time as the server writes it, starting with yyyy-MM-dd.
     */
    public String getCreated_at() {
        return created_at;
    }

    public boolean getHas_unread_comments() {
        return has_unread_comments != null && has_unread_comments;
    }

    private String id;
    private String subject;
    private String message;
    private String created_at;
    private Boolean has_unread_comments;
    private String match_id;
    private Integer reported_player_id;
    private String reported_message_id;
}
