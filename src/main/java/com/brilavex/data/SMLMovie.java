/*
 * A movie document: its properties (_id, title, sort, year, rating, run time in minutes, featured,
 * plays, poster, author, channels, type, events and reviews) kept in one map, so it can be stored
 * as JSON and travel in intents as it is.
 */
package com.brilavex.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SMLMovie implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final HashMap<String, Object> properties;

    public SMLMovie(Map<String, Object> properties)
    {
        this.properties = new HashMap<String, Object>(properties);
    }

    public Map<String, Object> getProperties() { return properties; }

    private int number(String key)
    {
        Object value = properties.get(key);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    public String get_id() { return (String) properties.get("_id"); }

    public void set_id(String id) { properties.put("_id", id); }

    public String getTitle() { return (String) properties.get("title"); }

    public void setTitle(String title) { properties.put("title", title); }

    public String getSort() { return (String) properties.get("sort"); }

    public void setSort(String sort) { properties.put("sort", sort); }

    public int getYear() { return number("year"); }

    public void setYear(int year) { properties.put("year", year); }

    public String getRating() { return (String) properties.get("rating"); }

    public void setRating(String rating) { properties.put("rating", rating); }

    /** The run time in minutes. */
    public Integer getTime() { return number("time"); }

    public void setTime(int time) { properties.put("time", time); }

    public String getPoster() { return (String) properties.get("poster"); }

    public void setPoster(String poster) { properties.put("poster", poster); }

    public String getAuthor() { return (String) properties.get("author"); }

    public int getPlays() { return number("plays"); }

    @SuppressWarnings("unchecked")
    private <T> List<T> list(String key)
    {
        Object value = properties.get(key);
        if (!(value instanceof List))
        {
            value = new ArrayList<T>();
            properties.put(key, value);
        }
        return (List<T>) value;
    }

    public List<String> getChannels() { return list("channels"); }

    public void setChannels(List<String> channels) { properties.put("channels", new ArrayList<String>(channels)); }

    /** The events as maps, never null. */
    public List<Map<String, Object>> getEvents() { return list("events"); }

    public void setEvents(List<SMLEvent> events)
    {
        List<Map<String, Object>> maps = new ArrayList<Map<String, Object>>();
        for (SMLEvent event : events)
        {
            maps.add(event.toMap());
        }
        properties.put("events", maps);
    }

    /** Keeps one review per device: a second review from the same uuid replaces the first. */
    public void addReview(String uuid, String username, float stars)
    {
        List<Map<String, Object>> reviews = list("reviews");
        for (int i = reviews.size() - 1; i >= 0; i--)
        {
            if (uuid.equals(reviews.get(i).get("uuid"))) reviews.remove(i);
        }
        Map<String, Object> review = new HashMap<String, Object>();
        review.put("uuid", uuid);
        review.put("username", username);
        review.put("stars", (double) stars);
        reviews.add(review);
    }

    /** The average of the reviews' stars, 0 with none. */
    public float getStars()
    {
        List<Map<String, Object>> reviews = list("reviews");
        if (reviews.isEmpty()) return 0f;
        double sum = 0;
        for (Map<String, Object> review : reviews)
        {
            sum += ((Number) review.get("stars")).doubleValue();
        }
        return (float) (sum / reviews.size());
    }

    public void incrementPlays(String uuid, String username)
    {
        properties.put("plays", getPlays() + 1);
    }
}
