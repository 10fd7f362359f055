/*
 * Holds one liked page's id, name and category, plus the address of its profile picture.
 */
package com.brinevik;

public class LikeItem {

    private String id;
    private String name;
    private String category;

    public String profileUrl;

    public LikeItem(String id, String name, String category) {
        this.id=id;
        this.name=name;
        this.category=category;
        // Built once from the id, pointing at the page's Graph API picture at 150 by 150.
        this.profileUrl = "http://graph.facebook.com/" + id + "/picture?width=150&height=150";
    }

    public String getCategory() {
        return category;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }


}
