/*
 * Shows movies as list rows with their title and @author, reading the caller's list by position.
 */
package com.brilavex.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brilavex.syncmylights.R;

import java.util.List;

/**
 * Keeps the list reference given to the constructor, so every call reads whatever that list holds
 * at the time.
 */
public class MovieListAdapter extends BaseAdapter
{
    /**
     * Holds the row's two TextViews. They are looked up once when the row is inflated, then stored
     * as the row's tag, so a recycled row skips findViewById.
     */
    class MovieListItem
    {
        private TextView title;
        private TextView author;
    }

    private LayoutInflater mInflater;
    private List<SMLMovie> movies;

    public MovieListAdapter(Context context, List<SMLMovie> movies)
    {
        this.mInflater = LayoutInflater.from(context);
        this.movies = movies;
    }

    @Override
    public int getCount()
    {
        return this.movies.size();
    }

    @Override
    public Object getItem(int position)
    {
        return this.movies.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Every row reports id 0, so the id cannot tell rows apart; callers use getItem(position).
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        MovieListItem item;

        // A null convertView means there is no recycled row: inflate a new one and attach a
        // holder; otherwise read back the holder stored in its tag.
        if (convertView == null)
        {
            convertView = mInflater.inflate(R.layout.movie_item, null);

            item = new MovieListItem();
            item.title = (TextView) convertView.findViewById(R.id.title);
            item.author = (TextView) convertView.findViewById(R.id.author);

            convertView.setTag(item);
        }
        else
        {
            item = (MovieListItem) convertView.getTag();
        }

        SMLMovie movie = this.movies.get(position);

        item.title.setText(movie.getTitle());
        item.author.setText("@" + movie.getAuthor());

        return convertView;
    }

    /** The listed movie with that id, or null. */
    public SMLMovie getMovie(String id)
    {
        for (SMLMovie movie : this.movies)
        {
            // With a null id, equals is false for every movie, so null is returned; when ids
            // repeat, the first match in list order wins.
            if (movie.get_id().equals(id)) return movie;
        }
        return null;
    }
}
