/*
 * Builds a SimpleApiClient for the test console by asking the user for each connection setting in
 * turn: protocol, server URL, module, state machine, and, when the protocol is not http, a client
 * certificate path and password. getSimpleApiClient sets the order: protocol and URL are read
 * first and the connection is made from them, then the module and FSM prompts run while the
 * constructor arguments are evaluated. Static fields keep the last URL, protocol and menu numbers,
 * so repeated calls offer them as defaults. The finished client is also stored in
 * UserHelper.API_CLIENT so other helpers can reuse it.
 */
package koal.ra.rpc.client.v4.test.util;

import koal.ra.rpc.client.v4.ClientConnection;
import koal.ra.rpc.client.v4.SimpleApiClient;
import koal.ra.rpc.client.v4.constant.FsmId;
import koal.ra.rpc.client.v4.constant.ModuleId;
import koal.ra.rpc.client.v4.constant.ProtocolType;
import koal.ra.rpc.client.v4.impl.ClientConnFactory;
import koal.ra.rpc.client.v4.test.UserHelper;

public class APIClientUtils {
	
	public static SimpleApiClient getSimpleApiClient() throws Exception {
		final String url = getRaUrl();
		final String protocolType = getProtocolType();

		final ClientConnection clientConn = getClientConn(protocolType, url);
		// Java evaluates arguments left to right, so the module menu is always shown before the
		// state-machine menu.
		final SimpleApiClient client = new SimpleApiClient(clientConn, getModuleId(), getFsmId());
		
		// Sharing the client here lets CheckAndFillUtils.checkClient find it without prompting
		// again.
		UserHelper.API_CLIENT = client;
		
		return client;
	}

	private static ClientConnection getClientConn(final String protocolType, final String url) throws Exception {
		ClientConnection clientConn = null;
		// Only "http", in any case, gives plain HTTP with no certificate; any other value, which
		// getProtocolType limits to "https", gives two-way HTTPS and triggers both certificate
		// prompts.
		if ("http".equalsIgnoreCase(protocolType)) {
			clientConn = ClientConnFactory.createInstance(ProtocolType.HTTP, url, null, null);
		} else {
			clientConn = ClientConnFactory.createInstance(ProtocolType.DOUBLE_TRACK_HTTPS, 
					url, getClientCertPath(), getClientCertPass());
		}
		
		return clientConn;
	}

	/**
	 * The ra.url system property overrides the built-in default; after each prompt this field
	 * holds the entered URL as the next default.
	 */
	private static String RaUrl = System.getProperty("ra.url", "http://192.168.40.10:8080/servlet/RAJsonRpcServlet");
	
	private static String getRaUrl() 
	{
		ConsoleUtils.writeString("请配置RA的url", RaUrl);
		RaUrl = ConsoleUtils.readString(RaUrl);
		return RaUrl;
	}
	
	/**
	 * Menu number of the last chosen state machine, used as the next prompt default; it starts at
	 * 1 (user).
	 */
	private static int fsmId = 1;
	private static FsmId getFsmId(){
		ConsoleUtils.writeInt("请选择状态机ID:\n"
				+ "1)"
				+ FsmId.user
				+ "\n" 
				+ "2)"
				+ FsmId.ent
				+ "\n" 
				+ "3)"
				+ FsmId.signcode
				+ "\n" 
				+ "4)"
				+ FsmId.sys
				+ "\n" 
				+ "5)"
				+ FsmId.sitecert, fsmId);
		
		// readInt keeps the previous number on empty or non-numeric input, so typing "x" keeps the
		// old choice instead of reaching the default branch.
		fsmId = ConsoleUtils.readInt(fsmId);
		
		return handleFsmId(fsmId);
		
	}

	
	/**
	 * Matches a name case-insensitively, with or without a leading slash, e.g. "/SYS" gives
	 * FsmId.sys; any other name gives null.
	 */
	public static FsmId getFsmId(final String fsmId){
		if("user".equalsIgnoreCase(fsmId) || "/user".equalsIgnoreCase(fsmId))
			return FsmId.user;
		else if("ent".equalsIgnoreCase(fsmId) || "/ent".equalsIgnoreCase(fsmId))
			return FsmId.ent;
		else if("signcode".equalsIgnoreCase(fsmId) || "/signcode".equalsIgnoreCase(fsmId))
			return FsmId.signcode;
		else if("sys".equalsIgnoreCase(fsmId) || "/sys".equalsIgnoreCase(fsmId))
			return FsmId.sys;
		else if("sitecert".equalsIgnoreCase(fsmId) || "/sitecert".equalsIgnoreCase(fsmId))
			return FsmId.sitecert;
		else
			return null;
	}
	
