/*
 * Plain data holder for a car-selection list. Each CarBean carries a list of keyed items whose
 * details sit in ItemInfoBean, and SelectedCarBean carries a list of chosen keys plus request
 * context strings. CarBean instances sort by their index field alone, so sorting a list restores
 * index order whatever the name or count.
 */
package com.selvetix.htkjtrip.model.dto;

import androidx.annotation.NonNull;

import java.util.List;

public class CarBean implements Comparable<CarBean> {
    public String name;
    public int count;
    public boolean checked;
    public int type;
    public List<ItemBean> items;
    public int index;

    public static class ItemBean {
        public String key;
        public ItemInfoBean itemInfoBean;
    }

    public static class ItemInfoBean {
        public int origin;
        public double price;
        public double serPrice;
        public String detail;
        public String url;
        public String name;
        public String discount;
        public String rate;
        public String score;
        public boolean checked;
        public boolean isSelect;
    }

    /**
     * Uses Integer.compare rather than subtraction, so widely separated indexes cannot overflow
     * into the wrong sign. For indexes 3 and 7 the result is negative, so 3 comes first.
     */
    @Override
    public int compareTo(@NonNull CarBean carBean) {
        return Integer.compare(this.index, carBean.index);
    }

    public static class SelectedCarBean {
        public String cacheVersion;
        public String MapType;
        public String CorpPayType;
        public String GE;
        public String OrderNumber;
        public String Site;
        public String token;
        public String language;
        public String pu;
        public List<String> keys;
    }
}
