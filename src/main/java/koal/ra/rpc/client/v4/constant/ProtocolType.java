package koal.ra.rpc.client.v4.constant;

/**
 * 与RA服务器数据交互过程中支持的通信协议类型
 * 
 */
public enum ProtocolType {

	HTTP, // 明文HTTP协议
	SINGLE_TRACK_HTTPS, // 单向HTTPS协议
	DOUBLE_TRACK_HTTPS, // 双向HTTPS协议

}
