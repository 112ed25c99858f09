/*
 * Final class that only holds a private Vector of items and has no methods.
 */
package com.brivaza.android.sdk.hs.buffer;

import java.util.Vector;

public final class DataBuffer {

	private Vector items = new Vector();
}
