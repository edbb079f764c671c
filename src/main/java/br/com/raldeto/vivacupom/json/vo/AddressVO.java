/*
 * Holds one store address as mapped by Gson from the JSON keys named in each SerializedName, and
 * formats it into a one-line address with or without a CEP suffix. It is Serializable so it can be
 * put into an Android Bundle, as AddressFragment does. Numeric ids and coordinates use boxed
 * types, so keys absent from the JSON leave them null.
 */
package br.com.raldeto.vivacupom.json.vo;

import br.com.beldelix.StringUtil;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AddressVO implements Serializable {

	@SerializedName("stor_id")
	private Integer storId;
	@SerializedName("stad_id")
	private Integer stadId;
	@SerializedName("stad_number")
	private String stadNumber;
	@SerializedName("stad_phone1")
	private String stadPhone1;
	@SerializedName("stad_phone2")
	private String stadPhone2;
	@SerializedName("stad_address")
	private String stadAddress;
	@SerializedName("stad_complement")
	private String stadComplement;
	@SerializedName("stad_zipcode")
	private String stadZipcode;
	/**
	 * Coordinates are Double and may be null; AddressFragment joins them with a slash into its
	 * route tag.
	 */
	@SerializedName("stad_lat")
	private Double stadLat;
	@SerializedName("stad_lon")
	private Double stadLon;
	@SerializedName("stad_order")
	private Integer stadOrder;
	@SerializedName("city_id")
	private Integer cityId;
	@SerializedName("city_name")
	private String cityName;
	@SerializedName("city_uf")
	private String cityUf;
	@SerializedName("neig_id")
	private Integer neigId;
	@SerializedName("neig_name")
	private String neigName;

	public Integer getStorId() {
		return storId;
	}

	public void setStorId(Integer storId) {
		this.storId = storId;
	}

	public Integer getStadId() {
		return stadId;
	}

	public void setStadId(Integer stadId) {
		this.stadId = stadId;
	}

	public String getStadNumber() {
		return stadNumber;
	}

	public void setStadNumber(String stadNumber) {
		this.stadNumber = stadNumber;
	}

	public String getStadPhone1() {
		return stadPhone1;
	}

	public void setStadPhone1(String stadPhone1) {
		this.stadPhone1 = stadPhone1;
	}

	public String getStadPhone2() {
		return stadPhone2;
	}

	public void setStadPhone2(String stadPhone2) {
		this.stadPhone2 = stadPhone2;
	}

	public String getStadAddress() {
		return stadAddress;
	}

	public void setStadAddress(String stadAddress) {
		this.stadAddress = stadAddress;
	}

	public String getStadComplement() {
		return stadComplement;
	}

	public void setStadComplement(String stadComplement) {
		this.stadComplement = stadComplement;
	}

	public String getStadZipcode() {
		return stadZipcode;
	}

	public void setStadZipcode(String stadZipcode) {
		this.stadZipcode = stadZipcode;
	}

	public Double getStadLat() {
		return stadLat;
	}

	public void setStadLat(Double stadLat) {
		this.stadLat = stadLat;
	}

	public Double getStadLon() {
		return stadLon;
	}

	public void setStadLon(Double stadLon) {
		this.stadLon = stadLon;
	}

	public Integer getStadOrder() {
		return stadOrder;
	}

	public void setStadOrder(Integer stadOrder) {
		this.stadOrder = stadOrder;
	}

	public Integer getCityId() {
		return cityId;
	}

	public void setCityId(Integer cityId) {
		this.cityId = cityId;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getCityUf() {
		return cityUf;
	}

	public void setCityUf(String cityUf) {
		this.cityUf = cityUf;
	}

	public Integer getNeigId() {
		return neigId;
	}

	public void setNeigId(Integer neigId) {
		this.neigId = neigId;
	}

	public String getNeigName() {
		return neigName;
	}

	public void setNeigName(String neigName) {
		this.neigName = neigName;
	}

	/**
	 * Joins the address parts with fixed separators and appends a new line plus "CEP: " and the
	 * zipcode only when StringUtil.isNull is false for it. For example, Rua A, 10, Sala 2, Centro,
	 * Cidade, SP and 80000-000 give "Rua A, 10 Sala 2 Centro - Cidade, SP" followed by a new line
	 * and "CEP: 80000-000". Any other null field is concatenated as the text null.
	 */
	public String getFullNameAddressWithCep() {
		return stadAddress + ", " + stadNumber + " " + stadComplement + " "
				+ neigName + " - " + cityName + ", " + cityUf
				+ (!StringUtil.isNull(stadZipcode) ? "\nCEP: " + stadZipcode : "");
	}

	/**
	 * Gives the same text as getFullNameAddressWithCep without the CEP part; AddressFragment shows
	 * the CEP in its own view instead.
	 */
	public String getFullNameAddress() {
		return stadAddress + ", " + stadNumber + " " + stadComplement + " "
				+ neigName + " - " + cityName + ", " + cityUf;
	}
}
