/*
 * Maps each supported certificate kind to the id string sent to the RA server and a Chinese
 * display name; each constant fixes both values through the private constructor. The ids are not
 * unique: USER_SINGLE_CERT and PERSON_SINGLE_CERT_RSA both carry "userCert1", as do several other
 * pairs, so an id alone cannot pick one constant.
 */
package koal.ra.rpc.client.v4.constant;

/**
 * 支持的证书类型ID与证书自然名称
 * 
 */
public enum CertType {
	USER_SINGLE_CERT("userCert1", "用户单证书"),
	USER_DUAL_CERT("userCert2", "用户双证书"),
	ENT_SINGLE_CERT("entCert1", "企业单证书"),
	ENT_DUAL_CERT("entCert2", "企业双证书"),
	SSL_SITE_CERT("siteCert1", "SSL站点证书"),

	PERSON_SINGLE_CERT_RSA("userCert1", "个人单证书(RSA)"),
	PERSON_DUAL_CERT_RSA("userCert2", "个人双证书(RSA)"),
	PERSON_SINGLE_CERT_ECC("userCert3", "个人单证书(ECC)"),
	PERSON_DUAL_CERT_ECC("userCert4", "个人双证书(ECC)"),
	ENT_SINGLE_CERT_RSA("entCert1", "企业单证书(RSA)"),
	ENT_DUAL_CERT_RSA("entCert2", "企业双证书(RSA)"),
	ENTN_SINGLE_CERT_ECC("entCert3", "企业单证书(ECC)"),
	ENT_DUAL_CERT_ECC("entCert4", "企业双证书(ECC)"),
	SSL_SITE_CERT_RSA("siteCert1", "SSL站点证书(RSA)"),
	SSL_SITE_CERT_ECC("siteCert2", "SSL站点证书(ECC)"),
	MULTI_APP_SINGLE_CERT_RSA("userCert101", "多应用单证书(RSA)"),
	MULTI_APP_DUAL_CERT_RSA("userCert102", "多应用双证书(RSA)"),
	SIGN_SINGLE_CERT_RSA("userCert103", "签名单证书(RSA)"),
	MULTI_APP_SINGLE_CERT_ECC("userCert201", "多应用单证书(ECC)"),
	MULTI_APP_DUAL_CERT_ECC("userCert202", "多应用双证书(ECC)"),
	SIGN_SINGLE_CERT_ECC("userCert203", "签名单证书(ECC)");

	/**
	 * Set once by the constructor and never changed afterward; the null initializer is always
	 * overwritten.
	 */
	private String certTypeId = null;
	private String certTypeName = null;
	
	private CertType(String certTypeId, String certTypeName) {
		this.certTypeId = certTypeId;
		this.certTypeName = certTypeName;
	}
	
	/**
	 * Returns the wire id, for example "siteCert1" for SSL_SITE_CERT and also for
	 * SSL_SITE_CERT_RSA.
	 */
	public String getCertTypeId() {
		return this.certTypeId;
	}
	
	public String getCertTypeName() {
		return this.certTypeName;
	}
}
