/*
 * Checked exception with no members; only its no-argument constructor exists.
 */
package id.co.galrirex.fms.uaa.web.rest.error;

public class ControllerValidationException extends Exception {
}
