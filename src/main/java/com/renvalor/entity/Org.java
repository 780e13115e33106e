/*
 * Mutable holder for an org's id, name and bucket name. orgId reads 0 until it is set, and
 * UserOrgDAO fills only the id and the name.
 */
package com.renvalor.entity;

public class Org {
	private int orgId;
	private String orgName;
	private String bucketName;

	public int getOrgId() {
		return orgId;
	}

	public void setOrgId(int orgId) {
		this.orgId = orgId;
	}

	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	public String getBucketName() {
		return bucketName;
	}

	public void setBucketName(String bucketName) {
		this.bucketName = bucketName;
	}
}
