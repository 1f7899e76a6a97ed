package com.callenor.widgets;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * This class encodes plain Strings with a simple substitution algorithm, producing strings that use only the characters of an internal
 * alphabet. Use this only on simple software; for real security use java.security.
 */
public class SccEncryption {
	// the alphabet is visible to anyone reading the library, so this offers no real secrecy
	private static final String ABC = "AaBbCcDdEeFfGgHhIiJjKkLlMmNnOoPpQqRrSsTtUuVvWwXxYyZz1234567890&#@?,.;:*()[]{}_!$%-+=";

	/**
	 * Characters from ABC_FULL beyond index ABC.length()-1 are written as the last ABC character
	 * followed by one ABC character. For example, '~' at index 84 becomes the mark plus
	 * ABC.charAt(1).
	 */
	private static final String ABC_FULL = ABC + "~^|\\<>/ '\"\t\r\n"; // includes the escaped characters too

	/**
	 * Key characters are replaced if they are missing from ABC or sit at index 0, because index 0
	 * would shift by nothing.
	 */
	private static final String RANDOM_VALUE = "1234567"; // key characters not in ABC (or at its first position) are replaced

	/**
	 * Attempts a naive checksum encoding; it won't be very accurate at all.
	 * 
	 * @param str
	 *            - A String to be encoded
	 * @return the crc value of the string's bytes, or 0 for null
	 * @see SccSecurity#toCrc(byte[])
	 */
	public static long crcEncode(final String str) {
		// Null hashes to 0 instead of throwing.
		return str != null ? SccSecurity.toCrc(str.getBytes()) : 0;
	}

	/**
	 * Attempts a naive checksum encoding; it won't be very accurate at all.
	 * 
	 * @param str
	 *            - A StringBuffer to be encoded
	 * @return the crc value of the buffer's bytes
	 * @see SccSecurity#toCrc(byte[])
	 */
	public static long crcEncode(final StringBuffer str) {
		return SccSecurity.toCrc(str.toString().getBytes());
	}

	/**
	 * Decode a string from an alphanumeric string
	 * 
	 * @param str
	 *            - the encoded string
	 * @return the decoded string, or null for null
	 */
	public static String decode(final String str) {
		if (str == null)
			return null;

		final char[] cKey = RANDOM_VALUE.toCharArray();
		// validate and fix the cKey
		for (int i = 0; i < cKey.length; i++) {
			// A replacement is picked from positions 1 to ABC.length()-1 by key index, so it is
			// never index 0.
			if (ABC.indexOf(cKey[i]) < 1) {
				cKey[i] = ABC.charAt(i % (ABC.length() - 1) + 1);
			}
		}

		int iKeyPos = 0;

		final char[] ct = str.toCharArray();
		// iterate through all characters
		for (int iPos = 0; iPos < ct.length; iPos++) {
			int iCharPos = ABC.indexOf(ct[iPos]);
			// characters outside the alphabet are kept as they are
			if (iCharPos == -1)
				continue;

			// walk to the next letter of the key before using it
			iKeyPos++;
			final int iSecondKeyPos = iKeyPos % cKey.length;
			final int iCharSecPos = ABC.indexOf(cKey[iSecondKeyPos]);
			// shift back by the key character, wrapping around the alphabet
			iCharPos = iCharPos - iCharSecPos;
			// Undoes the forward shift modulo ABC.length(); one addition is enough because both
			// indexes are below it.
			while (iCharPos < 0) {
				iCharPos += ABC.length();
			}
			ct[iPos] = ABC.charAt(iCharPos);
		}

		// turn the escaped sequences back into the original characters
		return fromAlphaNumeric(new String(ct));
	}

	/**
	 * Encode a string and return the value as an alphanumeric string
	 * 
	 * @param str
	 *            - the string to encode
	 * @return the encoded string
	 */
	public static String encode(final String str) {
		final char[] cKey = RANDOM_VALUE.toCharArray();
		// validate and fix the cKey
		for (int i = 0; i < cKey.length; i++) {
			if (ABC.indexOf(cKey[i]) < 1) {
				cKey[i] = ABC.charAt(i % (ABC.length() - 1) + 1);
			}
		}

		int iKeyPos = 0;
		// characters from ABC_FULL are escaped into ABC characters first
		final char[] ct = SccEncryption.toAlphaNumeric(str).toCharArray();
		// iterate through all characters
		for (int iPos = 0; iPos < ct.length; iPos++) {
			final int iCharPos = ABC.indexOf(ct[iPos]);
			if (iCharPos == -1)
				// skip it and just walk away.. to the next one
				continue;
			// walk to the next letter of the key before using it
			iKeyPos++;
			final int iSecondKeyPos = iKeyPos % cKey.length;
			// shift forward by the key character, wrapping around the alphabet
			final int iCharSecPos = ABC.indexOf(cKey[iSecondKeyPos]);
			// Shifts within the alphabet of 84 characters. For example, index 80 plus a shift of
			// 10 gives 90 % 84 = 6.
			ct[iPos] = ABC.charAt((iCharPos + iCharSecPos) % ABC.length());
		}

		return new String(ct);
	}

