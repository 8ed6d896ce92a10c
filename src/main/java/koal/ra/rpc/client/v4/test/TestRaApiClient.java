/*
 * Interactive console loop that reads a function number and hands it to FuncUtils until 0 is
 * entered.
 */
package koal.ra.rpc.client.v4.test;

import koal.ra.rpc.client.v4.test.util.ConsoleUtils;

public class TestRaApiClient {

	public static void main(String[] args) {
		System.out.print("RAAPI测试开始-------->>>");
		funcList();
	}

	public static void funcList() {
	  int nChoose;
		do {
			// Reset each round so a failed read leaves -1 and keeps looping.
			nChoose = -1;
			System.out.println("");
			System.out.print("请输入功能函数编号(直接回车显示功能列表): ");
			try {
				nChoose = ConsoleUtils.readInt(-1);
				FuncUtils.funcChoose(nChoose);
			} catch (Exception e) {
				System.out.println("ERROR: " + e.getMessage());
			}
		} while (nChoose != 0);
		System.out.println("\r\nEND.");
	}

}
