/*
 * Wraps the coupon web service's HTTP endpoints as blocking static calls that build a request
 * under Constants.URL_SERVICE, fetch the response body and decode it. Every public call starts its
 * query with client=android, then appends either one encoded id or every entry of a
 * caller-supplied map, logs the URL and hands it to getStringFromWebService. That helper runs the
 * request, turns an HTTP status of 400 or above into an Exception, removes tabs and a stray
 * leading character, and returns the text. Most callers decode that text into a typed list with
 * Gson, while getDiscount, sendEmail and countDetailCoupon handle the reply differently. All
 * public methods except countDetailCoupon are static synchronized and share the class lock, so at
 * most one of them runs at a time; failures are logged under TAG and rethrown unchanged.
 */
package br.com.raldeto.vivacupom.service;

import android.util.Log;

import br.com.raldeto.vivacupom.json.vo.AddressVO;
import br.com.raldeto.vivacupom.json.vo.CategoryVO;
import br.com.raldeto.vivacupom.json.vo.CityVO;
import br.com.raldeto.vivacupom.json.vo.CouponVO;
import br.com.raldeto.vivacupom.json.vo.StoreVO;
import br.com.raldeto.vivacupom.json.vo.TypeCouponVO;
import br.com.raldeto.vivacupom.json.vo.UserVO;
import br.com.raldeto.vivacupom.util.GsonHelper;
import br.com.raldeto.vivacupom.util.constants.Constants;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serviço para integração com os webservices do viva cupom.
 */
public class ServicesViva {

    /**
     * Log tag for the error entries each catch block writes before rethrowing; the verbose URL
     * lines use their own "URL service" tag instead.
     */
    private static final String TAG = "ServicesViva";

    /**
     * Buscar a cidade pelo id
     * 
     * @return a lista com a cidade
     */
    public static synchronized List<CityVO> getCity(String id) throws Exception {
        // Any failure is logged under TAG and rethrown unchanged, including the
        // NullPointerException URLEncoder.encode throws for a null id. The caller therefore
        // receives the original exception type.
        try {
            // Only the value is percent-encoded. For example, id "12" yields URL_SERVICE +
            // "city/get?client=android&city_id=12".
            StringBuilder sbUrl = new StringBuilder(Constants.URL_SERVICE).append("city/get?")
                    .append("client=android").append("&city_id=").append(URLEncoder.encode(id, "UTF-8"));

            // The full URL is logged at verbose level before the request is made, so it shows in
            // logcat even when the call then fails.
            Log.v("URL service", sbUrl.toString());

            // Blocks until the whole body is read; a status of 400 or more arrives here as an
            // Exception and skips the decoding below.
            String jString = getStringFromWebService(sbUrl.toString());
            // A plain Gson is used here, while the map-based methods use GsonHelper().getGson(),
            // so any configuration that helper applies does not reach CityVO decoding.
            Gson gson = new Gson();
            Type listType = new TypeToken<List<CityVO>>() {
            }.getType();

            // The reply is expected to be a JSON array even for a single city, so callers read the
            // match from the list. Gson returns null rather than an empty list when the body is
            // null or empty.
            List<CityVO> list = gson.fromJson(jString, listType);

            return list;

        } catch (Exception e) {
            Log.e(TAG, "getCity()", e);
            throw e;
        }
    }

    /**
     * Buscar a cidade pelo nome
     * 
     * @return a lista de cidades
     */
    public static synchronized List<CityVO> getCityFromName(String cidade) throws Exception {
        try {
            // Same flow as getCity, but the city name is sent as city_name. Spaces and accented
            // letters are UTF-8 percent-encoded, for example "São Paulo" becomes "S%C3%A3o+Paulo".
            StringBuilder sbUrl = new StringBuilder(Constants.URL_SERVICE).append("city/get?")
                    .append("client=android").append("&city_name=").append(URLEncoder.encode(cidade, "UTF-8"));

            Log.v("URL service", sbUrl.toString());

            String jString = getStringFromWebService(sbUrl.toString());
            Gson gson = new Gson();
            Type listType = new TypeToken<List<CityVO>>() {
            }.getType();

            List<CityVO> list = gson.fromJson(jString, listType);

            return list;

        } catch (Exception e) {
            Log.e(TAG, "getCityFromName()", e);
            throw e;
        }
    }

