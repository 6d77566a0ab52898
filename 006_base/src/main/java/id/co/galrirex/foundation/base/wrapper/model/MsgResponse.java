/*
 * Code and message pair with no getters; the field annotations are what let Jackson write both
 * values out.
 */
package id.co.galrirex.foundation.base.wrapper.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Plain code and message pair that result wrappers extend.
 */
public class MsgResponse {

    @JsonProperty("code")
    private String code;

    @JsonProperty("message")
    private String message;

    public MsgResponse() {
    }

    public MsgResponse(String code) {
        this.code = code;
    }

    public MsgResponse(String code, String message) {
        this.code = code;
        this.message = message;
    }
}
