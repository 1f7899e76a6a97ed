package com.callenor.mt.cmn;

/**
 * Works with CSV files.
 */
public class CsvUtil {
	/**
	 * The private constructor means the class is never instantiated.
	 */
	private CsvUtil () {
	}
}
