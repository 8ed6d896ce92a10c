// Stand-in for the maker's security library (com.koal.security), which no registry serves:
// thrown when DER data can't be decoded.
package com.koal.security.asn1;

public class DecodeException extends Exception {

	private static final long serialVersionUID = 1L;

	public DecodeException(String message, Throwable cause) {
		super(message, cause);
	}
}
