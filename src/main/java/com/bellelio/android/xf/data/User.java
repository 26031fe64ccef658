/*
 * Holds the account fields as plain strings set one at a time through the setters, as
 * UserModelXMLHandler does for each element; a field whose element did not appear in the reply
 * stays null.
 */
package com.bellelio.android.xf.data;

/**
 * The account the server answers to a log-in or a registration. status is null on success.
 */
public class User {
	/**
	 * Set only from a status element, so it stays null unless the reply carries one.
	 */
	private String status;
	private String id;
	private String nickName;
	private String phone;
	private String shelfId;
	private String officeId;
	private String userRealname;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getShelfId() {
		return shelfId;
	}

	public void setShelfId(String shelfId) {
		this.shelfId = shelfId;
	}

	public String getOfficeId() {
		return officeId;
	}

	public void setOfficeId(String officeId) {
		this.officeId = officeId;
	}

	public String getUserRealname() {
		return userRealname;
	}

	public void setUserRealname(String userRealname) {
		this.userRealname = userRealname;
	}
}
