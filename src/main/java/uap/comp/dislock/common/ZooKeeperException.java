/*
 * Checked exception that carries only a message.
 */
package uap.comp.dislock.common;

public class ZooKeeperException extends Exception {

  public ZooKeeperException(String msg) {
    super(msg);
  }
}