    /**
     * Listar as cidades
     * 
     * @return a lista de cidades
     */
    public static synchronized List<CityVO> getCities() throws Exception {
        try {
            // Takes no filter parameters, so the URL is fixed and every call requests the same
            // complete list.
            StringBuilder sbUrl = new StringBuilder(Constants.URL_SERVICE).append("city/get-list.php?")
                    .append("client=android");

            Log.v("URL service", sbUrl.toString());

            String jString = getStringFromWebService(sbUrl.toString());
            Gson gson = new Gson();
            Type listType = new TypeToken<List<CityVO>>() {
            }.getType();

            // As with the other list calls, a null result is possible when the body is empty, so
            // callers should not assume a non-null list.
            List<CityVO> list = gson.fromJson(jString, listType);

            return list;

        } catch (Exception e) {
            Log.e(TAG, "getCities()", e);
            throw e;
        }
    }

    /**
     * 
     * @param _mapParameters map com todos os parâmetros da pesquisa
     * @return a lista de cupons
     * @throws Exception
     */
    public static synchronized List<CouponVO> getCoupons(HashMap<String, String> _mapParameters) throws Exception {
        try {
            // The query string always begins with client=android, so each map entry below can be
            // prefixed with "&" without checking whether it is the first.
            StringBuilder sbUrl = new StringBuilder(Constants.URL_SERVICE).append("coupon/get-list.php?")
                    .append("client=android");

            // Each iteration concatenates onto a String. The map's entries are all sent, and none
            // are checked against what the endpoint expects.
            String parameters = "";

            Collection<String> keys = _mapParameters.keySet();

            // HashMap iteration order is unspecified, so parameter order in the URL can vary
            // between calls. Keys are appended raw; only values are encoded. For example,
            // {"cate_id":"3","q":"a b"} adds "&cate_id=3&q=a+b" in either order, and a null value
            // makes URLEncoder throw, which the catch logs and rethrows.
            for (String key : keys) {
                parameters += new StringBuilder().append("&").append(key).append("=")
                        .append(URLEncoder.encode(_mapParameters.get(key), "UTF-8")).toString();
            }

            // Appended only after the loop finishes, so a failure while encoding any value leaves
            // no request sent.
            sbUrl.append(parameters);

            Log.v("URL service", sbUrl.toString());

            String jString = getStringFromWebService(sbUrl.toString());
            // A new GsonHelper is created on each call to obtain the Gson used for decoding
            // coupons.
            Gson gson = new GsonHelper().getGson();
            Type listType = new TypeToken<List<CouponVO>>() {
            }.getType();

            // The body must be a JSON array of coupon objects. A single object or malformed text
            // makes Gson throw, and that exception goes through the catch below.
            List<CouponVO> list = gson.fromJson(jString, listType);

            return list;

        } catch (Exception e) {
            Log.e(TAG, "getCoupons()", e);
            throw e;
        }
    }

    /**
     * 
     * @param _mapParameters map com todos os parâmetros da pesquisa
     * @return a lista de cupons
     * @throws Exception
     */
    public static synchronized List<CouponVO> searchCoupons(HashMap<String, String> _mapParameters) throws Exception {
        try {
            // Same query building and decoding as getCoupons; only the endpoint differs, and the
            // map supplies the search terms.
            StringBuilder sbUrl = new StringBuilder(Constants.URL_SERVICE).append("coupon/search-list.php?")
                    .append("client=android");

            String parameters = "";

            Collection<String> keys = _mapParameters.keySet();

            for (String key : keys) {
                parameters += new StringBuilder().append("&").append(key).append("=")
                        .append(URLEncoder.encode(_mapParameters.get(key), "UTF-8")).toString();
            }

            sbUrl.append(parameters);

            Log.v("URL service", sbUrl.toString());

            String jString = getStringFromWebService(sbUrl.toString());
            Gson gson = new GsonHelper().getGson();
            Type listType = new TypeToken<List<CouponVO>>() {
            }.getType();

            List<CouponVO> list = gson.fromJson(jString, listType);

            return list;

        } catch (Exception e) {
            Log.e(TAG, "searchCoupons()", e);
            throw e;
        }
    }

