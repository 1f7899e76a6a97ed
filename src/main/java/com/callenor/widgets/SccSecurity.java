package com.callenor.widgets;

import java.util.zip.CRC32;

/**
 * Checksums.
 */
public class SccSecurity {
	/**
	 * @return the CRC-32 of the bytes
	 */
	public static long toCrc(byte[] bytes) {
		CRC32 crc = new CRC32();
		crc.update(bytes);
		return crc.getValue();
	}

	private SccSecurity() {
	}
}
