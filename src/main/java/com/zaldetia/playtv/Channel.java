package com.zaldetia.playtv;

import java.util.List;

/**
 * Stores the links list by reference, so later changes by the caller show up here.
 * FavouriteFragment calls size() on it, so it must not be null.
 */
public class Channel {

    private int id;
    private String name;
    private String logo;
    private String url;
    private List<StreamInfo> links;
    private Category category;

    public Channel(int id, String name, String logo, String url, List<StreamInfo> streamIds, Category category) {
        this.id = id;
        this.name = name;
        this.logo = logo;
        this.url = url;
        this.links = streamIds;
        this.category = category;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logoUrl) {
        logo = logoUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public List<StreamInfo> getLinks() {
        return links;
    }

    public void setLinks(List<StreamInfo> links) {
        this.links = links;
    }

    public Category getCategory() {
        return category;
    }

    public void setCategory(Category category) {
        this.category = category;
    }
}