    /**
     * 
     * @param _mapParameters map com todos os parâmetros da pesquisa
     * @return a lista de lojas
     * @throws Exception
     */
    public static synchronized List<StoreVO> searchStores(HashMap<String, String> _mapParameters) throws Exception {
        try {
            // Builds the store search query from the map the same way as the coupon calls and
            // decodes a list of StoreVO.
            StringBuilder sbUrl = new StringBuilder(Constants.URL_SERVICE).append("store/search-list.php?")
                    .append("client=android");

            String parameters = "";

            Collection<String> keys = _mapParameters.keySet();

            for (String key : keys) {
                parameters += new StringBuilder().append("&").append(key).append("=")
                        .append(URLEncoder.encode(_mapParameters.get(key), "UTF-8")).toString();
            }

            sbUrl.append(parameters);

            Log.v("URL service", sbUrl.toString());

            String jString = getStringFromWebService(sbUrl.toString());
            Gson gson = new GsonHelper().getGson();
            Type listType = new TypeToken<List<StoreVO>>() {
            }.getType();

            List<StoreVO> list = gson.fromJson(jString, listType);

            return list;

        } catch (Exception e) {
            Log.e(TAG, "searchStores()", e);
            throw e;
        }
    }

    /**
     * 
     * @param _mapParameters map com todos os parâmetros da pesquisa
     * @return a lista de endereços
     * @throws Exception
     */
    public static synchronized List<AddressVO> getAddresses(HashMap<String, String> _mapParameters) throws Exception {
        try {
            // Decodes the reply as AddressVO entries, again using whatever filters the map holds,
            // appended in hash order.
            StringBuilder sbUrl = new StringBuilder(Constants.URL_SERVICE).append("store/get-address-list.php?")
                    .append("client=android");

            String parameters = "";

            Collection<String> keys = _mapParameters.keySet();

            for (String key : keys) {
                parameters += new StringBuilder().append("&").append(key).append("=")
                        .append(URLEncoder.encode(_mapParameters.get(key), "UTF-8")).toString();
            }

            sbUrl.append(parameters);

            Log.v("URL service", sbUrl.toString());

            String jString = getStringFromWebService(sbUrl.toString());
            Gson gson = new GsonHelper().getGson();
            Type listType = new TypeToken<List<AddressVO>>() {
            }.getType();

            List<AddressVO> list = gson.fromJson(jString, listType);

            return list;

        } catch (Exception e) {
            Log.e(TAG, "getAddresses()", e);
            throw e;
        }
    }

    /**
     * Buscar a categoria pelo id
     * 
     * @return a lista com a categoria
     */
    public static synchronized List<CategoryVO> getCategory(String id) throws Exception {
        try {
            // The id is sent as cate_id. As in getCity, one lookup still returns a list, and a
            // plain Gson decodes it.
            StringBuilder sbUrl = new StringBuilder(Constants.URL_SERVICE).append("category/get?")
                    .append("client=android").append("&cate_id=").append(URLEncoder.encode(id, "UTF-8"));

            Log.v("URL service", sbUrl.toString());

            String jString = getStringFromWebService(sbUrl.toString());
            // The same plain Gson is used as in the city lookups, unlike getCategories, which uses
            // GsonHelper for the same CategoryVO type.
            Gson gson = new Gson();
            Type listType = new TypeToken<List<CategoryVO>>() {
            }.getType();

            List<CategoryVO> list = gson.fromJson(jString, listType);

            return list;

        } catch (Exception e) {
            Log.e(TAG, "getCategory()", e);
            throw e;
        }
    }

    /**
     * 
     * @param _mapParameters map com todos os parâmetros da pesquisa
     * @return a lista de categorias
     * @throws Exception
     */
    public static synchronized List<CategoryVO> getCategories(HashMap<String, String> _mapParameters) throws Exception {
        try {
            // Map-based variant of the category lookup; an empty map sends only client=android.
            StringBuilder sbUrl = new StringBuilder(Constants.URL_SERVICE).append("category/get-list.php?")
                    .append("client=android");

            String parameters = "";

            Collection<String> keys = _mapParameters.keySet();

            for (String key : keys) {
                parameters += new StringBuilder().append("&").append(key).append("=")
                        .append(URLEncoder.encode(_mapParameters.get(key), "UTF-8")).toString();
            }

            sbUrl.append(parameters);

            Log.v("URL service", sbUrl.toString());

            String jString = getStringFromWebService(sbUrl.toString());
            Gson gson = new GsonHelper().getGson();
            Type listType = new TypeToken<List<CategoryVO>>() {
            }.getType();

            List<CategoryVO> list = gson.fromJson(jString, listType);

            return list;

        } catch (Exception e) {
            Log.e(TAG, "getCategories()", e);
            throw e;
        }
    }

