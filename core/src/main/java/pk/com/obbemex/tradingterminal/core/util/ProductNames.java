/*
 * Constants naming the broker builds of the terminal, and each value spells its own field name.
 * The class comment says Resources.PRODUCT_NAME is compared with ==. That works because these are
 * compile-time literals, which Java interns, so every reference to a constant is the same object.
 */
package pk.com.obbemex.tradingterminal.core.util;

/**
 * The names of the brokers' products built from this terminal. Resources.PRODUCT_NAME holds one
 * of them and is compared with ==.
 */
public class ProductNames {

	/**
	 * A string built at run time with the same letters is a different object, so it does not match
	 * with ==; use equals for such a value.
	 */
	public static final String ABBASI = "ABBASI";
	public static final String AHL = "AHL";
	public static final String ALFLAH = "ALFLAH";
	public static final String ASKARI = "ASKARI";
	public static final String BIPL_DIRECT = "BIPL_DIRECT";
	public static final String BMA = "BMA";
	public static final String ENRICHERS = "ENRICHERS";
	public static final String FOUNDATION = "FOUNDATION";
	public static final String IBROKER = "IBROKER";
	public static final String IGI = "IGI";
	public static final String IMTRADE = "IMTRADE";
	public static final String INSIGHT = "INSIGHT";
	public static final String ITRADE = "ITRADE";
	public static final String KTRADE = "KTRADE";
	public static final String LUMS = "LUMS";
	public static final String NEXTCAP = "NEXTCAP";
	public static final String OMNI = "OMNI";
	public static final String SHAJAR_PAK = "SHAJAR_PAK";
	public static final String YMS = "YMS";
	public static final String ZAFFAR = "ZAFFAR";
}
