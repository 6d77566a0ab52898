package id.co.galrirex.fms.uaa.web.wrapper.auth;

import id.co.galrirex.foundation.auth.model.wrapper.LoginParameterWrapper;

/**
 * Credentials of the web login: the foundation login parameters.
 */
public class LoginWrapper extends LoginParameterWrapper {
}
