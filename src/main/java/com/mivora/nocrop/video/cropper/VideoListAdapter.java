/*
 * Adapts the shared AppState.videoList to rows of row_myvideolist and reuses row views through a
 * ViewHolder stored as each view's tag. The constructor's context must be an SVideo, because a row
 * tap casts it and calls playVideo.
 */
package com.mivora.nocrop.video.cropper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.a.b.j;

public class VideoListAdapter extends BaseAdapter {

    private final Context context;
    private LayoutInflater inflater;

    public VideoListAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return AppState.videoList.size();
    }

    @Override
    public Object getItem(int position) {
        return AppState.videoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position itself serves as the id, so ids shift when an entry is removed from the
        // list.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        // Inflation and view lookups happen only for a new row; recycled rows reuse the holder
        // from their tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_myvideolist, null);
            viewHolder = new ViewHolder();

            viewHolder.thumbnail = (ImageView) convertView.findViewById(R.id.ivVideoThumb);
            viewHolder.title = (TextView) convertView.findViewById(R.id.tvVideoTitle);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        j.a(viewHolder.thumbnail).b(AppState.videoList.get(position).thumbPath);
        viewHolder.title.setText(AppState.videoList.get(position).displayName);

        // A new listener is set on every bind, so a recycled row plays the entry at its current
        // position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SVideo) context).playVideo(position);
            }
        });

        return convertView;
    }

    private class ViewHolder {
        ImageView thumbnail;
        public TextView title;
    }
}
