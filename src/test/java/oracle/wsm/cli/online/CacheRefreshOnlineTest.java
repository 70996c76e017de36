package oracle.wsm.cli.online;

import static oracle.wsm.cli.online.OnlineServer.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import oracle.wsm.cli.ManagementCommands;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * refreshWSMCache clears the metadata store's cache and refreshes the agents of the server.
 */
public class CacheRefreshOnlineTest {

  @TempDir
  Path dir;

  @Test
  public void refreshReachesTheServersStoreAndAgents() throws Exception {
    try (OnlineServer online = OnlineServer.connect(dir)) {
      // the configuration MBean's name has no Location key (checkWSMStatus queries it by its exact
      // name), so the agent line names no server
      assertEquals(List.of(text("CACHE_REFRESH_SUCCESSFUL", "MDS", "wsm_test"), text("CACHE_REFRESH_SUCCESSFUL", "Agent", null)),
                   ManagementCommands.refreshWSMCache());

      Path away = Files.move(online.store, dir.resolve("away"));
      List<String> failed = ManagementCommands.refreshWSMCache();
      Files.move(away, online.store);
      assertTrue(failed.get(0).startsWith(
        text("WSM-15153", "MDS", "oracle.mds.lcm:name=MDSAppRuntime,type=MDSAppRuntime,Application=wsm-pm,*", "")));
      assertTrue(failed.get(0).endsWith(online.store + " does not exist or is not a folder"));
      assertEquals(text("CACHE_REFRESH_FAILED", "Agent", null), failed.get(1));
    }
  }
}
