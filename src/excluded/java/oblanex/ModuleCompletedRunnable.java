/*
 * Deferred action that marks one module of a session as finished by asking the ExtractionManager
 * to set the session state to 4 for that module name. A LocalTestingException from the update is
 * logged and swallowed, so the thread running this never sees it.
 */
package oblanex;

import com.google.android.play.core.common.LocalTestingException;

public final class ModuleCompletedRunnable implements Runnable {

    public final ExtractionManager extractor;
    public final int sessionId;
    public final String moduleName;

    public ModuleCompletedRunnable(ExtractionManager extractor, int sessionId, String moduleName) {
        this.extractor = extractor;
        this.sessionId = sessionId;
        this.moduleName = moduleName;
    }

    @Override
    public final void run() {
        final ExtractionManager manager = this.extractor;
        final int id = this.sessionId;
        final String name = this.moduleName;
        try {
            manager.updateSessionState(id, 4, name);
        } catch (LocalTestingException e) {
            ExtractionManager.logger.logFailure("notifyModuleCompleted failed", e);
        }
    }

}
