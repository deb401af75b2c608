package com.dorlerio.dorlerio.market.fashion;

/**
 * A news category: the categoryInfo of a news item, or one of the fixed entries of
 * NewsTypesActivity.
 */
public class NewsCategoryBean {
    private String _id;
    private String name;
    private String keywords;
    private String img;

    public NewsCategoryBean(String _id, String name, String keywords, String img) {
        this._id = _id;
        this.name = name;
        this.keywords = keywords;
        this.img = img;
    }

    public String getName() {
        return name;
    }

    public String getKeywords() {
        return keywords;
    }
}
