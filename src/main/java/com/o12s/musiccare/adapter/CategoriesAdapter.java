/*
 * Shows one row per category, each holding a horizontal grid of that category's musics.
 * notifyDataSetChanged builds one MusicGridAdapter per row, from musicList filtered by category id
 * and sorted by position, and getView attaches the adapter for that row. Grid taps come back to
 * this class, which finds the category from the row index stored in the grid's tag. It then
 * forwards the music to the CategoriesAdapterListener when the user may play it.
 * setActivityVisible passes visibility on to every grid adapter.
 */
package com.o12s.musiccare.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.o12s.musiccare.Helper.UserHelper;
import com.o12s.musiccare.HorizontalView.TwoWayAdapterView;
import com.o12s.musiccare.HorizontalView.TwoWayGridView;
import com.o12s.musiccare.R;
import com.o12s.musiccare.models.Category;
import com.o12s.musiccare.models.Music;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class CategoriesAdapter extends ArrayAdapter<Category>  implements TwoWayAdapterView.OnItemClickListener {

    /**
     * Layout inflated for each category row; it must contain R.id.textView and
     * R.id.grid_view_music.
     */
    private int mResourceId;
    private List<Category> categoryList;
    private List<Music> musicList;
    private CategoriesAdapterListener categoriesAdapterListener;
    /**
     * One grid adapter per category index, filled only by notifyDataSetChanged; getView reads it
     * by row position, so it must be built before rows are shown.
     */
    private List<MusicGridAdapter> listAdapter;


    public CategoriesAdapter(final Context context, final int resource,
                             List<Category> categories, List<Music> musics) {
        super(context, resource, categories);

        mResourceId = resource;

        musicList = musics;
        categoryList = categories;

        listAdapter = new ArrayList<MusicGridAdapter>();

    }

    /**
     * Forwards visibility to each grid adapter; with false they cancel their pending image
     * downloads.
     */
    public void setActivityVisible(boolean visible) {

        for (MusicGridAdapter adapter: listAdapter) {
            if (null != adapter) {
                adapter.setActivityVisible(visible);
            }

        }

    }

    @Override
    public void notifyDataSetChanged() {

        // The list is rebuilt from scratch so its indexes stay aligned with category positions
        // after categories are added or removed.
        listAdapter.clear();

        for(int i=0; i<getCount(); i++) {

            ArrayList<Music> params = new ArrayList<Music>(getMusicListWithPosition(i));
            MusicGridAdapter musicGridAdapter = new MusicGridAdapter(this.getContext(), params);
            listAdapter.add(musicGridAdapter);
        }

        for (MusicGridAdapter adapter: listAdapter) {
            if (null != adapter) {
                adapter.notifyDataSetChanged();
            }

        }

        // The super call comes last so rows redrawn by the list view already find their new grid
        // adapter.
        super.notifyDataSetChanged();
    }

    class ViewHolder {
        TwoWayGridView gridView;
        TextView titleCategory;
    };

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Category category = getItem(position);
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();

            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(mResourceId, null);

            holder.titleCategory = (TextView) convertView.findViewById(R.id.textView);
            holder.gridView = (TwoWayGridView) convertView.findViewById(R.id.grid_view_music);

            convertView.setTag(holder);
            // Selector and click listener are set only when the row view is created; recycled rows
            // keep them.
            holder.gridView.setSelected(false);
            holder.gridView.setSelector(android.R.color.transparent);
            holder.gridView.setOnItemClickListener(this);


        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Rebound on every call, since a recycled row may have shown another category.
        holder.gridView.setAdapter(listAdapter.get(position));
        holder.titleCategory.setText(category.getNom());

        // The row index is kept on the grid so onItemClick can tell which category was tapped.
        holder.gridView.setTag(new Integer(position));

        return convertView;
    }


    /**
     * Collects the musics of the category at pos, ordered by their position field. Positions are
     * sorted ascending, so 3,1,2 gives [1,2,3]. A duplicate position keeps the last music. With
     * 1,2,4 the list [m1,m2,m4] is returned.
     */
    private ArrayList<Music> getMusicListWithPosition(int pos) {

        ArrayList<Music> gridArray = new ArrayList<Music>();
        Map<Integer, Music> musicMap = new TreeMap<Integer, Music>();


        for (Music music : musicList) {
            if (music.getId_rubrique() == categoryList.get(pos).getId_rubrique()) {
                musicMap.put(music.getPosition(), music);
            }
        }

        // On range les index stockés selon l'ordre croissant spécifié dans l'objet Music
        for (Music sorted : musicMap.values()) {

            gridArray.add(sorted);

        }

        return gridArray;
    }

    /**
     * The music is recomputed with the same filter and sort that built the grid adapter, so the
     * tapped position maps to the same item. The tap is forwarded when a session exists or the
     * music is available, otherwise a not-logged-in toast is shown. With no listener set,
     * permitted taps do nothing.
     */
    @Override
    public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id) {

        int posParent = (int) parent.getTag();

        Music music = getMusicListWithPosition(posParent).get(position);

        boolean logged = UserHelper.hasASession(getContext());

        if (logged || (!logged && music.isAvailable())) {

            if (null != categoriesAdapterListener) {

                categoriesAdapterListener.itemMusicTap(music);
            }

        } else {

            Toast.makeText(getContext(), getContext().getResources().getString(R.string.not_log_in), Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    // Listener
    public void setCategoriesAdapterListener(CategoriesAdapterListener categoriesAdapterListener) {
        this.categoriesAdapterListener = categoriesAdapterListener;
    }
}
