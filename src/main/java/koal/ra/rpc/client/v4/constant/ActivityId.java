package koal.ra.rpc.client.v4.constant;

/**
 * 
 * 交互动作的ID.
 *        在使用时并不需要使用全部ActivityId，而是使用与具体用户、证书类型相关的ActivityId.<br>
 */
public enum ActivityId {
	register, // 注册用户
	
	issue, // 签发证书
	
	reissue, // 在线补办证书
	renew, // 证书更新
	postpone, // 证书展期
	recover, // 在线恢复密钥
	
	freeze, // 挂失(冻结)
	unfreeze, // 解挂(解冻)
	
	revoke, // 吊销证书
	keyUpdate, // 密钥更新
	update, // 信息变更
	
	reissueApply, // 申请补办证书
	keyUpdateApply, // 申请密钥更新
	recoverApply, // 申请恢复密钥
	postponeApply, // 申请证书展期
	freezeApply, // 申请挂失(冻结)
	unfreezeApply, // 申请解挂
	revokeApply, // 申请吊销证书
	
	reviewAccept, // 审核通过
	reviewRefuse, // 审核拒绝
	reviewCancel, // 取消审核
	
	verifyTwinCode, // 验证双码
	detail, // 证书信息
	unregister, // 注销用户
	search, // 搜索用户
	
	regAndIssue, // 注册用户, 并签发证书
	applyAndRevoke, // 申请证书吊销, 并审核通过
	updateAndSign, // 用户信息变更并证书重签发
	applyAndPostpone, // 申请证书将到期, 并审核通过
	applyAndRecover, // 申请密钥恢复, 并审核通过
	applyAndKeyUpdate, // 申请证书密钥更新, 并审核通过
	applyAndReissue, // 申请证书补办, 并审核通过
	applyAndFrezon, // 申请证书冻结, 并审核通过
	applyAndUnfreeze, // 申请证书解冻, 并审核通过

	// 注册模板下载
	getRegTemplate,

	// 签名
    sign
}
