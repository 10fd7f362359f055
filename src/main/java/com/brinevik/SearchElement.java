/*
 * Holds one page-search hit: its id, name and like count, plus a 150x150 profile picture URL built
 * from the id; toString gives the name.
 */
package com.brinevik;

public class SearchElement {

    public String id;
    public String name;
    public String profileUrl;
    
    public int likecount;

    public SearchElement(String id, String name, int likecount) {
        this.id = id;
        this.name = name;
        this.likecount = likecount;
        this.profileUrl = "http://graph.facebook.com/" + id + "/picture?width=150&height=150";
    }

    @Override
    public String toString(){
        return name;
    }



}
