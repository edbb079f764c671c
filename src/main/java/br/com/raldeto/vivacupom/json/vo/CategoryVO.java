/*
 * Gson model of a category: the id and name come from the JSON, and the checked flag is set by
 * NotifCategoriesAdapter's rows.
 */
package br.com.raldeto.vivacupom.json.vo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Category as parsed by Gson; Serializable so it can go in an Intent. The keys are those CouponVO
 * uses for its category.
 */
public class CategoryVO implements Serializable {

	/**
	 * A fixed version keeps serialized copies passed in Intents compatible with this class.
	 */
	private static final long serialVersionUID = 1L;

	@SerializedName("cate_id")
	private int cateId;
	@SerializedName("cate_name")
	private String cateName;
	/**
	 * Marked in the notification settings only; transient, so Gson neither reads nor sends it.
	 */
	private transient boolean checked;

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

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
