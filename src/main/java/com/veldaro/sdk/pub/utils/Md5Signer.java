/*
 * Builds a short hashed signature: it joins the inputs into a string, keeps a fixed 8-character
 * slice, and MD5-hashes that slice into lowercase hex bytes.
 */
package com.veldaro.sdk.pub.utils;

import java.security.MessageDigest;

public class Md5Signer {

	public static byte[] buildSignature(String firstChar, int amount, String udid){
		StringBuffer md5Buffer = new StringBuffer();
		
		if(firstChar!=null){
			md5Buffer.append(firstChar);
		}
		
		md5Buffer.append(amount);
		md5Buffer.append(udid);
		md5Buffer.append("mMcShCsTr");
		// Keeps the characters at indices 1 to 8. With firstChar null, amount 1234 and udid
		// "abcdefgh", the buffer starts "1234abcdefgh" and the slice is "234abcde". The amount
		// adds at least one digit before the 9-character suffix, so the buffer always has at least
		// 10 characters and this call cannot go out of range.
		String signatureString = md5Buffer.toString().substring(1, 9);
		byte[] signatureBytes = signatureString.getBytes();
		String signedString = md5Hex(signatureBytes);
		return signedString.getBytes();
	}

	/**
	 * Converts the 16-byte MD5 digest into 32 lowercase hex characters, high nibble first, so byte
	 * 0xAB becomes "ab".
	 */
	private final static String md5Hex(byte[] source) {
		char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'a', 'b', 'c', 'd', 'e', 'f' };
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(source);
			byte tmp[] = md.digest();
			char str[] = new char[16 * 2];
            int k = 0;
            for (int i = 0; i < 16; i++) {
				byte byte0 = tmp[i];
				// The mask after the unsigned shift removes the sign bits that come from widening
				// a negative byte to int, so the index always stays in the range 0 to 15.
				str[k++] = hexDigits[byte0 >>> 4 & 0xf];
				str[k++] = hexDigits[byte0 & 0xf];
			}
			return new String(str);
		} catch (Exception e) {
		}
		return null;
	}	
}
