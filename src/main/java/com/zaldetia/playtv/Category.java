/*
 * Mutable holder for a category's integer id and name; the no-argument constructor starts with id
 * 1 and an empty name, not 0 and null.
 */
package com.zaldetia.playtv;

public class Category {

    private int id;
    private String name;

    public Category() {
        this.id = 1;
        this.name = "";
    }

    public Category(int id, String name) {
        this.id = id;
        this.name = name;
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
}
