package com.callenor.widgets;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Sorts lists whose elements need not be Comparable.
 */
public class SccListSort {
	private static final Comparator<Object> BY_TEXT = new Comparator<Object>() {
		public int compare(Object o1, Object o2) {
			return String.valueOf(o1).compareTo(String.valueOf(o2));
		}
	};

	/**
	 * Sorts the list in place by the text of its elements, from index 0 up to last.
	 * 
	 * @param last the last index sorted; a negative value sorts the whole list
	 */
	public static void sortQuick(List<?> list, int last) {
		int end = last < 0 ? list.size() : Math.min(last + 1, list.size());
		Collections.sort(list.subList(0, end), BY_TEXT);
	}

	private SccListSort() {
	}
}
