package com.o12s.musiccare.webservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.o12s.musiccare.Helper.ConnectionHelper;
import com.o12s.musiccare.R;
import com.o12s.musiccare.models.Comment;
import com.o12s.musiccare.models.History;
import com.o12s.musiccare.models.Playlist;
import com.o12s.musiccare.models.Session;
import com.o12s.musiccare.models.Translation;
import com.o12s.musiccare.models.User;
import com.o12s.musiccare.webservices.request.CategoriesListRequest;
import com.o12s.musiccare.webservices.request.ChartDataFCRequest;
import com.o12s.musiccare.webservices.request.ChartDataSPO2Request;
import com.o12s.musiccare.webservices.request.CommentsRequest;
import com.o12s.musiccare.webservices.request.ConnectUserRequest;
import com.o12s.musiccare.webservices.request.ForgotPasswordRequest;
import com.o12s.musiccare.webservices.request.GetMusicRequest;
import com.o12s.musiccare.webservices.request.GetPlaylistRequest;
import com.o12s.musiccare.webservices.request.HistoryRequest;
import com.o12s.musiccare.webservices.request.PainLevelRequest;
import com.o12s.musiccare.webservices.request.PutEvaluationRequest;
import com.o12s.musiccare.webservices.request.PutPainLevelRequest;
import com.o12s.musiccare.webservices.request.PutPlaylistLevelRequest;
import com.o12s.musiccare.webservices.request.TranslationRequest;
import com.o12s.musiccare.webservices.result.ChartDataResult;
import com.o12s.musiccare.webservices.result.ConnectUserResult;
import com.o12s.musiccare.webservices.result.ForgotPasswordResult;
import com.o12s.musiccare.webservices.result.PutPainLevelResult;
import com.o12s.musiccare.webservices.result.WSError;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.SpiceRequest;
import com.octo.android.robospice.request.listener.RequestListener;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.sql.Timestamp;
import java.util.Date;
import java.util.List;

import standin.StandInServer;

