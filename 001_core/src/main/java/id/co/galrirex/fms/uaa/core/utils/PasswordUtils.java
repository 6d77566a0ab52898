/*
 * Password hashing and token helpers built on Spring Security's BCryptPasswordEncoder, plus plain
 * string helpers that join a uid and token into a signature and split one apart. generateToken
 * concatenates username, secret key, formatted date and token id, then BCrypt-hashes that string.
 */
package id.co.galrirex.fms.uaa.core.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Formatter;
import java.util.UUID;

import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;

public abstract class PasswordUtils {
    
    private static final String TOKEN_DATE_FORMAT = "yyyyMMddhhmmss";

    private static String byteToHex(final byte[] hash){
        Formatter formatter = new Formatter();
        for (byte b : hash) {
            formatter.format("%02x", b);
        }
        String result = formatter.toString();
        formatter.close();
        return result;
    }
    
    public static String encodeBCryptPassword(String password){
    	BCryptPasswordEncoder encoderBCrypt = new BCryptPasswordEncoder();
    	return encoderBCrypt.encode(password);
    }
    
    public static boolean matchesBCryptPassword(String rawPassword, String encodedPassword){
    	BCryptPasswordEncoder encoderBCrypt = new BCryptPasswordEncoder();
    	return encoderBCrypt.matches(rawPassword, encodedPassword);
    }
    
    public static final String generateTokenId() {
        // Replacing each dash with '0' keeps the usual 36-character UUID length, leaving only hex
        // digits.
        return UUID.randomUUID().toString().replace('-', '0');
    }
    
    public static String generateToken(String username, String secretKey, Date generateDateTime, String tokenId) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(TOKEN_DATE_FORMAT);
        StringBuilder sbRaw = new StringBuilder();

        sbRaw.append(username);
        sbRaw.append(secretKey);
        sbRaw.append(dateFormat.format(generateDateTime));
        sbRaw.append(tokenId);

        // BCrypt adds a random salt, so identical inputs give a different token on each call;
        // check a token with matchesBCryptPassword, not string equality.
        return encodeBCryptPassword(sbRaw.toString());
    }
    
    @Deprecated
    public static String encodeSignature(String uid, String token) {
        StringBuilder sbResult = new StringBuilder();
        sbResult.append(uid);
        sbResult.append(token);
        return sbResult.toString();
    }

    // The uid occupies the first 36 characters of the signature.
    @Deprecated
    public static String decodeSignatureUid(String signature) {
        String result = null;
        // The test is strictly greater than 36, so a 36-character signature (uid with empty token)
        // yields null; a 40-character one yields characters 0-35 here.
        if (null != signature && 36 < signature.length()) {
            result = signature.substring(0, 36);
        }
        return result;
    }

    @Deprecated
    public static String decodeSignatureToken(String signature) {
        String result = null;
        if (null != signature && 36 < signature.length()) {
            result = signature.substring(36);
        }
        return result;
    }
}
