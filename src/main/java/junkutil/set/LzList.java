/*
 * Wraps a list and returns sorted copies in new wrappers, leaving the wrapped list as it was, so
 * sorts can be chained.
 */
package junkutil.set;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 元のリストを変えずに並べ替えたリストを返す。
 */
public class LzList {
	private List list;

	public LzList(List list) {
		this.list = list;
	}

	public LzList sort(Comparator comparator) {
		// Copying first is what leaves the caller's list unsorted. Collections.sort is stable, so
		// equal elements keep their order.
		List sorted = new ArrayList(list);
		Collections.sort(sorted, comparator);
		return new LzList(sorted);
	}

	public List list() {
		return list;
	}
}