/** The web service requests, sent as the activities send them (a SpiceManager on JsonSpiceService), against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WebServiceTest {

    private final SpiceManager spiceManager = new SpiceManager(JsonSpiceService.class);
    private Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    @Before
    public void startSpiceManager() {
        app = RuntimeEnvironment.getApplication();
        JsonSpiceService service = Robolectric.setupService(JsonSpiceService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, JsonSpiceService.class),
                service.onBind(new Intent(app, JsonSpiceService.class)));
        spiceManager.start(app);
    }

    @After
    public void stopSpiceManager() {
        spiceManager.shouldStop();
    }

    private <T> T send(SpiceRequest<T> request, Object cacheKey) throws Exception {
        final Object[] answer = new Object[2];
        RequestListener<T> listener = new RequestListener<T>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                answer[1] = spiceException;
            }

            @Override
            public void onRequestSuccess(T result) {
                answer[0] = result;
                answer[1] = "done";
            }
        };
        if (cacheKey == null) {
            spiceManager.execute(request, listener);
        } else {
            spiceManager.execute(request, cacheKey, -1L, listener);
        }
        for (long end = System.currentTimeMillis() + 20000; answer[1] == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        if (answer[1] instanceof Exception) {
            throw (Exception) answer[1];
        }
        assertEquals("done", answer[1]);
        @SuppressWarnings("unchecked") T result = (T) answer[0];
        return result;
    }

    private ConnectUserResult logIn(String email, String password) throws Exception {
        ConnectUserRequest request = new ConnectUserRequest(app);
        request.setEmail(email);
        request.setPassword(ConnectionHelper.SHA1(password));
        return send(request, request.getCacheKey());
    }

    @Test
    public void logInChecksTheEmailAndThePassword() throws Exception {
        User user = logIn("marie@example.org", "soleil").getResult();
        assertEquals(1, user.getId());
        assertEquals("Marie", user.getName());
        assertTrue(user.getDate_fin().after(new Date()));

        ConnectUserResult wrong = logIn("marie@example.org", "lune");
        assertFalse(wrong.isSuccess());
        assertEquals(202, wrong.getError().getCode());
        assertEquals(200, logIn("", "soleil").getError().getCode());
        assertEquals(209, logIn("ancien@example.org", "ancien").getError().getCode());
    }

    @Test
    public void forgotPasswordKnowsTheEmails() throws Exception {
        ForgotPasswordRequest request = new ForgotPasswordRequest(app);
        request.setEmail("marie@example.org");
        assertTrue(send(request, null).isSuccess());
        request = new ForgotPasswordRequest(app);
        request.setEmail("nobody@example.org");
        assertEquals(203, send(request, null).getError().getCode());
    }

    @Test
    public void catalogueComesWithItsTranslation() throws Exception {
        assertEquals("Piano", send(new CategoriesListRequest(app), null).getResult().get(1).getNom());
        assertEquals(5, send(new GetMusicRequest(app), null).getResult().size());
        TranslationRequest request = new TranslationRequest(app);
        request.setLanguage("en");
        Translation english = send(request, null).getResult();
        assertEquals("Journeys", english.getCategoryWithId(3).getNom());
        assertEquals("Slow waves.", english.getMusicWithId(12).getDescription());
    }

    @Test
    public void painLevelsBeforeAndAfterJoinTheHistory() throws Exception {
        PainLevelRequest before = new PainLevelRequest(app);
        before.setId_user(3);
        before.setNum_seance(21);
        before.setLevel(7);
        PutPainLevelRequest after = new PutPainLevelRequest(app);
        after.setId(send(before, null).getResult().getId_stat_level());
        after.setLevel(2);
        assertTrue(send(after, null).isSuccess());

        HistoryRequest request = new HistoryRequest(app);
        request.setUserId("3");
        History history = send(request, null).getResult();
        Session session = history.getSessions().get(history.getSessions().size() - 1);
        assertEquals("Nocturne", session.getName());
        assertEquals("7", session.getPainBefore());
        assertEquals("2", session.getPainAfter());
    }

    @Test
    public void playlistAddedIsFetched() throws Exception {
        PutPlaylistLevelRequest add = new PutPlaylistLevelRequest(app);
        add.setUser_id(1);
        add.setId_produit(22);
        add.setTrack_name("Pluie d'été");
        add.setSeq_order(3);
        add.setUniq_name("22");
        assertTrue(send(add, null).isSuccess());

        List<Playlist> playlists = send(new GetPlaylistRequest(app), null).getResult();
        Playlist last = playlists.get(playlists.size() - 1);
        assertEquals("Pluie d'été", last.getTrackName());
        assertEquals(3, last.getSq_oder());
        assertEquals(22, last.getId_produit());
    }

    @Test
    public void evaluationHeadsTheCommentsPage() throws Exception {
        PutEvaluationRequest evaluation = new PutEvaluationRequest(app, 2, 11);
        evaluation.setScore(4);
        evaluation.setContent("  Apaisant.  ");
        assertTrue(send(evaluation, null).isSuccess());

        CommentsRequest request = new CommentsRequest(app);
        request.setTrackID(11);
        List<Comment> comments = send(request, null).getResult().getComments();
        assertEquals("Paul", comments.get(0).getUserName());
        assertEquals("Apaisant.", comments.get(0).getContent());
        request = new CommentsRequest(app);
        request.setTrackID(11);
        request.setOffset(1);
        assertEquals("Marie", send(request, null).getResult().getComments().get(0).getUserName());
    }

    @Test
    public void pulseAndSpO2ValuesArePosted() throws Exception {
        Timestamp now = new Timestamp(System.currentTimeMillis());
        ChartDataFCRequest pulse = new ChartDataFCRequest(app);
        pulse.setId_user(1);
        pulse.setNum_seance(11);
        pulse.setTimestp(now);
        pulse.setValue("72");
        ChartDataResult result = send(pulse, null);
        assertEquals(now.toString(), result.getResult().getTimestamp());
        assertEquals("72", result.getResult().getValue());

        ChartDataSPO2Request spo2 = new ChartDataSPO2Request(app);
        spo2.setId_user(1);
        spo2.setNum_seance(11);
        spo2.setTimestp(now);
        spo2.setValue("97");
        assertEquals(1, send(spo2, null).getResult().getUserID());
    }

    @Test
    public void envelopeGivesAnErrorOrAMissingResult() throws Exception {
        PutPainLevelRequest unknown = new PutPainLevelRequest(app);
        unknown.setId(999);
        unknown.setLevel(3);
        PutPainLevelResult error = send(unknown, null);
        assertFalse(error.isSuccess());
        assertNull(error.getResult());
        assertEquals(R.string.error_occurred, error.getError().getMessageKey());

        ForgotPasswordRequest request = new ForgotPasswordRequest(app);
        request.setEmail("lucie@example.org");
        ForgotPasswordResult none = send(request, null);
        assertTrue(none.isSuccess());
        assertNull(none.getResult());
        assertNull(none.getError());

        int[][] codes = {{200, R.string.error_missing_email}, {201, R.string.error_missing_password},
                {202, R.string.error_incorect_email_password}, {203, R.string.error_email_not_found},
                {209, R.string.error_expired_subscription}};
        for (int[] code : codes) {
            WSError wsError = new WSError();
            wsError.setCode(code[0]);
            assertEquals(code[1], wsError.getMessageKey());
        }
    }
}
