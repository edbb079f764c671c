/*
 * Gson model of one entry in the per-type coupon counts.
 */
package br.com.raldeto.vivacupom.json.vo;

import com.google.gson.annotations.SerializedName;

/**
 * How many of the account's coupons have one type: 1 available, 2 used, 3 expired.
 */
public class TypeCouponVO {

	@SerializedName("type_id")
	private int typeId;
	@SerializedName("type_count")
	private Integer typeCount;

	public int getTypeId() {
		return typeId;
	}

	public Integer getTypeCount() {
		return typeCount;
	}
}
