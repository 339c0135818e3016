/*
 * Public, mutable SM4 settings: mode defaults to 1, padding is on, and the 32-int array starts
 * zero-filled.
 */
package io.github.zenlerix.commons.security.crypto.sm4;

public class SM4Context {
	public int mode = 1;

	public int[] sk;

	public boolean isPadding = true;

	public SM4Context() {
		this.mode = 1;
		this.isPadding = true;
		this.sk = new int[32];
	}
}
