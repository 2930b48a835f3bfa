/*
 * Moves a pack's files from one storage location to another by renaming the directory, then runs
 * follow-up steps in order: an executor job, a PackCompletionTask, a progress reset to zero and a
 * session call. A missing source or a failed rename throws w0_2 before any follow-up step runs.
 */
package oblanex;

import fa.t4_2;

import oblanex.e0_2;
import oblanex.i1_2;
import oblanex.q2_2;
import oblanex.w0_2;

import java.io.File;
import java.util.concurrent.Executor;

public final class PackPromoter {
	public final e0_2 storage;
	public final ia.m_2 sessionProvider;
	public final i1_2 packManager;
	public final ia.m_2 executorProvider;
	public final ProgressMap progressMap;
	
	public PackPromoter(
			e0_2           storage,
			ia.m_2         sessionProvider,
			i1_2           packManager,
			ia.m_2         executorProvider,
			ProgressMap    progressMap) {
		this.storage = storage;
		this.sessionProvider = sessionProvider;
		this.packManager = packManager;
		this.executorProvider = executorProvider;
		this.progressMap = progressMap;
	}
	
	public final void promote(PackPromotion p) {
		// Source and target paths differ only in location; version and pack name are shared.
		File source = storage.l(p.sourceLocation, p.packVersion, p.b);
		if (!source.exists()) {
			throw new w0_2(String.format("Cannot find pack files to promote for pack %s at %s", p.b, source.getAbsolutePath()), p.a);
		}
		
		File target = storage.l(p.targetLocation, p.packVersion, p.b);
		// Creates the target directory and any missing parents before the rename.
		target.mkdirs();
		
		if (!source.renameTo(target)) {
			throw new w0_2(String.format("Cannot promote pack %s from %s to %s", p.b, source.getAbsolutePath(), target.getAbsolutePath()), p.a);
		}
		
		((Executor)executorProvider.a()).execute(new t4_2(this, p, 3));
		packManager.b(new PackCompletionTask(packManager, p.b, p.targetLocation, p.packVersion));
		// Progress for the promoted pack restarts at 0.0.
		progressMap.resetProgress(p.b);
		((q2_2)sessionProvider.a()).e(p.a, p.b);
	}
}