    /**
    * 
    * @param _mapParameters map com todos os parâmetros da pesquisa
    * @return o código de desconto do cupom
    * @throws Exception
    */
    public static synchronized String getDiscount(HashMap<String, String> _mapParameters) throws Exception {
        try {
            // Built exactly like the other GET calls, but the reply is read with org.json instead
            // of Gson because only one field is needed.
            StringBuilder sbUrl = new StringBuilder(Constants.URL_SERVICE).append("coupon/reedem.php?")
                    .append("client=android");

            String parameters = "";

            Collection<String> keys = _mapParameters.keySet();

            for (String key : keys) {
                parameters += new StringBuilder().append("&").append(key).append("=")
                        .append(URLEncoder.encode(_mapParameters.get(key), "UTF-8")).toString();
            }

            sbUrl.append(parameters);

            Log.v("URL service", sbUrl.toString());

            String jString = getStringFromWebService(sbUrl.toString());

            // The body must be a JSON array; a leading object or plain text makes the JSONArray
            // constructor throw.
            JSONArray jsonArray = new JSONArray(jString);//passando a String para Json
            // Only the first element is read and any further entries are ignored. An empty array
            // makes getJSONObject throw, and that exception reaches the catch below.
            JSONObject jsonObject = jsonArray.getJSONObject(0);

            // Returns the string stored under "colo_code"; if that key is missing, getString
            // throws instead of returning null.
            return jsonObject.getString("colo_code");

        } catch (Exception e) {
            Log.e(TAG, "getDiscount()", e);
            throw e;
        }
    }

    /**
     * 
     * @param _mapParameters map com todos os parâmetros da pesquisa
     * @return o usuário com os seus dados
     * @throws Exception
     */
    public static synchronized List<UserVO> login(HashMap<String, String> _mapParameters) throws Exception {
        try {
            // The base URL still carries client=android in its query string even though the other
            // parameters go in the POST body.
            StringBuilder sbUrl = new StringBuilder(Constants.URL_SERVICE).append("account/login.php?")
                    .append("client=android");

            // As credenciais vão no corpo do POST, fora da URL e do log
            List<NameValuePair> parameters = new ArrayList<NameValuePair>();

            Collection<String> keys = _mapParameters.keySet();

            for (String key : keys) {
                // Values are added unencoded here because UrlEncodedFormEntity encodes the whole
                // list when it builds the body.
                parameters.add(new BasicNameValuePair(key, _mapParameters.get(key)));
            }

            // This is the only call that uses POST; it passes the request object to the
            // HttpUriRequest overload of the helper directly instead of a URL string.
            HttpPost httpPost = new HttpPost(sbUrl.toString());
            // The form body is encoded as UTF-8, so non-ASCII characters in the values are sent
            // the same way as in the GET calls.
            httpPost.setEntity(new UrlEncodedFormEntity(parameters, "UTF-8"));

            Log.v("URL service", sbUrl.toString());

            // Status handling and text cleanup are shared with the GET calls, so a rejected login
            // with status 400 or above surfaces as an Exception rather than an empty list.
            String jString = getStringFromWebService(httpPost);
            Gson gson = new GsonHelper().getGson();
            Type listType = new TypeToken<List<UserVO>>() {
            }.getType();

            // The reply is decoded as a list of UserVO, so callers take the logged-in user from
            // the list instead of getting a single object.
            List<UserVO> list = gson.fromJson(jString, listType);

            return list;

        } catch (Exception e) {
            Log.e(TAG, "login()", e);
            throw e;
        }
    }

