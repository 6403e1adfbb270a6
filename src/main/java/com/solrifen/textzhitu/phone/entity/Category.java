/*
 * Holds a category's id, name and url; toPrint leaves out the url.
 */
package com.solrifen.textzhitu.phone.entity;

public class Category {
    public String id;
    public String name;
    public String url;


    public String toPrint() {
        return "id= " + id + ", name= " + name + "; ";
    }
}
