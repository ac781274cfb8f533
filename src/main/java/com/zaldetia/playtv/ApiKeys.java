/*
 * String constants that other classes read as keys by name. Some hold readable names such as
 * cat_id, country_name, quality, referer and player_user_agent, and others hold encoded text. The
 * class has no methods and no state beyond these fixed values.
 */
package com.zaldetia.playtv;

public class ApiKeys {

    /**
     * Each encoded value is stored exactly as written, and nothing in this class decodes it, so
     * any decoding happens where the constant is read.
     */
    public static final String firstEncodedKey = "eY2hhbm5lbHNfbGlzdA==";
    public static final String secondEncodedKey = "rY19pZA==";
    public static final String thirdEncodedKey = "ZY19uYW1l";
    public static final String fourthEncodedKey = "Xd2l6X25hbWU=";
    public static final String fifthEncodedKey = "abG9nb191cmw=";
    public static final String sixthEncodedKey = "Qc3RyZWFtX2xpc3Q=";
    public static final String catId = "cat_id";
    public static final String countryId = "country_id";
    public static final String catName = "cat_name";
    public static final String countryName = "country_name";

    public static final String seventhEncodedKey = "cc3RyZWFtX2lk";
    public static final String eighthEncodedKey = "Bc3RyZWFtX3VybA==";

    public static final String quality = "quality";
    public static final String ninthEncodedKey = "AdG9rZW4=";

    public static final String referer = "referer";
    public static final String userAgent = "user_agent";

    /**
     * These three player settings sit apart from the plain referer and user_agent keys above them,
     * so the two groups can carry different values.
     */
    public static final String playerUserAgent = "player_user_agent";
    public static final String playerCompatibility = "player_compatibility";
    public static final String playerReferer = "player_referer";

    public static final String categoriesList = "categories_list";
    public static final String countriesList = "countries_list";
}
