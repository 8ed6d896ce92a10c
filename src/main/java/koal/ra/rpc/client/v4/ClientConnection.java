/*
 * Sends one serialized request as bytes and returns the bytes of the reply.
 */
package koal.ra.rpc.client.v4;

/**
 * RPC的client端connect接口
 */

public interface ClientConnection {
	byte[] sendRequest(byte[] requestBuff) throws Exception;
}
