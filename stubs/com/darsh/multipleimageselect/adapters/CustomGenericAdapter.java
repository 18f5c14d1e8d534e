/* Stand-in for the multiple image select library's CustomGenericAdapter, which no registry serves: a list adapter over an ArrayList. */
package com.darsh.multipleimageselect.adapters;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public abstract class CustomGenericAdapter<T> extends BaseAdapter {
    protected ArrayList<T> arrayList;
    protected Context context;

    public CustomGenericAdapter(Context context, ArrayList<T> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public T getItem(int position) {
        return arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
