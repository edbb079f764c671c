/*
 * Keeps login data, the chosen city, notification flags and small string lists in one
 * SharedPreferences file. newInstance creates a single instance from the application context. The
 * preferences and their shared editor are static, so every caller reads and writes the same store.
 * Each setter commits right away. List values are stored as JSON array text, read by
 * getStringArrayPref and rewritten in full by setStringArrayPref.
 */
package br.com.raldeto.vivacupom.util;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.raldeto.vivacupom.json.vo.CityVO;
import br.com.raldeto.vivacupom.json.vo.UserVO;
import br.com.beldelix.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class SessionManager {

    private final static String PREF_NAME = "PrefVivaCupom";
    int PRIVATE_MODE = 0;
    static SharedPreferences pref;
    static SharedPreferences.Editor editor;
    Class<?> classeDefault;
    Context mContext;
    // Chaves KEY
    public static final String KEY_MYCITY_ID = "city_id";
    public static final String KEY_MYCITY_NAME = "city_name";
    public static final String KEY_MYCITY_UF = "city_uf";
    public static final String KEY_MYCITY_GROUP = "city_is_group";
    public static final String KEY_MYCITY_COUNT = "seci_count";
    public static final String KEY_MYCITY_COUNT_ALL = "seci_count_all";
    public static final String KEY_MYCITY_PRIORITY = "seci_priority";
    // Login e Cadastro
    public static final String KEY_USER_ID = "acco_id";
    public static final String KEY_USER_AUTH_ID = "acco_auth_id";
    public static final String KEY_USER_NAME = "acco_name";
    public static final String KEY_USER_EMAIL = "acco_email";
    public static final String KEY_USER_COUNT = "acco_count";
    public static final String KEY_USER_LAST_ACCESS = "acco_last_access";

    // NOTIFICACOES
    public static final String KEY_WANT_NOTIFICATION = "want_notification";
    public static final String KEY_FIRST_TIME_NOTIFICATION = "first_time_notification";
    public static final String KEY_FIRST_TIME_APPLICATION = "first_time_application";
    public static final String KEY_LAST_TIME_APPLICATION = "last_time_application";
    public static final String KEY_WANT_RATE = "want_rate_me";
    public static final String KEY_NEXT_NOTIFICATION = "time_next_notification";
    public static final String KEY_LIST_OPEN_NOTIFICATION = "list_open_notification";
    public static final String KEY_LIST_NOTIFICATION_CATEGS = "list_notification_categories";

    static SessionManager sessionManager;

    private SessionManager(Context context) {
	// The application context is kept so that the singleton does not hold on to whichever activity
	// first asked for it.
	mContext = context.getApplicationContext();
	pref = mContext.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
	editor = pref.edit();
    }

    /**
     * Only the first context passed is used; later calls return the existing instance whatever
     * context they give.
     */
    public static SessionManager newInstance(Context context) {
	if (sessionManager == null) {
	    sessionManager = new SessionManager(context);
	}
	return sessionManager;
    }

    /**
     * Cria uma sessao de login e salva os dados do usuario
     * 
     * @param user
     */
    public void createLoginSession(UserVO user) {
	editor.putBoolean(IS_LOGIN, true);

	editor.putInt(KEY_USER_ID, user.getAccoId());
	editor.putLong(KEY_USER_AUTH_ID, user.getAccoAuthId());
	editor.putString(KEY_USER_NAME, user.getAccoName());
	editor.putString(KEY_USER_EMAIL, user.getAccoEmail());
	editor.putInt(KEY_USER_COUNT, user.getAccoCount());
	// getAccoLastAccess must return a non-null date, because its getTime value is what gets
	// stored.
	editor.putLong(KEY_USER_LAST_ACCESS, user.getAccoLastAccess().getTime());

	editor.commit();
    }

    /**
     * Values missing from the store come back as 0 or null, so after clearSession, or before any
     * login, the returned user has id 0.
     */
    public UserVO getUser() {
	UserVO userVO = new UserVO();
	userVO.setAccoId(pref.getInt(KEY_USER_ID, 0));
	userVO.setAccoAuthId(pref.getLong(KEY_USER_AUTH_ID, 0));
	userVO.setAccoName(pref.getString(KEY_USER_NAME, null));
	userVO.setAccoEmail(pref.getString(KEY_USER_EMAIL, null));
	userVO.setAccoCount(pref.getInt(KEY_USER_COUNT, 0));
	userVO.setAccoLastAccess(Utils.getDateFromLong(pref.getLong(KEY_USER_LAST_ACCESS, 0l), null));

	return userVO;
    }

    public void setMyCity(CityVO cityVO) {
	// A null city is ignored and the stored one is kept.
	if (cityVO != null) {
	    editor.putInt(KEY_MYCITY_ID, cityVO.getId());
	    editor.putString(KEY_MYCITY_NAME, cityVO.getName());
	    editor.putString(KEY_MYCITY_UF, cityVO.getUf());
	    editor.putBoolean(KEY_MYCITY_GROUP, cityVO.getCityIsGroup());
	    editor.putInt(KEY_MYCITY_COUNT, cityVO.getSeciCount());
	    editor.putInt(KEY_MYCITY_COUNT_ALL, cityVO.getSeciCountAll());
	    editor.putInt(KEY_MYCITY_PRIORITY, cityVO.getSeciPriority());

	    editor.commit();
	}
    }

    /**
     * With nothing saved yet, the defaults describe São Paulo, SP, with id 1 and priority 100.
     */
    public CityVO getMyCity() {
	CityVO cityVO = new CityVO();

	cityVO.setId(pref.getInt(KEY_MYCITY_ID, 1));
	cityVO.setName(pref.getString(KEY_MYCITY_NAME, "São Paulo"));
	cityVO.setUf(pref.getString(KEY_MYCITY_UF, "SP"));
	cityVO.setCityIsGroup(pref.getBoolean(KEY_MYCITY_GROUP, false));
	cityVO.setSeciCount(pref.getInt(KEY_MYCITY_COUNT, 0));
	cityVO.setSeciCountAll(pref.getInt(KEY_MYCITY_COUNT_ALL, 0));
	cityVO.setSeciPriority(pref.getInt(KEY_MYCITY_PRIORITY, 100));

	return cityVO;
    }

    /**
     * Only the login flag and the user keys are reset, so the city, notification settings and
     * stored lists survive a logout. The name and email are written as null.
     */
    public void clearSession() {
	editor.putBoolean(IS_LOGIN, false);

	editor.putInt(KEY_USER_ID, 0);
	editor.putLong(KEY_USER_AUTH_ID, 0L);
	editor.putString(KEY_USER_NAME, null);
	editor.putString(KEY_USER_EMAIL, null);
	editor.putInt(KEY_USER_COUNT, 0);
	editor.putLong(KEY_USER_LAST_ACCESS, 0L);

	editor.commit();
    }

    // Verifica a session
    private static final String IS_LOGIN = "IsLoggedIn";
    public boolean isLoggedIn(){
        return pref.getBoolean(IS_LOGIN, false);
    }

    public void setWantNotification(boolean want) {
	editor.putBoolean(KEY_WANT_NOTIFICATION, want);
	editor.commit();
    }

    /**
     * Notifications count as wanted until turned off, because the flag defaults to true. The
     * first-time and rate-me flags also default to true.
     */
    public boolean wantNotification() {
	return pref.getBoolean(KEY_WANT_NOTIFICATION, true);
    }

    public boolean isFirstTimeOnNotification() {
	return pref.getBoolean(KEY_FIRST_TIME_NOTIFICATION, true);
    }

    public void setFirstTimeOnNotification(boolean want) {
	editor.putBoolean(KEY_FIRST_TIME_NOTIFICATION, want);
	editor.commit();
    }

    public boolean isFirstTimeOnApplication() {
	return pref.getBoolean(KEY_FIRST_TIME_APPLICATION, true);
    }

    public void setFirstTimeOnApplication(boolean want) {
	editor.putBoolean(KEY_FIRST_TIME_APPLICATION, want);
	editor.commit();
    }

    public boolean getWantRateMe() {
	return pref.getBoolean(KEY_WANT_RATE, true);
    }

    public void setWantRateMe(boolean wantRate) {
	editor.putBoolean(KEY_WANT_RATE, wantRate);
	editor.commit();
    }

    /**
     * A result of 0 means no time has been stored yet.
     */
    public long getLastTimeOnApplication() {
	return pref.getLong(KEY_LAST_TIME_APPLICATION, 0L);
    }

    public void setLastTimeOnApplication(long time) {
	editor.putLong(KEY_LAST_TIME_APPLICATION, time);
	editor.commit();
    }

    public void setNextNotification(long time) {
	editor.putLong(KEY_NEXT_NOTIFICATION, time);
	editor.commit();
    }

    public long getNextNotification() {
	return pref.getLong(KEY_NEXT_NOTIFICATION, 0L);
    }

    /**
     * Counts how many times coupId is already in the list and, while the count is below three,
     * appends it once more. For one id, calls one to three return false and save an entry each;
     * the fourth returns true without adding. coupId must not be null, because equals is called on
     * it.
     */
    public boolean isNotificationOpened3Times(String coupId) {
	int count = 0;
	ArrayList<String> lista = getStringArrayPref(KEY_LIST_OPEN_NOTIFICATION);
	for (String coupIdValues : lista) {
	    if (coupId.equals(coupIdValues)) {
		count++;
	    }
	}
	if (count >= 3) {
	    return true;
	} else {
	    lista.add(coupId);
	    setStringArrayPref(KEY_LIST_OPEN_NOTIFICATION, lista);
	    return false;
	}
    }

    public void setStringArrayPref(String key, ArrayList<String> values) {
	JSONArray a = new JSONArray();
	for (int i = 0; i < values.size(); i++) {
	    a.put(values.get(i));
	}
	// An empty list is saved as null, which getStringArrayPref reads back as an empty list.
	if (!values.isEmpty()) {
	    editor.putString(key, a.toString());
	} else {
	    editor.putString(key, null);
	}
	editor.commit();
    }

    /**
     * Always returns a list. It is empty when the key is absent or when its text is not a valid
     * JSON array; in that case the exception is logged.
     */
    public ArrayList<String> getStringArrayPref(String key) {
	String json = pref.getString(key, null);
	ArrayList<String> values = new ArrayList<String>();
	try {
	    if (json != null) {
		JSONArray a = new JSONArray(json);
		for (int i = 0; i < a.length(); i++) {
		    values.add(a.optString(i));
		}
	    }

	} catch (JSONException e) {
	    e.printStackTrace();
	}
	return values;
    }

    /**
     * Duplicates are allowed, so the same value can be added many times.
     */
    public void addStringToArrayPref(String key, String value) {
	ArrayList<String> list = getStringArrayPref(key);
	list.add(value);
	setStringArrayPref(key, list);
    }

    public void removeStringFromArrayPref(String key, String value) {
	ArrayList<String> list = getStringArrayPref(key);
	// ArrayList.remove(Object) drops only the first matching entry, so one call removes one of
	// several duplicates.
	list.remove(value);
	setStringArrayPref(key, list);
    }
}
