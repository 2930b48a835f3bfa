package com.torvozo.corecamera.detectface;

import java.util.concurrent.Executor;

/**
 * Runs each task on the calling thread, so detector work happens on the thread that started it.
 */
public final class FaceRectDetecter$synchronousExecutor$1 implements Executor {
	public static final FaceRectDetecter$synchronousExecutor$1 INSTANCE;

	@Override
	public final void execute(Runnable it) {
		it.run();
	}

	static {
		FaceRectDetecter$synchronousExecutor$1 instance = new FaceRectDetecter$synchronousExecutor$1();
		INSTANCE = instance;
	}
}
