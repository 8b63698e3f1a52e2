/*
 * Holds a hash string and the Date when it stops being valid. It is either built from a given hash
 * and expiry time, or derived from a password and two tokens by hashing twice with MD5, with the
 * expiry set four hours ahead.
 */
package app.ralvizo.api.session;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

public class ExpiringHash {
	
	private String hash;
	private Date expires;
	
	
	/**
	 * The expiry is taken as milliseconds since the epoch.
	 */
	public ExpiringHash(String hash, long expires) {
		this.hash = hash;
		this.expires = new Date(expires);
	}

	
	/**
	 * The hash is md5(md5(password) + appToken + token) in lowercase hex, and it expires four
	 * hours from now. If hashing throws, hash stays null.
	 */
	public ExpiringHash(String password, String appToken, String token) {
		
		try {
			hash = md5(md5(password) + appToken + token);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		expires = new Date();
		// Adding four to the hour field lets Date roll past midnight into the next day.
		expires.setHours(expires.getHours() + 4);
		
	}
	
	
	
	private String md5(String text) throws UnsupportedEncodingException, NoSuchAlgorithmException {
		
        MessageDigest digest;

        digest = java.security.MessageDigest.getInstance("MD5");
        digest.update(text.getBytes("UTF-8"));
        return toHex(digest.digest());

	}
	
	
	
	private String toHex(byte [] b) {
		
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < b.length; i++) {
           // Each byte gives two lowercase hex digits, the high nibble first and then the low one.
           // For example, 0xA3 gives high 10, which becomes 'a', and then low 3, which becomes
           // '3'.
           int high = (b[i] >>> 4) & 0xf;
           for (int k = 0; k < 2; k++) {
              if (high >= 0 && high <= 9) {
                high += '0';
              } else {
                high -= 10;
                high += 'a';
              }
              sb.append((char)high);
              high = b[i] & 0xf;
           }  
        }
        
        return sb.toString();		

	}
	
	
	
	public Date getExpires() {		
		return expires;
	}

	
	public String getHash() {		
		return hash;
	}
		
}