    /**
    * 
    * @param _mapParameters map com todos os parâmetros da pesquisa
    * @return a lista de tipos de cupom
    * @throws Exception
    */
    public static synchronized List<TypeCouponVO> getCouponType(HashMap<String, String> _mapParameters) throws Exception {
        try {
            // Decodes a list of TypeCouponVO from the query built out of the map in the usual way.
            StringBuilder sbUrl = new StringBuilder(Constants.URL_SERVICE).append("account/get-coupon-type.php?")
                    .append("client=android");

            String parameters = "";

            Collection<String> keys = _mapParameters.keySet();

            for (String key : keys) {
                parameters += new StringBuilder().append("&").append(key).append("=")
                        .append(URLEncoder.encode(_mapParameters.get(key), "UTF-8")).toString();
            }

            sbUrl.append(parameters);

            Log.v("URL service", sbUrl.toString());

            String jString = getStringFromWebService(sbUrl.toString());
            Gson gson = new GsonHelper().getGson();
            Type listType = new TypeToken<List<TypeCouponVO>>() {
            }.getType();

            List<TypeCouponVO> list = gson.fromJson(jString, listType);

            return list;

        } catch (Exception e) {
            Log.e(TAG, "getCouponType()", e);
            throw e;
        }
    }

    /**
    * 
    * @param _mapParameters map com todos os parâmetros da pesquisa
    * @return Cupons do usuário
    * @throws Exception
    */
    public static synchronized List<CouponVO> getMyCoupons(HashMap<String, String> _mapParameters) throws Exception {
        try {
            // Returns the coupons the server associates with whatever identifying parameters the
            // map carries.
            StringBuilder sbUrl = new StringBuilder(Constants.URL_SERVICE).append("account/get-coupon-list.php?")
                    .append("client=android");

            String parameters = "";

            Collection<String> keys = _mapParameters.keySet();

            for (String key : keys) {
                parameters += new StringBuilder().append("&").append(key).append("=")
                        .append(URLEncoder.encode(_mapParameters.get(key), "UTF-8")).toString();
            }

            sbUrl.append(parameters);

            Log.v("URL service", sbUrl.toString());

            String jString = getStringFromWebService(sbUrl.toString());
            Gson gson = new GsonHelper().getGson();
            Type listType = new TypeToken<List<CouponVO>>() {
            }.getType();

            List<CouponVO> list = gson.fromJson(jString, listType);

            return list;

        } catch (Exception e) {
            Log.e(TAG, "getMyCoupons()", e);
            throw e;
        }
    }

    /**
    * 
    * @param _mapParameters map com todos os parâmetros da pesquisa
    * @return Cupons do usuário
    * @throws Exception
    */
    public static synchronized List<CouponVO> delCoupon(HashMap<String, String> _mapParameters) throws Exception {
        try {
            // Although this call goes to the del-coupon endpoint, it decodes the reply as a coupon
            // list, so callers receive whatever list the server sends back.
            StringBuilder sbUrl = new StringBuilder(Constants.URL_SERVICE).append("account/del-coupon.php?")
                    .append("client=android");

            String parameters = "";

            Collection<String> keys = _mapParameters.keySet();

            for (String key : keys) {
                parameters += new StringBuilder().append("&").append(key).append("=")
                        .append(URLEncoder.encode(_mapParameters.get(key), "UTF-8")).toString();
            }

            sbUrl.append(parameters);

            Log.v("URL service", sbUrl.toString());

            String jString = getStringFromWebService(sbUrl.toString());
            Gson gson = new GsonHelper().getGson();
            Type listType = new TypeToken<List<CouponVO>>() {
            }.getType();

            List<CouponVO> list = gson.fromJson(jString, listType);

            return list;

        } catch (Exception e) {
            Log.e(TAG, "delCoupon()", e);
            throw e;
        }
    }

    /**
    * 
    * @param _mapParameters map com todos os parâmetros da pesquisa
    * @return Loja
    * @throws Exception
    */
    public static synchronized List<StoreVO> getStore(HashMap<String, String> _mapParameters) throws Exception {
        try {
            // One store is requested, but the result is still a list, and the caller must pick the
            // element it needs.
            StringBuilder sbUrl = new StringBuilder(Constants.URL_SERVICE).append("store/get?")
                    .append("client=android");

            String parameters = "";

            Collection<String> keys = _mapParameters.keySet();

            for (String key : keys) {
                parameters += new StringBuilder().append("&").append(key).append("=")
                        .append(URLEncoder.encode(_mapParameters.get(key), "UTF-8")).toString();
            }

            sbUrl.append(parameters);

            Log.v("URL service", sbUrl.toString());

            String jString = getStringFromWebService(sbUrl.toString());
            Gson gson = new GsonHelper().getGson();
            Type listType = new TypeToken<List<StoreVO>>() {
            }.getType();

            List<StoreVO> list = gson.fromJson(jString, listType);

            return list;

        } catch (Exception e) {
            Log.e(TAG, "getStore()", e);
            throw e;
        }
    }

