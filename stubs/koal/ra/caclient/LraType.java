// Stand-in for the maker's CA client library (koal.ra.caclient), which no registry serves:
// the certificate response formats, the certificate alone or the certificate and a PFX.
package koal.ra.caclient;

public enum LraType {
	PKCS7, PKCS7_A_PFX
}
