/*
 * Maps a numeric user status id to its Chinese display label through a single switch. The covered
 * ids are -1, 1000 to 1002, 2000 to 2019 and 2021. Any other id, such as 2020, falls to the
 * default branch and returns the empty string the result starts with. For example, 2005 returns
 * 已冻结.
 */
package koal.ra.rpc.client.v4.test;

/**
 * 用户状态类
 * 包含公共方法：
 * getUserStatus 通过用户状态ID获取用户状态
 */
public class UserStatus {

	/**
	 * Every case assigns a label and breaks, so there is no fall-through and at most one label is
	 * chosen per call.
	 */
	public static String getUserStatus(int userStatusId) {
		String userStatus = "";
		switch (userStatusId) {
		case -1:
			userStatus = "已注销";
			break;
		case 1000:
			userStatus = "证书申请待审核";
			break;
		case 1001:
			userStatus = "证书申请审核为通过";
			break;
		case 1002:
			userStatus = "待发证";
			break;
		case 2000:
			userStatus = "已发证";
			break;
		case 2001:
			userStatus = "更新待审核";
			break;
		case 2002:
			userStatus = "待更新";
			break;
		case 2003:
			userStatus = "延期待审核";
			break;
		case 2004:
			userStatus = "待延期";
			break;
		case 2005:
			userStatus = "已冻结";
			break;
		case 2006:
			userStatus = "证书已废除";
			break;
		case 2007:
			userStatus = "重发待审核";
			break;
		case 2008:
			userStatus = "待恢复";
			break;
		case 2009:
			userStatus = "待重发";
			break;
		case 2010:
			userStatus = "冻结待审核";
			break;
		case 2011:
			userStatus = "待冻结";
			break;
		case 2012:
			userStatus = "解冻待审核";
			break;
		case 2013:
			userStatus = "待解冻";
			break;
		case 2014:
			userStatus = "密钥更新待审核";
			break;
		case 2015:
			userStatus = "待更新密钥";
			break;
		case 2016:
			userStatus = "恢复待审核";
			break;
		case 2017:
			userStatus = "废除待审核";
			break;
		case 2018:
			userStatus = "冻结废除待审核";
			break;
		case 2019:
			userStatus = "待废除";
			break;
		case 2021:
			userStatus = "冻结待废除";
			break;
		default:
			break;
		}
		return userStatus;
	}
}
