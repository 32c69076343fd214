package com.mivinix.mastermind.model.datatype;

import com.velvino.common.model.api.IncomingMessage;
import com.velvino.common.utils.StringUtils;

/**
 * Custom data wrapper for requests received from the server through a peripheral device.
 *
 */
@SuppressWarnings("unused")
public class RequestData {

    /** Provided access token. */
    private String accessToken;

    /** The raw message body. */
    private String body;

    /** The parsed message data. */
    private transient IncomingMessage message = null;

    /**
     * Neither value is checked here; a null or empty token or body is accepted.
     */
    public RequestData(final String token, final String bodyContent) {
        accessToken = token;
        body = bodyContent;
    }

    public boolean hasAccessToken() {
        return !StringUtils.isEmpty(accessToken);
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(final String token) {
        this.accessToken = token;
    }

    public boolean hasBody() {
        return !StringUtils.isEmpty(body);
    }

    public String getBody() {
        return body;
    }

    public void setBody(final String bodyContent) {
        this.body = bodyContent;
    }

    /**
     * Convenience method to quickly check if there is a valid IncomingMessage that can be
     * retrieved.
     *
     * @return true if an IncomingMessage was successfully parsed, false if not
     */
    public boolean hasIncomingMessage() {
        final IncomingMessage incoming = getIncomingMessage();
        // False when there is no body, or when the body did not parse into a valid message.
        return incoming != null && incoming.isValid();
    }

    /**
     * Attempts to retrieve the incoming message that was parsed from this request. This method
     * parses the request body the first time it is called.
     *
     * @return the parsed IncomingMessage, null if there is no body
     */
    public IncomingMessage getIncomingMessage() {
        // Parsed once and then cached. A setBody() call after the first parse does not replace the
        // cached message. Because the field is transient, it is left out of serialized copies and
        // rebuilt from body on demand.
        if (message == null && hasBody()) {
            message = new IncomingMessage(body);
        }
        return message;
    }

    /**
     * Checks to see if the Request is valid. Note that this method doesn't check if an access token
     * is present as some requests do not need an access token.
     *
     * @return true if the Request is valid, false if not
     */
    public boolean isValid() {
        // Validity depends only on the parsed body.
        // No access token check!
        return this.hasIncomingMessage();
    }

    @Override
    public String toString() {
        return "Request [accessToken=" + accessToken + ", body=" + body + "]";
    }

}
