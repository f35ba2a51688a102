/*
 * Feeds an AdapterView with one row from item_img per string in the list. Each row shows the part
 * of the string after its last slash. getView reuses convertView and the ViewHolder stored in its
 * tag, and creates both only when no recycled view is passed in. fillValue then sets the text and
 * a click handler on the text view. A click passes the full string to the listener and records the
 * clicked position.
 */
package com.raldafen.seal.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raldafen.seal.R;

import java.util.List;

public class ImageListAdapter extends BaseAdapter {
    private Context context;
    private List<String> list;
    private OnItemClickListener onItemClickListener;

    private int selectedPosition = 0;

    /**
     * The list must be non-null, because its size is read here and on every getCount call.
     */
    public ImageListAdapter(Context context, List<String> list) {
        this.context = context;
        this.list = list;
        Log.e("", "==" + list.size());
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView != null) {
            // A recycled view carries its holder in its tag, because the tag is set when the view
            // is first created below.
            holder = (ViewHolder) convertView.getTag();
        } else {
            // Inflated with a null parent, so the root's XML layout parameters are not applied
            // against a parent.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_img, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }

        fillValue(position, holder);
        return convertView;
    }

    private void fillValue(final int position, ViewHolder holder) {
        String url =  list.get(position);
        // lastIndexOf returns -1 when there is no slash, so adding 1 gives 0 and the whole string
        // is shown. For example, "a/b/c.jpg" shows "c.jpg" and "c.jpg" shows itself.
        holder.mText.setText(url.substring(url.lastIndexOf("/") + 1));
        // A new listener is set on every fill and replaces the one from the view's previous
        // position, so the captured position always matches the row shown.
        holder.mText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != onItemClickListener) {
                    onItemClickListener.onClick(list.get(position));
                    // Updated only when a listener is set.
                    selectedPosition = position;
                }
            }
        });
    }

    public interface OnItemClickListener {
        void onClick(String url);
    }

    /**
     * Static, so it holds no reference to the adapter. It is stored in the row view's tag.
     */
    static class ViewHolder {
        TextView mText;

        ViewHolder(View view) {
            mText = (TextView) view.findViewById(R.id.tv_img_name);
        }
    }
}
