// Stand-in for Play asset delivery's AssetPackManager (com.google.android.play.core.assetpacks):
// the library is not served on Maven Central and its Play Store service is not here. Plain: the
// installed packs live in <files>/assetpacks/<pack>; a fetch takes a pack from the device folder
// <files>/assetpack_store/<pack> in the store's place, and fails with oblanex.AssetPackException
// when that folder (API_NOT_AVAILABLE) or the pack in it (NETWORK_ERROR) is missing.
package com.google.android.play.core.assetpacks;

import android.content.Context;

import com.google.android.play.core.assetpacks.model.AssetPackErrorCode;
import com.google.android.play.core.assetpacks.model.AssetPackStatus;
import com.google.android.play.core.assetpacks.model.AssetPackStorageMethod;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import oblanex.AssetPackException;

public class AssetPackManager {
    private final File installed;
    private final File store;
    private final List<AssetPackStateUpdateListener> listeners = new CopyOnWriteArrayList<>();

    AssetPackManager(Context context) {
        installed = new File(context.getFilesDir(), "assetpacks");
        store = new File(context.getFilesDir(), "assetpack_store");
    }

    public void registerListener(AssetPackStateUpdateListener listener) {
        listeners.add(listener);
    }

    public Map<String, AssetPackLocation> getPackLocations() {
        Map<String, AssetPackLocation> locations = new HashMap<>();
        File[] packs = installed.listFiles(File::isDirectory);
        if (packs != null) for (File pack : packs) {
            locations.put(pack.getName(), new AssetPackLocation(AssetPackStorageMethod.STORAGE_FILES, pack.getAbsolutePath()));
        }
        return locations;
    }

    /** Behind the ktx requestFetch: takes each pack from the store folder unless it is installed. */
    public AssetPackStates fetch(List<String> packNames) throws IOException, AssetPackException {
        Map<String, AssetPackState> states = new HashMap<>();
        for (String name : packNames) {
            File target = new File(installed, name);
            if (!target.isDirectory()) {
                File source = new File(store, name);
                if (!source.isDirectory()) {
                    throw new AssetPackException(store.isDirectory() ? AssetPackErrorCode.NETWORK_ERROR : AssetPackErrorCode.API_NOT_AVAILABLE);
                }
                copy(source, target);
            }
            long size = size(target);
            states.put(name, new AssetPackState(name, AssetPackStatus.COMPLETED, AssetPackErrorCode.NO_ERROR, size, size));
        }
        for (AssetPackState state : states.values()) {
            for (AssetPackStateUpdateListener listener : listeners) listener.onStateUpdate(state);
        }
        return new AssetPackStates(states);
    }

    /** Behind the ktx requestRemovePack. */
    public void removePack(String packName) {
        delete(new File(installed, packName));
    }

    private static void copy(File from, File to) throws IOException {
        if (from.isDirectory()) {
            to.mkdirs();
            for (File child : from.listFiles()) copy(child, new File(to, child.getName()));
        } else {
            Files.copy(from.toPath(), to.toPath());
        }
    }

    private static long size(File file) {
        long size = file.length();
        File[] children = file.listFiles();
        if (children != null) for (File child : children) size += size(child);
        return size;
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) for (File child : children) delete(child);
        file.delete();
    }
}
