/*
 * Fetches a user's session history by GET, with the user id placed in the path and no variables.
 * getMockResult builds a local History with generated sessions without using the network.
 */
package com.o12s.musiccare.webservices.request;

import android.content.Context;

import com.o12s.musiccare.models.History;
import com.o12s.musiccare.models.Session;
import com.o12s.musiccare.webservices.result.HistoryResult;

import java.util.HashMap;
import java.util.Map;

public class HistoryRequest extends AbstractRequest<HistoryResult> {
    private String userId;

    public HistoryRequest(final Context context) {
        super(context, HistoryResult.class);
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String getPath() {
        // The id is concatenated as is, so setUserId must be called first.
        return "/user/" + userId + "/history";
    }

    @Override
    public AbstractRequest.HttpMethod getHTTPMethod() {
        return HttpMethod.GET;
    }

    @Override
    public Map<String, Object> getVariables() {
        final Map<String, Object> map = new HashMap<String, Object>();
        return map;
    }

    public History getMockResult() {
        History history = new History();

        // Builds 20 sessions; for i = 4 the pain before is "2" ((4*3)%10) and the pain after is
        // "4" ((4*3+2)%10).
        for (int i = 0; i < 20; ++i) {
            Session session = new Session();
            session.setName(String.format("Session num\u00e9ro %d", i));
            // The day field is i and the month field is (i%11)+1, so the month stays between 1 and
            // 11.
            session.setDate(String.format("%d/%d/2015 15:13:27", i, (i%11) + 1));
            session.setPainAfter(String.format("%d", (i*3 + 2) % 10));
            session.setPainBefore(String.format("%d", (i*3) % 10));
            history.getSessions().add(session);
        }

        // The averages are fixed strings and are not computed from the generated sessions.
        history.setAveragePainAfter("1");
        history.setAveragePainBefore("3");

        return history;
    }
}