    /**
    * 
    * @param _mapParameters map com todos os parâmetros da pesquisa
    * @return Cupons da loja
    * @throws Exception
    */
    public static synchronized List<CouponVO> getCouponsStore(HashMap<String, String> _mapParameters) throws Exception {
        try {
            // Lists the coupons for the store identified by the map's parameters, decoded with the
            // GsonHelper instance.
            StringBuilder sbUrl = new StringBuilder(Constants.URL_SERVICE).append("store/get-coupon-list?")
                    .append("client=android");

            String parameters = "";

            Collection<String> keys = _mapParameters.keySet();

            for (String key : keys) {
                parameters += new StringBuilder().append("&").append(key).append("=")
                        .append(URLEncoder.encode(_mapParameters.get(key), "UTF-8")).toString();
            }

            sbUrl.append(parameters);

            Log.v("URL service", sbUrl.toString());

            String jString = getStringFromWebService(sbUrl.toString());
            Gson gson = new GsonHelper().getGson();
            Type listType = new TypeToken<List<CouponVO>>() {
            }.getType();

            List<CouponVO> list = gson.fromJson(jString, listType);

            return list;

        } catch (Exception e) {
            Log.e(TAG, "getCouponsStore()", e);
            throw e;
        }
    }

    /**
    * 
    * @param _mapParameters map com todos os parâmetros da pesquisa
    * @return Cupons próximos
    * @throws Exception
    */
    public static synchronized List<CouponVO> getNearbyCoupons(HashMap<String, String> _mapParameters) throws Exception {
        try {
            // Whatever the map carries, for example location values, is passed through unchanged
            // apart from value encoding.
            StringBuilder sbUrl = new StringBuilder(Constants.URL_SERVICE).append("notification/get-nearby-coupon.php?")
                    .append("client=android");

            String parameters = "";

            Collection<String> keys = _mapParameters.keySet();

            for (String key : keys) {
                parameters += new StringBuilder().append("&").append(key).append("=")
                        .append(URLEncoder.encode(_mapParameters.get(key), "UTF-8")).toString();
            }

            sbUrl.append(parameters);

            Log.v("URL service", sbUrl.toString());

            String jString = getStringFromWebService(sbUrl.toString());
            Gson gson = new GsonHelper().getGson();
            Type listType = new TypeToken<List<CouponVO>>() {
            }.getType();

            List<CouponVO> list = gson.fromJson(jString, listType);

            return list;

        } catch (Exception e) {
            Log.e(TAG, "getNearbyCoupons()", e);
            throw e;
        }
    }

    /**
     * Envia o e-mail com o PDF do cupom
     * 
     * @param _mapParameters map com todos os parâmetros do envio
     * @return "OK" se o serviço aceitou o envio, senão uma mensagem de erro
     * @throws Exception se o serviço responder com um status de erro
     */
    public static synchronized String sendEmail(HashMap<String, String> _mapParameters) throws Exception {
        try {
            // The body is not decoded here; success depends only on the status check and on
            // whether the response had an entity.
            StringBuilder sbUrl = new StringBuilder(Constants.URL_SERVICE).append("coupon/send-pdf.php?")
                    .append("client=android");

            String parameters = "";

            Collection<String> keys = _mapParameters.keySet();

            for (String key : keys) {
                parameters += new StringBuilder().append("&").append(key).append("=")
                        .append(URLEncoder.encode(_mapParameters.get(key), "UTF-8")).toString();
            }

            sbUrl.append(parameters);

            Log.v("URL service", sbUrl.toString());

            // A status of 400 or above throws before this line returns, so the error string below
            // is reached only when the response carried no entity at all.
            String jString = getStringFromWebService(sbUrl.toString());
            // Any non-null body counts as success, even an empty one; for example, "" gives "OK"
            // and a missing entity gives "Ocorreu um erro".
            return jString != null ? "OK" : "Ocorreu um erro";

        } catch (Exception e) {
            Log.e(TAG, "sendEmail()", e);
            throw e;
        }
    }

