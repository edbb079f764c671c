/*
 * A Gson-mapped account record whose fields are bound to "acco_*" JSON keys through
 * @SerializedName. It has plain accessors with no validation. Unlike StoreVO, it is not
 * Serializable.
 */
package br.com.raldeto.vivacupom.json.vo;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class UserVO {
	@SerializedName("acco_id")
	private Integer accoId;
	
	/**
	 * A Long rather than an Integer, so ids beyond the int range fit.
	 */
	@SerializedName("acco_auth_id")
	private Long accoAuthId;
	
	@SerializedName("acco_name")
	private String accoName;
	
	@SerializedName("acco_email")
	private String accoEmail;
	
	@SerializedName("acco_count")
	private Integer accoCount;
	
	/**
	 * How the JSON text becomes a Date depends on the date format of the Gson instance that reads
	 * it.
	 */
	@SerializedName("acco_last_access")
	private Date accoLastAccess;

	public Integer getAccoId() {
		return accoId;
	}

	public void setAccoId(Integer accoId) {
		this.accoId = accoId;
	}

	public Long getAccoAuthId() {
		return accoAuthId;
	}

	public void setAccoAuthId(Long accoAuthId) {
		this.accoAuthId = accoAuthId;
	}

	public String getAccoName() {
		return accoName;
	}

	public void setAccoName(String accoName) {
		this.accoName = accoName;
	}

	public String getAccoEmail() {
		return accoEmail;
	}

	public void setAccoEmail(String accoEmail) {
		this.accoEmail = accoEmail;
	}

	public Integer getAccoCount() {
		return accoCount;
	}

	public void setAccoCount(Integer accoCount) {
		this.accoCount = accoCount;
	}

	public Date getAccoLastAccess() {
		return accoLastAccess;
	}

	public void setAccoLastAccess(Date accoLastAccess) {
		this.accoLastAccess = accoLastAccess;
	}
}
