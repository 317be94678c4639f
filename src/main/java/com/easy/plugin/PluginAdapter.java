/*
 * Binds each plugin proxy to a row inflated from tools_list_item, filling its title, summary and
 * icon. The resource id 0 passed to ArrayAdapter is never used for inflation because getView
 * inflates its own layout, and rows handed back as convertView are reused.
 */
package com.easy.plugin;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.easy.platform.model.EasyPluginProxy;
import com.et.easy.download.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器
 * 
 */
class PluginAdapter extends ArrayAdapter<EasyPluginProxy> {
    /**
     * Points at the same list given to super, so ArrayAdapter's count and mList.get(position)
     * agree.
     */
    private List<EasyPluginProxy> mList = new ArrayList<EasyPluginProxy>();
    private Context mContext;

    public PluginAdapter(Context context, List<EasyPluginProxy> tools) {
        super(context, 0, tools);
        this.mContext = context;
        mList = tools;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View item = null;
        // A recycled row already has the item layout, so only new rows are inflated.
        if (convertView == null) {
            item = View.inflate(mContext, R.layout.tools_list_item, null);
        } else {
            item = convertView;
        }

        EasyPluginProxy toolItem = mList.get(position);
        TextView title = (TextView) item.findViewById(R.id.tools_title);
        title.setText(toolItem.getTitle());

        TextView description = (TextView) item.findViewById(R.id.tools_description);
        description.setText(toolItem.getSummary());
        ImageView icon = (ImageView) item.findViewById(R.id.tools_icon);
        Drawable mDrawable = toolItem.getIconDrawable();
        // Both branches set the background, so a recycled row never keeps the previous item's
        // icon; a proxy without a drawable gets default_tools_icon.
        if (mDrawable == null) {
            icon.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.default_tools_icon));
        }

        else {
            icon.setBackgroundDrawable(mDrawable);
        }
        return item;
    }
}