    /**
     * Fetches one coupon from coupon/get.php, the same endpoint countDetailCoupon calls, and
     * reduces the list reply to its first element.
     */
    public static synchronized CouponVO getDetailCoupon(HashMap<String, String> _mapParameters) throws Exception {
        try {
            StringBuilder sbUrl = new StringBuilder(Constants.URL_SERVICE).append("coupon/get.php?")
                    .append("client=android");

            String parameters = "";

            Collection<String> keys = _mapParameters.keySet();

            for (String key : keys) {
                parameters += new StringBuilder().append("&").append(key).append("=")
                        .append(URLEncoder.encode(_mapParameters.get(key), "UTF-8")).toString();
            }

            sbUrl.append(parameters);

            Log.v("URL service", sbUrl.toString());

            String jString = getStringFromWebService(sbUrl.toString());
            Gson gson = new GsonHelper().getGson();
            Type listType = new TypeToken<List<CouponVO>>() {
            }.getType();

            // Gson yields null for an empty body, and the check below turns that case into a null
            // return as well.
            List<CouponVO> list = gson.fromJson(jString, listType);

            // Returns null for a null or empty list instead of throwing, so callers must test for
            // null; any extra elements are dropped.
            if (list != null && list.size() > 0) {
                return list.get(0);
            } else {
                return null;
            }
        } catch (Exception e) {
            Log.e(TAG, "getDetailCoupon()", e);
            throw e;
        }
    }

    /**
     * Sends the same request getDetailCoupon makes, but reads nothing. It is not synchronized, so
     * it can run while another call holds the class lock, and it does not use the shared helper.
     */
    public static void countDetailCoupon(int coupId) throws Exception {
        HttpClient httpclient = new DefaultHttpClient();
        // coupId is an int, so it is concatenated without URL encoding; for example 42 gives
        // "...coup_id=42".
        HttpGet httpGet = new HttpGet(Constants.URL_SERVICE + "coupon/get.php?client=android&coup_id=" + coupId);
        try {
            // The response is neither read nor status-checked, so an error status does not throw
            // here; only failures from execute itself propagate.
            httpclient.execute(httpGet);
        } finally {
            // Runs whether or not execute throws, closing the client's connections before any
            // exception leaves the method.
            httpclient.getConnectionManager().shutdown();
        }
    }

    /**
     * Convenience overload that wraps a URL in a GET request so every GET caller shares the status
     * check and text cleanup below.
     */
    private static String getStringFromWebService(String _sbUrl) throws Exception {
        return getStringFromWebService(new HttpGet(_sbUrl));
    }

    /**
     * A new DefaultHttpClient is created on each call; the method runs the request, reads the
     * body, checks the status and then cleans up the text before returning it.
     */
    private static String getStringFromWebService(HttpUriRequest request) throws Exception {

        HttpClient httpclient = new DefaultHttpClient();

        // Blocks the calling thread until the response headers arrive.
        HttpResponse response = httpclient.execute(request);

        HttpEntity resEntityGet = response.getEntity();
        // The body is read in full before the status is examined, so the error message below can
        // include what the server sent; null means the response had no entity.
        String ret = resEntityGet != null ? EntityUtils.toString(resEntityGet) : null;

        // Any 4xx or 5xx status throws. For example, a 404 with body "not found" throws "HTTP 404:
        // not found", and the callers' catch blocks log and rethrow it.
        if (response.getStatusLine().getStatusCode() >= 400) {
            throw new Exception("HTTP " + response.getStatusLine().getStatusCode() + ": " + ret);
        }

        // Every tab is removed from the body, including tabs inside JSON string values, and this
        // happens before the first-character test so a leading tab never costs a real character.
        if (ret != null) {
            ret = ret.replace("\t", "");
        }

        // Descarta o primeiro caractere se a resposta não começar com JSON
        if (ret == null || ret.length() == 0 || ret.substring(0, 1).equals("[") || ret.substring(0, 1).equals("{")) {
        } else {
            // Drops exactly one character. For example, "x[{...}]" becomes "[{...}]", while a
            // null, empty or already-JSON body is left as it is. The length test above keeps
            // substring from running on an empty string.
            ret = ret.substring(1, ret.length());
        }

        // May return null, which the Gson callers turn into a null list and sendEmail turns into
        // its error message.
        return ret;
    }

}
