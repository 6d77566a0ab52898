package id.co.galrirex.fms.uaa.web.wrapper.auth;

import com.fasterxml.jackson.annotation.JsonProperty;

import id.co.galrirex.fms.uaa.model.redis.AccountSession;

/**
 * Result of a login: the token and the session stored for it.
 */
public class AuthResponseWrapper {

    /**
     * With setters only, these field annotations are what let Jackson write both values out.
     */
    @JsonProperty("token")
    private String token;

    @JsonProperty("sessionDetail")
    private AccountSession sessionDetail;

    public void setToken(final String token) {
        this.token = token;
    }

    public void setSessionDetail(final AccountSession sessionDetail) {
        this.sessionDetail = sessionDetail;
    }
}
