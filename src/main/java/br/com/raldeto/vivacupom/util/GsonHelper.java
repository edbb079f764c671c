/*
 * Builds a Gson that writes Date fields as epoch-millisecond numbers and reads them back from
 * either such numbers or year-first text. getGson wires the two inner adapters into one instance.
 */
package br.com.raldeto.vivacupom.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;

public class GsonHelper {

    public Gson getGson() {
	// Dates are written as epoch milliseconds and read from those or from text in
	// yyyy-MM-dd HH:mm:ss form.
	return new GsonBuilder()
		.registerTypeAdapter(Date.class, new DateSerializer())
		.registerTypeAdapter(Date.class, new DateDeserializer())
		.create();
    }

    public class DateDeserializer implements JsonDeserializer<Date> {

	/**
	 * A numeric primitive is taken as epoch milliseconds, so 1000 gives one second after the
	 * epoch. Text is parsed with the year-first pattern, rewritten day-first and parsed again,
	 * which yields the same instant to the second. Non-primitive input or unparseable text ends in
	 * the catch, and the method returns null.
	 */
	public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
	    Date date;
	    try {
		if (json.getAsJsonPrimitive().isNumber()) {
		    return new Date(json.getAsLong());
		}
		SimpleDateFormat sdfOldFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat sdfNewFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

		String dayFirst = sdfNewFormat.format(sdfOldFormat.parse(json.getAsString()));
		date = sdfNewFormat.parse(dayFirst);
	    } catch (Exception e) {
		e.printStackTrace();
		date = null;
	    }
	    return date;
	}
    }

    public class DateSerializer implements JsonSerializer<Date> {
	public JsonElement serialize(Date date, Type typeOfT, JsonSerializationContext context) {
	    return date == null ? null : new JsonPrimitive(date.getTime());
	}
    }

}
