package uap.comp.atest;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.apache.zookeeper.server.ServerCnxnFactory;
import org.apache.zookeeper.server.ZooKeeperServer;
import org.junit.Test;

/**
 * The example program against a ZooKeeper server on localhost:6660, the address it names.
 */
public class ZKTestTest {

  @Test
  public void printsTrueFalseTrue() throws Exception {
    File dir = Files.createTempDirectory("zk").toFile();
    ServerCnxnFactory server = ServerCnxnFactory.createFactory(new InetSocketAddress("127.0.0.1", 6660), 60);
    server.startup(new ZooKeeperServer(dir, dir, 2000));
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    PrintStream stdout = System.out;
    System.setOut(new PrintStream(out, true));
    try {
      ZKTest.main(new String[0]);
    } finally {
      // Output is restored before the server stops, so a failing run still leaves System.out as it
      // was.
      System.setOut(stdout);
      server.shutdown();
    }
    // Carriage returns are dropped so the check also holds where lines end in \r\n.
    assertEquals("true\nfalse\ntrue\nthe end\n", out.toString().replace("\r", ""));
  }
}
