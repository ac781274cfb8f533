/*
 * Mutable record for one channel: its id, name, zone and logo, its list of StreamInfo links and
 * its Category. The constructor and setLinks keep the very list reference they are given, so later
 * changes the caller makes to that list show through getLinks.
 */
package com.zaldetia.playtv;

import java.util.List;

public class Channel {

    private int id;
    private String name;
    private String zone;
    private String logo;
    /**
     * FavouriteFragment reads this list's size to choose between a link picker, a direct play or a
     * "No Links Available" toast, and it calls size() with no null check, so a null list throws
     * there.
     */
    private List<StreamInfo> links;
    private Category category;

    public Channel(int id, String name, String zone, String logo, List<StreamInfo> links, Category category) {
        this.id = id;
        this.name = name;
        this.zone = zone;
        this.logo = logo;
        this.links = links;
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

    public String getZone() {
        return zone;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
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
