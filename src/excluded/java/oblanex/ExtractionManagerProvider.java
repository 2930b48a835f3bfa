/*
 * Builds an ExtractionManager from seven providers, resolving them each time get() is called, and
 * chooses the directory extraction works in. The base directory is the app's external files
 * directory, or a named subdirectory inside it when the subdirectory provider yields a non-null
 * string. The store dependency is not resolved here; it is wrapped in a LazyProvider and handed
 * over unresolved.
 */
package oblanex;

import android.content.Context;

import java.io.File;

import inject.Lazies;
import internal.ComponentFactory;
import internal.LazyProvider;
import internal.Provider;
import internal.ValueProvider;

public final class ExtractionManagerProvider implements ComponentFactory {

    public final Provider subdirectoryProvider;
    public final Provider taskProvider;
    public final Provider stateProvider;
    public final Provider contextProvider;
    public final Provider listenerProvider;
    public final Provider storeProvider;
    public final Provider fileProvider;

    /**
     * The parameters are typed more narrowly than the fields; get() casts each resolved value to
     * the type the manager expects, so a provider yielding another type fails there with
     * ClassCastException.
     */
    public ExtractionManagerProvider(ComponentFactory subdirectoryPr,
                                     ValueProvider taskPr,
                                     ComponentFactory stateP,
                                     ContextProvider contextP,
                                     ComponentFactory listenerP,
                                     ComponentFactory storeP,
                                     ComponentFactory fileP) {

        this.subdirectoryProvider = subdirectoryPr;
        this.taskProvider = taskPr;
        this.stateProvider = stateP;
        this.contextProvider = contextP;
        this.listenerProvider = listenerP;
        this.storeProvider = storeP;
        this.fileProvider = fileP;
    }

    @Override
    public final Object get() {

        String subdirectory = (String) this.subdirectoryProvider.get();
        TaskRegistry task = (TaskRegistry) this.taskProvider.get();
        ProgressMap state = (ProgressMap) this.stateProvider.get();
        // The context is read through getContext() rather than get(), so this field must hold a
        // ContextProvider or the cast fails.
        Context context = ((ContextProvider) this.contextProvider).getContext();
        UpdateListenerRegistry listener = (UpdateListenerRegistry) this.listenerProvider.get();
        LazyProvider store = new LazyProvider(Lazies.of(this.storeProvider));
        FileStore file = (FileStore) this.fileProvider.get();

        File baseDirectory;

        // Example: subdirectory "packs" gives <external files dir>/packs, and null gives the
        // external files dir itself; if getExternalFilesDir returns null, new File(null, "packs")
        // is just the relative path "packs".
        if (subdirectory != null) {
            File externalFilesDir = context.getExternalFilesDir(null);
            baseDirectory = new File(externalFilesDir, subdirectory);

        } else {
            baseDirectory = context.getExternalFilesDir(null);
        }


        return new ExtractionManager(baseDirectory,
                task,
                state,
                context,
                listener,
                store,
                file);
    }

}
