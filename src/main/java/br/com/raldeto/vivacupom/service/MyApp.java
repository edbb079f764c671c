/*
 * An Application subclass that holds the last device Location and the chosen CityVO as
 * process-wide state, reached through the application context. Both values start null until set.
 */
package br.com.raldeto.vivacupom.service;

import android.app.Application;
import android.location.Location;

import br.com.raldeto.vivacupom.json.vo.CityVO;

public class MyApp extends Application {
	
	
	/**
	 * Package-private, so classes in this package can also read these fields directly.
	 */
	Location myLocation;
	CityVO myCity;
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	public void setMyLocation(Location location) {
		this.myLocation = location;
	}
	
	public Location getMyLocation() {
		return this.myLocation;
	}

	public CityVO getMyCity() {
		return myCity;
	}

	public void setMyCity(CityVO myCity) {
		this.myCity = myCity;
	}
}
