/*
 * Holds one coupon as mapped by Gson from the JSON keys in each SerializedName, bundling coupon
 * text, end date, pictures, store, category and location fields. It is Serializable with
 * serialVersionUID fixed at 1, so the stream id does not depend on the class's shape. Every
 * accessor is a plain get or set except getCoupPicture, which substitutes the store picture for
 * one specific coupon picture path, so setCoupPicture and getCoupPicture do not always round-trip.
 */
package br.com.raldeto.vivacupom.json.vo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class CouponVO implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * coupId, cotyId and cateId are primitive int, so absent keys leave them 0 rather than null.
	 */
	@SerializedName("coup_id")
	private int coupId;
	@SerializedName("coty_id")
	private int cotyId;
	@SerializedName("dity_id")
	private String dityId;
	@SerializedName("coup_name")
	private String coupName;
	@SerializedName("coup_short_name")
	private String coupShortName;
	@SerializedName("coup_info1")
	private String coupInfo1;
	@SerializedName("coup_info2")
	private String coupInfo2;
	@SerializedName("coup_description")
	private String coupDescription;
	@SerializedName("coup_rules")
	private String coupRules;
	/**
	 * Gson builds this Date from the JSON value, so the accepted text format depends on how the
	 * Gson instance doing the parsing is configured.
	 */
	@SerializedName("coup_end")
	private Date coupEnd;
	@SerializedName("coup_picture")
	private String coupPicture;
	@SerializedName("prci_priority")
	private String prciPriority;
	/**
	 * stor_id is a String here, whereas AddressVO maps the same key to Integer.
	 */
	@SerializedName("stor_id")
	private String storId;
	@SerializedName("stor_name")
	private String storName;
	@SerializedName("stor_picture")
	private String storPicture;
	@SerializedName("cate_id")
	private int cateId;
	@SerializedName("cate_name")
	private String cateName;
	@SerializedName("seed")
	private String seed;
	/**
	 * Coordinates are boxed Double and may be null; stad_distance is kept as a String, not a
	 * number.
	 */
	@SerializedName("stad_lat")
	private Double stadLat;
	@SerializedName("stad_lon")
	private Double stadLon;
	@SerializedName("stad_distance")
	private String stadDistance;
	@SerializedName("colo_code")
	private String coloCode;
	@SerializedName("coup_url_viva")
	private String coupUrlViva;
	@SerializedName("coup_code")
	private String coupCode;
	@SerializedName("coup_code_url")
	private String coupCodeUrl;

	public int getCoupId() {
		return coupId;
	}

	public void setCoupId(int coupId) {
		this.coupId = coupId;
	}

	public int getCotyId() {
		return cotyId;
	}

	public void setCotyId(int cotyId) {
		this.cotyId = cotyId;
	}

	public String getDityId() {
		return dityId;
	}

	public void setDityId(String dityId) {
		this.dityId = dityId;
	}

	public String getCoupName() {
		return coupName;
	}

	public void setCoupName(String coupName) {
		this.coupName = coupName;
	}

	public String getCoupShortName() {
		return coupShortName;
	}

	public void setCoupShortName(String coupShortName) {
		this.coupShortName = coupShortName;
	}

	public String getCoupInfo1() {
		return coupInfo1;
	}

	public void setCoupInfo1(String coupInfo1) {
		this.coupInfo1 = coupInfo1;
	}

	public String getCoupInfo2() {
		return coupInfo2;
	}

	public void setCoupInfo2(String coupInfo2) {
		this.coupInfo2 = coupInfo2;
	}

	public String getCoupDescription() {
		return coupDescription;
	}

	public void setCoupDescription(String coupDescription) {
		this.coupDescription = coupDescription;
	}

	public String getCoupRules() {
		return coupRules;
	}

	public void setCoupRules(String coupRules) {
		this.coupRules = coupRules;
	}

	public Date getCoupEnd() {
		return coupEnd;
	}

	public void setCoupEnd(Date coupEnd) {
		this.coupEnd = coupEnd;
	}

	/**
	 * Returns storPicture instead when coupPicture ends with "/198/0.png"; for example
	 * "img/55/198/0.png" yields the store picture, while "img/55/198/1.png" is returned unchanged.
	 * coupPicture must be non-null, since endsWith is called on it directly and would throw
	 * NullPointerException.
	 */
	public String getCoupPicture() {
		if (coupPicture.endsWith("/198/0.png")) {
			return this.storPicture;
		} else {
			return coupPicture;
		}
	}

	/**
	 * Stores the raw path; the substitution happens only on read, in getCoupPicture.
	 */
	public void setCoupPicture(String coupPicture) {
		this.coupPicture = coupPicture;
	}

	public String getPrciPriority() {
		return prciPriority;
	}

	public void setPrciPriority(String prciPriority) {
		this.prciPriority = prciPriority;
	}

	public String getStorId() {
		return storId;
	}

	public void setStorId(String storId) {
		this.storId = storId;
	}

	public String getStorName() {
		return storName;
	}

	public void setStorName(String storName) {
		this.storName = storName;
	}

	public String getStorPicture() {
		return storPicture;
	}

	public void setStorPicture(String storPicture) {
		this.storPicture = storPicture;
	}

	public int getCateId() {
		return cateId;
	}

	public void setCateId(int cateId) {
		this.cateId = cateId;
	}

	public String getCateName() {
		return cateName;
	}

	public void setCateName(String cateName) {
		this.cateName = cateName;
	}

	public String getSeed() {
		return seed;
	}

	public void setSeed(String seed) {
		this.seed = seed;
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

	public String getStadDistance() {
		return stadDistance;
	}

	public void setStadDistance(String stadDistance) {
		this.stadDistance = stadDistance;
	}

	public String getColoCode() {
		return coloCode;
	}

	public void setColoCode(String coloCode) {
		this.coloCode = coloCode;
	}

	public String getCoupUrlViva() {
		return coupUrlViva;
	}

	public void setCoupUrlViva(String coupUrlViva) {
		this.coupUrlViva = coupUrlViva;
	}

	public String getCoupCode() {
		return coupCode;
	}

	public void setCoupCode(String coupCode) {
		this.coupCode = coupCode;
	}

	public String getCoupCodeUrl() {
		return coupCodeUrl;
	}

	public void setCoupCodeUrl(String coupCodeUrl) {
		this.coupCodeUrl = coupCodeUrl;
	}
}
