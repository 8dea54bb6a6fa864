/*
 * Encodes bytes to Base64 with android.util.Base64 and never breaks the output into lines.
 */
package com.ixlerio.newsmarthome.ui.data;

public class Base64 {

	/** Encodes on one line, as an HTTP header needs it. */
	public static String encode(byte[] data) {
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}
}
