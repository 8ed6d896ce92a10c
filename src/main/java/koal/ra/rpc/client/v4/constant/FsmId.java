package koal.ra.rpc.client.v4.constant;

/**
 * 交互的FSM模块ID..
 * <br>
 */
public enum FsmId {
	user, //普通/个人
	ent, //企业
	sitecert, //站点
	sys, //系统维护
	signcode//代码签名
}
