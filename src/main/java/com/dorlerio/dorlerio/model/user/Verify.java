/*
 * Holds the verification details of a profile read through getters only: a numeric state plus the
 * enterprise, person and submission time.
 */
package com.dorlerio.dorlerio.model.user;

/**
 * The verification state inside Profile: status 0 none, 1 under review, 2 verified.
 */
public class Verify {
	/**
	 * Starts at 0, so a profile whose data had no verify status reads as not verified.
	 */
	private int status = 0;
	private String enterpriseName;
	private String enterpriseAddress;
	private String personName;
	private String idCard;
	private String createdAt;

	public int getStatus() {
		return status;
	}

	public String getEnterpriseName() {
		return enterpriseName;
	}

	public String getEnterpriseAddress() {
		return enterpriseAddress;
	}

	public String getPersonName() {
		return personName;
	}

	public String getIdCard() {
		return idCard;
	}

	public String getCreatedAt() {
		return createdAt;
	}
}
