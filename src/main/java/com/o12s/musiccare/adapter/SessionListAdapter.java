/*
 * Fills ListView rows with session history entries showing name, date, and pain before and after.
 * Rows alternate colours by position parity, and every row is forced to a height of 100 pixels on
 * each bind.
 */
package com.o12s.musiccare.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.o12s.musiccare.R;
import com.o12s.musiccare.models.Session;

import java.util.List;

public class SessionListAdapter extends ArrayAdapter<Session> {
  private static final int mResources = R.layout.history_item_layout;

  public SessionListAdapter(Context context,List<Session> objects) {
    super(context, mResources,objects);
  }

  /**
   * Caches the four text views of a row, stored in the view tag.
   */
  class ViewHolder {
    TextView name;
    TextView date;
    TextView painBefore;
    TextView painAfter;

  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View mView=convertView;
    ViewHolder mHolder = null;
    if (mView == null) {
         mHolder = new ViewHolder();
      mView=LayoutInflater.from(getContext()).inflate(mResources,parent,false);
      mHolder.name=(TextView) mView.findViewById(R.id.name);
      mHolder.date=(TextView) mView.findViewById(R.id.date);
      mHolder.painBefore=(TextView) mView.findViewById(R.id.painBefore);
      mHolder.painAfter=(TextView) mView.findViewById(R.id.painAfter);
      mView.setTag(mHolder);
    }
    else
    {
      mHolder = (ViewHolder) mView.getTag();
    }
    // The session is read after the holder is ready, so fresh and recycled rows are filled the
    // same way.
    Session session = getItem(position);
    mHolder.name.setText(session.getName());
    mHolder.date.setText(session.getDate());
    mHolder.painBefore.setText(session.getPainBefore());
    mHolder.painAfter.setText(session.getPainAfter());
    // Even rows get mc_blue text on the window background, and odd rows swap the two colours. For
    // example, position 0 has blue text on the background, and position 1 has background-coloured
    // text on blue.
    int color=(position % 2 == 0)?getContext().getResources().getColor(R.color.mc_blue):getContext().getResources().getColor(R.color.mc_window_background);
    mHolder.name.setTextColor(color);
    mHolder.date.setTextColor(color);
    mHolder.painBefore.setTextColor(color);
    mHolder.painAfter.setTextColor(color);
    mView.setBackgroundColor((position % 2 == 0)?getContext().getResources().getColor(R.color.mc_window_background):getContext().getResources().getColor(R.color.mc_blue));
    // Layout params are non-null because the row was inflated against the parent. They are set
    // again so that the new height of 100 pixels takes effect.
    ViewGroup.LayoutParams params=mView.getLayoutParams();
    params.height=100;
    mView.setLayoutParams(params);

    return mView;
  }




}
