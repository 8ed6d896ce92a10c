package koal.ra.rpc.client.v4;

import java.io.File;
import java.nio.file.Files;

import org.junit.rules.ExternalResource;

import rastandin.RaServer;

/**
 * A class rule that starts the RA stand-in on free ports, its ca.pfx in a temporary folder.
 */
public class StandIn extends ExternalResource {

	public RaServer server;

	public File pfx;

	@Override
	protected void before() throws Exception {
		pfx = Files.createTempDirectory("ra").resolve("ca.pfx").toFile();
		pfx.deleteOnExit();
		server = new RaServer(0, 0, pfx);
	}

	@Override
	protected void after() {
		server.stop();
	}
}
