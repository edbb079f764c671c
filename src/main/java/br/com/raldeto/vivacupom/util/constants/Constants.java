/*
 * Holds app-wide values: service and image base URLs, coupon type ids, list size, an image cache
 * directory name, and tables that map keys to resource ids. Each getter builds a new HashMap on
 * every call, so a caller may change its copy, but repeated calls repeat the work. The four
 * category tables use the same twenty integer keys, each mapped to a different drawable family
 * (grid, row, pin, desc). A key found in one table is found in all four, and an unknown key makes
 * get return null.
 */
package br.com.raldeto.vivacupom.util.constants;

import br.com.raldeto.vivacupom.CategoriesActivity;
import br.com.raldeto.vivacupom.ChangeCityActivity;
import br.com.raldeto.vivacupom.ConfigActivity;
import br.com.raldeto.vivacupom.ConfigNotificationsActivity;
import br.com.raldeto.vivacupom.CouponDetailsActivity;
import br.com.raldeto.vivacupom.HelpActivity;
import br.com.raldeto.vivacupom.ListMyCouponsActivity;
import br.com.raldeto.vivacupom.MyCouponsActivity;
import br.com.raldeto.vivacupom.NovosActivity;
import br.com.raldeto.vivacupom.ProximosActivity;
import br.com.raldeto.vivacupom.R;
import br.com.raldeto.vivacupom.SearchActivity;
import br.com.raldeto.vivacupom.StoreActivity;
import br.com.raldeto.vivacupom.StoresActivity;

import java.util.HashMap;

public class Constants {
	
	public static final Integer SIZE_LIST = 30;
	public static final String INTENT_NOTIFICATION = "Notification";
	
	/**
	 * URL_SERVICE and URL_IMAGE are public and not final, so any code can reassign them and every
	 * later reader sees the new value.
	 */
	public static String URL_SERVICE = "https://www.service.example/cp-services/api/mobile/";
	
	public static String URL_IMAGE = "https://s3-sa-east-1.amazonaws.com/coupon-bucket/images/coupon/198/";
	
	/**
	 * The three coupon type ids, 1, 2 and 3, are also not final; comparisons against them assume
	 * nobody reassigns them.
	 */
	public static int COTY_ID_CUPOM_VIRTUAL_COM_CODIGO=1;
	public static int COTY_ID_CUPOM_VIRTUAL=2;
	public static int COTY_ID_CUPOM_IMPRESSO=3;
	
	/**
	 * A bare name with no separators, not a full path.
	 */
	public static String DIR_IMAGE_CACHE="VCImages_cache";
	
	/**
	 * Maps index 0 to 3 to the four splash drawables; any other index returns null, which throws
	 * NullPointerException if the caller unboxes it to int.
	 */
	public static Integer getSplashScreens(int index){
    	
    	HashMap<Integer, Integer> imgs = new HashMap<Integer, Integer>();
    	
    	imgs.put(0, R.drawable.splash1);
    	imgs.put(1, R.drawable.splash2);
    	imgs.put(2, R.drawable.splash3);
    	imgs.put(3, R.drawable.splash4);
    	
    	return imgs.get(index);
    }
	
	/**
	 * Maps thirteen exact activity classes to title strings, so a lookup with a subclass's class
	 * misses; MyCouponsActivity and ListMyCouponsActivity share one title.
	 */
	public static HashMap<Class, Integer> getTitles() {

		HashMap<Class, Integer> titles = new HashMap<Class, Integer>();

		titles.put(CategoriesActivity.class, R.string.title_activity_categories);
		titles.put(ChangeCityActivity.class,R.string.title_activity_change_city);
		titles.put(ConfigActivity.class,R.string.title_activity_config);
		titles.put(ConfigNotificationsActivity.class, R.string.title_activity_config_notifications);
		titles.put(CouponDetailsActivity.class, R.string.title_activity_detalhe_cupom);
		titles.put(HelpActivity.class, R.string.title_activity_help);
		titles.put(MyCouponsActivity.class, R.string.title_activity_meus_cupons);
		titles.put(NovosActivity.class, R.string.title_activity_novos);
		titles.put(ProximosActivity.class, R.string.title_activity_proximos);
		titles.put(StoreActivity.class, R.string.title_activity_stor);
		titles.put(StoresActivity.class, R.string.title_activity_stores);
		titles.put(SearchActivity.class, R.string.title_activity_search);
		titles.put(ListMyCouponsActivity.class, R.string.title_activity_meus_cupons);

		return titles;
	}
	/**
	 * Grid drawables keyed by category; for example get(68) gives click_cat_auto.
	 */
	public static HashMap<Integer, Integer> getGridCategories() {

		HashMap<Integer, Integer> categories = new HashMap<Integer, Integer>();

		categories.put(68, R.drawable.click_cat_auto);
		categories.put(33, R.drawable.click_cat_beleza);
		categories.put(82, R.drawable.click_cat_calcados);
		categories.put(73, R.drawable.click_cat_casa_decor);
		categories.put(74, R.drawable.click_cat_educacao);
		categories.put(20, R.drawable.click_cat_eletrodomesticos);
		categories.put(17, R.drawable.click_cat_eletronicos);
		categories.put(80, R.drawable.click_cat_eletroportateis);
		categories.put(75, R.drawable.click_cat_infantil);
		categories.put(77, R.drawable.click_cat_moda);
		categories.put(1, R.drawable.click_cat_diversos);
		categories.put(27, R.drawable.click_cat_bares);
		categories.put(40, R.drawable.click_cat_servicos);
		categories.put(81, R.drawable.click_cat_informatica);
		categories.put(76, R.drawable.click_cat_entretenimento);
		categories.put(79, R.drawable.click_cat_livros);
		categories.put(12, R.drawable.click_cat_esportes);
		categories.put(52, R.drawable.click_cat_musica);
		categories.put(78, R.drawable.click_cat_viagens);
		categories.put(21, R.drawable.click_cat_pets);

		return categories;
	}
	
