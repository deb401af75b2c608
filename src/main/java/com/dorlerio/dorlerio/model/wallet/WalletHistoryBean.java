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
	/**
	 * TRADE_SUCCESS, WAIT_BUYER_PAY or WAIT_AUDIT.
	 */
	private String status;
	private String _id;

	public String getCreatedTime() {
		return createdTime;
	}

	public String getAmount() {
		return amount;
	}

	public String getUsage() {
		return usage;
	}

	public String getStatus() {
		return status;
	}

	public String get_id() {
		return _id;
	}
}
