/*
 * Gives each bubuID its own key space inside the shared BubuSession singleton by prefixing every
 * key, so all Session objects share one cache.
 */
package com.allenor.session;

/**
 * 按bubuID隔离的session，key以bubuID为前缀
 */
public class Session {

	String bubuID;

	public Session(String bubuID) {
		this.bubuID = bubuID;
	}

	public void put(String key, String value) {
		BubuSession.getInstance().put(getKEY(key), value);
	}

	public String get(String key) {
		return BubuSession.getInstance().get(getKEY(key));
	}

	public void remove(String key) {
		BubuSession.getInstance().remove(getKEY(key));
	}

	/**
	 * For example, bubuID "32442342342" with key "aaa" yields "32442342342:aaa".
	 */
	private String getKEY(String key) {
		return this.bubuID + ":" + key;
	}

	/**
	 * Reads the same key right after put, then again after 6 and after 11 seconds of total sleep.
	 */
	public static void main(String[] args) {
		Session session = new Session("32442342342");
		session.put("aaa", "bbb");
		System.err.println("1 aaa: " + session.get("aaa"));
		try {
			Thread.currentThread().sleep(6000);
		} catch (Exception e) {
		}
		System.err.println("2 aaa: " + session.get("aaa"));

		try {
			Thread.currentThread().sleep(5000);
		} catch (Exception e) {
		}
		System.err.println("3 aaa: " + session.get("aaa"));

	}

}
