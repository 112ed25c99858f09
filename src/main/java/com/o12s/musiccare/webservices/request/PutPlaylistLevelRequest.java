/*
 * Describes a POST to /playlist/add that places a track into a user's playlist, with the reply
 * typed as PlaylistResult. The setters fill fields that getVariables later copies into the body
 * map. The int fields are always sent, with 0 if they were never set. The string fields are sent
 * only when non-null.
 */
package com.o12s.musiccare.webservices.request;

import android.content.Context;

import com.o12s.musiccare.webservices.result.PlaylistResult;

import java.util.HashMap;
import java.util.Map;

/**
 * This class is used to generate the request to associate a track
 * to a playlist.
 */
public class PutPlaylistLevelRequest extends AbstractRequest<PlaylistResult> {

    private String seance_name;

    private int id_produit;

    private String uniq_name;

    private int seq_order;

    private String track_name;

    private int user_id;

    public PutPlaylistLevelRequest(Context context) {
        super(context, PlaylistResult.class);
    }

    @Override
    public HttpMethod getHTTPMethod() {
        return HttpMethod.POST;
    }

    @Override
    public Map<String, Object> getVariables() {
        Map<String, Object> map = new HashMap<>();

        // user_id, seq_order and id_produit are primitives with no unset state, so they go in
        // every time; an unset seq_order is sent as 0.
        map.put("user_id", user_id);
        // A null string field is left out of the map entirely rather than sent as null.
        if (track_name != null) {
            map.put("track_name", track_name);
        }
        map.put("seq_order", seq_order);
        if (uniq_name != null) {
            map.put("uniq_name", uniq_name);
        }
        map.put("id_produit", id_produit);
        if (seance_name != null) {
            map.put("seance_name", seance_name);
        }

        return map;

    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getTrack_name() {
        return track_name;
    }

    public void setTrack_name(String track_name) {
        this.track_name = track_name;
    }

    public int getSeq_order() {
        return seq_order;
    }

    public void setSeq_order(int seq_order) {
        this.seq_order = seq_order;
    }

    public String getUniq_name() {
        return uniq_name;
    }

    public void setUniq_name(String uniq_name) {
        this.uniq_name = uniq_name;
    }

    public int getId_produit() {
        return id_produit;
    }

    public void setId_produit(int id_produit) {
        this.id_produit = id_produit;
    }

    public String getSeance_name() {

        return seance_name;
    }

    public void setSeance_name(String seance_name) {
        this.seance_name = seance_name;
    }

    @Override
    public String getPath() {
        // The path is fixed; nothing that identifies the user or track appears in the URL, so they
        // travel only in the body variables.
        return "/playlist/add";
    }
}
