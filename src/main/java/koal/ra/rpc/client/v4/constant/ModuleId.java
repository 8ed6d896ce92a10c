/*
 * Holds the path segment for each interaction module, such as "/user" for user; the segment is
 * fixed at construction and returned unchanged.
 */
package koal.ra.rpc.client.v4.constant;

/**
 * 交互的FSM模块ID..
 * <br>
 */
public enum ModuleId {
	user("/user"), // 个人用户
	ent("/ent"), // 企业用户
	signcode("/signcode"),// 代码签名证书
	sys("/sys"); // 系统维护
	
	private String moduleId = null;
	
	private ModuleId(String moduleId) {
		this.moduleId = moduleId;
	}
	
	public String getModuleId() {
		return this.moduleId;
	}
}