	/**
	 * Same keys as getGridCategories mapped to row drawables; for example get(33) gives
	 * click_coup_row_beleza.
	 */
	public static HashMap<Integer, Integer> getRowCategories() {

		HashMap<Integer, Integer> categories = new HashMap<Integer, Integer>();

		categories.put(68, R.drawable.click_coup_row_auto);
		categories.put(33, R.drawable.click_coup_row_beleza);
		categories.put(82, R.drawable.click_coup_row_calcados);
		categories.put(73, R.drawable.click_coup_row_casa_decor);
		categories.put(74, R.drawable.click_coup_row_educacao);
		categories.put(20, R.drawable.click_coup_row_eletrodomesticos);
		categories.put(17, R.drawable.click_coup_row_eletronicos);
		categories.put(80, R.drawable.click_coup_row_eletroportateis);
		categories.put(75, R.drawable.click_coup_row_infantil);
		categories.put(77, R.drawable.click_coup_row_moda);
		categories.put(1, R.drawable.click_coup_row_diversos);
		categories.put(27, R.drawable.click_coup_row_bares);
		categories.put(40, R.drawable.click_coup_row_servicos);
		categories.put(81, R.drawable.click_coup_row_informatica);
		categories.put(76, R.drawable.click_coup_row_entretenimento);
		categories.put(79, R.drawable.click_coup_row_livros);
		categories.put(12, R.drawable.click_coup_row_esportes);
		categories.put(52, R.drawable.click_coup_row_musica);
		categories.put(78, R.drawable.click_coup_row_viagens);
		categories.put(21, R.drawable.click_coup_row_pets);

		return categories;
	}
		
	/**
	 * Pin drawables for the same twenty keys; for example get(21) gives pin_pets.
	 */
	public static HashMap<Integer, Integer> getPinCategories() {

		HashMap<Integer, Integer> categories = new HashMap<Integer, Integer>();

		categories.put(68,R.drawable.pin_auto);
		categories.put(33,R.drawable.pin_beleza);
		categories.put(82,R.drawable.pin_calcados);
		categories.put(73,R.drawable.pin_casa_decor);
		categories.put(74,R.drawable.pin_educacao);
		categories.put(20,R.drawable.pin_eletrodomesticos);
		categories.put(17,R.drawable.pin_eletronicos);
		categories.put(80,R.drawable.pin_eletroportateis);
		categories.put(75,R.drawable.pin_infantil);
		categories.put(77,R.drawable.pin_moda);
		categories.put(1,R.drawable.pin_diversos);
		categories.put(27,R.drawable.pin_bares);
		categories.put(40,R.drawable.pin_servicos);
		categories.put(81,R.drawable.pin_informatica);
		categories.put(76,R.drawable.pin_entretenimento);
		categories.put(79,R.drawable.pin_livros);
		categories.put(12,R.drawable.pin_esportes);
		categories.put(52,R.drawable.pin_musica);
		categories.put(78,R.drawable.pin_viagens);
		categories.put(21,R.drawable.pin_pets);

		return categories;
	}
	
	/**
	 * Description drawables for the same twenty keys; for example get(1) gives desc_diversos.
	 */
	public static HashMap<Integer, Integer> getDescCategories() {

		HashMap<Integer, Integer> categories = new HashMap<Integer, Integer>();

		categories.put(68,R.drawable.desc_auto);
		categories.put(33,R.drawable.desc_beleza);
		categories.put(82,R.drawable.desc_calcados);
		categories.put(73,R.drawable.desc_casa_decor);
		categories.put(74,R.drawable.desc_educacao);
		categories.put(20,R.drawable.desc_eletrodomesticos);
		categories.put(17,R.drawable.desc_eletronicos);
		categories.put(80,R.drawable.desc_eletroportateis);
		categories.put(75,R.drawable.desc_infantil);
		categories.put(77,R.drawable.desc_moda);
		categories.put(1,R.drawable.desc_diversos);
		categories.put(27,R.drawable.desc_bares);
		categories.put(40,R.drawable.desc_servicos);
		categories.put(81,R.drawable.desc_informatica);
		categories.put(76,R.drawable.desc_entretenimento);
		categories.put(79,R.drawable.desc_livros);
		categories.put(12,R.drawable.desc_esportes);
		categories.put(52,R.drawable.desc_musica);
		categories.put(78,R.drawable.desc_viagens);
		categories.put(21,R.drawable.desc_pets);

		return categories;
	}
}
