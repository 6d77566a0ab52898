package id.co.galrirex.fms.uaa.web.wrapper.auth;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Credentials of the mobile login, with the device and its FCM token.
 */
public class NativeLoginWrapper extends LoginWrapper {

    /**
     * No setters. Jackson fills both fields through the annotations, and a field absent from the
     * JSON stays null.
     */
    @JsonProperty("deviceInfo")
    private String deviceInfo;

    @JsonProperty("tokenFcm")
    private String tokenFcm;

    public String getDeviceInfo() {
        return deviceInfo;
    }

    public String getTokenFcm() {
        return tokenFcm;
    }
}
