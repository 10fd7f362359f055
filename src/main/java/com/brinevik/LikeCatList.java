/*
 * Groups liked pages into one LikeList per category code. A list is created for the first item of
 * a category and dropped once its last item is removed.
 */
package com.brinevik;

import java.util.ArrayList;

public class LikeCatList extends ArrayList<LikeList> {
    private static final String TAG="LikeCatList";

    public void addLikeItem(LikeItem likeitem) {
        boolean notfound=true;
        String cat = likeitem.getCategory();
        // Items without a category are ignored. Example: adding an item of category news when no
        // list has that code appends a new list holding only that item.
        if(cat!=null) {
            for(int i=0;i<this.size();i++) {
                if(cat.equals(get(i).getCategoryCode())) {
                    get(i).add(likeitem);
                    notfound = false;
                }
            }
            if(notfound) {
                LikeList likelist = new LikeList(cat);
                likelist.add(likeitem);
                add(likelist);
            }
        }
    }

    public void removeCategory(String catcode) {
        int index=0;
        int found=-1;
        for(LikeList ll:this) {
            if(ll.getCategoryCode().equals(catcode))
                found=index;
            index++;
        }
        // If several lists share the code, only the last one found is removed.
        if(found>=0)
            remove(found);
    }

    public void removeLikeItem(LikeItem likeitem) {
        String cat = likeitem.getCategory();
        for(int i=0;i<this.size();i++) {
            if(cat.equals(get(i).getCategoryCode())) {
                int removeint = get(i).getItem(likeitem.getId());

                if (removeint >= 0) {
                    get(i).remove(removeint);
                }
                if (get(i).size() == 0) {
                    LikeList removelist = get(i);
                    remove(removelist);
                }
            }
        }
    }

    public String getSelectedID(int selected) {
        LikeList likelist = get(selected);
        String ids = likelist.get(0).getId();
        // Joins the ids with commas, so ids 11, 22 and 33 give 11,22,33, and the list must hold at
        // least one item.
        for(int i=1;i<likelist.size();i++) {
            ids += "," + likelist.get(i).getId();
        }
        return ids;
    }

    public LikeList getSelectedLikeList(int selected) {
        return get(selected);
    }

}
