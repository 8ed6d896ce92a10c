/*
 * Lists five user kinds, each pairing a numeric type id from 1 to 5 with a Chinese description;
 * the constructor fixes both values and the getters only read them.
 */
package koal.ra.rpc.client.v4.constant;

/**
 * 用户类型说明：
 * 1代表智能卡用户
 * 2代表域控制器
 * 3代表计算机
 * 4代表web服务器
 * 5代表代码签名
 */
public enum MSUserType {
    msUserCert(1, "智能卡用户"),
    msDomainCert(2, "域控制器"),
    msPcCert(3, "计算机"),
    msRsaServerCert(4, "Web服务器"),
    signCodeCert(5, "代码签名证书");

	private int typeId;
	private String typeDesc;

    public int getTypeId() {
        return typeId;
    }

    public String getTypeDesc() {
        return typeDesc;
    }

    private MSUserType(int typeId, String typeDesc) {
		this.typeId = typeId;
		this.typeDesc = typeDesc;
	}
}
