/*
 * Posts a group discussion round's candidate list to the endGroupDiscussion API after resetting
 * each candidate's score for that round. Callers go through discardGd, which packs the round
 * details and candidates into an intent. onHandleIntent unpacks the intent on the IntentService
 * worker thread and hands it to hitNetwork. hitNetwork resets each matching round score and its
 * marks, then sends the whole list only when a connection is present; replies are only logged.
 */
package com.norrolio.campusapp.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.norrolio.campusapp.model.candidateModel.Candidate;
import com.norrolio.campusapp.model.candidateModel.RoundScore;
import com.norrolio.campusapp.model.processModel.Evaluation;
import com.norrolio.campusapp.network.ApiHandler;
import com.norrolio.campusapp.utility.CampUtil;
import com.norrolio.commonslib.network.RequestComplete;
import com.norrolio.commonslib.network.ResponseObject;
import com.norrolio.commonslib.utils.AMLog;

import java.util.ArrayList;
import java.util.List;

public class DiscardGdService extends IntentService {

    private static final String EXTRA_EVENT_ID = "event_id";
    private static final String EXTRA_PROCESS_ROUND_ID = "process_round_id";
    private static final String EXTRA_START_TIME = "start_time";
    private static final String EXTRA_END_TIME = "end_time";
    private static final String EXTRA_CANDIDATE_LIST = "candidate_list";

    public DiscardGdService() {
        super("DiscardGdService");
    }

    /**
     * Queues one request; IntentService handles queued intents one at a time, in the order they
     * arrive.
     */
    public static void discardGd(@NonNull Context context,
                                 int eventId, int processRoundId, String startTime, String endTime,
                                 @NonNull List<Candidate> candidateList) {
        Intent intent = new Intent(context, DiscardGdService.class);
        intent.putExtra(EXTRA_EVENT_ID, eventId);
        intent.putExtra(EXTRA_PROCESS_ROUND_ID, processRoundId);
        intent.putExtra(EXTRA_START_TIME, startTime);
        intent.putExtra(EXTRA_END_TIME, endTime);
        // The cast requires callers to pass an ArrayList; any other List implementation throws
        // ClassCastException here, before the service is started.
        intent.putExtra(EXTRA_CANDIDATE_LIST, (ArrayList<Candidate>) candidateList);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // An intent without extras is dropped without any request or message.
        if (intent != null && intent.getExtras() != null) {
            Bundle bundle = intent.getExtras();
            int eventId = bundle.getInt(EXTRA_EVENT_ID);
            int processRoundId = bundle.getInt(EXTRA_PROCESS_ROUND_ID);
            String startTime = bundle.getString(EXTRA_START_TIME);
            String endTime = bundle.getString(EXTRA_END_TIME);
            List<Candidate> candidateList = bundle.getParcelableArrayList(EXTRA_CANDIDATE_LIST);

            hitNetwork(eventId, processRoundId, startTime, endTime, candidateList);
        }

    }

    /**
     * Every candidate is added to finalList whether or not it has a score for the round, but only
     * those with one are changed. For example, three candidates of which two have a score for
     * round 7 give a list of three, two of them reset.
     */
    private void hitNetwork(int eventId, int processRoundId, String startTime, String endTime,
                            @NonNull List<Candidate> candidateList) {
        List<Candidate> finalList = new ArrayList<>();

        for (Candidate candidate : candidateList) {
            RoundScore roundScore = candidate.getRoundScoreWithProcessRoundId(processRoundId);
            if (roundScore != null) {
                // Result status 4, round status 0 and zero marks for each evaluation below are
                // written onto the candidate objects themselves, and these changed objects are
                // what gets sent.
                roundScore.setResultStatus(4);
                roundScore.setRoundStatus(0);
                List<Evaluation> evaluationList = roundScore.getEvaluations();

                for (Evaluation evaluation : evaluationList) {
                    evaluation.setMarks(0.0f);
                }
            }
            finalList.add(candidate);
        }

        // finalList is empty only when the incoming list was; with no connection nothing is sent
        // and the reset is not retried.
        if (!finalList.isEmpty() && CampUtil.isInternetConnected(getApplicationContext())) {
            ApiHandler.endGroupDiscussion(getApplicationContext(), eventId, processRoundId,
                    startTime, endTime, finalList, this, new RequestComplete() {
                        // Both outcomes are only logged, so the caller learns nothing of success
                        // or failure.
                        @Override
                        public void requestSuccess(ResponseObject responseObject) {
                            AMLog.d(responseObject.toString());
                        }

                        @Override
                        public void requestFailed(ResponseObject responseObject) {
                            AMLog.d(responseObject.toString());
                        }
                    });
        }
    }
}
