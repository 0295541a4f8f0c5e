package com.belrorel.util.crypt;

public class CryptUtil {

	public static class EncryptionException extends Exception {

		private static final long serialVersionUID = 1L;
	}
}
