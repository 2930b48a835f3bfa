/*
 * Implements the achievements client by building a remote call object for each operation, wrapping
 * it with TaskApiCalls.create and dispatching it through the inherited doRead or doWrite. The
 * intent lookup and loading go through doRead, and every change to achievement state goes through
 * doWrite. The plain variants drop the returned Task, so callers get no completion signal. The
 * Immediate variants hand that Task back.
 */
package app.games;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.Task;

public final class AchievementsClientImpl extends GamesClient implements AchievementsClient {
    public AchievementsClientImpl(Context context, Games.GamesOptions gamesOptions) {
        super(context, gamesOptions);
    }

    public AchievementsClientImpl(Activity activity, Games.GamesOptions gamesOptions) {
        super(activity, gamesOptions);
    }

    @Override
    public final Task<Intent> getAchievementsIntent() {
        // The intent call is a static field, so the same call object is reused for every request.
        return doRead(TaskApiCalls.create(intents.IntentCalls.ACHIEVEMENTS_INTENT));
    }

    @Override
    public final void increment(String id, int amount) {
        // IncrementCall passes a null task source to incrementAchievement, so this call reports no
        // result back.
        doWrite(TaskApiCalls.create(new IncrementCall(id, amount)));
    }

    @Override
    public final Task<Boolean> incrementImmediate(String id, int amount) {
        // SetStepsCall passes its TaskCompletionSource on to incrementAchievement, which lets the
        // returned Task complete, unlike increment.
        return doWrite(TaskApiCalls.create(new SetStepsCall(id, amount)));
    }

    @Override
    public final Task<AnnotatedData<AchievementBuffer>> load(boolean incremental) {
        return doRead(TaskApiCalls.create(new achievementload.LoadAchievementsCall(1, incremental)));
    }

    @Override
    public final void reveal(String id) {
        // The second RevealCall argument picks the variant: 1 here and 2 in revealImmediate.
        doWrite(TaskApiCalls.create(new reveal.RevealCall(id, 1)));
    }

    @Override
    public final Task<Void> revealImmediate(String id) {
        return doWrite(TaskApiCalls.create(new reveal.RevealCall(id, 2)));
    }

    @Override
    public final void setSteps(String id, int newSteps) {
        doWrite(TaskApiCalls.create(new steps.StepsCall(id, newSteps)));
    }

    @Override
    public final Task<Boolean> setStepsImmediate(String id, int newSteps) {
        return doWrite(TaskApiCalls.create(new stepsimmediate.StepsImmediateCall(id, newSteps)));
    }

    @Override
    public final void unlock(String id) {
        doWrite(TaskApiCalls.create(new UnlockCall(id, 0)));
    }

    @Override
    public final Task<Void> unlockImmediate(String id) {
        return doWrite(TaskApiCalls.create(new unlock.UnlockImmediateCall(4, id)));
    }

}
