// Stand-in for the maker's CA client library (koal.ra.caclient), which no registry serves:
// the revocation reasons of RFC 5280 with their codes.
package koal.ra.caclient;

public enum RevokeReason {
	UNSPECIFIED(0), KEYCOMPROMISE(1), CACOMPROMISE(2), AFFILIATIONCHANGED(3), SUPERSEDED(4),
	CESSATIONOFOPERATION(5), CERTIFICATEHOLD(6), REMOVEFROMCRL(8), PRIVILEGEWITHDRAWN(9), AACOMPROMISE(10);

	private final int code;

	RevokeReason(int code) {
		this.code = code;
	}

	public int reasonCode() {
		return code;
	}
}
