/*
 * A Gson-mapped value object for one store, where each private field is bound to a snake_case JSON
 * key through @SerializedName, so Gson uses that key and not the Java field name. Every field is a
 * boxed type, so a key missing from the JSON leaves it null. The accessors only read and write
 * fields with no checks. The class is Serializable, so instances can be written with Java
 * serialization.
 */
package br.com.raldeto.vivacupom.json.vo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class StoreVO implements Serializable {
	
	@SerializedName("stor_id")
	private Integer storId;
	
	@SerializedName("stor_name")
	private String storName;

	/**
	 * Gson maps this field to the key "stor_description", not "storDesc".
	 */
	@SerializedName("stor_description")
	private String storDesc;
	
	@SerializedName("stor_url")
	private String storUrl;

	@SerializedName("stor_email")
	private String storEmail;

	/**
	 * Filled from the JSON key "stor_facebook".
	 */
	@SerializedName("stor_facebook")
	private String storFace;

	@SerializedName("stor_twitter")
	private String storTwitter;

	@SerializedName("stor_picture")
	private String storPicture;
	
	/**
	 * An Integer, so an absent "address_count" stays null rather than 0, and unboxing it into an
	 * int would throw NullPointerException.
	 */
	@SerializedName("address_count")
	private Integer addressCount;

	public Integer getStorId() {
		return storId;
	}

	public void setStorId(Integer storId) {
		this.storId = storId;
	}

	public String getStorName() {
		return storName;
	}

	public void setStorName(String storName) {
		this.storName = storName;
	}

	public String getStorDesc() {
		return storDesc;
	}

	public void setStorDesc(String storDesc) {
		this.storDesc = storDesc;
	}

	public String getStorUrl() {
		return storUrl;
	}

	public void setStorUrl(String storUrl) {
		this.storUrl = storUrl;
	}

	public String getStorEmail() {
		return storEmail;
	}

	public void setStorEmail(String storEmail) {
		this.storEmail = storEmail;
	}

	public String getStorFace() {
		return storFace;
	}

	public void setStorFace(String storFace) {
		this.storFace = storFace;
	}

	public String getStorTwitter() {
		return storTwitter;
	}

	public void setStorTwitter(String storTwitter) {
		this.storTwitter = storTwitter;
	}

	public String getStorPicture() {
		return storPicture;
	}

	public void setStorPicture(String storPicture) {
		this.storPicture = storPicture;
	}

	public Integer getAddressCount() {
		return addressCount;
	}

	public void setAddressCount(Integer addressCount) {
		this.addressCount = addressCount;
	}
}
