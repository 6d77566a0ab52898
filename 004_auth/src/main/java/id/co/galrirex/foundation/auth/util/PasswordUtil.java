/*
 * Wraps Spring Security's BCrypt encoder for hashing and checking passwords, creates random token
 * ids and BCrypt-hashed tokens from a user name, secret key, timestamp and token id, and keeps
 * deprecated helpers that join a uid and token and split them again at a fixed 36-character
 * boundary.
 */
package id.co.galrirex.foundation.auth.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Formatter;
import java.util.UUID;

import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;

public abstract class PasswordUtil {
	private static final String TOKEN_DATE_FORMAT = "yyyyMMddhhmmss";
	
	private static String byteToHex(byte[] hash) {
		Formatter formatter = new Formatter();
		for (byte b : hash) {
			formatter.format("%02x", b);
		}
		String result = formatter.toString();
		formatter.close();
		
		return result;
	}
	
	public static String encodeBCryptPassword(String password) {
		BCryptPasswordEncoder encoderBCrypt = new BCryptPasswordEncoder();
		
		return encoderBCrypt.encode(password);
	}
	
	public static boolean matchesBCryptPassword(String rawPassword, String encodedPassword) {
		BCryptPasswordEncoder encoderBCrypt = new BCryptPasswordEncoder();
		
		return encoderBCrypt.matches(rawPassword, encodedPassword);
	}
	
	public static final String generateTokenId() {
		// A random UUID string is 36 characters long, and replacing each hyphen with '0' keeps
		// that length, which matches the 36-character prefix that decodeSignatureUid takes.
		return UUID.randomUUID().toString().replace('-', '0');
	}
	
	public static String generateToken(String username, String secretKey, Date generateDateTime, String tokenId) {
		SimpleDateFormat dateFormat = new SimpleDateFormat(TOKEN_DATE_FORMAT);
		
		StringBuilder sbRaw = new StringBuilder();
		sbRaw.append(username);
		sbRaw.append(secretKey);
		sbRaw.append(dateFormat.format(generateDateTime));
		sbRaw.append(tokenId);
		
		// BCrypt salts each hash, so the same four inputs give a different token on every call; a
		// candidate must be checked with matchesBCryptPassword rather than by comparing strings.
		return encodeBCryptPassword(sbRaw.toString());
	}
	
	@Deprecated
	public static String encodeSignature(String uid, String token) {
		StringBuilder sbResult = new StringBuilder();		
		sbResult.append(uid);
		sbResult.append(token);
		
		return sbResult.toString();
	}
	
	@Deprecated
	public static String decodeSignatureUid(String signature) {
		String result = null;
		
		// The signature must be longer than 36 characters, so a bare 36-character uid joined to an
		// empty token yields null here.
		if(null != signature && 36 < signature.length()) {
			result = signature.substring(0, 36);
		}
		
		return result;
	}

	@Deprecated
	public static String decodeSignatureToken(String signature) {
		String result = null;
		
		if(null != signature && 36 < signature.length()) {
			result = signature.substring(36);
		}

		return result;
	}
}
