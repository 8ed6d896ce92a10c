// Stand-in for the maker's CA client library (koal.ra.caclient), which no registry serves:
// the certificate request formats that the client names.
package koal.ra.caclient;

public enum ReqType {
	PKCS10, CMP, PUBKEYBLOB, X509PubKey, X509PubKey2, EID_X509PubKey2, OSCCA_ECC_PUBKEY
}
