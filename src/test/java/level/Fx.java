/*
 * Starts the JavaFX toolkit once per JVM and runs test steps on its thread, waiting for them and
 * handing any failure back to the calling test.
 */
package level;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;

/** Runs test steps on the JavaFX thread, starting the toolkit once. */
public final class Fx {
	static {
		// Implicit exit is off, so the toolkit keeps running after a test's last window closes.
		Platform.setImplicitExit(false);
		try {
			// startup throws IllegalStateException when the toolkit is already running, and that
			// case is ignored.
			Platform.startup(() -> { });
		} catch (IllegalStateException pAlreadyStarted) { }
	}

	public static void run(Runnable pSteps) throws Exception {
		CompletableFuture<Void> done = new CompletableFuture<>();
		Platform.runLater(() -> {
			try {
				pSteps.run();
				done.complete(null);
			} catch (Throwable t) {
				done.completeExceptionally(t);
			}
		});
		try {
			// Waits at most 30 seconds; beyond that get throws a TimeoutException.
			done.get(30, TimeUnit.SECONDS);
		} catch (java.util.concurrent.ExecutionException e) {
			// Errors, which include JUnit's assertion failures, are rethrown as they are, so a
			// failed step is reported as a failed test.
			if (e.getCause() instanceof Error) throw (Error) e.getCause();
			throw (Exception) e.getCause();
		}
	}
}
