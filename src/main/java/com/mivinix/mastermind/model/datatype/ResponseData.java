package com.mivinix.mastermind.model.datatype;

import com.velvino.common.model.Jsonizable;
import com.velvino.common.model.api.ResponseCode;
import com.velvino.common.utils.StringUtils;

/**
 * Custom data wrapper for a HTTP response to send to a peripheral device.
 *
 */
public class ResponseData {

    /*
     * Static response objects with applicable response codes. These can be used when creating the
     * response instead of using 'new'.
     *
     * Example:
     *
     * ResponseData response = ResponseData.NOT_FOUND;
     */
    public static final ResponseData BAD_REQUEST = new ResponseData(ResponseCode.BAD_REQUEST);

    /**
     * These shared instances carry no setters, so reusing one can never alter another response.
     */
    public static final ResponseData FORBIDDEN = new ResponseData(ResponseCode.FORBIDDEN);

    public static final ResponseData INTERNAL_SERVER_ERROR = new ResponseData(
            ResponseCode.INTERNAL_SERVER_ERROR);

    public static final ResponseData NOT_FOUND = new ResponseData(ResponseCode.NOT_FOUND);

    public static final ResponseData NOT_IMPLEMENTED = new ResponseData(ResponseCode.NOT_IMPLEMENTED);

    public static final ResponseData OK = new ResponseData(ResponseCode.OK);

    public static final ResponseData PRECONDITION_REQUIRED = new ResponseData(ResponseCode.PRECONDITION_REQUIRED);

    public static final ResponseData UNAUTHORIZED = new ResponseData(ResponseCode.UNAUTHORIZED);

    public static final ResponseData UPGRADE_REQUIRED = new ResponseData(ResponseCode.UPGRADE_REQUIRED);

    /** Response code. */
    private ResponseCode code;

    /** Response body. */
    private String body;

    /**
     * Create a response with no body.
     *
     * @param responseCode code for the response
     */
    public ResponseData(final ResponseCode responseCode) {
        // A null body makes hasBody() return false.
        code = responseCode;
        body = null;
    }

    /**
     * Create a response with with a body of a string.
     *
     * @param responseCode code for the response
     * @param bodyContent string to use for the body of the response
     */
    public ResponseData(final ResponseCode responseCode, final String bodyContent) {
        code = responseCode;
        body = bodyContent;
    }

    /**
     * Create a response with with a body of a generic Jsonizable object. If null is passed as
     * input, the body will be null.
     *
     * @param responseCode code for the response
     * @param jsonizableData object to use for the body of the response, can be null
     */
    public ResponseData(final ResponseCode responseCode, final Jsonizable jsonizableData) {
        code = responseCode;
        // The object is converted to JSON text once, here. Later changes to jsonizableData do not
        // reach the body.
        body = (jsonizableData != null) ? jsonizableData.toJSONObject().toString() : null;
    }

    public boolean hasResponseCode() {
        // UNKNOWN is treated the same as having no code at all.
        return code != null && code != ResponseCode.UNKNOWN;
    }

    public ResponseCode getResponseCode() {
        return code;
    }

    public boolean hasBody() {
        return !StringUtils.isEmpty(body);
    }

    public String getBody() {
        return body;
    }

    @Override
    public String toString() {
        return "Response [code=" + code + ", body=" + body + "]";
    }

}
