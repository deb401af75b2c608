package com.dorlerio.dorlerio.model.wallet;

public class WalletHistoryBean {
	private String createdTime;
	/**
	 * Signed, e.g. "+100" or "-50".
	 */
	private String amount;
	/**
	 * charge, order, market or withDraw.
	 */
	private String usage;

	public String getCreatedTime() {
		return createdTime;
	}

	public String getAmount() {
		return amount;
	}

	public String getUsage() {
		return usage;
	}
}
