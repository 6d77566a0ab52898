/*
 * Declares an empty public class Token with no fields or methods.
 */
package id.co.galrirex.foundation.auth.model;

public class Token {

}
