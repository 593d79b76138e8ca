/*
 * Adds to ArrayList a reverse method that returns a new list holding the same elements in opposite
 * order.
 */
package com.velvitec.medievalandroidlite;

import java.util.ArrayList;

public class NSMutableArray<E> extends ArrayList<E> {

	private static final long serialVersionUID = -8858920134555394280L;

	public NSMutableArray<E> reverse() {
		NSMutableArray<E> temp = new NSMutableArray<E>();
		for (int i = size() - 1; i != -1; i--) {
			temp.add(get(i));
		}
		return temp;
	}

}
