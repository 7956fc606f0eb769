package com.evlara.android;

import java.util.ArrayList;
import java.util.List;

public abstract class ListHolder {
    private List items;

    protected synchronized List getItems() {
        if (items == null) {
            items = new ArrayList();
        }
        return items;
    }

}