	/**
	 * Giving a string, this method extracts its bytes and sends these through the MessageDigest
	 * 
	 * @param str
	 * @param algorithm
	 * @return the digested bytes, or null if the algorithm is not available
	 */
	public static byte[] javaEncode(final String str, final String algorithm) {
		// Bytes come from the platform default charset, so the digest can differ between platforms
		// for non-ASCII text.
		final byte[] data = str.getBytes();
		MessageDigest digest = null;
		try {
			digest = MessageDigest.getInstance(algorithm);
		} catch (final NoSuchAlgorithmException e1) {
			return null;
		}
		digest.reset();
		digest.update(data);
		return digest.digest(); // sent it through the digest!
	}

	public static void main(final String[] args) {
		final String str = args.length > 0 ? args[0] : "exampleuser";
		final String strEnc = SccEncryption.encode(str);
		final String strDec = SccEncryption.decode(strEnc);
		System.out.println("'" + str + "' encoded = '" + strEnc + "'");
		System.out.println("'" + str + "' decoded = '" + strDec + "'");
		System.out.println("'" + str + "' crc.encoded = '" + SccEncryption.crcEncode(str) + "'");
		System.out.print("'" + str + "' md5.encoded = '" + SccEncryption.md5Encode(str) + "', digested bytes: ");
		SccUtil.printBytes(SccEncryption.javaEncode(str, "MD5"));
		System.out.print("'" + str + "' sha.encoded = '" + SccEncryption.shaEncode(str) + "', digested bytes: ");
		SccUtil.printBytes(SccEncryption.javaEncode(str, "SHA"));
	}

	public static String md5Encode(final String str) {
		final byte[] digested = javaEncode(str, "MD5");
		final StringBuffer sbufStr = new StringBuffer();
		for (final byte element : digested) {
			// Negative bytes are negated, so b and -b give the same character. -128 becomes 128,
			// and 128 % 84 = 44.
			final int b = element <= 0 ? element * -1 : element;
			sbufStr.append(ABC.charAt(b % ABC.length()));
		}
		return sbufStr.substring(0);
	}

	public static String shaEncode(final String str) {
		final byte[] digested = javaEncode(str, "SHA");
		final StringBuffer sbufStr = new StringBuffer();
		for (final byte element : digested) {
			final int b = element <= 0 ? element * -1 : element;
			sbufStr.append(ABC.charAt(b % ABC.length()));
		}
		return sbufStr.substring(0);
	}

	protected static String fromAlphaNumeric(final String str) {
		// here we replace the escaped sequences with the ABC_FULL characters
		final StringBuffer sbufStr = new StringBuffer();
		int iPos = -1;
		try {
			while ((++iPos) != str.length()) {
				final char sc = str.charAt(iPos);
				// skip characters outside the alphabet
				if (ABC.indexOf(sc) == -1)
					continue;
				// check if we are at an escaped sequence
				if (ABC.indexOf(sc) == ABC.length() - 1) {
					// a mark at the very end is kept as it is
					if (iPos >= str.length() - 1) {
						sbufStr.append(sc);
						break;
					} else {
						iPos++;
						final char scNewLast = str.charAt(iPos);
						if (ABC.indexOf(scNewLast) == -1) {
							// not a compound full, just put back the mark char
							sbufStr.append(ABC.charAt(ABC.length() - 1));
						} else {
							// apply the real ABC_FULL char
							final char ct = ABC_FULL.charAt(ABC.length() - 1 + ABC.indexOf(scNewLast));
							sbufStr.append(ct);
						}
					}
				} else {
					sbufStr.append(sc);
				}
			}
		} catch (final Exception e) {
			System.out.println(e);
		}
		return sbufStr.toString();
	}

	protected static String toAlphaNumeric(final String str) {
		final StringBuffer sbufStr = new StringBuffer();
		int iCurLinePos = 0; // current line pos
		final char[] mark = ABC.substring(ABC.length() - 1).toCharArray();
		for (int i = 0; i < str.length(); i++) {
			final char sc = str.charAt(i);
			// The last ABC character is excluded here, so a literal one is escaped to the mark
			// plus ABC.charAt(0).
			if (ABC.indexOf(sc) != -1 && ABC.indexOf(sc) < ABC.length() - 1) {
				// plain alphabet characters are kept; the last ABC character is reserved as the escape mark
				sbufStr.append(sc);
				iCurLinePos++;
			} else if (ABC_FULL.indexOf(sc) != -1) {
				final int iABCPos = ABC_FULL.indexOf(sc);
				// as it is not in the ABC, we write the mark followed by the escaped char
				sbufStr.append(mark[mark.length - 1]);
				iCurLinePos++;
				// Characters that are in neither alphabet are dropped, so decoding does not return
				// them.
				sbufStr.append(ABC.charAt(iABCPos - (ABC.length() - 1)));
				iCurLinePos++;
			}
			// any other char is dropped
			// break the output into lines of about 50 characters
			if (iCurLinePos >= 50) {
				sbufStr.append('\n');
				iCurLinePos = 0;
			}
		}
		return sbufStr.toString();
	}
}
