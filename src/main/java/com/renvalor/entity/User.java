/*
 * Carries one account record: login fields, external account and subscription ids, three user
 * types, subscription start dates, a GCThreshold, newsletter and verification flags, and two
 * organization ids. It is filled either all at once through the long constructor, or field by
 * field through setters after the no-arg constructor, and read back through getters. The only
 * derived value is the email prefix, which a parsing helper produces. No setter checks its input.
 */
package com.renvalor.entity;

import com.renvalor.util.StringParserUtil;
import com.renvalor.util.StringUtil;

import java.util.Date;

public class User {
	private int userId;
	private String email;
	private String password;
	private String enterprise;
	private String phoneNum;
	
	private String linkedinId;
	private String stripeCustomerId;
	private String stripeSubscriptionId;
	private String ftStripeSubscriptionId;
	private String hhStripeSubscriptionId;
	/**
	 * The three UserType fields are independent and may each be null, and setting one leaves the
	 * others unchanged.
	 */
	private UserType userType;
	private UserType ftUserType;
	private UserType hhUserType;

	private String pictureURL;
	private String name;
	private String twitterUserId;
	private GCThreshold gcThreshold;
	private String googleUserId;
	private String cookieId;
	
	private boolean newsletterSubscription;
	/**
	 * Both Date fields hold the same objects the caller passed and return those objects, so a
	 * caller who changes one also changes it here.
	 */
	private Date    gcSubscriptionStartDate;
	private Date    ftSubscriptionStartDate;

	/**
	 * Read through isVerified and written through setIsVerified, not setVerified.
	 */
	private boolean isVerified;

	/**
	 * Both org ids are plain ints, so an id that was never set reads as 0.
	 */
	private int defaultOrgId;

	private int lastVisitedOrgId;


	/**
	 * Leaves every object field null, the booleans false and the int ids at 0, so callers must set
	 * what they need before use.
	 */
	public User(){
	}


	/**
	 * All arguments are positional and many adjacent ones share a type, such as twitterUserId then
	 * name, or the three UserType values, so a swapped argument still compiles and lands in the
	 * wrong field.
	 */
	public User(int userId, String email, String password, String enterprise, String phoneNum, String linkedinId, String stripeCustomerId, String stripeSubscriptionId, String ftStripeSubscriptionId, String hhStripeSubscriptionId, UserType userType, UserType ftUserType, UserType hhUserType, String stripeEmailId, String pictureURL, String twitterUserId, String name, GCThreshold gcThreshold, String googleUserId, String cookieId, boolean newsletterSubscription, Date gcSubscriptionStartDate, Date ftSubscriptionStartDate, boolean isVerified, int defaultOrgId, int lastVisitedOrgId) {
		this.userId = userId;
		this.email = email;
		this.password = password;
		this.enterprise = enterprise;
		this.phoneNum = phoneNum;
		this.linkedinId = linkedinId;
		this.stripeCustomerId = stripeCustomerId;
		this.stripeSubscriptionId = stripeSubscriptionId;
		this.ftStripeSubscriptionId = ftStripeSubscriptionId;
		this.hhStripeSubscriptionId = hhStripeSubscriptionId;

		this.userType = userType;
		this.pictureURL = pictureURL;
		this.ftUserType = ftUserType;
		this.twitterUserId = twitterUserId;
		this.name = name;
		this.gcThreshold = gcThreshold;
		this.googleUserId = googleUserId;
		this.cookieId = cookieId;

		this.hhUserType = hhUserType;

		this.newsletterSubscription = newsletterSubscription;
		this.gcSubscriptionStartDate = gcSubscriptionStartDate;
		this.ftSubscriptionStartDate = ftSubscriptionStartDate;
		this.isVerified = isVerified;
		this.defaultOrgId = defaultOrgId;
		this.lastVisitedOrgId = lastVisitedOrgId;
	}

	/**
	 * This is the marker the email prefix is split on, and AT_LEN is its length, 1; both are
	 * passed together to the parser.
	 */
	public static final String AT  = "@";
	public static final int    AT_LEN  = AT.length();
	/**
	 * Returns null, without parsing, when the email fails StringUtil.isValid; otherwise returns
	 * what StringParserUtil.ploughBeforeLastIndex yields for the email, the marker and its length.
	 */
	public String getEmailPrefix() {
		try{
			if(!StringUtil.isValid(email)) return null;
			return StringParserUtil.ploughBeforeLastIndex(email, AT, AT_LEN);
		} catch(Exception ex){
			return null;
		}
	}


