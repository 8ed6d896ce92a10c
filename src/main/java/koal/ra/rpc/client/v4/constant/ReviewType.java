package koal.ra.rpc.client.v4.constant;

/**
 * 审核类型
 */
public enum ReviewType {
	
	/**
	 * 拒绝
	 */
	REFUSE,
	
	/**
	 * 接受
	 */
	ACCEPT,
	
	/**
	 * 取消
	 */
	CANCEL
}
