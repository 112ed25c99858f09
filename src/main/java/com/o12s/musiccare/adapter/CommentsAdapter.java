/*
 * Binds each Comment to a row of comment_item_layout showing user name, creation date and content.
 * The creation time is read as an ISO 8601 string and shown as a date only, in the device's
 * default date format.
 */
package com.o12s.musiccare.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.o12s.musiccare.R;
import com.o12s.musiccare.models.Comment;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

import org.codehaus.jackson.map.util.ISO8601Utils;

public class CommentsAdapter extends ArrayAdapter<Comment> {

    private static final int mResources =  R.layout.comment_item_layout;
    private DateFormat df;

    public CommentsAdapter (Context context, List<Comment> objects) {

        super(context, mResources, objects);

        df = DateFormat.getDateInstance();

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Rows are inflated only when no recycled view is given; views are looked up on every call
        // because no holder is kept.
        if (convertView == null) {

            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(mResources, parent, false);
        }

        // On charge les vues
        Comment comment = getItem(position);

        TextView userNameTextView = (TextView) convertView.findViewById(R.id.user_name);
        userNameTextView.setText(comment.getUserName());

        TextView createdAtTextView = (TextView) convertView.findViewById(R.id.created_at);

        Date date;

        // An unparseable timestamp falls back to the current date rather than failing the row.
        try {
            date = ISO8601Utils.parse(comment.getCreatedAt());
        } catch (IllegalArgumentException e) {
            date = new Date();
        }

        createdAtTextView.setText(df.format(date));

        TextView contentTextView = (TextView) convertView.findViewById(R.id.content);
        contentTextView.setText(comment.getContent());

        return convertView;
    }
}