	public String getName() {
		return name;
	}


	public void setName(String name) {
		this.name = name;
	}


	public String getTwitterUserId() {
		return twitterUserId;
	}


	public void setTwitterUserId(String twitterUserId) {
		this.twitterUserId = twitterUserId;
	}


	public UserType getFtUserType() {
		return ftUserType;
	}


	public void setFtUserType(UserType ftUserType) {
		this.ftUserType = ftUserType;
	}


	public String getPictureURL() {
		return pictureURL;
	}


	public void setPictureURL(String pictureURL) {
		this.pictureURL = pictureURL;
	}


	public UserType getUserType() {
		return userType;
	}


	public void setUserType(UserType userType) {
		this.userType = userType;
	}


	public String getLinkedinId() {
		return linkedinId;
	}

	public void setLinkedinId(String linkedinId) {
		this.linkedinId = linkedinId;
	}

	public String getStripeCustomerId() {
		return stripeCustomerId;
	}

	public void setStripeCustomerId(String stripeCustomerId) {
		this.stripeCustomerId = stripeCustomerId;
	}

	public String getStripeSubscriptionId() {
		return stripeSubscriptionId;
	}

	public void setStripeSubscriptionId(String stripeSubscriptionId) {
		this.stripeSubscriptionId = stripeSubscriptionId;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getEnterprise() {
		return enterprise;
	}

	public void setEnterprise(String enterprise) {
		this.enterprise = enterprise;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	/**
	 * This pair and getGcThreshold/setGcThreshold below read and write the same gcThreshold field,
	 * so each spelling sees the other's updates.
	 */
	public GCThreshold getGCThreshold() {
		return gcThreshold;
	}

	public void setGCThreshold(GCThreshold gcThreshold) {
		this.gcThreshold = gcThreshold;
	}

	public GCThreshold getGcThreshold() {
		return gcThreshold;
	}

	public void setGcThreshold(GCThreshold gcThreshold) {
		this.gcThreshold = gcThreshold;
	}

	public String getGoogleUserId() {
		return googleUserId;
	}

	public void setGoogleUserId(String googleUserId) {
		this.googleUserId = googleUserId;
	}

	public String getCookieId() {
		return cookieId;
	}

	public void setCookieId(String cookieId) {
		this.cookieId = cookieId;
	}

	public UserType getHhUserType() {
		return hhUserType;
	}

	public void setHhUserType(UserType hhUserType) {
		this.hhUserType = hhUserType;
	}

	public String getFtStripeSubscriptionId() {
		return ftStripeSubscriptionId;
	}

	public void setFtStripeSubscriptionId(String ftStripeSubscriptionId) {
		this.ftStripeSubscriptionId = ftStripeSubscriptionId;
	}

	public String getHhStripeSubscriptionId() {
		return hhStripeSubscriptionId;
	}

	public void setHhStripeSubscriptionId(String hhStripeSubscriptionId) {
		this.hhStripeSubscriptionId = hhStripeSubscriptionId;
	}

	public boolean isNewsletterSubscription() {
		return newsletterSubscription;
	}

	public void setNewsletterSubscription(boolean newsletterSubscription) {
		this.newsletterSubscription = newsletterSubscription;
	}

	public Date getGcSubscriptionStartDate() {
		return gcSubscriptionStartDate;
	}

	public void setGcSubscriptionStartDate(Date gcSubscriptionStartDate) {
		this.gcSubscriptionStartDate = gcSubscriptionStartDate;
	}

	public Date getFtSubscriptionStartDate() {
		return ftSubscriptionStartDate;
	}

	public void setFtSubscriptionStartDate(Date ftSubscriptionStartDate) {
		this.ftSubscriptionStartDate = ftSubscriptionStartDate;
	}

	public boolean isVerified() {
		return isVerified;
	}

	public void setIsVerified(boolean isVerified) {
		this.isVerified = isVerified;
	}

	public int getDefaultOrgId() {
		return defaultOrgId;
	}

	public void setDefaultOrgId(int defaultOrgId) {
		this.defaultOrgId = defaultOrgId;
	}

	public int getLastVisitedOrgId() {
		return lastVisitedOrgId;
	}

	public void setLastVisitedOrgId(int lastVisitedOrgId) {
		this.lastVisitedOrgId = lastVisitedOrgId;
	}
}
