/*
 * Holds one city as mapped by Gson from the JSON keys in each SerializedName, is Serializable so
 * it can be stored or passed in serialized form, and has toString return just the name.
 */
package br.com.raldeto.vivacupom.json.vo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CityVO implements Serializable {

	@SerializedName("city_id")
	private Integer id;
	@SerializedName("city_name")
	private String name;
	@SerializedName("city_uf")
	private String uf;
	@SerializedName("city_nice_url")
	private String niceUrl;
	@SerializedName("seci_count")
	private Integer seciCount;
	@SerializedName("seci_count_all")
	private Integer seciCountAll;
	@SerializedName("seci_priority")
	private Integer seciPriority;
	/**
	 * Primitive boolean, so it stays false when the key is absent, while the boxed Integer fields
	 * stay null.
	 */
	@SerializedName("city_is_group")
	private boolean cityIsGroup;
	
	/**
	 * Returns the name alone, so any code that turns the object into text shows only the city
	 * name; a null name returns null.
	 */
	@Override
	public String toString(){
		return this.name;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUf() {
		return uf;
	}

	public void setUf(String uf) {
		this.uf = uf;
	}

	public String getNiceUrl() {
		return niceUrl;
	}

	public void setNiceUrl(String niceUrl) {
		this.niceUrl = niceUrl;
	}

	public Integer getSeciCount() {
		return seciCount;
	}

	public void setSeciCount(Integer seciCount) {
		this.seciCount = seciCount;
	}

	public Integer getSeciCountAll() {
		return seciCountAll;
	}

	public void setSeciCountAll(Integer seciCountAll) {
		this.seciCountAll = seciCountAll;
	}

	public Integer getSeciPriority() {
		return seciPriority;
	}

	public void setSeciPriority(Integer seciPriority) {
		this.seciPriority = seciPriority;
	}

	public boolean getCityIsGroup() {
		return cityIsGroup;
	}

	public void setCityIsGroup(boolean cityIsGroup) {
		this.cityIsGroup = cityIsGroup;
	}
}
