package id.co.galrirex.fms.uaa.core.service.mail;

/**
 * Contract for sending one plain or HTML message to a single recipient; every overload may throw,
 * so callers must handle send failure.
 */
public interface EmailService {

    /**
     * Send simple mail from predefined sender
     *
     * @param to
     * @param subject
     * @param content
     *
     * @throws Exception
     */
    void sendSimpleMail(String to, String subject, String content) throws Exception;

    /**
     * Send simple mail from predefined sender, possible format HTML
     *
     * @param to
     * @param subject
     * @param content
     * @param isHtml
     *
     * @throws Exception
     */
    void sendSimpleMail(String to, String subject, String content, boolean isHtml) throws Exception;

    /**
     * Send simple mail from custom sender
     *
     * @param from
     * @param to
     * @param subject
     * @param content
     *
     * @throws Exception
     */
    void sendSimpleMail(String from, String to, String subject, String content) throws Exception;

    /**
     * Send simple mail from custom sender, possible format HTML
     *
     * @param from
     * @param to
     * @param subject
     * @param content
     * @param isHtml
     *
     * @throws Exception
     */
    void sendSimpleMail(String from, String to, String subject, String content, boolean isHtml) throws Exception;

}