	private static FsmId handleFsmId(final int id){
		FsmId fsmId = null;
		switch (id) {
		case 1:
			fsmId = FsmId.user;
			break;
		case 2:
			fsmId = FsmId.ent;
			break;
		case 3:
			fsmId = FsmId.signcode;
			break;
		case 4:
			fsmId = FsmId.sys;
			break;
		case 5:
			fsmId = FsmId.sitecert;
			break;
		// Numbers outside 1 to 5, such as 0 or 6, print a message and re-prompt through
		// getFsmId(), which also stores the new input in fsmId.
		default:
			System.out.println("请输入正确的值！");
			fsmId = getFsmId();
			break;
		}
		
		return fsmId;
	}
	
	public static int moduldId = 1;
	private static ModuleId getModuleId(){

		ConsoleUtils.writeInt("请选择模块ID:\n"
				+ "1)"
				+ ModuleId.user
				+ "\n" 
				+ "2)"
				+ ModuleId.ent 
				+"\n"
				+ "3)"
				+ ModuleId.signcode 
				+"\n"
				+ "4)"
				+ ModuleId.sys
				, moduldId);
		
		moduldId = ConsoleUtils.readInt(moduldId);
		
		return handleModuleId(moduldId);
		
	}

	
	/**
	 * Works like getFsmId(String) but has no sitecert entry, so "sitecert" returns null here.
	 */
	public static ModuleId getModuleId(final String moduleId){
		if("user".equalsIgnoreCase(moduleId) || "/user".equalsIgnoreCase(moduleId))
			return ModuleId.user;
		else if("ent".equalsIgnoreCase(moduleId) || "/ent".equalsIgnoreCase(moduleId))
			return ModuleId.ent;
		else if("signcode".equalsIgnoreCase(moduleId) || "/signcode".equalsIgnoreCase(moduleId))
			return ModuleId.signcode;
		else if("sys".equalsIgnoreCase(moduleId) || "/sys".equalsIgnoreCase(moduleId))
			return ModuleId.sys;
		else
			return null;
	}
	
	
	private static ModuleId handleModuleId(final int id){
		ModuleId moduleId = null;
		switch (id) {
		case 1:
			moduleId = ModuleId.user;
			break;
		case 2:
			moduleId = ModuleId.ent;
			break;
		case 3:
			moduleId = ModuleId.signcode;
			break;
		case 4:
			moduleId = ModuleId.sys;
			break;
		// Only 1 to 4 are valid because the module menu has no fifth entry.
		default:
			System.out.println("请输入正确的值！");
			moduleId = getModuleId();
			break;
		}
		
		return moduleId;
	}
	
	public static String getClientCertPass() {
		// Each call starts from this built-in default and nothing is stored afterwards, so an
		// earlier entry is not offered again; getClientCertPath behaves the same way.
		String clientCertPass = "123456";
		
		ConsoleUtils.writeString("客户端端证书密码", clientCertPass);
		clientCertPass = ConsoleUtils.readString(clientCertPass);
		
		return clientCertPass;
	}
	
	public static String getClientCertPath() {
		String clientCertPath = "./ca.pfx";
		
		ConsoleUtils.writeString("客户端端证书路径", clientCertPath);
		clientCertPath = ConsoleUtils.readString(clientCertPath);
		
		return clientCertPath;
	}
	
	private static String protocolType = "http";
	
	public static String getProtocolType() {
		ConsoleUtils.writeString("配置协议类型", protocolType);
		protocolType = ConsoleUtils.readString(protocolType);
		
		// Any value other than http or https re-prompts recursively; protocolType already holds
		// the rejected text, so the retry shows it as the default.
		if(!"http".equalsIgnoreCase(protocolType) && !"https".equalsIgnoreCase(protocolType)){
			System.out.println("您协议类型不支持(http/https),请重新输入！");
			return getProtocolType();
		}
		
		return protocolType;
	}

}
