/*
 * Holds the id, display name and drawable resource of one selectable player, as shown by
 * PlayerOptionAdapter.
 */
package com.zaldetia.playtv;

public class PlayerOption {

    private int id;
    private String name;
    private int iconRes;

    /**
     * Leaves the name empty and uses -1 for iconRes, so options built this way carry no icon
     * resource of their own.
     */
    public PlayerOption(int id) {
        this.id = id;
        this.name = "";
        this.iconRes = -1;
    }

    public PlayerOption(int id, String name, int iconRes) {
        this.id = id;
        this.name = name;
        this.iconRes = iconRes;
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

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }
}
