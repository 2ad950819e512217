/*
 * Groups report summaries under one header entry, addressing the header and its items by a single
 * position index.
 */
package cn.pelrezo.zomcomreport.model.adapter;

import cn.pelrezo.zomcomreport.model.JsonModel.user.MemberAllReportData;

import java.util.ArrayList;
import java.util.List;

public class AllReportAdapterModel  {
    private MemberAllReportData mModelName;
    private List<MemberAllReportData> mModelItem = new ArrayList<>();

    public AllReportAdapterModel(MemberAllReportData pModelName) {
        mModelName = pModelName;
    }

    public MemberAllReportData getmModelName() {
        return mModelName;
    }

    public void addItem(MemberAllReportData pItemName) {
        mModelItem.add(pItemName);
    }

    /**
     * Position 0 is the header and position n is item n-1; with two items added, getItemCount is 3
     * and getItem(2) returns the second item.
     */
    public MemberAllReportData getItem(int position) {
        return position == 0 ? mModelName : mModelItem.get(position - 1);
    }

    public int getItemCount() {
        return mModelItem.size() + 1;
    }
}
