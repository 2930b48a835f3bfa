/*
 * Tracks use cases for one camera by string id, each with separate active and attached flags. One
 * method collects active use cases into a builder, another returns attached ones, and two others
 * update existing entries. Neither setDetached nor updateUseCase adds an entry.
 */
package camera.pipeline;

import cameracore.CameraLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class UseCaseAttachState
{
    public final String cameraId;
    /**
     * Keyed by use-case id; HashMap iteration order is unspecified, so the collected lists have no
     * fixed order.
     */
    public final HashMap<String, AttachInfo> attachStates;
    
    public UseCaseAttachState(final String cameraId) {
        super();
        this.attachStates = new HashMap<String, AttachInfo>();
        this.cameraId = cameraId;
    }
    
    /**
     * Adds every active use case to a new builder and logs their ids with the camera id;
     * attached-only entries are left out.
     */
    public final UseCase.UseCaseAttachBuilder getActiveConfig() {
        final UseCase.UseCaseAttachBuilder useCaseAttachBuilder = new UseCase.UseCaseAttachBuilder();
        final ArrayList list = new ArrayList();
        for (final Map.Entry<String, AttachInfo> entry : this.attachStates.entrySet()) {
            if (entry.getValue().active) {
                useCaseAttachBuilder.add(entry.getValue().useCase);
                list.add(entry.getKey());
            }
        }
        CameraLog.debug("UseCaseAttachState", "All use case: " + list + " for camera: " + this.cameraId, (Throwable)null);
        return useCaseAttachBuilder;
    }
    
    public final Collection<UseCase> getAttachedUseCases() {
        final ArrayList c = new ArrayList();
        for (final Map.Entry<String, AttachInfo> entry : this.attachStates.entrySet()) {
            if (entry.getValue().attached) {
                c.add(entry.getValue().useCase);
            }
        }
        // Returns a read-only view of a new list, so callers cannot change the map through it.
        return (Collection<UseCase>)Collections.unmodifiableCollection((Collection<?>)c);
    }
    
    public final void setDetached(final String s) {
        // Unknown ids are ignored.
        if (!this.attachStates.containsKey(s)) {
            return;
        }
        this.attachStates.get(s).attached = false;
        // An entry is removed only when it is neither attached nor active; an active entry stays
        // after it is detached.
        if (!this.attachStates.get(s).active) {
            this.attachStates.remove(s);
        }
    }
    
    /**
     * Replaces the stored use case but keeps both flags; ids not already present are ignored
     * rather than added.
     */
    public final void updateUseCase(final String s, final UseCase useCase) {
        if (!this.attachStates.containsKey(s)) {
            return;
        }
        final AttachInfo e = new AttachInfo(useCase);
        e.active = this.attachStates.get((Object)s).active;
        e.attached = this.attachStates.get((Object)s).attached;
        this.attachStates.put(s, e);
    }
    
    /**
     * Per-id state; both flags start false.
     */
    public static final class AttachInfo
    {
        public boolean active;
        public boolean attached;
        public final UseCase useCase;
        
        public AttachInfo(final UseCase useCase) {
            this.active = false;
            this.attached = false;
            this.useCase = useCase;
        }
    }
}
