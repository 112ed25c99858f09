/*
 * Sends a POST that adds a score and/or text evaluation to a track for a user, then reads the
 * reply as a NoneResult. The constructor fixes the user and track ids. The optional setters filter
 * their input: the score must be 1 to 5, and the content is trimmed. loadDataFromNetwork calls
 * buildJson at run time, so both setters must be called before the request executes.
 */
package com.o12s.musiccare.webservices.request;

import android.content.Context;

import com.google.api.client.http.ByteArrayContent;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.json.jackson.JacksonFactory;
import com.o12s.musiccare.webservices.result.NoneResult;
import com.octo.android.robospice.request.googlehttpclient.GoogleHttpClientSpiceRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is used to generate the request for add an evaluation to a track.
*/
public class PutEvaluationRequest extends GoogleHttpClientSpiceRequest<NoneResult> {

    private static final String path = "https://api.service.example/music/evaluate";
	private int score = 0;
	private String content = "";
	private int user_id;
	private int track_id;

	/**
	 * Instantiates a new Put Evaluation request.
	 *
	 * @param context the {@link Context}
	 */
	public PutEvaluationRequest(Context context, int userId, int trackId) {
		// Registers NoneResult as the result type, which getResultType returns when the response
		// is parsed.
		super(NoneResult.class);
		this.user_id = userId;
        this.track_id = trackId;
	}

    private JSONObject buildJson() throws JSONException {
        JSONObject json = new JSONObject();

        json.accumulate("user_id", user_id);
        json.accumulate("track_id", track_id);

        // Zero means no score was set, since setScore keeps only 1 to 5; for example, setScore(7)
        // leaves 0 and the score key is left out.
        if (score != 0) {
            json.accumulate("score", score);
        }
        // The content defaults to an empty string and setContent trims it, so a value such as "
        // " is dropped from the body.
        if (!content.isEmpty()) {
            json.accumulate("content", content);
        }

        return json;
    }

    @Override
    public NoneResult loadDataFromNetwork() throws Exception {
        JSONObject json = buildJson();
        HttpRequest request = getHttpRequestFactory().buildPostRequest(new GenericUrl(path), ByteArrayContent.fromString("application/json", json.toString()));
        // parseAs needs a JSON parser on the request to map the response body onto the result
        // class.
        request.setParser(new JacksonFactory().createJsonObjectParser());
        return request.execute().parseAs(getResultType());
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        if (1 <= score && score <= 5) {
            this.score = score;
        }
    }

    public String getContent() {
        return content;
    }

    /**
     * Content must be non-null here, because trim is called on it directly.
     */
    public void setContent(String content) {
        this.content = content.trim();
    }

    public int getUserID() {
        return this.user_id;
    }

    public int getTrackID() {
        return this.track_id;
    }
}
