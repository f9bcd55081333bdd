/*
 * ZooKeeper lock environment holding the server addresses and the session timeout. Passing an
 * instance to LockEnvInit makes the cache type ZOOKEEPER, and toClientAddress turns the address
 * list into one connection string.
 */
package uap.comp.dislock.env;

import java.util.List;

/**
 * 锁环境-zk环境
 */
public class LockEnvForZK implements LockEnv {
  // 注入zk地址、会话多长时间尝试连接zk超时。
 
	private List<String> zkAddress;
	private int session_timeout=5000;
	
	public LockEnvForZK(List<String> zkAddress, int session_timeout) {
		super();
		this.zkAddress = zkAddress;
		this.session_timeout = session_timeout;
	}
	
	
	
	public List<String> getZkAddress() {
		return zkAddress;
	}
	public void setZkAddress(List<String> zkAddress) {
		this.zkAddress = zkAddress;
	}
	public int getSession_timeout() {
		return session_timeout;
	}
	public void setSession_timeout(int session_timeout) {
		this.session_timeout = session_timeout;
	}
	/**
	 * Each address is appended with a trailing comma, and the last comma is cut off, e.g.
	 * ["localhost:6660","localhost:6661"] gives "localhost:6660,localhost:6661"; an empty or null
	 * list gives "".
	 */
	public String toClientAddress() {
		StringBuffer clientAddress=new StringBuffer("");
		if(zkAddress!=null)
		{
			for(String address:zkAddress)
			{
				clientAddress.append(address);
				clientAddress.append(",");
			}
			String result=clientAddress.toString();
			// 去掉末尾多余的逗号
			if(result.length()==0)
			{
				return result;
			}
			return result.substring(0, result.length()-1);
		}
		return clientAddress.toString();
	}
	

}
